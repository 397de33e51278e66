/*
 * Shows the favourites by reading every cached animation through AnimationDao and keeping those
 * with IsFav set. Each run of visibleInScreen builds a fresh AnimationListAdapter. The list view
 * comes from DownloadFragment's shared layout helper. PlayActivity's favourite toggle writes the
 * same flag that this filter reads.
 */
package com.ixlevan.animetaste;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bmob.server.BmobBaseFragment;
import com.ixlevan.adapters.AnimationListAdapter;
import com.ixlevan.data.AnimationDao;
import com.ixlevan.modal.Animation;

import java.util.ArrayList;

/**
 * The favourites: the animations marked IsFav in the cached Animation table, read again each
 * time the tab is shown.
 */
public class FavoriteFragment extends BmobBaseFragment {
	private ListView mList;

	public static FavoriteFragment newInstance(Bundle bundle) {
		FavoriteFragment newFragment = new FavoriteFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = DownloadFragment.listView(inflater, container, R.string.no_favorite);
		mList = (ListView) view.findViewById(R.id.list);
		visibleInScreen();
		return view;
	}

	@Override
	public void visibleInScreen() {
		// The host may call this before onCreateView has created the list, so nothing is read
		// until the list exists.
		if (mList == null) {
			return;
		}
		ArrayList<Animation> favorites = new ArrayList<Animation>();
		for (Animation animation : AnimationDao.getInstance(getActivity()).getAllAnimations()) {
			if (animation.IsFav) {
				favorites.add(animation);
			}
		}
		// A new adapter is built on each call, so favourites toggled elsewhere appear the next
		// time the tab is shown.
		mList.setAdapter(AnimationListAdapter.build(getActivity(), favorites));
	}

	@Override
	public void goneFromScreen() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
}
