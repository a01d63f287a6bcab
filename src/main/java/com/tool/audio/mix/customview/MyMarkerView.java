/*
 * A focusable text view that turns touches into MarkerListener calls. A press takes focus and
 * reports the raw x, moves report drag positions, and a lifted finger reports release. Gaining
 * focus by any route also notifies the listener, if one is set.
 */
package com.tool.audio.mix.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyMarkerView extends TextView {
	
	private MarkerListener listener;

	public MyMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		listener = null;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus && listener != null) listener.onMarkerFocused(this);

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Focus is requested before the press is reported, so a focus change fires
				// onMarkerFocused ahead of onMarkerPressed.
				requestFocus();
				listener.onMarkerPressed(this, event.getRawX());
				break;
			case MotionEvent.ACTION_MOVE:
				listener.onMarkerDragged(this, event.getRawX());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				listener.onMarkerReleased(this);
                break;
		}
		// Returning true consumes every event, including unhandled actions, so the view keeps
		// receiving the rest of the gesture.
		return true;
	}

	public void setListener(MarkerListener newListener) { listener = newListener; }
}
