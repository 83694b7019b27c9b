/*
 * Feeds a ViewPager from a fragment list kept by reference, so page i is list element i and the
 * page count follows the list's current size.
 */
package com.dalrira.mobile.meipinjie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面 ViewPager 的 Fragment 适配器，页序即列表顺序
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks only for positions it has no fragment for yet; the position
		// must be in 0..size-1, or get throws.
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
