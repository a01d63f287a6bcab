package com.tool.audio.mix;

/**
 * Calling onAdClosed() asks the activity to load a fresh interstitial ad.
 */
class AdCloseListener extends com.google.android.gms.ads.AdListener {
    final MainActivity activity;

    AdCloseListener(MainActivity target) {
        activity = target;
    }

    public void onAdClosed() {
        activity.loadInterstitialAd();
    }
}
