/*
 * Byte array slice (data, offset, length) tied to its owning AacReader.
 */
package com.tool.audio.mix.utils;

class ChunkBuffer
{
    public byte[] data;
    public int offset;
    public int length;

    final AacReader owner;

    ChunkBuffer(AacReader owner)
    {
        this.owner = owner;
    }
}
