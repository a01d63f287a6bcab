package com.tool.audio.mix;

/**
 * Posted when AudioReader.open returns null; running it has no effect.
 */
class LoadSuccessTask implements Runnable {
    final SoundFileLoader loader;

    LoadSuccessTask(SoundFileLoader mSoundFileLoader) {
        loader = mSoundFileLoader;
    }

    @Override
    public void run() {
    }
}
