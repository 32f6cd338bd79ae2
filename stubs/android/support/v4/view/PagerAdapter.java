// Stand-in for the support library's android.support.v4.view.PagerAdapter, written for this project
// from its callers: the pages' count and what ViewPager needs to find and show them.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

	ViewPager mPager;

	public abstract int getCount();

	/** Returns the object that stands for the page at position (its view may come later). */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract boolean isViewFromObject(View view, Object object);

	/** Called after instantiateItem was called for every position: brings the container up to date. */
	public void finishUpdate(ViewGroup container) {
	}

	/**
	 * All pages are rebuilt here, unlike the support library, which asks getItemPosition.
	 */
	public void notifyDataSetChanged() {
		if (mPager != null) mPager.populate();
	}
}
