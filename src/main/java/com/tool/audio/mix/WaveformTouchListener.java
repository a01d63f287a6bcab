/*
 * On touch down it records the x position. On release it stops the activity's playback, copies the
 * column count into the clip and opens a SongEditPopup sized to the waveform height. Returning
 * true claims the whole gesture, so ACTION_UP arrives.
 */
package com.tool.audio.mix;

import android.view.MotionEvent;
import android.view.View;

class WaveformTouchListener implements View.OnTouchListener {
    final SongEditor editor;

    WaveformTouchListener(SongEditor target) {
        editor = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                editor.touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                editor.activity.stopPlayback();
                editor.song.setColumnCount(editor.columnCount);
                editor.editPopup = new SongEditPopup(editor.activity, editor.song, editor.waveformLayout.getHeight());
                editor.editPopup.showPopup(editor.waveformContainer);
                break;
        }
        return true;
    }
}
