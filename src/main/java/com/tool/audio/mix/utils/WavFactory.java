/*
 * Supplies WavReader instances to AudioReader.open for files ending in wav.
 */
package com.tool.audio.mix.utils;

final class WavFactory implements ReaderFactory
{
    public AudioReader createReader()
    {
        return new WavReader();
    }

    public String[] getExtensions()
    {
        return new String[] { "wav" };
    }
}
