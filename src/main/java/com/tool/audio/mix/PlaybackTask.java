package com.tool.audio.mix;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Advances the playhead from the start column while the clip plays, publishing each column to the
 * waveform on the UI thread.
 */
class PlaybackTask extends AsyncTask<Void, Integer, Void> {
	final SongEditPopup popup;

	public PlaybackTask(SongEditPopup songEditPopup) {
		this.popup = songEditPopup;
	}

	protected Void playInBackground(Void... voids) {
		popup.currentColumn = popup.song.getStartColumn();
		publishProgress(popup.currentColumn);
		// Ends when the playing flag clears, the column passes maxColumn, the player's position
		// passes the end column in milliseconds, or the player has played the file to its end. The
		// player starts after this task, so a player not yet started (still at 0) goes on.
		while (popup.currentColumn <= popup.maxColumn) {
			if (popup.song.isPlaying() == false) {
				break;

			} else if (!popup.mediaPlayer.isPlaying() && popup.mediaPlayer.getCurrentPosition() > 0) {
				break;

			} else {
				if (popup.mediaPlayer.getCurrentPosition() > popup.song
						.getEndColumn()
						* popup.msPerColumn) {
					popup.mediaPlayer.stop();
					break;
				}
			}
			if (popup.song.isPlaying()) {
				// Sleeps one column's worth of milliseconds, then jumps ahead to the player's
				// position if the player is further on. The playhead never moves back.
				SystemClock.sleep((long) popup.msPerColumn);
				// sync with mediaplayer
				if (popup.mediaPlayer != null) {
					int currentPosition = (int) (popup.mediaPlayer
							.getCurrentPosition() / popup.msPerColumn);
					if (popup.currentColumn < currentPosition) {
						popup.currentColumn = currentPosition;
					}
				}
				publishProgress(popup.currentColumn);
			}
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return playInBackground(voids);
	}

	@Override
	protected void onProgressUpdate(Integer... columns) {
		updatePlaybackProgress(columns);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		onPlaybackFinished(result);
	}

	/**
	 * Clears the playing state and returns the playhead to column 0.
	 */
	protected void onPlaybackFinished(Void result) {
		super.onPostExecute(result);
		popup.song.setPlaying(false);
		popup.playButton.setText("Play");
		popup.waveformHolder.get().setColumn(0);
		popup.waveformHolder.get().redraw();
	}

	protected void updatePlaybackProgress(Integer... columns) {
		super.onProgressUpdate(columns);
		int column = columns[0];
		popup.waveformHolder.get().setColumn(column);
		popup.waveformHolder.get().redraw();
	}
}
