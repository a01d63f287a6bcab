package com.tool.audio.mix;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.tool.audio.mix.utils.AppUtils;

/**
 * Raw AsyncTask: the Object-typed overrides cast and forward to the typed helpers below.
 */
class PlaybackProgressTask extends AsyncTask {
    final SongEditor editor;

    public PlaybackProgressTask(SongEditor target) {
        super();
        editor = target;
    }

    /**
     * 1s后，逐秒发布进度，直到结束点或被停止
     * @param params
     * @return
     */
    protected Void runInBackground(Void ... params) {
        // Counts seconds from the start column to the end column. Example: start column 10 and msPerColumn
        // 33 give 330/1000 = 0, and end column 300 gives 9.9, so s runs from 0 to 9. stopRequested
        // is checked on each pass, and each pass sleeps a second before it publishes.
        for (int s = (int) (editor.song.getStartColumn() * editor.msPerColumn / 1000); s < (editor.song.getEndColumn()
                * editor.msPerColumn / 1000.0) && !editor.stopRequested; s += 1) {
            SystemClock.sleep(1000);
            publishProgress(new Integer[]{s});
        }
        return null;
    }

    /**
     * 任务完成
     * @param result
     */
    protected void finishTask(Void result) {
        super.onPostExecute(result);
    }

    /**
     * 进度回调，更新播放时间
     * @param values
     */
    protected void updateTimeText(Integer[] values) {
        super.onProgressUpdate(values);
        // Shows the player's actual position; the published second is not used.
        editor.timeText.setText(AppUtils.formatTime((long)editor.player.getCurrentPosition()));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishTask((Void)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateTimeText((Integer[])values);
    }
}
