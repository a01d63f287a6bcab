package com.google.android.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the in-app billing service, which is not rebuilt here. It answers unpaid: the setup
 * succeeds, the inventory holds no purchase and every purchase flow fails. Only a test's own call
 * to recordPurchase puts a purchase in the inventory.
 */
public class BillingHelper {
    private static final l inventory = new l();

    public BillingHelper(Context context) {
    }

    public static void recordPurchase(String sku, String developerPayload) {
        inventory.purchases.put(sku, new m(sku, developerPayload));
    }

    public void startSetup(i listener) {
        listener.a(new k(0, "Setup successful"));
    }

    /** Queries the inventory. */
    public void a(j listener) {
        listener.a(new k(0, "Inventory refreshed"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, h listener, String developerPayload) {
        listener.a(new k(3, "Billing is unavailable"), null);
    }
}
