/*
 * Supplies AacReader instances to AudioReader.open for files ending in aac or m4a.
 */
package com.tool.audio.mix.utils;

final class AacFactory implements ReaderFactory
{
    public AudioReader createReader()
    {
        return new AacReader();
    }

    public String[] getExtensions()
    {
        return new String[] { "aac", "m4a" };
    }
}
