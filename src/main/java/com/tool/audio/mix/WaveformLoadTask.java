package com.tool.audio.mix;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ListView;

import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;

import java.util.ArrayList;

/**
 * Walks the rows in the background, selecting each on the UI thread and capturing its waveform
 * view.
 */
public class WaveformLoadTask extends AsyncTask<Void, Integer, Void> {

	private ListView lv;
	private MainActivity activity;
	private ArrayList tracks;
	private boolean dismissWhenDone;

	public WaveformLoadTask(MainActivity activity, ListView lv, ArrayList tracks, boolean dismissWhenDone) {
		this.lv = lv;
		this.activity = activity;
		this.tracks = tracks;
		this.dismissWhenDone = dismissWhenDone;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Selects row 0 first so the first pass can capture it.
		publishProgress(0);

		int i = 0;

		while (i < lv.getCount()) {

			// Gives the UI thread time to apply the selection from onProgressUpdate before the
			// view is read.
			SystemClock.sleep(2000);

			// Capture happens only while row i is visible and selected; otherwise i stays the same
			// for the next pass.
			if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) {
				continue;
			}

			if (lv.getSelectedItemPosition() != i) {
				continue;
			}

			// Clips that already have an image keep it.
			if (((AudioClip) tracks.get(i)).getWaveformImage() == null) {
				((AudioClip) tracks.get(i)).setWaveformImage(AppUtils.captureView(lv.getSelectedView().findViewById(R.id.rlWaveformView)));
			}

			i++;

			publishProgress(i);
		}
		// This final value is past the last index, so onProgressUpdate does not select anything.
		publishProgress(++i);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		activity.dismissStatus();
		if (dismissWhenDone) {
			activity.executeAction();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		int position = progress[0];
		if (position < lv.getCount()) {
			lv.requestFocusFromTouch();
			lv.setSelection(position);
		}
	}
}
