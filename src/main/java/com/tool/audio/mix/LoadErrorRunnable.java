/*
 * Posted to the popup's handler by the load thread when opening the audio file throws.
 */
package com.tool.audio.mix;

class LoadErrorRunnable implements Runnable {
	final SoundFileLoadThread loader;

	LoadErrorRunnable(SoundFileLoadThread soundFileLoadThread) {
		loader = soundFileLoadThread;
	}

	@Override
	public void run() {
	}
}
