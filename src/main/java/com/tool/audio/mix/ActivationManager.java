/*
 * Keeps an in-memory activation flag that is loaded from the activity's private preferences under
 * KEY_ACTIVATED and written back there by setActivated. It also exposes flags for whether the
 * device runs API level 11, 16 or 19 or higher. isActivated reads only the cached field and never
 * rereads the preferences.
 */
package com.tool.audio.mix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

public class ActivationManager {

    private boolean activated = false;
    private String pendingKey = null;

    public static final boolean supportsHoneycomb = Build.VERSION.SDK_INT >= 11;
    public static final boolean supportsJellyBean = Build.VERSION.SDK_INT >= 16;
    public static final boolean supportsKitKat = Build.VERSION.SDK_INT >= 19;

    private static ActivationManager instance;

    @SuppressLint("DefaultLocale")
    public ActivationManager(Activity activity) {
        // When the key was never stored, the flag starts as false.
        activated = activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("KEY_ACTIVATED", false);
    }

    /**
     * Creates the shared instance on the first call only, so any activity passed on a later call
     * is ignored.
     */
    public static ActivationManager getInstance(Activity context) {
        if (instance == null) {
            instance = new ActivationManager(context);
        }
        return instance;
    }

    public void setActivated(Activity activity, boolean val) {
        activated = val;

        SharedPreferences p = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = p.edit();
        editor2.putBoolean("KEY_ACTIVATED", val);
        // commit writes synchronously, so the value is stored before this method returns.
        editor2.commit();
    }

    public boolean isActivated() {
        return activated;
    }
}
