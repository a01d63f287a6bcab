/*
 * Completion listener that setupSong attaches to the clip's player; it holds the popup.
 */
package com.tool.audio.mix;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final SongEditPopup popup;

	PlaybackCompletionListener(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	}
}
