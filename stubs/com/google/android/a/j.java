package com.google.android.a;

/**
 * Billing stand-in: told when an inventory query ends.
 */
public interface j {
    void a(k result, l inventory);
}
