/*
 * Starts the prepared player and marks the clip as playing, with the button reading Stop.
 */
package com.tool.audio.mix;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	final SongEditPopup popup;

	PlayerPreparedListener(SongEditPopup songEditPopup) {
		popup = songEditPopup;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		// The start column times msPerColumn gives milliseconds, for example 100 × 25 = 2500. The
		// seek is skipped at column 0 or when the player is already there.
		if (popup.song.getStartColumn() != 0
				&& ((int) (popup.song.getStartColumn() * popup.msPerColumn) != mediaPlayer
						.getCurrentPosition())) {
			mediaPlayer
					.seekTo((int) (popup.song.getStartColumn() * popup.msPerColumn));
		}
		popup.song.setPlaying(true);
		popup.playButton.setText("Stop");
	}
}
