package com.google.android.gms.ads;

/**
 * Ads stand-in: the ad listener; onAdClosed() means the ad was closed. No ad is ever shown here.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
