/*
 * Callbacks a marker view sends on focus, press, drag and release; press and drag carry the raw
 * screen x.
 */
package com.tool.audio.mix.customview;

public interface MarkerListener {
	public void onMarkerDragged(MyMarkerView marker, float x);
	public void onMarkerFocused(MyMarkerView marker);
	public void onMarkerPressed(MyMarkerView marker, float x);
	public void onMarkerReleased(MyMarkerView marker);
}
