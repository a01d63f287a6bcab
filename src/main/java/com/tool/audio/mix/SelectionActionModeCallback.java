/*
 * Drives the list's multi-choice action mode. It lets the mode start, retitles it with the current
 * selection count whenever a row's check changes, and clears the list's selection when the mode
 * ends.
 */
package com.tool.audio.mix;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

class SelectionActionModeCallback implements AbsListView.MultiChoiceModeListener {

	final MainActivity activity;

	SelectionActionModeCallback(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Returning false leaves menu item clicks unhandled by this mode.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.songListView.clearSelection();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        // The count is read from the list on each change instead of being tracked here.
        mode.setTitle("Selected (" + activity.songListView.getCountSelected() + ")");
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
