/*
 * Cancel listener for a dialog that keeps the activity reference and takes no action when the
 * dialog is cancelled.
 */
package com.tool.audio.mix;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    DialogCancelListener(MainActivity context) {
        activity = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
