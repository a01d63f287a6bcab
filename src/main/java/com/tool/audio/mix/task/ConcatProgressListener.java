/*
 * Turns each ffmpeg log line from a concat run into a percent of ConcatenateTask.totalDuration and
 * passes it to updateProgress. A result of zero is not published, and onComplete does nothing.
 */
package com.tool.audio.mix.task;

import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.MixListener;

class ConcatProgressListener implements MixListener {

   final ConcatenateTask concatTask;

   ConcatProgressListener(ConcatenateTask concatenateTask) {
      this.concatTask = concatenateTask;
   }

   @Override
   public void onComplete(int ret) {

   }

   @Override
   public void onProgress(String log) {
      int progressInSecs = AppUtils.parseFfmpegTime(log);
      int completion = (int)((double)progressInSecs / (double)this.concatTask.totalDuration * 100.0D);
      if(completion != 0) this.concatTask.updateProgress(completion);
   }
}
