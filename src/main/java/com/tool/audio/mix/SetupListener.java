package com.tool.audio.mix;

import android.util.Log;

class SetupListener implements com.google.android.a.i {
    final MainActivity activity;

    SetupListener(MainActivity target) {
        activity = target;
    }

    @Override
    public void a(com.google.android.a.k result) {
        // When result.b() is false, an error is shown and no inventory query follows.
        if (!result.b()) {
            activity.showError("Problem checking your activated status");
            return;
        }
	
        if (activity.billingHelper == null) return;
	
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("In-App", "Setup successful. Querying inventory.");
        // Passes the activity's billingListener to the helper.
        activity.billingHelper.a(activity.billingListener);
    }
}
