package com.tool.audio.mix;

import android.view.Gravity;

class OpenDrawerTask implements Runnable {
    final PostDrawerTask owner;

    OpenDrawerTask(PostDrawerTask target) {
        owner = target;
    }

    @Override
    public void run() {
        // 2: drawer locked open
        owner.activity.drawerLayout.setDrawerLockMode(2);
        owner.activity.drawerLayout.openDrawer(Gravity.START);
        // Keeps the activity's flag in step with the drawer locked open here.
        owner.activity.drawerOpen = true;
    }
}
