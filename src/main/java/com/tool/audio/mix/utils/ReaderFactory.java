/*
 * Creates AudioReader instances and lists the extensions they handle. AudioReader matches these
 * against lower-cased file names.
 */
package com.tool.audio.mix.utils;

public interface ReaderFactory
{
    public abstract AudioReader createReader();

    public abstract String[] getExtensions();
}
