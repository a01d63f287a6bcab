/*
 * Returns editor.shouldContinue on every progress call, and refreshes editor.lastUpdate only when
 * more than 100 ms have passed since it was last set.
 */
package com.tool.audio.mix;

import com.tool.audio.mix.utils.ProgressListener;

class LoadProgressListener implements ProgressListener {
    final  SongEditor editor;

    LoadProgressListener(SongEditor target) {
        editor = target;
    }

    public boolean onProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        if (now - editor.lastUpdate > 100) {
            editor.lastUpdate = now;
        }
        return editor.shouldContinue;
    }
}
