package com.google.android.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in: the purchases owned, by sku.
 */
public class l {
    final Map<String, m> purchases = new HashMap<>();

    public m a(String sku) {
        return purchases.get(sku);
    }
}
