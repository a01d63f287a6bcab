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
		if (popup.song.getGain() != 0
				&& (popup.song.getGain() * (int) popup.msPerColumn != mediaPlayer
						.getCurrentPosition())) {
			mediaPlayer
					.seekTo(popup.song.getGain() * (int) popup.msPerColumn);
		}
		popup.song.setPlaying(true);
		popup.playButton.setText("Stop");
	}
}
