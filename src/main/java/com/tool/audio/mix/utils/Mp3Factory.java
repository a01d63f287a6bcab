/*
 * Supplies Mp3Reader instances to AudioReader.open for files ending in mp3.
 */
package com.tool.audio.mix.utils;

final class Mp3Factory implements ReaderFactory
{
    public AudioReader createReader()
    {
        return new Mp3Reader();
    }

    public String[] getExtensions()
    {
        return new String[] { "mp3" };
    }
}
