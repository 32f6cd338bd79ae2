// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter, written for this
// project from its callers: each page is a fragment added into the ViewPager by the fragment manager.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private List<Fragment> mAdded = new ArrayList<Fragment>();

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return getItem(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/** Adds the new pages' fragments into the container and removes those no longer in the list. */
	@Override
	public void finishUpdate(ViewGroup container) {
		List<Fragment> now = new ArrayList<Fragment>();
		// The library calls getItem only for pages without a fragment; this calls it for every
		// page on each update.
		for (int i = 0; i < getCount(); i++) {
			now.add(getItem(i));
		}
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		for (Fragment f : mAdded) {
			if (!now.contains(f)) transaction.remove(f);
		}
		for (Fragment f : now) {
			if (!mAdded.contains(f)) transaction.add(container.getId(), f);
		}
		mAdded = now;
		transaction.commitNowAllowingStateLoss();
	}
}
