/*
 * Forwards adapter data changes to its SADDListView: the view's own change handler runs first,
 * then its listState is refreshed.
 */
package com.tool.audio.mix.customview;

import android.database.DataSetObserver;

class ListViewObserver extends DataSetObserver {
	final SADDListView listView;

	ListViewObserver(SADDListView listView) {
		this.listView = listView;
	}

	@Override
    public void onChanged() {
		super.onChanged();

		listView.onAdapterDataChanged();
		listView.listState.refresh();
    }
}
