/*
 * Handles the inventory query result. It returns early when billingHelper is null, and when
 * result.c() is true it shows an error and leaves the activated flag untouched.
 */
package com.tool.audio.mix;

import android.util.Log;

class InventoryListener implements com.google.android.a.j {
    final MainActivity activity;

    InventoryListener(MainActivity target) {
        activity = target;
    }

    @Override
    public void a(com.google.android.a.k result, com.google.android.a.l inventory) {
        if (activity.billingHelper == null) return;
        if (result.c()) {
            activity.showError("Failed to query inventory: " + result);
            return;
        }
        // The flag is set true only for a present "active_full_features" entry that passes
        // verifyDeveloperPayload, and false otherwise.
        com.google.android.a.m gasPurchase = inventory.a("active_full_features");
        if (gasPurchase != null && activity.verifyDeveloperPayload(gasPurchase)) {
            activity.purchaseManager.setActivated(activity, true);
        } else {
            activity.purchaseManager.setActivated(activity, false);
        }
        Log.d("In-App", "User is " +
                (activity.purchaseManager.isActivated() ? "Actived" : "not Actived"));
    }
}
