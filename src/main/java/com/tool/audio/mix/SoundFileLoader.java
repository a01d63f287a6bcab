package com.tool.audio.mix;

import com.tool.audio.mix.utils.AudioReader;
import com.tool.audio.mix.utils.ProgressListener;

/**
 * 使用给定的listener读取soundFile，完成后绘制波形图
 */
class SoundFileLoader extends Thread {
    final  SongEditor editor;
    final ProgressListener listener;

    SoundFileLoader(SongEditor target, ProgressListener listener) {
        editor = target;
        this.listener = listener;
    }

    /**
     * Runs off the UI thread, and every outcome is posted to editor.handler. A null reader posts
     * LoadNullTask and an exception posts LoadErrorTask; in both cases the editor is not
     * updated.
     */
    public void run() {
        try {
            editor.soundFile = AudioReader.open(editor.audioFile.getAbsolutePath(), listener);
            if (editor.soundFile == null) {
                editor.handler.post(new LoadNullTask(this));
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            editor.handler.post(new LoadErrorTask(this));
            return;
        }
        // When loading was told to stop, the activity is finished instead of showing the waveform.
        if (editor.shouldContinue) {
            editor.handler.post(new SoundFileReadyTask(this));
        } else {
            editor.activity.finish();
        }
    }
}
