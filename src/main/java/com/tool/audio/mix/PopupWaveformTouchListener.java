/*
 * Drags a selection of fixed length across the popup's waveform. A down inside the selection saves
 * the finger's x and both ends in the popup's drag fields. Every move then adds the total offset
 * since that down to the saved ends and clamps them. If the length held, it writes them back to
 * the popup and its song and redraws the markers.
 */
package com.tool.audio.mix;

import android.view.MotionEvent;
import android.view.View;

class PopupWaveformTouchListener implements View.OnTouchListener {
	final SongEditPopup popup;

	PopupWaveformTouchListener(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	@Override
	public boolean onTouch(final View pView, final MotionEvent pEvent) {
		// If user touches on the timeline
		if (pEvent.getRawX() < popup.startCoord
				|| pEvent.getRawX() > popup.endCoord) {
			// Do nothing if we touch outside
		} else {
			// Only reached when raw x lies between startCoord and endCoord, so the ends are
			// compared as screen coordinates. A move whose x falls outside the current selection
			// is skipped as well.
			switch (pEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				popup.dragOriginX = pEvent.getRawX();
				popup.dragStartCoord = popup.startCoord;
				popup.dragEndCoord = popup.endCoord;
				popup.selectionLength = popup.endCoord - popup.startCoord;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// When the user tries to drag the content
				float pDeviationX = pEvent.getRawX() - popup.dragOriginX;
				// The offset counts from the down, not from the previous move, so rounding never
				// builds up. Saved ends of 100 and 500 with the finger 30 px to the right give 130
				// and 530.
				int startCoord = popup.clampCoord(popup.dragStartCoord + (int) pDeviationX);
				int endCoord = popup.clampCoord(popup.dragEndCoord
						+ (int) pDeviationX);
				// Moves only if neither end was clamped, so the selection never changes length at
				// an edge. For example, with length 400 and the end at maxCoord, a rightward drag
				// clamps the end, and the move is skipped.
				if (endCoord - startCoord == popup.selectionLength) {
					popup.startCoord = popup
							.clampCoord(popup.dragStartCoord
									+ (int) pDeviationX);
					popup.endCoord = popup.clampCoord(popup.dragEndCoord
							+ (int) pDeviationX);
					// Without a song, only the popup's own coordinates and markers move.
					if (popup.song != null) {
						popup.song.setStartCoord(popup.startCoord);
						popup.song.setEndCoord(popup.endCoord);
					}
					popup.updateMarkers();
				}
				break;
			}
			default:
				break;
			}
		}
		// Every touch is consumed, including those outside the selection.
		return true;
	}
}
