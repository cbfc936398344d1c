package com.zalnovex.speakenglish.views;

/**
 * Scroll direction callbacks from MyListView. "Up" means the finger moves down, scrolling the
 * list toward its top.
 */
public interface OnDetectScrollListener {
	void onUpScrolling();

	void onDownScrolling();
}
