// Stand-in for com.baoyz.swipemenulistview.SwipeMenu, written for this project from its callers.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items one row shows when swiped left, in the order added. */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
