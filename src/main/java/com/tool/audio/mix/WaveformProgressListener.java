/*
 * Progress callback for the audio reader; returning keepLoading lets the popup halt a load.
 * Reports within 100 ms of the last one leave the timestamp unchanged, and later reports move it
 * forward.
 */
package com.tool.audio.mix;

import com.tool.audio.mix.utils.ProgressListener;

class WaveformProgressListener implements ProgressListener {
	final SongEditPopup popup;

	WaveformProgressListener(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	@Override
	public boolean onProgress(final double pLength) {
		long currenttime = System.currentTimeMillis();

		if (currenttime - popup.lastUpdateTime <= 100) {
			return popup.keepLoading;
		}
		popup.lastUpdateTime = currenttime;
		return popup.keepLoading;
	}
}
