/*
 * Holds its loader and, when run, does nothing except call onSoundFileLoaded on that loader's
 * editor.
 */
package com.tool.audio.mix;

/**
 * Runs on the editor's handler thread after a successful decode and applies the result.
 */
class SoundFileReadyTask implements Runnable {
    final SoundFileLoader runner;

    SoundFileReadyTask(SoundFileLoader runner) {
        this.runner = runner;
    }

    public void run() {
        runner.editor.onSoundFileLoaded();
    }
}
