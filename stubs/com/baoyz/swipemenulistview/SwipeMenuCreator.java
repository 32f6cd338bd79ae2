// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator, written for this project from its callers.
package com.baoyz.swipemenulistview;

/** Fills the swipe menu of each row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
