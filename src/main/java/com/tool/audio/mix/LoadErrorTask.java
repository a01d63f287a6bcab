/*
 * Posted by SoundFileLoader after a read exception; its run does nothing.
 */
package com.tool.audio.mix;

class LoadErrorTask implements Runnable {
    final SoundFileLoader loader;

    LoadErrorTask(SoundFileLoader mSoundFileLoader) {
        loader = mSoundFileLoader;
    }

    @Override
    public void run() {
    }
}
