package com.gc.materialdesign.views;

/**
 * Stand-in for the check box library's listener (not served by any registry): told of each change.
 */
public interface d {
    void a(CheckBox checkBox, boolean checked);
}
