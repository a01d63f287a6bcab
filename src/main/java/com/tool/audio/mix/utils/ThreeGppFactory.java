/*
 * Supplies ThreeGppReader instances to AudioReader.open for files ending in 3gpp, 3gp or amr.
 */
package com.tool.audio.mix.utils;

final class ThreeGppFactory implements ReaderFactory
{
    public AudioReader createReader()
    {
        return new ThreeGppReader();
    }

    public String[] getExtensions()
    {
        return new String[] { "3gpp", "3gp", "amr" };
    }
}
