/*
 * Encodes a two-second 440 Hz tone, loud for one second and then 60 dB down, into WAV, AAC and MP3
 * files. It writes an AMR file by hand and remuxes it into 3GP. AudioReader must report each
 * format's sample rate and a frame count near two seconds' worth of frames. Its 0 to 255 frame
 * values must be clearly higher in the first half, and a progress listener that returns false must
 * stop the reading.
 */
package com.tool.audio.mix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.tool.audio.mix.TestSongs;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every file lasts 2 s: a loud first second, then a quiet one.
 */
public class AudioReaderTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void makeFiles() throws Exception
	{
		encode("a.wav", "-c:a", "pcm_s16le");
		encode("a.m4a", "-c:a", "aac");
		encode("a.mp3", "-c:a", "libmp3lame");

		TestSongs.amr(folder.getRoot(), "a.amr");
		// -c copy puts the same AMR frames into a 3GP container without re-encoding them.
		TestSongs.ffmpeg("-i", path("a.amr"), "-c", "copy", "-f", "3gp", path("a.3gpp"));
	}

	@Test
	public void framesFollowDurationAndLoudness() throws IOException
	{
		// Expected counts: 2 * 44100 / 1024 ≈ 86.1 and 2 * 44100 / 1152 ≈ 76.6. 2 * 8000 / 160 =
		// 100, which matches the frames amr writes.
		check("a.wav", 44100, 1024);
		check("a.m4a", 44100, 1024);
		check("a.mp3", 44100, 1152);
		check("a.amr", 8000, 160);
		check("a.3gpp", 8000, 160);
	}

	@Test
	public void falseFromProgressListenerStopsLoading() throws IOException
	{
		for (String name : new String[] { "a.wav", "a.m4a", "a.mp3", "a.amr", "a.3gpp" })
		{
			int[] calls = new int[1];
			// The listener returns true for the first nine calls and false on the tenth. Exactly
			// ten calls means no call follows a false, and fewer than ten frames were kept.
			AudioReader reader = AudioReader.open(path(name), fraction -> ++calls[0] < 10);
			assertEquals(name, 10, calls[0]);
			assertTrue(name, reader.getFrameCount() > 0 && reader.getFrameCount() < 10);
		}
	}

	/**
	 * Encoders add a few priming and padding frames, so the count may be off by up to 3. The
	 * transition frame makes the loud half's mean the one to beat by a margin.
	 */
	private static void check(String name, int sampleRate, int samplesPerFrame) throws IOException
	{
		AudioReader reader = AudioReader.open(path(name), null);
		int count = reader.getFrameCount();
		assertEquals(name, sampleRate, reader.getSampleRate());
		assertEquals(name, 2.0 * sampleRate / samplesPerFrame, count, 3);
		int[] values = reader.getFrameValues();
		double loud = 0;
		double quiet = 0;
		for (int i = 0; i < count; i++)
		{
			assertTrue(name, values[i] >= 0 && values[i] <= 255);
			if (i < count / 2)
			{
				loud += values[i];
			}
			else
			{
				quiet += values[i];
			}
		}
		// Integer halves match the split above. E.g. 87 frames average the loud half over 43 and
		// the quiet half over 44.
		loud /= count / 2;
		quiet /= count - count / 2;
		// The loud mean must beat 1.25 times the quiet mean plus 5 on the 0 to 255 scale.
		assertTrue(name + ": " + loud + " vs " + quiet, loud > quiet * 1.25 + 5);
	}

	/**
	 * A 440 Hz sine whose second second is 60 dB down: at only 20 dB down it still costs AAC as
	 * many bytes per frame.
	 */
	private static void encode(String name, String... codec) throws Exception
	{
		List<String> options = new ArrayList<>(Arrays.asList("-af", TestSongs.LOUD_THEN_QUIET));
		options.addAll(Arrays.asList(codec));
		TestSongs.make(folder.getRoot(), name, "sine=f=440:d=2", options.toArray(new String[0]));
	}

	private static String path(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}
}
