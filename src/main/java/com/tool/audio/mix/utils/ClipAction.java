/*
 * Actions a ClipEvent can record: pause, play or stop.
 */
package com.tool.audio.mix.utils;

public enum ClipAction
{
	PAUSE, PLAY, STOP
}
