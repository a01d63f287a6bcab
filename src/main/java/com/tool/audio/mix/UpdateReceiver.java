/*
 * Refreshes the song list when a broadcast carries a message extra equal to "update".
 */
package com.tool.audio.mix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateReceiver extends BroadcastReceiver {

	final MainActivity activity;

	UpdateReceiver(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the literal means a missing extra compares as false and the broadcast
		// is ignored.
		if ("update".equals(intent.getStringExtra("message"))) {
			if (activity.songAdapter != null) {
				activity.songAdapter.notifyDataSetChanged();
			}
		}
	}
}
