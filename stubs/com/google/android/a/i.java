package com.google.android.a;

/**
 * Billing stand-in: told when the setup ends.
 */
public interface i {
    void a(k result);
}
