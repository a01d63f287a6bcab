/*
 * Posted to the name layout so adjustNameLayout runs once the text views are laid out.
 */
package com.tool.audio.mix;

class NameLayoutTask implements Runnable {
    final  SongEditor editor;

    NameLayoutTask(SongEditor target) {
        editor = target;
    }

    public void run() {
        editor.adjustNameLayout(editor.nameText, editor.artistText);
    }
}
