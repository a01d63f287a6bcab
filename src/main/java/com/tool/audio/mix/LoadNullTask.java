/*
 * A Runnable that stores the SoundFileLoader it was built with; its run method reads neither that
 * field nor anything else.
 */
package com.tool.audio.mix;

/**
 * Posted when AudioReader.open returns null; running it has no effect.
 */
class LoadNullTask implements Runnable {
    final SoundFileLoader loader;

    LoadNullTask(SoundFileLoader mSoundFileLoader) {
        loader = mSoundFileLoader;
    }

    @Override
    public void run() {
    }
}
