/*
 * Dismisses the owning song chooser's popup window on any click of the view it is attached to.
 */
package com.tool.audio.mix;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final SongChooserPopup owner;

	DismissClickListener(SongChooserPopup owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
	}
}
