package com.tool.audio.mix.task;

import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.MixListener;

class MixProgressListener implements MixListener {

   final MixTask task;
   final long totalLength;

   MixProgressListener(MixTask mixTask, long totalLength) {
      this.task = mixTask;
      this.totalLength = totalLength;
   }

   @Override
   public void onComplete(int retCode) {
   }

   @Override
   public void onProgress(String log) {
      int progressInSecs = AppUtils.parseFfmpegTime(log);
      // Unlike the other listeners, this one also publishes 0. For example, 30 s of a 120 s
      // totalLength gives 25. It writes only the percent; mixAll sets the index.
      int completion = (int)((double)progressInSecs / (double) totalLength * 100.0D);
      task.progress[1] = completion;
      task.updateProgress(new Integer[][]{task.progress});
   }
}
