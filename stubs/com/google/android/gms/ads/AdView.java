package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ads stand-in: the banner's area in a layout; it loads and shows no ad.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, while the real AdView requests an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}
