/*
 * Background thread that opens the popup's audio file through the progress listener and stores the
 * result in popup.soundFile. A null result or an exception posts its matching runnable to the
 * popup's handler and stops the thread. Otherwise it posts SoundFileReadyRunnable if keepLoading
 * is still set, or finishes the activity if it is not.
 */
package com.tool.audio.mix;

import com.tool.audio.mix.utils.AudioReader;
import com.tool.audio.mix.utils.ProgressListener;

class SoundFileLoadThread extends Thread {
	final SongEditPopup popup;
	final ProgressListener progressListener;

	SoundFileLoadThread(SongEditPopup songEditPopup,
			ProgressListener progressListener) {
		this.popup = songEditPopup;
		this.progressListener = progressListener;
	}

	@Override
	public void run() {
		try {
			popup.soundFile = AudioReader.open(popup.audioFile
					.getAbsolutePath(), progressListener);

			if (popup.soundFile == null) {
				popup.handler.post(new LoadNullRunnable(this));
				return;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			popup.handler.post(new LoadErrorRunnable(this));
			return;
		}
		if (popup.keepLoading) {
			popup.handler.post(new SoundFileReadyRunnable(this));
		} else {
			popup.activity.finish();
		}
	}
}
