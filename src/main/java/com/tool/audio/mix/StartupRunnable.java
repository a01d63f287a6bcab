package com.tool.audio.mix;

import android.os.Build;

class StartupRunnable implements Runnable {
    final MainActivity activity;

    StartupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.viewSwitcher.showNext();
        try {
            // Blocks its thread for 2 seconds before the help check. If interrupted, help is
            // skipped and the first-launch flag stays set.
            Thread.sleep(2000);
            if (activity.firstLaunch) {
                new com.tool.audio.mix.HelpPopup(activity).show();
                // apply exists from API 9, and older systems fall back to commit. Clearing the
                // flag means help shows only on first launch.
                if (Build.VERSION.SDK_INT >= 9) {
                    activity.prefsEditor.putBoolean(activity.firstLaunchKey, false).apply();
                } else {
                    activity.prefsEditor.putBoolean(activity.firstLaunchKey, false).commit();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
