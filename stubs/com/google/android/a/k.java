package com.google.android.a;

/**
 * Billing stand-in: the result of a billing call, 0 for success.
 */
public class k {
    private final int response;
    private final String message;

    k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean b() {
        return response == 0;
    }

    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return (b() ? "Success: " : "Failure: ") + message + " (response " + response + ")";
    }
}
