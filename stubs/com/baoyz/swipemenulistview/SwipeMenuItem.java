// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem, written for this project from its callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: background, width in pixels, icon above the title. */
public class SwipeMenuItem {

	Drawable mBackground;
	int mWidth, mIcon, mTitleColor;
	String mTitle;

	/** The context is not needed: the list view builds the item's view with its own. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}
}
