package com.tool.audio.mix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ProgressReceiver(MainActivity target) {
        super();
        this.activity = target;
    }

    /**
     * Only broadcasts whose message is "update_progress" are passed on. The text extra becomes the
     * title and the path extra the path; progress defaults to 0.
     */
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("text");
        String path = intent.getStringExtra("path");
        int progress = intent.getIntExtra("progress", 0);
        if ("update_progress".equals(message)) {
            activity.onTaskResult(title, path, progress);
        }
    }
}
