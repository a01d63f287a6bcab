package com.tool.audio.mix;

import com.tool.audio.mix.utils.AppUtils;

/**
 * Posted after the markers are placed. Until the waveform has columns it posts itself again
 * shortly, which also keeps computeScale from dividing by zero.
 */
class TimeUpdateTask implements Runnable {
    final  SongEditor editor;

    TimeUpdateTask(SongEditor target) {
        editor = target;
    }

    public void run() {
        if (editor.waveformView.getNumOfColumn() != 0) {
            editor.computeScale();
            // Example: startPos 60 and markerWidth 20 give column 10; at 33 ms per column the
            // start reads 330 ms.
            int startMS = (editor.startPos - editor.markerWidth) / 4;
            int endMS = (editor.endPos - editor.markerWidth) / 4;
            editor.startMarker.setText(AppUtils.formatTime((long) (startMS * editor.msPerColumn)));
            // An end column of 0 falls back to the file's own duration.
            if (endMS != 0) {
                editor.endMarker.setText(AppUtils.formatTime((long) (endMS * editor.msPerColumn)));
                editor.timeText.setText(AppUtils.formatTime((long) (endMS * editor.msPerColumn)));
            } else {
                editor.endMarker.setText(AppUtils.formatTime(AppUtils.getAudioDuration(editor.song.getPath())));
                editor.timeText.setText(AppUtils.formatTime(AppUtils.getAudioDuration(editor.song.getPath())));
            }

            // Frame positions are the column times frames per column.
            editor.song.setStartPos((editor.startPos - editor.markerWidth) / 4 * editor.waveformView.getFramesPerCol());
            editor.song.setEndPos((editor.endPos - editor.markerWidth) / 4 * editor.waveformView.getFramesPerCol());
            editor.song.setGain(startMS);
            editor.song.setDuration(endMS);
            editor.song.setSpeed(editor.msPerColumn);
            editor.song.setFrameCount(editor.columnCount);
        } else {
            editor.waveformView.postDelayed(this, 100);
        }
    }
}
