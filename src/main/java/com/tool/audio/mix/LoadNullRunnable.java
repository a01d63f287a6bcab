/*
 * Posted to the popup's handler by the load thread when the audio reader returns null.
 */
package com.tool.audio.mix;

class LoadNullRunnable implements Runnable {
	final SoundFileLoadThread loader;

	LoadNullRunnable(SoundFileLoadThread soundFileLoadThread) {
		loader = soundFileLoadThread;
	}

	@Override
	public void run() {
	}
}
