package com.daltaTix;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's pager adapter; pages come from the activity's list, which it keeps changing.
 */
public class FragAdapter extends FragmentPagerAdapter {
	/**
	 * This is the list object the activity edits. The pager sees changes only after
	 * notifyDataSetChanged.
	 */
	private List<Fragment> mFragments;

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
