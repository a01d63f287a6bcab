/*
 * Reports ffmpeg progress for one clip of a ConvertTask run. The parsed time of each log line
 * becomes a percent of the task's currentSong duration. That percent is stored with the clip's
 * 1-based index in a two-slot array and published. onComplete does nothing.
 */
package com.tool.audio.mix.task;

import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.MixListener;

class ConvertProgressListener implements MixListener {

   final ConvertTask task;
   final Integer[] progress;
   final int index;

   ConvertProgressListener(ConvertTask convertTask, Integer[] progressInfo, int i) {
      this.task = convertTask;
      this.progress = progressInfo;
      this.index = i;
   }

   @Override
   public void onComplete(int retCode) {

   }

   @Override
   public void onProgress(String log) {
      int progressInSecs = AppUtils.parseFfmpegTime(log);
      // Percent of the current clip's getDuration(). For example, 45 s of 180 gives 25. Zero is
      // skipped.
      int completion = (int)((double)progressInSecs / (double)this.task.currentSong.getDuration() * 100.0D);
      if(completion != 0) {
         // Writes into the array that ConvertTask owns, so every listener of one run fills the
         // same two slots.
         this.progress[0] = this.index;
         this.progress[1] = completion;
         this.task.updateProgress(new Integer[][]{this.progress});
      }
   }
}
