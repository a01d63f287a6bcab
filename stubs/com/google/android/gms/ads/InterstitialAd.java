package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ads stand-in: a full-screen ad; it loads and shows none, so its listener is never called.
 */
public class InterstitialAd {
    private a_2 listener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }
}
