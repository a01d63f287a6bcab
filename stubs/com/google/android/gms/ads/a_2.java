package com.google.android.gms.ads;

/**
 * Ads stand-in: the ad listener; c() means the ad was closed. No ad is ever shown here.
 */
public abstract class a_2 {
    public void c() {
    }
}
