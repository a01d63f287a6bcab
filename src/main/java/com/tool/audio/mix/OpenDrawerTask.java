/*
 * Run on the UI thread by PostDrawerTask. It locks the activity's drawer open, opens it from the
 * start edge and sets drawerOpen to true.
 */
package com.tool.audio.mix;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

class OpenDrawerTask implements Runnable {
    final PostDrawerTask owner;

    OpenDrawerTask(PostDrawerTask target) {
        owner = target;
    }

    @Override
    public void run() {
        owner.activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        owner.activity.drawerLayout.openDrawer(Gravity.START);
        owner.activity.drawerOpen = true;
    }
}
