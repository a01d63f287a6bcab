/*
 * Implements every PlayerListener callback with an empty body, and getIndex returns -1. A listener
 * can extend it and override only the events it needs.
 */
package com.tool.audio.mix.listener;

public class DefaultPlayerListener implements PlayerListener {

	@Override
	public void onStart() {

	}

	@Override
	public void onSelect(int position) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onVolumeChanged(int position, float volume) {

	}

	@Override
	public void onRemove(int position) {

	}

	@Override
	public void onLoopChanged(int position, boolean isLoop) {

	}

	@Override
	public void onOrderChanged(int[] newOrder) {

	}

	@Override
	public void onSoloChanged(int position, boolean isSolo) {

	}

	@Override
	public void onMuteChanged(int position, boolean isMute) {

	}

	@Override
	public void onEnabledChanged(int position, boolean isEnable) {

	}

	@Override
	public int getIndex(int position) {
		// Returns -1 for any position. A subclass must override this method to report a real
		// index.
		return -1;
	}

	@Override
	public void onTrackChanged(int position, int track, boolean isEnable) {

	}
}
