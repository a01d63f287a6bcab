package com.google.android.a;

/**
 * Billing stand-in: one purchase, with the payload the app sent with it.
 */
public class m {
    private final String sku;
    private final String developerPayload;

    m(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String b() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
