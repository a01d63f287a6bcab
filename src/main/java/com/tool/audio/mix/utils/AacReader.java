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

		frameValues = new int[0];
		frameCount = 0;
		sampleRate = 0;

		ChunkBuffer moov;
		RandomAccessFile stream = new RandomAccessFile(this.file, "r");
		try
		{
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
			ChunkBuffer trak = findBox(moov, "trak", index);
			if (trak == null)
			{
				return;
			}
			stbl = findBox(findBox(findBox(trak, "mdia", 0), "minf", 0), "stbl", 0);
			ChunkBuffer stsd = findBox(stbl, "stsd", 0);
			if (stsd != null)
			{
				// The sample entries follow the version, flags and entry count.
				ChunkBuffer entries = new ChunkBuffer(this);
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
		int uniformSize = readInt(stsz.data, stsz.offset + 4);
		int sampleCount = readInt(stsz.data, stsz.offset + 8);
		frameValues = new int[sampleCount];
		int maxSize = 0;
		for (int i = 0; i < sampleCount; i++)
		{
			// A false return from the listener ends the scan but keeps the frames found so far.
			if (progressListener != null && !progressListener.onProgress(i * 1.0 / sampleCount))
			{
				break;
			}
			int size = uniformSize != 0 ? uniformSize : readInt(stsz.data, stsz.offset + 12 + 4 * i);
			frameValues[frameCount++] = size;
			maxSize = Math.max(maxSize, size);
		}
		// Without decoding, the size of an access unit stands for its loudness: the encoder spends
		// few bytes on quiet or silent frames. The largest one in the file gets 255.
		for (int i = 0; i < frameCount; i++)
		{
			frameValues[i] = frameValues[i] * 255 / maxSize;
		}
	}

	/**
	 * Walks the boxes at the top of the file and reads the payload of the first one of the given
	 * type into a new buffer, or returns null if there is none.
	 */
	private ChunkBuffer readTopLevelBox(RandomAccessFile stream, String type) throws IOException
	{
		long fileLength = stream.length();
		long position = 0;
		byte[] header = new byte[16];
		while (position + 8 <= fileLength)
		{
			stream.seek(position);
			stream.readFully(header, 0, 8);
			long size = readInt(header, 0) & 0xFFFFFFFFL;
			int headerSize = 8;
			// Size 1 means a 64-bit size follows the type, and 0 a box that runs to the end of the file.
			if (size == 1)
			{
				stream.readFully(header, 8, 8);
				size = ((long) readInt(header, 8) << 32) | (readInt(header, 12) & 0xFFFFFFFFL);
				headerSize = 16;
			}
			else if (size == 0)
			{
				size = fileLength - position;
			}
			if (size < headerSize)
			{
				// Not a box structure, e.g. a raw ADTS stream.
				return null;
			}
			if (isType(header, 4, type))
			{
				ChunkBuffer box = new ChunkBuffer(this);
				box.data = new byte[(int) (size - headerSize)];
				box.offset = 0;
				box.length = box.data.length;
				stream.readFully(box.data);
				return box;
			}
			position += size;
		}
		return null;
	}

	/**
	 * Returns a buffer over the payload of the index-th child box of the given type, sharing the
	 * parent's data, or null if there is none or parent is null.
	 */
	private ChunkBuffer findBox(ChunkBuffer parent, String type, int index)
	{
		if (parent == null)
		{
			return null;
		}
		int position = parent.offset;
		int end = parent.offset + parent.length;
		while (position + 8 <= end)
		{
			int size = readInt(parent.data, position);
			if (size < 8 || size > end - position)
			{
				return null;
			}
			if (isType(parent.data, position + 4, type) && index-- == 0)
			{
				ChunkBuffer box = new ChunkBuffer(this);
				box.data = parent.data;
				box.offset = position + 8;
				box.length = size - 8;
				return box;
			}
			position += size;
		}
		return null;
	}

	private static boolean isType(byte[] bytes, int offset, String type)
	{
		for (int i = 0; i < 4; i++)
		{
			if (bytes[offset + i] != type.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	private static int readShort(byte[] bytes, int offset)
	{
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	private static int readInt(byte[] bytes, int offset)
	{
		return (readShort(bytes, offset) << 16) | readShort(bytes, offset + 2);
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
