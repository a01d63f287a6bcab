/*
 * Holds one shared set of mix settings with fixed starting values, reached through getInstance;
 * callers can read position, track limit, volume, pan and sample and channel counts.
 */
package com.tool.audio.mix.utils;

public class AudioSettings {

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static AudioSettings instance = new AudioSettings();

    private long position = 0;
    private int maxTracks = 3;
    private float volume = 0;
    private float pan = 0;
    private boolean normalize = true;
    private boolean trimSilence = true;
    private int sampleCount = 0;
    private int channelCount = 0;

    public static AudioSettings getInstance() {
        return instance;
    }

    public long getPosition() {
        return position;
    }

    public int getMaxTracks() {
        return maxTracks;
    }

    public float getVolume() {
        return volume;
    }

    public float getPan() {
        return pan;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getChannelCount() {
        return channelCount;
    }


}
