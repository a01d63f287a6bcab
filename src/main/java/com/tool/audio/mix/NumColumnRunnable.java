package com.tool.audio.mix;

class NumColumnRunnable implements Runnable {
	final SongEditPopup popup;

	NumColumnRunnable(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	/**
	 * Copies the column count only when it is non-zero. A zero column count is treated as "still
	 * loading".
	 */
	@Override
	public void run() {
		// Sets column for the song if necessary
		if (popup.waveformHolder.get()
				.getNumOfColumn() != 0 && popup.song != null) {
			popup.song
					.setColumnCount(popup.waveformHolder
							.get().getNumOfColumn());
		}
	}
}
