package com.tool.audio.mix;

import android.os.Build;

class StartupRunnable implements Runnable {
    final MainActivity activity;

    StartupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // The first run switches to the main screen and comes back 2 seconds later for the help
        // check, so the UI thread is never held.
        if (activity.viewSwitcher.getDisplayedChild() == 0) {
            activity.viewSwitcher.showNext();
            activity.viewSwitcher.postDelayed(this, 2000);
            return;
        }
        if (activity.firstLaunch) {
            new HelpPopup(activity).show();
            // apply exists from API 9, and older systems fall back to commit. Clearing the
            // flag means help shows only on first launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                activity.prefsEditor.putBoolean(activity.firstLaunchKey, false).apply();
            } else {
                activity.prefsEditor.putBoolean(activity.firstLaunchKey, false).commit();
            }
        }
    }
}
