package com.google.android.gms.ads;

/**
 * Ads stand-in: a request for an ad, which nothing here serves.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
