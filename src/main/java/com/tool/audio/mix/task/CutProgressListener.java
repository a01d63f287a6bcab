/*
 * Reports ffmpeg progress for one clip of a CutTask run as a percent of the clip's selected span.
 * It publishes that percent with the clip's 1-based index through the task's progress array. A
 * zero percent is not published.
 */
package com.tool.audio.mix.task;

import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.MixListener;

class CutProgressListener implements MixListener {

    final CutTask task;
    final int index;

    CutProgressListener(CutTask cutTask, int i) {
        this.task = cutTask;
        this.index = i;
    }

    @Override
    public void onComplete(int retCode) {

    }

    @Override
    public void onProgress(String log) {

        int progressInSecs = AppUtils.parseFfmpegTime(log);
        // The divisor is (end column − start column) × ms per column. With start 10, end 70 and
        // getMsPerColumn 0.5, the divisor is 30, so 15 gives 50.
        int completion = (int)((double)progressInSecs / ((task.currentSong.getEndColumn() - task.currentSong.getStartColumn()) * task.currentSong.getMsPerColumn()) * 100.0D);
        if(completion != 0) {
            task.progress[0] = this.index;
            task.progress[1] = completion;
            task.updateProgress(new Integer[][]{task.progress});
        }

    }
}
