package com.tool.audio.mix;

/**
 * Runs on the editor's handler thread after a successful decode and applies the result.
 */
class ShowEditorTask implements Runnable {
    final SoundFileLoader runner;

    ShowEditorTask(SoundFileLoader runner) {
        this.runner = runner;
    }

    public void run() {
        runner.editor.applyEdits();
    }
}
