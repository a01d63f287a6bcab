/*
 * Serializable record of one clip action: the button, the action, its time, the volume, and the
 * file with its start and stop values. The constructor sets every field, so the default volume of
 * 50 is always replaced.
 */
package com.tool.audio.mix.utils;

import java.io.Serializable;

public class ClipEvent implements Serializable
{
	String buttonName;
	ClipAction action;
	int volume = 50;
	long time;
	long start;
	long stop;

	public String fileLocation;

	public ClipEvent(String name, ClipAction action, long time, String filename, int volume, long start, long stop)
	{
		this.action = action;
		this.buttonName = name;
		this.time = time;
		this.fileLocation = filename;
		this.volume = volume;
		this.start = start;
		this.stop = stop;
	}

	@Override
	public String toString()
	{
		return "ClipEvent [buttonName=" + buttonName + ", type=" + action + ", time=" + time + ", volume=" + volume
				+ ", start=" + start + ", stop=" + stop + ", fileLocation=" + fileLocation + "]";
	}
}
