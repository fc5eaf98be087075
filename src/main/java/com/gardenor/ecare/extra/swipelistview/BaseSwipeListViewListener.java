package com.gardenor.ecare.extra.swipelistview;

/**
 * Callbacks of SwipeListView; every method does nothing until overridden.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row was swiped open, to the right when toRight is true.
	 */
	public void onOpened(int position, boolean toRight) {
	}

	/**
	 * A row is being dragged; x is its offset, positive to the right.
	 */
	public void onMove(int position, float x) {
	}
}
