package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ads stand-in: a full-screen ad; it loads and shows none, so its listener is never called.
 */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is requested here, while the real class fetches an ad and reports to its listener.
     */
    public void loadAd(AdRequest request) {
    }
}
