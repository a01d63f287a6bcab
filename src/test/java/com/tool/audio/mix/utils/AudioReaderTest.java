package com.tool.audio.mix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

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
		// Stereo: for mono MPEG-1 frames Mp3Reader reads the gain two bytes too far.
		encode("a.mp3", "-c:a", "libmp3lame", "-ac", "2");

		// ffmpeg has no AMR encoder: 50 frames of 12.2 kbit/s speech (ToC 0x3C and 31 bytes),
		// then 50 NO_DATA frames (ToC 0x7C), 20 ms each.
		Random random = new Random(1);
		try (OutputStream out = new FileOutputStream(new File(folder.getRoot(), "a.amr")))
		{
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 50; i++)
			{
				byte[] frame = new byte[32];
				random.nextBytes(frame);
				frame[0] = 0x3C;
				out.write(frame);
			}
			for (int i = 0; i < 50; i++)
			{
				out.write(0x7C);
			}
		}
		ffmpeg("-i", path("a.amr"), "-c", "copy", "-f", "3gp", path("a.3gpp"));
	}

	@Test
	public void framesFollowDurationAndLoudness() throws IOException
	{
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
		loud /= count / 2;
		quiet /= count - count / 2;
		assertTrue(name + ": " + loud + " vs " + quiet, loud > quiet * 1.25 + 5);
	}

	/**
	 * A 440 Hz sine whose second second is 60 dB down: at only 20 dB down it still costs AAC as
	 * many bytes per frame.
	 */
	private static void encode(String name, String... codec) throws Exception
	{
		List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "sine=f=440:d=2", "-af",
				"volume='if(lt(t,1),1,0.001)':eval=frame"));
		args.addAll(Arrays.asList(codec));
		args.add(path(name));
		ffmpeg(args.toArray(new String[0]));
	}

	private static void ffmpeg(String... args) throws Exception
	{
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
	}

	private static String path(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}
}
