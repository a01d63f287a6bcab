/*
 * Builds a waveform for AAC audio in an MP4 container without decoding it. loadFile reads only the
 * top-level moov box into memory, then walks moov, trak, mdia, minf and stbl to the first track
 * whose stsd holds an mp4a entry. It takes the sample rate from that entry and one size per access
 * unit from stsz, then scales the sizes to 0 to 255. Box lookups go through ThreeGppReader's
 * static helpers, and every ChunkBuffer is a view over the same moov byte array.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AacReader extends AudioReader
{
	private int[] frameValues;
	private int frameCount;
	private int sampleRate;

	public void loadFile(File file) throws IOException
	{
		super.loadFile(file);

		// Reset first, so a reused reader or an early return leaves an empty result instead of old
		// data.
		frameValues = new int[0];
		frameCount = 0;
		sampleRate = 0;

		ChunkBuffer moov;
		RandomAccessFile stream = new RandomAccessFile(this.file, "r");
		try
		{
			// The stream is closed before parsing starts. A file with no moov gives null, and
			// findBox then returns null for every lookup.
			moov = readTopLevelBox(stream, "moov");
		}
		finally
		{
			stream.close();
		}

		// A file may also hold video or text tracks; the first track described as mp4a is used.
		ChunkBuffer stbl = null;
		ChunkBuffer entry = null;
		for (int index = 0; entry == null; index++)
		{
			// Running out of tracks before an mp4a entry is found returns with no frames and a
			// sample rate of 0.
			ChunkBuffer trak = findBox(moov, "trak", index);
			if (trak == null)
			{
				return;
			}
			// A missing level at any step gives null, findBox passes the null along, and the track
			// is skipped.
			stbl = findBox(findBox(findBox(trak, "mdia", 0), "minf", 0), "stbl", 0);
			ChunkBuffer stsd = findBox(stbl, "stsd", 0);
			if (stsd != null)
			{
				// The sample entries follow the version, flags and entry count.
				ChunkBuffer entries = new ChunkBuffer(this);
				// The view shares the stsd data, so no bytes are copied.
				entries.data = stsd.data;
				entries.offset = stsd.offset + 8;
				entries.length = stsd.length - 8;
				entry = findBox(entries, "mp4a", 0);
			}
		}
		// In an audio sample entry the rate is a 16.16 fixed-point number 24 bytes into the payload.
		sampleRate = readShort(entry.data, entry.offset + 24);

		ChunkBuffer stsz = findBox(stbl, "stsz", 0);
		if (stsz == null)
		{
			return;
		}
		// After version and flags: one size for every sample, or 0 and then a size per sample.
		int uniformSize = ThreeGppReader.readInt(stsz.data, stsz.offset + 4);
		int sampleCount = ThreeGppReader.readInt(stsz.data, stsz.offset + 8);
		// The array is sized from the count stored in the file.
		frameValues = new int[sampleCount];
		int maxSize = 0;
		for (int i = 0; i < sampleCount; i++)
		{
			// A false return from the listener ends the scan but keeps the frames found so far.
			if (progressListener != null && !progressListener.onProgress(i * 1.0 / sampleCount))
			{
				break;
			}
			int size = uniformSize != 0 ? uniformSize : ThreeGppReader.readInt(stsz.data, stsz.offset + 12 + 4 * i);
			frameValues[frameCount++] = size;
			maxSize = Math.max(maxSize, size);
		}
		// Without decoding, the size of an access unit stands for its loudness: the encoder spends
		// few bytes on quiet or silent frames. The largest one in the file gets 255.
		for (int i = 0; i < frameCount; i++)
		{
			// For example, with a largest size of 400, a size of 100 becomes 100 * 255 / 400 = 63.
			frameValues[i] = frameValues[i] * 255 / maxSize;
		}
	}

	/**
	 * Reads the payload of the first top-level box of the given type into a new buffer, or returns
	 * null if there is none; the boxes are walked as ThreeGppReader walks them.
	 */
	private ChunkBuffer readTopLevelBox(RandomAccessFile stream, String type) throws IOException
	{
		byte[] payload = ThreeGppReader.readTopLevelBox(stream, type);
		if (payload == null)
		{
			return null;
		}
		ChunkBuffer box = new ChunkBuffer(this);
		box.data = payload;
		box.offset = 0;
		box.length = payload.length;
		return box;
	}

	/**
	 * Returns a buffer over the payload of the index-th child box of the given type, sharing the
	 * parent's data, or null if there is none or parent is null.
	 */
	private ChunkBuffer findBox(ChunkBuffer parent, String type, int index)
	{
		// A null parent gives -1 here, which lets lookups be chained without null checks.
		int payload = parent == null ? -1
				: ThreeGppReader.findBox(parent.data, parent.offset, parent.offset + parent.length, type, index);
		if (payload < 0)
		{
			return null;
		}
		ChunkBuffer box = new ChunkBuffer(this);
		box.data = parent.data;
		box.offset = payload;
		// The length runs from the payload start to the end of the box given by boxEnd.
		box.length = ThreeGppReader.boxEnd(parent.data, payload) - payload;
		return box;
	}

	private static int readShort(byte[] bytes, int offset)
	{
		// Big-endian, as MP4 stores numbers; the result is unsigned, 0 to 65535.
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	public static ReaderFactory getFactory()
	{
		return new AacFactory();
	}

	@Override
	public int getFrameCount()
	{
		return frameCount;
	}

	/**
	 * One value per AAC access unit; the array may be longer than getFrameCount() when loading
	 * was stopped.
	 */
	@Override
	public int[] getFrameValues()
	{
		return frameValues;
	}

	/**
	 * The rate in the mp4a sample entry, or 0 before loading.
	 */
	@Override
	public int getSampleRate()
	{
		return sampleRate;
	}
}
