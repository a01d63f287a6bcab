/*
 * Reports that a list item moved from one index to another.
 */
package com.tool.audio.mix.listener;

public interface ItemMoveListener {
    public void onItemMoved(int from, int to);
}
