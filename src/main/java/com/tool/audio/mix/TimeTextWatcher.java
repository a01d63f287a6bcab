package com.tool.audio.mix;

import android.text.Editable;
import android.text.TextWatcher;

class TimeTextWatcher implements TextWatcher {
	final SongEditPopup popup;

	TimeTextWatcher(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int pStart,
			final int pCount, final int pAfter) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int pStart,
			final int pBefore, final int pCount) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (popup.startEdit.hasFocus()) {
			try {
				double time = Double.parseDouble(popup.startEdit.getText()
						.toString());
				if (time < Double.parseDouble(popup.endEdit.getText()
						.toString())) {
					popup.song.setStartCoord(((int) (time * 1000 / popup.song
							.getMsPerColumn())) * 4 + popup.markerWidth);
					popup.updateMarkers();
				}

			} catch (final NumberFormatException e) {
			}
		}
		if (popup.endEdit.hasFocus()) {
			try {
				double startTime = Double.parseDouble(popup.startEdit.getText()
						.toString());
				double time = Double.parseDouble(popup.endEdit.getText()
						.toString());

				// The end must be above the start and below the clip's duration in whole
				// seconds. The integer division truncates 4900 ms to 4. The clip's player has no
				// data source until it plays, so the duration is the one its row read.
				if (time < (popup.song.getDuration()) / 1000
						&& time > startTime) {
					popup.song.setEndCoord(((int) (time * 1000 / popup.song
							.getMsPerColumn())) * 4 + popup.markerWidth);
					popup.updateMarkers();
				}

			} catch (final NumberFormatException e) {
			}
		}

	}
}
