/*
 * Moves drawer opening onto the UI thread by running OpenDrawerTask through runOnUiThread.
 */
package com.tool.audio.mix;

class PostDrawerTask implements Runnable {
    final MainActivity activity;

    PostDrawerTask(MainActivity target) {
        activity = target;
    }

    public void run() {
        activity.runOnUiThread(new OpenDrawerTask(this));
    }
}
