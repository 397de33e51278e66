/*
 * Backs a ViewPager with a caller-supplied list of fragments. A position indexes the list, the
 * count is the list's size, and each page's title is read from the fragment after casting it to
 * BmobBaseFragment.
 */
package com.ixlevan.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bmob.server.BmobBaseFragment;

import java.util.List;

/**
 * Pages over a list of tabs; a page's title is its fragment's title.
 */
public class TabsViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's own list is stored and never copied. Every lookup indexes it directly, so a
	 * position past its end throws.
	 */
	private List<Fragment> fragments;

	public TabsViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Keyed by the fragment itself, so a tab replaced in the list (ChatMainActivity's reload) is
	 * shown instead of the old one kept under the same position.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every fragment in the list must be a BmobBaseFragment, or this cast throws
		// ClassCastException.
		return ((BmobBaseFragment) fragments.get(position)).getTitle();
	}
}
