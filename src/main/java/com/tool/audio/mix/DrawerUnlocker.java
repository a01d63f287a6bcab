/*
 * Locks the activity's drawer closed, closes any open drawer and clears the activity's drawerOpen
 * flag so the flag matches.
 */
package com.tool.audio.mix;

import android.support.v4.widget.DrawerLayout;

class DrawerUnlocker implements Runnable {
	final ActivityUiRunner runner;

	DrawerUnlocker(ActivityUiRunner runner){
		this.runner = runner;
	}

	@Override
	public void run() {
		runner.activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		runner.activity.drawerLayout.closeDrawers();
		runner.activity.drawerOpen = false;
	}
}
