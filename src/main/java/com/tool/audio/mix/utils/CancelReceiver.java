package com.tool.audio.mix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Cancels a running mix when its broadcast carries the message "cancel".
 */
class CancelReceiver extends BroadcastReceiver {

    final FileBuilderService service;

    CancelReceiver(FileBuilderService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // A missing or different message extra is ignored.
        if ("cancel".equals(message)) {
            // Delete the working files
            AppUtils.deleteWavFiles(StoragePaths.BASE_DIR + "/");
            // Mark the mix as cancelled
            service.cancelled = true;
            // Stop the service
            service.stopSelf();
            // Delete the partial output file
            new File(service.outputPath).delete();
        }
    }

}
