/*
 * Turns raw touches on the list into drags, swipes and taps, and leaves scrolling to ListView.
 * onInterceptTouchEvent and onTouchEvent both feed trackGesture, which keeps the rows in play in
 * listState and posts a long-press check. The first move past a threshold commits the gesture to a
 * drag (only after the long press), a swipe (only before it) or a scroll. Drops go to
 * ListViewCallback and ItemMoveListener, and swipes go to PlayerListener. ListViewObserver,
 * registered on the current adapter, clears stale positions when the data changes.
 */
package com.tool.audio.mix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tool.audio.mix.listener.DragSortable;
import com.tool.audio.mix.listener.ItemMoveListener;
import com.tool.audio.mix.listener.ListViewCallback;
import com.tool.audio.mix.listener.PlayerListener;

/**
 * ListView with drag to reorder (long press, then move) and horizontal swipes on rows. A swipe
 * right to left reports onMuteChanged(position, false), left to right onSoloChanged(position,
 * false). A long press also checks the row, which starts the multi-choice mode; a drag takes that
 * check back.
 */
public class SADDListView extends ListView {

	/**
	 * Rows taking part in the current gesture, as adapter positions.
	 */
	class ListState {
		/**
		 * Row under the finger at the down. It is INVALID_POSITION when the down lands in a gap or
		 * below the last row, and then no drag, swipe or tap toggle can start.
		 */
		int downPosition = INVALID_POSITION;
		int dragPosition = INVALID_POSITION;
		int dropPosition = INVALID_POSITION;
		int swipePosition = INVALID_POSITION;
		boolean swipeLeft;
		/**
		 * Non-null exactly while a drag is in progress; the checks in trackGesture use it as the
		 * drag flag.
		 */
		View dragView;

		/**
		 * Forgets rows the adapter no longer has. Reads the adapter itself, because this may run
		 * before ListView has updated its own count.
		 */
		void refresh() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (downPosition >= count) downPosition = INVALID_POSITION;
			if (dragPosition >= count) dragPosition = INVALID_POSITION;
			if (dropPosition >= count) dropPosition = INVALID_POSITION;
			if (swipePosition >= count) swipePosition = INVALID_POSITION;
		}
	}

	/**
	 * Package access lets ListViewObserver refresh it.
	 */
	final ListState listState = new ListState();

	private final ListViewObserver observer = new ListViewObserver(this);
	private ItemMoveListener itemMoveListener;
	private ListViewCallback listViewCallback;
	private DragSortable dragSortable;
	private PlayerListener playerListener;

	/**
	 * Slop for starting a drag and for deciding that the list scrolls.
	 */
	private final int touchSlop;
	/**
	 * For example, a touch slop of 8 px means a swipe needs more than 24 px of horizontal travel.
	 */
	private final int swipeSlop;
	private float downX;
	private float downY;
	// False once the gesture has turned into a scroll.
	private boolean tracking;
	/**
	 * Set only when the posted check runs, that is, when no up, cancel, swipe or scroll has
	 * removed it first. A drag needs it.
	 */
	private boolean longPressed;
	// True when this long press checked its row, which a drag then unchecks again.
	private boolean checkedByLongPress;
	/**
	 * One Runnable instance, so removeCallbacks always finds the pending check.
	 */
	private final Runnable longPressCheck = this::onLongPress;

	public SADDListView(Context context) {
		this(context, null);
	}

	public SADDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scaled for the screen density, like every ViewConfiguration value read this way.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A swipe has to go clearly further than a finger's jitter.
		swipeSlop = touchSlop * 3;
	}

	public void setItemMoveListener(ItemMoveListener listener) {
		itemMoveListener = listener;
	}

	public void setListViewCallback(ListViewCallback callback) {
		listViewCallback = callback;
	}

	/**
	 * Drag to reorder is on while a DragSortable is set.
	 */
	public void setDragSortable(DragSortable sortable) {
		dragSortable = sortable;
	}

	public void setPlayerListener(PlayerListener listener) {
		playerListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only the current adapter should report to this list.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
	}

	/**
	 * Called by ListViewObserver before listState is refreshed. The rows may now show other
	 * items, so a long press still pending would pick the wrong one.
	 */
	void onAdapterDataChanged() {
		removeCallbacks(longPressCheck);
	}

	public int getCountSelected() {
		return getCheckedItemCount();
	}

	public void clearSelection() {
		clearChoices();
		// clearChoices does not redraw the rows that looked checked.
		invalidateViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag or swipe starts, the row under the finger gets a cancel and we take the rest.
		if (trackGesture(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackGesture(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns true while the event belongs to a drag or a swipe. A down can arrive twice (through
	 * onInterceptTouchEvent and then onTouchEvent when no row takes it), so handling it must not
	 * depend on being the first call.
	 */
	private boolean trackGesture(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				tracking = true;
				longPressed = false;
				listState.downPosition = rowAt((int) downY);
				// Clearing first keeps at most one pending check even when the same down is
				// delivered twice.
				removeCallbacks(longPressCheck);
				postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
				// ListView still receives the down, so rows can show a press and the list can
				// scroll.
				return false;

			case MotionEvent.ACTION_MOVE:
				// During a drag every move only updates the drop target, and consuming it keeps
				// ListView from scrolling. A move outside all rows keeps the last target.
				if (listState.dragView != null) {
					// The dragged row is hidden, so its own place counts as a target too.
					int position = rowAt((int) ev.getY());
					if (position != INVALID_POSITION) {
						listState.dropPosition = position;
					}
					return true;
				}
				// Once a swipe is committed the remaining moves are consumed without feedback
				// until the up.
				if (listState.swipePosition != INVALID_POSITION) {
					return true;
				}
				// After a scroll, or a down outside any row, the gesture is left entirely to
				// ListView.
				if (!tracking || listState.downPosition == INVALID_POSITION) {
					return false;
				}
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (longPressed) {
					// After a long press, travel in any direction counts. For example, dx 6 and dy
					// 8 give 10, which is more than a slop of 8 and starts a drag. No swipe is
					// possible after a long press.
					if (dragSortable != null && Math.hypot(dx, dy) > touchSlop) {
						startDrag(ev);
						return true;
					}
				} else if (Math.abs(dx) > swipeSlop && Math.abs(dx) > Math.abs(dy)) {
					removeCallbacks(longPressCheck);
					listState.swipePosition = listState.downPosition;
					listState.swipeLeft = dx < 0;
					// Takes the row's pressed state away, so the swipe cannot also end as a click.
					cancelListTouch(ev);
					return true;
				} else if (Math.abs(dy) > touchSlop) {
					// The list scrolls; this is neither a swipe nor a long press.
					tracking = false;
					removeCallbacks(longPressCheck);
				}
				return false;

			case MotionEvent.ACTION_UP:
				// A short tap removes the check here, before it can become a long press.
				removeCallbacks(longPressCheck);
				if (listState.dragView != null) {
					endDrag(true);
					return true;
				}
				if (listState.swipePosition != INVALID_POSITION) {
					endSwipe();
					return true;
				}
				if (tracking && !longPressed && getCheckedItemCount() > 0
						&& listState.downPosition != INVALID_POSITION) {
					// While rows are selected a tap toggles one; ListView skips clicks on these rows.
					int position = listState.downPosition;
					cancelListTouch(ev);
					// The checked state flips; unchecking the last checked row leaves nothing
					// selected.
					setItemChecked(position, !isItemChecked(position));
					return true;
				}
				return false;

			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressCheck);
				// Worked out before endDrag clears dragView.
				boolean inGesture = listState.dragView != null
						|| listState.swipePosition != INVALID_POSITION;
				if (listState.dragView != null) {
					endDrag(false);
				}
				// A cancelled swipe is dropped without telling PlayerListener.
				listState.swipePosition = INVALID_POSITION;
				return inGesture;
		}
		return false;
	}

	/**
	 * Rows hold focusable views, so ListView never long-presses or clicks them itself. Checking
	 * the row here starts the selection mode as ListView's long press would.
	 */
	private void onLongPress() {
		longPressed = true;
		if (listState.downPosition != INVALID_POSITION) {
			// Records whether this press changed the check. A drag then unchecks only a row this
			// press checked; a row checked earlier stays checked.
			checkedByLongPress = !isItemChecked(listState.downPosition);
			setItemChecked(listState.downPosition, true);
		}
	}

	private void startDrag(MotionEvent ev) {
		listState.dragPosition = listState.downPosition;
		listState.dropPosition = listState.downPosition;
		// The child index is the adapter position minus the first visible position.
		listState.dragView = getChildAt(listState.dragPosition - getFirstVisiblePosition());
		cancelListTouch(ev);
		if (checkedByLongPress) {
			// A drag is not a selection; with nothing else checked this also ends the mode.
			setItemChecked(listState.dragPosition, false);
		}
		if (listViewCallback != null) {
			listViewCallback.onDragStart(listState.dragView);
		}
	}

	private void endDrag(boolean drop) {
		int from = listState.dragPosition;
		int to = listState.dropPosition;
		View view = listState.dragView;
		// Cleared before any listener runs, so anything a listener triggers sees no drag in
		// progress.
		listState.dragPosition = INVALID_POSITION;
		listState.dropPosition = INVALID_POSITION;
		listState.dragView = null;
		// onDrop runs before onItemMoved. A cancel, or a drop on the row's own place, reports no
		// move, while onDragEnd below is always called with the dragged view.
		if (drop && from != INVALID_POSITION && to != INVALID_POSITION && from != to) {
			if (listViewCallback != null) {
				listViewCallback.onDrop(from, to, this);
			}
			if (itemMoveListener != null) {
				itemMoveListener.onItemMoved(from, to);
			}
		}
		if (listViewCallback != null) {
			listViewCallback.onDragEnd(view);
		}
	}

	private void endSwipe() {
		int position = listState.swipePosition;
		// Cleared before the listener runs, for the same reason as in endDrag.
		listState.swipePosition = INVALID_POSITION;
		if (playerListener == null) {
			return;
		}
		if (listState.swipeLeft) {
			playerListener.onMuteChanged(position, false);
		} else {
			playerListener.onSoloChanged(position, false);
		}
	}

	/**
	 * Tells ListView the gesture is over, so it does not also take it as a click or long press.
	 */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Calls the parent class directly, so trackGesture never sees this cancel and the gesture
		// being tracked is not ended by it.
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Position of the row covering y, hidden rows included (pointToPosition skips them).
	 */
	private int rowAt(int y) {
		// Only rows laid out on screen are searched. A y inside a divider gap or below the last
		// row gives INVALID_POSITION.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}
}
