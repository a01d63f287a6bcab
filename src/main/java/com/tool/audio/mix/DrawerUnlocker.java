package com.tool.audio.mix;

class DrawerUnlocker implements Runnable {
	final ActivityUiRunner runner;

	DrawerUnlocker(ActivityUiRunner runner){
		this.runner = runner;
	}

	@Override
	public void run() {
		// Touches views, so it runs only via runOnUiThread; also clears drawerOpen.
		runner.activity.drawerLayout.setDrawerLockMode(1);
		runner.activity.drawerLayout.closeDrawers();
		runner.activity.drawerOpen = false;
	}
}
