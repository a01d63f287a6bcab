/*
 * Reduces a PCM WAV file to one loudness value for every 1024 samples per channel. loadFile checks
 * the RIFF/WAVE header and walks the chunks: fmt sets the channel count, sample rate and bytes per
 * sample, and data is then handed to readSamples, which must come after fmt. readSamples computes
 * the RMS of the top 16 bits of each sample over all channels, and loudness maps it to 0..255 on a
 * decibel scale. The byte helpers read little-endian values, as RIFF stores them.
 */
package com.tool.audio.mix.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WavReader extends AudioReader
{
	// Samples per channel in one frame, close to the 1152 of an MP3 frame and the 1024 of an AAC one.
	private static final int SAMPLES_PER_FRAME = 1024;

	private int[] frameValues;
	private int frameCount;
	private int sampleRate;
	private int channels;
	private int bytesPerSample;

	public void loadFile(File file) throws IOException
	{
		super.loadFile(file);

		// Fields are reset so a failed or stopped load reports no leftover frames from an earlier
		// file.
		frameValues = new int[0];
		frameCount = 0;
		sampleRate = 0;
		channels = 0;
		bytesPerSample = 0;

		// The file length bounds the chunk walk, clamps the data size and scales the progress.
		long fileLength = this.file.length();
		DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
		try
		{
			byte[] header = new byte[12];
			stream.readFully(header);
			if (!isId(header, 0, "RIFF") || !isId(header, 8, "WAVE"))
			{
				throw new IOException("Not a RIFF/WAVE file: " + this.file);
			}
			// DataInputStream does not report its position, so filePosition tracks it by hand,
			// starting after the 12-byte header.
			long filePosition = 12;
			// Each chunk is a 4-byte id, a little-endian size and a body padded to an even length.
			while (filePosition + 8 <= fileLength)
			{
				stream.readFully(header, 0, 8);
				filePosition += 8;
				// The size is read as unsigned so that 0xFFFFFFFF stays positive.
				long size = readInt(header, 4) & 0xFFFFFFFFL;
				if (isId(header, 0, "fmt "))
				{
					// The whole fmt body is read, so the offsets below index into it directly.
					byte[] fmt = new byte[(int) size];
					stream.readFully(fmt);
					int format = readShort(fmt, 0);
					// The extensible format keeps the real one in the first two bytes of its GUID.
					if (format == 0xFFFE)
					{
						// Offset 24 follows the size field, valid bits and channel mask of the
						// extension.
						format = readShort(fmt, 24);
					}
					if (format != 1)
					{
						throw new IOException("Unsupported WAV format " + format + ": " + this.file);
					}
					channels = readShort(fmt, 2);
					// The sample rate is at offset 4, and the block size read below is at offset
					// 12.
					sampleRate = readInt(fmt, 4);
					// The block is one sample of every channel, so 12-bit audio still takes 2 bytes.
					bytesPerSample = readShort(fmt, 12) / channels;
					// Skips the pad byte of an odd-sized fmt chunk.
					stream.skipBytes((int) (size & 1));
				}
				else if (isId(header, 0, "data"))
				{
					if (channels == 0)
					{
						throw new IOException("WAV data before fmt: " + this.file);
					}
					// A writer that could not seek back leaves the size at 0xFFFFFFFF.
					readSamples(stream, Math.min(size, fileLength - filePosition), filePosition, fileLength);
					// Any chunk after data is never read.
					break;
				}
				else
				{
					// LIST, fact, cue and the like.
					stream.skipBytes((int) (size + (size & 1)));
				}
				// Advances over the body and its pad byte, matching the bytes consumed in each
				// branch.
				filePosition += size + (size & 1);
			}
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Reads the data chunk one frame at a time and stores each frame's RMS over all channels.
	 */
	private void readSamples(DataInputStream stream, long size, long filePosition, long fileLength)
			throws IOException
	{
		// Example: 16-bit stereo gives 1024 * 2 * 2 = 4096 bytes per frame.
		int frameBytes = SAMPLES_PER_FRAME * channels * bytesPerSample;
		// Rounds up so a partial last frame gets a slot; 10000 bytes at 4096 per frame give 3.
		frameValues = new int[(int) ((size + frameBytes - 1) / frameBytes)];
		byte[] bytes = new byte[frameBytes];
		long done = 0;
		while (done < size)
		{
			// A false return from the listener ends the scan but keeps the frames found so far.
			if (progressListener != null && !progressListener.onProgress((filePosition + done) * 1.0 / fileLength))
			{
				break;
			}
			// Only the last frame can be shorter than frameBytes.
			int length = (int) Math.min(frameBytes, size - done);
			stream.readFully(bytes, 0, length);
			done += length;

			// Counts samples over all channels together, so every channel weighs the same in the
			// RMS.
			int count = length / bytesPerSample;
			double sum = 0;
			for (int i = 0; i < count; i++)
			{
				int sample;
				if (bytesPerSample == 1)
				{
					// 8-bit PCM is unsigned with silence at 128.
					sample = ((bytes[i] & 0xFF) - 128) << 8;
				}
				else
				{
					// Little-endian signed: the last two bytes are the top 16 bits at any depth.
					int last = (i + 1) * bytesPerSample - 1;
					// Example: with 24-bit audio (bytesPerSample 3), sample 0 uses bytes 2 and 1,
					// dropping the low byte 0.
					sample = (bytes[last] << 8) | (bytes[last - 1] & 0xFF);
				}
				sum += (double) sample * sample;
			}
			frameValues[frameCount++] = loudness(count == 0 ? 0 : Math.sqrt(sum / count));
		}
	}

	/**
	 * Maps an RMS on the 16-bit scale to 0..255 in decibels, 0 dBFS giving 255 and -96 dBFS 0, so
	 * quiet passages stay visible as with the logarithmic gains of MP3 frames.
	 */
	private static int loudness(double rms)
	{
		// Anything below 1 would give a logarithm near or at minus infinity, so it maps straight
		// to 0.
		if (rms < 1)
		{
			return 0;
		}
		// Example: an RMS of one tenth of 32768 is -20 dBFS, which gives round(255 * 76 / 96) =
		// 202; below -96 dBFS the result clamps to 0.
		double decibels = 20 * Math.log10(rms / 32768);
		return (int) Math.max(0, Math.round(255 * (1 + decibels / 96)));
	}

	private static boolean isId(byte[] bytes, int offset, String id)
	{
		for (int i = 0; i < 4; i++)
		{
			if (bytes[offset + i] != id.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	private static int readShort(byte[] bytes, int offset)
	{
		// Little-endian and unsigned, from 0 to 65535.
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
	}

	private static int readInt(byte[] bytes, int offset)
	{
		// The high half is shifted into the top bits, so sizes of 2 GB or more come out negative
		// until they are masked.
		return readShort(bytes, offset) | (readShort(bytes, offset + 2) << 16);
	}

	public static ReaderFactory getFactory()
	{
		return new WavFactory();
	}

	@Override
	public int getFrameCount()
	{
		return frameCount;
	}

	/**
	 * One value per SAMPLES_PER_FRAME samples; the array may be longer than getFrameCount() when
	 * loading was stopped.
	 */
	@Override
	public int[] getFrameValues()
	{
		// The internal array itself is returned, not a copy.
		return frameValues;
	}

	@Override
	public int getSampleRate()
	{
		return sampleRate;
	}
}
