package com.google.android.a;

/**
 * Billing stand-in: told when a purchase flow ends.
 */
public interface h {
    void a(k result, m purchase);
}
