/*
 * Once the waveform has columns, converts the marker pixel positions into columns and shows their
 * times on the markers and the time text. It then writes the columns, frames, msPerColumn and
 * column count onto the clip.
 */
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
            // Example: markerWidth 40, startPos 80 and endPos 1040 give columns 10 and 250, and at
            // 10000 ms over 300 columns the texts show 333 ms and 8333 ms.
            int startColumn = (editor.startPos - editor.markerWidth) / 4;
            int endColumn = (editor.endPos - editor.markerWidth) / 4;
            editor.startMarker.setText(AppUtils.formatTime((long) (startColumn * editor.msPerColumn)));
            // An end column of 0 falls back to the file's full duration from
            // AppUtils.getAudioDuration.
            if (endColumn != 0) {
                editor.endMarker.setText(AppUtils.formatTime((long) (endColumn * editor.msPerColumn)));
                editor.timeText.setText(AppUtils.formatTime((long) (endColumn * editor.msPerColumn)));
            } else {
                editor.endMarker.setText(AppUtils.formatTime(AppUtils.getAudioDuration(editor.song.getPath())));
                editor.timeText.setText(AppUtils.formatTime(AppUtils.getAudioDuration(editor.song.getPath())));
            }

            // Frames are the integer column times getFramesPerCol, so they land on column
            // boundaries.
            editor.song.setStartFrame((editor.startPos - editor.markerWidth) / 4 * editor.waveformView.getFramesPerCol());
            editor.song.setEndFrame((editor.endPos - editor.markerWidth) / 4 * editor.waveformView.getFramesPerCol());
            editor.song.setStartColumn(startColumn);
            editor.song.setEndColumn(endColumn);
            editor.song.setMsPerColumn(editor.msPerColumn);
            editor.song.setColumnCount(editor.columnCount);
        } else {
            editor.waveformView.postDelayed(this, 100);
        }
    }
}
