/*
 * Base class for format-specific readers, plus the registry that chooses one by file extension.
 * The static block runs once and maps every extension of each factory in READERS; if two factories
 * claim the same extension, the later one replaces the earlier. open checks that the file exists
 * and takes the lower-cased text after the last dot. It then creates the matching reader, attaches
 * the listener and calls loadFile. Mp3Reader overrides loadFile and calls super first, and the
 * default getters here return null or 0.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioReader
{
	static ReaderFactory READERS[] = new ReaderFactory[] { AacReader.getFactory(), ThreeGppReader.getFactory(),
			Mp3Reader.getFactory(), WavReader.getFactory() };
	static ArrayList EXTENSIONS = new ArrayList();
	static HashMap BY_EXTENSION = new HashMap();

	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	static
	{
		ReaderFactory[] factories = READERS;
		for (ReaderFactory plugin : factories)
		{
			String[] extensions = plugin.getExtensions();
			for (String extension : extensions)
			{
				EXTENSIONS.add(extension);
				BY_EXTENSION.put(extension, plugin);
			}
		}
	}

	protected ProgressListener progressListener;
	protected File file;

	protected AudioReader()
	{
		this.progressListener = null;
		file = null;
	}

	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	public void loadFile(File inputFile) throws IOException
	{
		this.file = inputFile;
	}

	public int[] getFrameValues()
	{
		return null;
	}

	public int getSampleRate()
	{
		return 0;
	}

	public int getFrameCount()
	{
		return 0;
	}

	public static AudioReader open(String fileName, ProgressListener progressListener) throws IOException
	{
		File file = new File(fileName);
		if (!file.exists())
		{
			throw new FileNotFoundException(fileName);
		}

		// A name with no dot, such as "track", returns null, and so does an unregistered
		// extension; neither throws.
		String[] components = file.getName().toLowerCase().split("\\.");
		if (components.length < 2)
		{
			return null;
		}
		Object obj = BY_EXTENSION.get(components[components.length - 1]);
		if (obj == null)
		{
			return null;
		}
		ReaderFactory plugin = (ReaderFactory) obj;

		AudioReader reader = plugin.createReader();
		// The listener is attached before loadFile so that parsing can report progress and be
		// cancelled.
		reader.setProgressListener(progressListener);
		reader.loadFile(file);
		return reader;
	}
}
