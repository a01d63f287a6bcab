package com.tool.audio.mix;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ListView;

import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Walks the rows in the background, selecting, checking and capturing each one's waveform view on
 * the UI thread.
 */
public class WaveformLoadTask extends AsyncTask<Void, Integer, Void> {

	private ListView lv;
	private MainActivity activity;
	private ArrayList tracks;
	private boolean runActionWhenDone;

	public WaveformLoadTask(MainActivity activity, ListView lv, ArrayList tracks, boolean runActionWhenDone) {
		this.lv = lv;
		this.activity = activity;
		this.tracks = tracks;
		this.runActionWhenDone = runActionWhenDone;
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

			// The list and its rows belong to the UI thread, so row i is checked and captured there.
			final int row = i;
			FutureTask<Boolean> capture = new FutureTask<>(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Capture happens only while row i is visible and selected; otherwise i stays the
					// same for the next pass.
					if (row < lv.getFirstVisiblePosition() || row > lv.getLastVisiblePosition()) {
						return false;
					}

					if (lv.getSelectedItemPosition() != row) {
						return false;
					}

					// Clips that already have an image keep it.
					if (((AudioClip) tracks.get(row)).getWaveformImage() == null) {
						((AudioClip) tracks.get(row)).setWaveformImage(AppUtils.captureView(lv.getSelectedView().findViewById(R.id.rlWaveformView)));
					}
					return true;
				}
			});
			activity.runOnUiThread(capture);
			try {
				if (!capture.get()) {
					// A touch ends the selection, so row i is selected again.
					publishProgress(i);
					continue;
				}
			} catch (InterruptedException | ExecutionException e) {
				throw new RuntimeException(e);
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
		if (runActionWhenDone) {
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
