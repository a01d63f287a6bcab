package com.tool.audio.mix;

/**
 * Calling c() asks the activity to load a fresh interstitial ad.
 */
class AdCloseListener extends com.google.android.gms.ads.a_2 {
    final MainActivity activity;

    AdCloseListener(MainActivity target) {
        activity = target;
    }

    public void c() {
        activity.loadInterstitialAd();
    }
}
