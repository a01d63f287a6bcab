/*
 * Runs once the waveform container has been laid out, so the view widths it reads are real;
 * setupSong posts it. It reads the marker width and insets the waveform, title row and bottom row
 * by that width. It derives the start, end and max coordinates from the handles' margins. It trims
 * the end so the selection spans a whole multiple of 4 pixels, since the code maps 4 pixels to one
 * column. Saved clip coordinates then override these defaults, and the result is kept as the
 * original for Cancel.
 */
package com.tool.audio.mix;

import android.widget.RelativeLayout;

class MarkerLayoutRunnable implements Runnable {
	final SongEditPopup popup;

	MarkerLayoutRunnable(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	@Override
	public void run() {
		popup.markerWidth = popup.startMarker.getWidth();
		RelativeLayout.LayoutParams waveLayoutParams = (RelativeLayout.LayoutParams) popup.waveformHolder
				.get().getLayoutParams();
		waveLayoutParams.leftMargin = popup.markerWidth;
		waveLayoutParams.rightMargin = popup.markerWidth;
		popup.waveformHolder.get()
				.setLayoutParams(waveLayoutParams);
		popup.containerWidth = popup.waveformContainer.getWidth();
		// This is the last x a marker may reach: for example, a 1080 px container minus a 30 px
		// end marker gives 1050.
		popup.maxCoord = popup.containerWidth
				- popup.endMarker.getWidth();
		// startCoord is the start handle's left margin plus its width, which is the handle's right
		// edge.
		popup.startCoord = ((RelativeLayout.LayoutParams) popup.startMarker
				.getLayoutParams()).leftMargin + popup.markerWidth;
		popup.endCoord = popup.containerWidth
				- ((RelativeLayout.LayoutParams) popup.endMarker.getLayoutParams()).rightMargin
				- popup.markerWidth;
		// For example, start 40 and end 1003 span 963, so remain is 3. The end drops to 1000, and
		// the end handle's right margin becomes 3 so the handle follows.
		int remain = (popup.endCoord - popup.startCoord) % 4;
		popup.endCoord = popup.endCoord - remain;
		RelativeLayout.LayoutParams iconMarginEnd = (RelativeLayout.LayoutParams) popup.endMarker
				.getLayoutParams();
		iconMarginEnd.rightMargin = remain;
		popup.endMarker.setLayoutParams(iconMarginEnd);
		popup.waveformHolder.get()
				.setStartMarkerPos((popup.startCoord - popup.markerWidth) / 4);
		popup.waveformHolder.get()
				.setEndMarkerPos(popup.endCoord / 4);
		popup.waveformHolder.get()
				.setStartMarkerCoord(popup.startCoord
						- popup.markerWidth);
		popup.waveformHolder.get()
				.setEndMarkerCoord(popup.endCoord);
		popup.waveformHolder.get().redraw();
		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) popup.titleLayout
				.getLayoutParams();
		titleLayoutParams.setMargins(
				popup.markerWidth, titleLayoutParams.topMargin,
				popup.markerWidth, titleLayoutParams.bottomMargin);
		popup.titleLayout.setLayoutParams(titleLayoutParams);
		RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) popup.bottomLayout
				.getLayoutParams();
		bottomLayoutParams.setMargins(
				popup.markerWidth, bottomLayoutParams.topMargin,
				popup.markerWidth, bottomLayoutParams.bottomMargin);
		popup.bottomLayout.setLayoutParams(bottomLayoutParams);
		// A stored coordinate of 0 means the clip has none saved, so the computed default stays.
		if (popup.song.getStartCoord() != 0) {
			popup.startCoord = popup.song.getStartCoord();
		}
		if (popup.song.getEndCoord() != 0) {
			popup.endCoord = popup.song.getEndCoord();
		}
		popup.selectionLength = popup.endCoord - popup.startCoord;
		RelativeLayout.LayoutParams waveformContainerParam = (RelativeLayout.LayoutParams) popup.waveformContainer
				.getLayoutParams();
		waveformContainerParam.height = popup.containerHeight;
		popup.waveformContainer.setLayoutParams(waveformContainerParam);
		if (popup.song.getStartCoord() != 0) {
			popup.startCoord = popup.song.getStartCoord();
		}
		if (popup.song.getEndCoord() != 0) {
			popup.endCoord = popup.song.getEndCoord();
		}
		// Cancel writes these back to the clip.
		popup.originalStart = popup.startCoord;
		popup.originalEnd = popup.endCoord;
		// A short file may load before this runs; the markers and times follow these coordinates.
		popup.updateMarkers();
	}
}
