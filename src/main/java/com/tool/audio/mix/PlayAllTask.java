/*
 * Watches one clip on a worker thread while its MediaPlayer plays, and stops the player once it
 * passes the clip's end marker. Each pass sleeps one column's milliseconds and reads the player's
 * position again. However the loop ends, onPostExecute clears the clip's playing flag and calls
 * MainActivity.playNext. That starts the next clip with a new task, so the tasks chain through the
 * list.
 */
package com.tool.audio.mix;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.tool.audio.mix.clip.AudioClip;

class PlayAllTask extends AsyncTask<Void, Integer, Void> {
	int position = 0;

	AudioClip track;
	final MainActivity activity;

	int index;

	public PlayAllTask(MainActivity activity, int index) {
		this.activity = activity;

		// The clip is taken from the activity's list once, at construction; replacing the list
		// later does not change it.
		track = (AudioClip) activity.songs.get(index);
		this.index = index;

		// Position is in columns: player position divided by ms per column, e.g. 4000 / 2.0 =
		// 2000.
		position = (int) (track.getPlayer().getCurrentPosition() / track.getMsPerColumn());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stops once position passes the column count, the clip is no longer playing or the player
		// has played the file to its end (started before this task, so not playing means ended).
		while (position <= track.getColumnCount() && track.isPlaying()) {
			// Read on every pass, so an end marker moved during playback still takes effect.
			int endColumn = track.getEndColumn();

			// For example, end column 3000 at 2.0 ms per column gives 6000 ms.
			int endTime = (int) (endColumn * track.getMsPerColumn());
			if (track.getPlayer().getCurrentPosition() > endTime) {
				track.getPlayer().stop();
				break;
			}
			if (!track.getPlayer().isPlaying()) {
				break;
			}

			if (track.isPlaying()) {
				// Pauses one column's milliseconds, truncated to long; under 1 ms gives no pause.
				SystemClock.sleep((long) track.getMsPerColumn());
				int val = (int) (track.getPlayer().getCurrentPosition() / track.getMsPerColumn());

				// Position only moves forward.
				if (position < val) {
					position = val;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread; the flag is cleared before the activity is told.
		track.setPlaying(false);
		activity.playNext();
	}
}
