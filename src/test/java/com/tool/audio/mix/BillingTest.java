/*
 * Checks that full features stay off until a purchase with the app's package name as payload is
 * recorded, both in the purchase manager and in the KEY_ACTIVATED preference. Menu row 7 with
 * nothing recorded ends in an error dialog. Each later check starts a fresh activity, so that its
 * start-up inventory query sees the purchases recorded so far.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.a.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void unpaidUntilAPurchaseIsRecorded() throws Exception {
        MainActivity activity = TestSongs.start();
        // The inventory query ran on start and stored the answer.
        assertFalse(activity.purchaseManager.isActivated());
        // The default of true means that a false here was written by the app, not just missing.
        assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("KEY_ACTIVATED", true));

        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(7);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Error purchasing: "));
        assertFalse(activity.purchaseManager.isActivated());

        // A purchase made with another payload does not pass the check.
        BillingHelper.recordPurchase("active_full_features", "someone else's");
        assertFalse(TestSongs.start().purchaseManager.isActivated());
        BillingHelper.recordPurchase("active_full_features", activity.getPackageName());
        MainActivity paid = TestSongs.start();
        assertTrue(paid.purchaseManager.isActivated());
        // With a default of false, reading true proves the app stored it.
        assertEquals(true, paid.getPreferences(Activity.MODE_PRIVATE).getBoolean("KEY_ACTIVATED", false));
    }
}
