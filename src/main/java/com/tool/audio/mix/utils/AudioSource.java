/*
 * A plain holder whose public fields callers set directly; the empty constructor leaves path and
 * startTime null and duration -1.
 */
package com.tool.audio.mix.utils;

/**
 * An input for FFmpegRunner: a file and, optionally, the span of it to read.
 */
public class AudioSource
{
    public String path;
    /**
     * Passed to ffmpeg's -ss as is; null reads from the start.
     */
    public String startTime;
    /**
     * Seconds, passed to -t; -1 reads the whole file.
     */
    public double duration = -1;

    public AudioSource()
    {
    }

    public AudioSource(String path)
    {
        this.path = path;
    }
}
