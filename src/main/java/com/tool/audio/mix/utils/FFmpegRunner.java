/*
 * Runs audio jobs with a bundled ffmpeg executable. The singleton's constructor chooses the ARM or
 * x86 raw resource from os.arch, copies it into the app's private bin directory with mode 0755,
 * and stores its path. Each job builds an argument list that starts with that path. runCommand
 * applies chmod again and starts the process in the binary's directory. Two StreamLogger threads
 * pass stderr and stdout lines to the MixListener, and a non-zero exit raises IOException. Every
 * job blocks until ffmpeg exits.
 */
package com.tool.audio.mix.utils;

import android.content.Context;
import android.util.Log;

import com.tool.audio.mix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FFmpegRunner
{
	/**
	 * Canonical path of the installed binary, set once by the constructor. It stays null when
	 * os.arch matches neither build or the copy fails.
	 */
	private String ffmpegPath;
	private String commandPrefix = "sh cat";
	private File workDir;
	private static FFmpegRunner instance;
	/**
	 * Every getInstance call replaces this, but only the context given to the first call builds
	 * the instance.
	 */
	private static Context appContext;

	private FFmpegRunner()
	{
		workDir = AppUtils.getAppDirectory(appContext);
		initBinary(appContext, false);
	}

	public static FFmpegRunner getInstance(Context context)
	{
		// Stored before construction because the private constructor reads appContext instead of
		// taking a parameter.
		appContext = context;
		if (instance == null)
		{
			instance = new FFmpegRunner();
		}
		return instance;
	}

	/**
	 * Deletes any earlier copy so the bundled binary is always written fresh, then returns its
	 * canonical path. On any exception it logs the error and returns null.
	 */
	private static String installBinary(Context context, int exeId, String exename, boolean addToPrefix)
	{
		String fileName = null;
		try
		{
			File targetFile = new File(context.getDir("bin", Context.MODE_PRIVATE), exename);
			if (targetFile.exists())
			{
				targetFile.delete();
			}
			copyBinary(context, exeId, targetFile, "0755");
			fileName = targetFile.getCanonicalPath();
		}
		catch (Exception exception)
		{
			Log.e("FFMPEG", "installBinary failed: " + exception.getLocalizedMessage());
		}
		return fileName;
	}

	/**
	 * Runs chmod 700 on the binary before every job and waits for it to finish, so only the app's
	 * own user can execute it.
	 */
	private void grantExecutePermission() throws IOException, InterruptedException
	{
		final Runtime runner = Runtime.getRuntime();
		Process process = runner.exec("chmod 700 " + ffmpegPath);
		process.waitFor();
		process.destroy();
	}

	/**
	 * Streams the raw resource into targetFile in 1 KB chunks. It then applies the given octal
	 * mode with chmod and waits, so the file is executable on return.
	 */
	private static void copyBinary(Context context, int exeId, File targetFile, String permission)
			throws IOException, InterruptedException
	{
		String abspath = targetFile.getAbsolutePath();
		FileOutputStream out = new FileOutputStream(targetFile);
		InputStream in = context.getResources().openRawResource(exeId);

		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();

		final String cmd = "chmod " + permission + " " + abspath;
		final Runtime runner = Runtime.getRuntime();
		Process process = runner.exec(cmd);
		process.waitFor();
	}

	private void initBinary(Context context, boolean addToCommand)
	{
		// os.arch is the JVM's architecture string, for example aarch64 on 64-bit ARM.
		String architecture = System.getProperty("os.arch");
		Log.d("ARCH", architecture);
		// "arm" or "aarch64" picks the ARM build, "86" (i386, i686, x86_64) or "amd64" the x86 build;
		// anything else leaves ffmpegPath unset.
		if (architecture.contains("arm") || architecture.contains("aarch64"))
		{
			ffmpegPath = installBinary(context, R.raw.ffmpeg_arm_api9, "ffmpeg", addToCommand);
		}
		else if (architecture.contains("86") || architecture.contains("amd64"))
		{
			ffmpegPath = installBinary(context, R.raw.ffmpeg_x86_api9, "ffmpeg", addToCommand);
		}
	}

	/**
	 * The working directory is the folder that holds the binary, not workDir.
	 */
	private void runCommand(List command, MixListener listener) throws IOException, InterruptedException
	{
		File pathFile = new File(ffmpegPath);
		runCommandInDir(command, listener, pathFile.getParentFile());
	}

	private void runCommandInDir(List command, MixListener listener, File dir)
			throws IOException, InterruptedException
	{
		grantExecutePermission();
		// A run that ends with an error throws, as one that cannot start does.
		if (execute(command, listener, dir) != 0)
		{
			throw new IOException("ffmpeg failed: " + command);
		}
	}

	/**
	 * Sends the joined command line to the listener first, then starts ffmpeg and blocks on
	 * waitFor. The logger threads are not joined, so output lines can reach the listener after
	 * onComplete.
	 */
	private int execute(final List cmd, MixListener listener, File work) throws IOException, InterruptedException
	{
		final ProcessBuilder pb = new ProcessBuilder(cmd);

		pb.directory(work);
		StringBuffer output = new StringBuffer();
		for (Object command : cmd)
		{
			output.append(command);
			output.append(' ');
		}
		listener.onProgress(output.toString());
		final Process process = pb.start();

		// consume the error and the input streams in separate
		// threads so their respective buffers in the OS won't fill up
		(new StreamLogger(this, process.getErrorStream(), "ERROR", listener)).start();
		(new StreamLogger(this, process.getInputStream(), "OUTPUT", listener)).start();

		int exitCode = process.waitFor();
		listener.onComplete(exitCode);
		return exitCode;
	}

	/**
	 * Builds ffmpeg -y [-ss start] [-t seconds] -i input -ar rate -ac channels -vn output. Because
	 * -ss and -t come before -i, they seek and limit the input, and -vn drops any video or
	 * cover-art stream. The returned AudioSource carries only the output path.
	 */
	public AudioSource transcodeResample(AudioSource original, String outputPath, int sampleRate, int channelsCount, MixListener listener) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ffmpegPath);
		cmd.add("-y");
		if (original.startTime != null)
		{
			cmd.add("-ss");
			cmd.add(original.startTime);
		}
		// -1 means no length limit. %f with Locale.US gives six decimals with a dot, so 5.5
		// becomes 5.500000.
		if (original.duration != -1)
		{
			cmd.add("-t");
			String durationSeconds = String.format(Locale.US, "%f", original.duration);
			cmd.add(durationSeconds);
		}
		cmd.add("-i");

		File mp3File = new File(original.path);
		cmd.add(mp3File.getCanonicalPath());

		cmd.add("-ar");
		cmd.add(sampleRate + "");
		cmd.add("-ac");
		cmd.add(channelsCount + "");
		cmd.add("-vn");
		AudioSource edited = new AudioSource();
		edited.path = new File(outputPath).getCanonicalPath();
		cmd.add(edited.path);

		runCommand(cmd, listener);

		return edited;
	}

	/**
	 * Trims the input in the same way as transcodeResample but re-encodes to MP3. With no -ar or
	 * -ac, ffmpeg keeps the source rate and channels.
	 */
	public AudioSource transcodeMp3(AudioSource original, String outputPath, int bitRate, MixListener listener) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ffmpegPath);
		cmd.add("-y");
		if (original.startTime != null)
		{
			cmd.add("-ss");
			cmd.add(original.startTime);
		}
		if (original.duration != -1)
		{
			cmd.add("-t");
			String durationSeconds = String.format(Locale.US, "%f", original.duration);
			cmd.add(durationSeconds);
		}
		cmd.add("-i");

		File mp3File = new File(original.path);
		cmd.add(mp3File.getCanonicalPath());

		// Encodes with LAME at a constant bitRate in kbit/s, for example 128 gives "128k".
		cmd.add("-acodec");
		cmd.add("libmp3lame");
		cmd.add("-ab");
		cmd.add(bitRate + "k");

		AudioSource edited = new AudioSource();
		edited.path = new File(outputPath).getCanonicalPath();
		cmd.add(edited.path);

		runCommand(cmd, listener);
		return edited;
	}

	/**
	 * txtFilePath is a concat demuxer list. -c copy joins the streams without re-encoding, so the
	 * inputs must share codec and parameters.
	 */
	public void concatFiles(String txtFilePath, String outputPath, MixListener listener) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ffmpegPath);
		cmd.add("-f");
		cmd.add("concat");
		// The list holds absolute paths, which the concat demuxer refuses unless -safe 0.
		cmd.add("-safe");
		cmd.add("0");
		cmd.add("-i");
		cmd.add(txtFilePath);
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(outputPath);

		runCommand(cmd, listener);
	}

	/**
	 * start and duration are passed as given, in any form ffmpeg accepts, such as 30 or 00:00:30.
	 * Placed after -i they are output options, so ffmpeg reads the input from its start, and the
	 * copied codec means cuts fall on frame boundaries.
	 */
	public void cutAudio(String start, String duration, String inputPath, String outputPath, MixListener listener) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ffmpegPath);
		cmd.add("-i");
		cmd.add(inputPath);
		cmd.add("-acodec");
		cmd.add("copy");
		cmd.add("-t");
		cmd.add(duration);
		cmd.add("-ss");
		cmd.add(start);
		cmd.add(outputPath);
		// Errors are printed and handed on to the caller.
		try
		{
			runCommand(cmd, listener);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

}
