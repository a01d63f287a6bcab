/*
 * A Runnable that can run on any thread and posts a DrawerUnlocker onto the activity's UI thread.
 */
package com.tool.audio.mix;

class ActivityUiRunner implements Runnable {

	final MainActivity activity;

	ActivityUiRunner(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new DrawerUnlocker(this));
	}
}
