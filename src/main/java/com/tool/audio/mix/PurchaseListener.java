/*
 * Handles a finished purchase. It stops when billingHelper is null, and it shows an error and
 * stops when result.c() is true or verifyDeveloperPayload rejects the purchase. Only a purchase
 * whose b() equals "active_full_features" then turns the activated flag on; other purchases change
 * nothing.
 */
package com.tool.audio.mix;

import android.util.Log;

class PurchaseListener implements com.google.android.a.h {
    final MainActivity activity;

    PurchaseListener(MainActivity target) {
        activity = target;
    }

    @Override
    public void a(com.google.android.a.k result,
                  com.google.android.a.m purchase) {
        if (activity.billingHelper == null) {
            return;
        }
        if (result.c()) {
            activity.showError("Error purchasing: " + result);
            return;
        }
        if (!activity.verifyDeveloperPayload(purchase)) {
            activity.showError("Error purchasing. Authenticity verification failed.");
            return;
        }

        if (purchase.b().equals("active_full_features")) {
            // 购买了增强特性
            activity.purchaseManager.setActivated(activity, true);
            Log.d("In-App", "User Activated");
        }
    }
}
