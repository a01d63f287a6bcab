/*
 * Scans an MP3 file frame by frame without decoding audio. For each frame it records the offset,
 * the length and an 8-bit value taken from the header bytes, and it also keeps the sample rate.
 * loadFile moves a 12-byte window through the stream. It resyncs on 0xFF, checks the version bits,
 * looks up bitrate and sample rate, works out the frame size, then skips to the next frame. The
 * three per-frame arrays grow together, and the getters return the results of the last loadFile.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Mp3Reader extends AudioReader
{
	/**
	 * Indexed by the two sample-rate bits of header byte 2. Index 3 maps to 0, which the scan
	 * rejects.
	 */
	private static int[] SAMPLE_RATES_MPEG1 = new int[] { 44100, 48000, 32000, 0 };
	private static int[] SAMPLE_RATES_MPEG2 = new int[] { 22050, 24000, 16000, 0 };
	/**
	 * Kbit/s, indexed by the top four bits of byte 2. The 0 entries make the scan skip ahead.
	 */
	private static int[] BITRATES_MPEG1 = new int[] { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320,
			0 };
	private static int[] BITRATES_MPEG2 = new int[] { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };

	private int fileLength;
	private int minFrameValue;
	private int maxFrameValue;
	private int[] frameOffsets;
	private int[] frameLengths;
	private int[] frameValues;
	private int frameCount;
	private int averageFrameSize;
	private int totalFrameBytes;
	private int mpegVersion;
	private int sampleRate;
	/**
	 * Allocated length of the three frame arrays. frameCount never exceeds it, because the arrays
	 * grow as soon as the two are equal.
	 */
	private int capacity;

	public void loadFile(File file) throws IOException
	{
		super.loadFile(file);

		frameCount = 0;
		capacity = 64;
		frameOffsets = new int[capacity];
		frameLengths = new int[capacity];
		frameValues = new int[capacity];
		totalFrameBytes = 0;
		minFrameValue = 255;
		maxFrameValue = 0;

		fileLength = (int) this.file.length();
		FileInputStream stream = new FileInputStream(this.file);

		int filePosition = 0;
		byte[] bytes = new byte[12];
		int bytesSize = 0;
		// Stops when 12 or fewer bytes remain, so a frame starting there is never recorded.
		while (filePosition < fileLength - 12)
		{
			// read can return fewer bytes than requested, so the loop runs until the window is
			// full.
			while (bytesSize < 12)
			{
				bytesSize += stream.read(bytes, bytesSize, 12 - bytesSize);
			}
			int skipBytes = 0;
			// skip until the first 0xff byte of the sync word
			while (skipBytes < 12)
			{
				if (bytes[skipBytes] == -1)
				{
					break;
				}
				skipBytes++;
			}
			// Progress is the fraction of bytes passed. A listener that returns false stops the
			// scan, and the frames found so far are kept.
			if (progressListener != null && !progressListener.onProgress(filePosition * 1.0 / fileLength))
			{
				break;
			}

			// if we've skipped some bytes, clear them from the bytes we've already read
			if (skipBytes > 0)
			{
				for (int m = 0; m < 12 - skipBytes; m++)
				{
					bytes[m] = bytes[skipBytes + m];
				}
				filePosition += skipBytes;
				bytesSize = 12 - skipBytes;
				continue;
			}

			int mpegVersionBits;
			// Byte 1 with its lowest bit masked chooses version 1 or 2. Any other value moves the
			// window on by one byte.
			if ((bytes[1] & (byte) 0xFE) == (byte) 0xFA)
			{
				mpegVersionBits = 1;
			}
			else if ((bytes[1] & (byte) 0xFE) == (byte) 0xF2)
			{
				mpegVersionBits = 2;
			}
			else
			{
				for (int n = 0; n < 11; n++)
				{
					bytes[n] = bytes[1 + n];
				}
				filePosition += 1;
				bytesSize = 11;
				continue;
			}

			int bitrate;
			int sampleRate;
			if (mpegVersionBits == 1)
			{
				// Bits 4 to 7 of byte 2 pick the bitrate and bits 2 to 3 the sample rate. Under
				// version 1, 0x90 gives index 9, 128 kbit/s, and index 0, 44100 Hz.
				bitrate = BITRATES_MPEG1[(bytes[2] & 0xF0) >> 4];
				sampleRate = SAMPLE_RATES_MPEG1[(bytes[2] & (byte) 0x0C) >> 2];
			}
			else
			{
				bitrate = BITRATES_MPEG2[(bytes[2] & 0xF0) >> 4];
				sampleRate = SAMPLE_RATES_MPEG2[(bytes[2] & (byte) 0x0C) >> 2];
			}
			// A zero entry means the header is invalid, so two bytes are dropped and the scan
			// resyncs.
			if (bitrate == 0 || sampleRate == 0)
			{
				for (int n = 0; n < 10; n++)
				{
					bytes[n] = bytes[2 + n];
				}
				filePosition += 2;
				bytesSize = 10;
				continue;
			}

			this.sampleRate = sampleRate;

			int padding = (bytes[2] & (byte) 0x02) >> 1;
			// 128 kbps at 44100 Hz gives 128 * 144000 / 44100 = 417 bytes, plus 1 when padded.
			// MPEG-2 frames hold half the samples, so 72 takes the place of 144.
			int frameSize = bitrate * (mpegVersionBits == 1 ? 144 : 72) * 1000 / sampleRate + padding;

			int currentFrameValue;

			// Both channel-mode bits set means mono, which changes where the 8-bit frame value
			// sits within bytes 7 to 10.
			if ((bytes[3] & (byte) 0xC0) == (byte) 0xC0)
			{
				// mpegVersion comes from the channel mode here, 1 for mono and 2 otherwise, not
				// from the version bits.
				mpegVersion = 1;
				if (mpegVersionBits == 1)
				{
					currentFrameValue = ((bytes[8] & (byte) 0x01) << 7) + ((bytes[9] & 0xFE) >> 1);
				}
				else
				{
					currentFrameValue = ((bytes[7] & (byte) 0x03) << 6) + ((bytes[8] & 0xFC) >> 2);
				}
			}
			else
			{
				mpegVersion = 2;
				if (mpegVersionBits == 1)
				{
					currentFrameValue = ((bytes[9] & (byte) 0x7f) << 1) + ((bytes[10] & 0x80) >> 7);
				}
				else
				{
					// Non-mono frames of version 2 record 0.
					currentFrameValue = 0;
				}
			}

			// Adds the bitrate in kbit/s, not a byte count, so averageFrameSize becomes an average
			// bitrate.
			totalFrameBytes += bitrate;
			frameOffsets[frameCount] = filePosition;
			frameLengths[frameCount] = frameSize;
			frameValues[frameCount] = currentFrameValue;
			if (currentFrameValue < minFrameValue)
			{
				minFrameValue = currentFrameValue;
			}
			if (currentFrameValue > maxFrameValue)
			{
				maxFrameValue = currentFrameValue;
			}
			frameCount++;
			// When the arrays are full, the estimate is (file bytes / average) * sampleRate /
			// 144000 frames plus 10%, but at least double the capacity. A 4000000-byte file
			// averaging 128 at 44100 Hz gives 9570 frames, so 10527 slots.
			if (frameCount == capacity)
			{
				averageFrameSize = totalFrameBytes / frameCount;
				int totalFrames = ((fileLength / averageFrameSize) * sampleRate) / 144000;
				int newCapacity = totalFrames * 11 / 10;
				if (newCapacity < capacity * 2)
				{
					newCapacity = capacity * 2;
				}
				int[] newOffsets = new int[newCapacity];
				int[] newLengths = new int[newCapacity];
				int[] newValues = new int[newCapacity];
				for (int m = 0; m < frameCount; m++)
				{
					newOffsets[m] = frameOffsets[m];
					newLengths[m] = frameLengths[m];
					newValues[m] = frameValues[m];
				}
				frameOffsets = newOffsets;
				frameLengths = newLengths;
				frameValues = newValues;
				capacity = newCapacity;
			}

			// Skips the rest of the frame after the 12 bytes already read. The window then refills
			// from the start of the next frame.
			stream.skip(frameSize - 12);
			filePosition += frameSize;
			bytesSize = 0;
		}

		stream.close();

		// Recomputed over all frames, and 0 when no frame was found.
		if (frameCount > 0)
		{
			averageFrameSize = totalFrameBytes / frameCount;
		}
		else
		{
			averageFrameSize = 0;
		}
	}

	public static ReaderFactory getFactory()
	{
		return new Mp3Factory();
	}

	@Override
	public int getFrameCount()
	{
		return frameCount;
	}

	@Override
	public int[] getFrameValues()
	{
		// Returns the internal array. Its length is capacity, and only the first getFrameCount()
		// entries are filled.
		return frameValues;
	}

	@Override
	public int getSampleRate()
	{
		// Rate from the last valid header. It is 0 before loadFile or when no frame was found.
		return this.sampleRate;
	}
}
