/*
 * Runs on the popup's handler thread and hands the loaded file to the popup.
 */
package com.tool.audio.mix;

class SoundFileReadyRunnable implements Runnable {
	final SoundFileLoadThread loader;

	SoundFileReadyRunnable(SoundFileLoadThread soundFileLoadThread) {
		loader = soundFileLoadThread;
	}

	@Override
	public void run() {
		loader.popup.onSoundFileLoaded();
	}
}
