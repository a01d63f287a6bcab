/*
 * Builds one loudness value per AMR frame without decoding any audio, reading either raw AMR files
 * or 3GPP/MP4 containers. loadFile resets the state and reads the first nine bytes, which choose
 * between the raw paths (AMR-NB or AMR-WB magic line) and the container walk. Both paths call
 * setCodec first and then call addFrame at each ToC byte; addFrame turns the size of the frame
 * into a value from 0 to 255 and grows frameValues by doubling. The static box helpers
 * (readTopLevelBox, findBox, boxEnd, readInt) work on big-endian MP4 box headers. Callers read the
 * frame count, the values and the sample rate once loadFile has returned.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * file and progressListener are not declared here; loadFile relies on super.loadFile having set
 * this.file.
 */
public class ThreeGppReader extends AudioReader
{
	// Frame sizes in bytes, ToC byte included, by frame type: the speech modes, then SID frames
	// (8, and for AMR-NB 9 to 11 of other systems), then reserved, SPEECH_LOST and NO_DATA types
	// that carry no payload.
	private static final int[] NB_FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1 };
	/**
	 * AMR-WB has nine speech modes, so its SID frame is type 9 and types 10 to 15 take one byte.
	 */
	private static final int[] WB_FRAME_SIZES = { 18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1 };

	/**
	 * Stays null until setCodec runs; readContainer keeps scanning tracks while it is null, and it
	 * is compared by identity with WB_FRAME_SIZES.
	 */
	private int[] frameSizes;
	/**
	 * Starts with 64 slots, and addFrame doubles it when full, so only the first frameCount
	 * entries are meaningful.
	 */
	private int[] frameValues;
	private int frameCount;
	private int sampleRate;

	public void loadFile(File file) throws IOException
	{
		super.loadFile(file);

		frameSizes = null;
		// All four fields are reset, so loading a second file never mixes frames from the first.
		frameValues = new int[64];
		frameCount = 0;
		sampleRate = 0;

		// The file is opened read-only, and the finally block closes it on every path, including
		// exceptions.
		RandomAccessFile stream = new RandomAccessFile(this.file, "r");
		try
		{
			// A short file leaves the rest zero and matches neither magic line.
			byte[] header = new byte[9];
			stream.read(header);
			if (startsWith(header, "#!AMR-WB\n"))
			{
				// 9 and 6 are the lengths of the two magic lines, so the first ToC byte sits right
				// after them.
				readRawFrames(stream, 9, WB_FRAME_SIZES);
			}
			else if (startsWith(header, "#!AMR\n"))
			{
				readRawFrames(stream, 6, NB_FRAME_SIZES);
			}
			else
			{
				readContainer(stream);
			}
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Reads a raw AMR file: after the magic line, frames follow each other with nothing between.
	 */
	private void readRawFrames(RandomAccessFile stream, int start, int[] sizes) throws IOException
	{
		setCodec(sizes);
		// The whole frame area is read into memory at once; its length must fit in an int.
		byte[] data = new byte[(int) (stream.length() - start)];
		stream.seek(start);
		stream.readFully(data);
		int position = 0;
		while (position < data.length)
		{
			// A false return from the listener ends the scan but keeps the frames found so far.
			if (progressListener != null && !progressListener.onProgress(position * 1.0 / data.length))
			{
				break;
			}
			// Example: for AMR-NB, a ToC byte of 0x3C gives (0x3C >> 3) & 0x0F = 7, a 32-byte
			// frame, so the next ToC byte is 32 bytes on.
			position = addFrame(data, position);
		}
	}

	/**
	 * Reads a 3GPP file: finds the samr or sawb track in moov, then reads each sample through the
	 * chunk offsets (stco or co64), the samples per chunk (stsc) and the sample sizes (stsz).
	 */
	private void readContainer(RandomAccessFile stream) throws IOException
	{
		// Only the moov payload is held in memory; the sample data is reached later by seeking to
		// the file offsets found in its tables.
		byte[] moov = readTopLevelBox(stream, "moov");
		if (moov == null)
		{
			return;
		}
		int stbl = -1;
		// findBox returns -1 for a start of -1, so a track without mdia, minf, stbl or stsd falls
		// through to stsd < 0 and the next trak is tried.
		for (int index = 0; frameSizes == null; index++)
		{
			int trak = findBox(moov, 0, moov.length, "trak", index);
			if (trak < 0)
			{
				return;
			}
			int mdia = findBox(moov, trak, boxEnd(moov, trak), "mdia", 0);
			int minf = findBox(moov, mdia, boxEnd(moov, mdia), "minf", 0);
			stbl = findBox(moov, minf, boxEnd(moov, minf), "stbl", 0);
			int stsd = findBox(moov, stbl, boxEnd(moov, stbl), "stsd", 0);
			// The first sample entry's type follows the version, flags, entry count and entry size.
			if (stsd >= 0 && isType(moov, stsd + 12, "samr"))
			{
				setCodec(NB_FRAME_SIZES);
			}
			else if (stsd >= 0 && isType(moov, stsd + 12, "sawb"))
			{
				setCodec(WB_FRAME_SIZES);
			}
		}
		// stbl is the one from the track that set the codec, since the loop above stops right
		// after that track.
		int stblEnd = boxEnd(moov, stbl);
		int stsz = findBox(moov, stbl, stblEnd, "stsz", 0);
		int stsc = findBox(moov, stbl, stblEnd, "stsc", 0);
		int stco = findBox(moov, stbl, stblEnd, "stco", 0);
		int co64 = findBox(moov, stbl, stblEnd, "co64", 0);
		// A missing table ends reading with frameCount still 0.
		if (stsz < 0 || stsc < 0 || (stco < 0 && co64 < 0))
		{
			return;
		}

		// Each table starts after version and flags; stsz has one size for every sample, or 0 and
		// then a size per sample.
		int uniformSize = readInt(moov, stsz + 4);
		int sampleCount = readInt(moov, stsz + 8);
		int stscCount = readInt(moov, stsc + 4);
		// stco is preferred when both tables exist; its count is the number of chunks.
		int chunkCount = readInt(moov, (stco >= 0 ? stco : co64) + 4);
		// The buffer only ever grows, and it is reused for every sample.
		byte[] sample = new byte[0];
		int sampleIndex = 0;
		int stscIndex = 0;
		for (int chunk = 0; chunk < chunkCount && sampleIndex < sampleCount; chunk++)
		{
			// stsc entries are (first chunk, samples per chunk, entry index), chunks counted from 1.
			while (stscIndex + 1 < stscCount && readInt(moov, stsc + 8 + (stscIndex + 1) * 12) <= chunk + 1)
			{
				stscIndex++;
			}
			int samplesPerChunk = readInt(moov, stsc + 8 + stscIndex * 12 + 4);
			long offset;
			if (stco >= 0)
			{
				// The mask reads the 32-bit offset as unsigned, so offsets above 2 GB stay
				// positive.
				offset = readInt(moov, stco + 8 + chunk * 4) & 0xFFFFFFFFL;
			}
			else
			{
				// co64 stores each offset as two big-endian words, high word first; only the low
				// word is masked.
				offset = ((long) readInt(moov, co64 + 8 + chunk * 8) << 32)
						| (readInt(moov, co64 + 12 + chunk * 8) & 0xFFFFFFFFL);
			}
			for (int i = 0; i < samplesPerChunk && sampleIndex < sampleCount; i++, sampleIndex++)
			{
				// A false return from the listener ends the scan but keeps the frames found so far.
				if (progressListener != null && !progressListener.onProgress(sampleIndex * 1.0 / sampleCount))
				{
					return;
				}
				// A nonzero uniform size applies to every sample; otherwise the size table starts
				// 12 bytes into stsz.
				int size = uniformSize != 0 ? uniformSize : readInt(moov, stsz + 12 + sampleIndex * 4);
				if (sample.length < size)
				{
					sample = new byte[size];
				}
				stream.seek(offset);
				stream.readFully(sample, 0, size);
				// The samples of a chunk lie back to back, so the next one starts right after this
				// one.
				offset += size;
				// A sample may hold several frames, each with its own ToC byte.
				int position = 0;
				while (position < size)
				{
					position = addFrame(sample, position);
				}
			}
		}
	}

	private void setCodec(int[] sizes)
	{
		// WB_FRAME_SIZES is matched by identity, so only the shared table selects 16 kHz.
		frameSizes = sizes;
		// AMR-NB is sampled at 8 kHz and AMR-WB at 16 kHz, both in 20 ms frames.
		sampleRate = sizes == WB_FRAME_SIZES ? 16000 : 8000;
	}

	/**
	 * Records the frame whose ToC byte is at data[position] and returns where the next one starts.
	 * The ToC holds the frame type in bits 3 to 6. Without decoding, the frame's size stands for
	 * its loudness: speech modes give the largest frames, while silence comes as small SID frames
	 * or 1-byte NO_DATA ones. The largest speech mode gets 255.
	 */
	private int addFrame(byte[] data, int position)
	{
		// Example: for AMR-WB, a ToC byte of 0x44 gives type 8, a 61-byte frame.
		int size = frameSizes[(data[position] >> 3) & 0x0F];
		if (frameCount == frameValues.length)
		{
			int[] newValues = new int[frameValues.length * 2];
			System.arraycopy(frameValues, 0, newValues, 0, frameCount);
			frameValues = newValues;
		}
		// Type 7 is AMR-NB's 12.2 kbit/s mode and type 8 AMR-WB's 23.85 kbit/s one.
		frameValues[frameCount++] = size * 255 / frameSizes[frameSizes == WB_FRAME_SIZES ? 8 : 7];
		// With AMR-NB, a 6-byte SID frame stores 6*255/32 = 47 and a 1-byte NO_DATA frame stores
		// 7, against 255 for a full 12.2 kbit/s frame.
		return position + size;
	}

	/**
	 * Walks the boxes at the top of the file and returns the payload of the first one of the given
	 * type, or null if there is none. AacReader walks its MP4 boxes with these helpers too.
	 */
	static byte[] readTopLevelBox(RandomAccessFile stream, String type) throws IOException
	{
		// Boxes are visited one after another from offset 0 without descending into any of them.
		long fileLength = stream.length();
		long position = 0;
		byte[] header = new byte[16];
		while (position + 8 <= fileLength)
		{
			stream.seek(position);
			stream.readFully(header, 0, 8);
			// The 32-bit size is read as unsigned and covers the header as well.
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
			// A size smaller than its own header would stop position from advancing, so the walk
			// gives up and returns null.
			if (size < headerSize)
			{
				return null;
			}
			if (isType(header, 4, type))
			{
				// The stream already stands just past the header, so the payload is read straight
				// from there; it must fit in an int.
				byte[] payload = new byte[(int) (size - headerSize)];
				stream.readFully(payload);
				return payload;
			}
			position += size;
		}
		return null;
	}

	/**
	 * Returns where the payload of the index-th box of the given type in data[start..end) begins,
	 * or -1 if there is none or start is -1.
	 */
	static int findBox(byte[] data, int start, int end, String type, int index)
	{
		// Box sizes here are read as signed ints; a size below 8 or past end stops the search with
		// -1.
		int position = start;
		while (start >= 0 && position + 8 <= end)
		{
			int size = readInt(data, position);
			if (size < 8 || size > end - position)
			{
				return -1;
			}
			// index counts down over the matches, so index 1 returns the second box of that type.
			if (isType(data, position + 4, type) && index-- == 0)
			{
				return position + 8;
			}
			position += size;
		}
		return -1;
	}

	/**
	 * The end of the box whose payload begins at payload, from the size in its header.
	 */
	static int boxEnd(byte[] data, int payload)
	{
		// Assumes the 8-byte header that findBox always steps over.
		return payload < 0 ? -1 : payload - 8 + readInt(data, payload - 8);
	}

	private static boolean startsWith(byte[] bytes, String text)
	{
		return isType(bytes, 0, text);
	}

	/**
	 * Each byte is compared with a char, which works for the ASCII box types and magic lines.
	 */
	private static boolean isType(byte[] bytes, int offset, String type)
	{
		for (int i = 0; i < type.length(); i++)
		{
			if (bytes[offset + i] != type.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	static int readInt(byte[] bytes, int offset)
	{
		// Big-endian, as in MP4 box headers and tables.
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}

	public static ReaderFactory getFactory()
	{
		return new ThreeGppFactory();
	}

	@Override
	public int getFrameCount()
	{
		return frameCount;
	}

	/**
	 * One value per AMR frame; the array is usually longer than getFrameCount().
	 */
	@Override
	public int[] getFrameValues()
	{
		// The internal array itself is returned, not a copy.
		return frameValues;
	}

	/**
	 * 8000 for AMR-NB, 16000 for AMR-WB, or 0 before loading.
	 */
	@Override
	public int getSampleRate()
	{
		return sampleRate;
	}
}
