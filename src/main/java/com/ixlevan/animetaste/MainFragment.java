/*
 * Builds a tabbed pager whose tabs are child fragments chosen from the arguments bundle: either
 * the full set (news, one tab per category, downloads, favorites) or, when offline or not on
 * Wi-Fi, only downloads. The whole view hierarchy and fragmentList are built once in onCreate and
 * reused by onCreateView. When the user switches tabs, the old tab is told it is gone and a
 * PageLoadDelay thread waits before posting message 0 to the main-thread handler. The handler then
 * calls visibleInScreen on the tab at that index. currIndex and fragmentList are shared by the
 * listener, the handler and visibleInScreen.
 */
package com.ixlevan.animetaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bmob.server.BmobBaseFragment;
import com.ixlevan.adapters.TabsViewPagerAdapter;
import com.ixlevan.data.ApiConnector;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;
import com.ixlevan.utils.NetworkUtils;
import com.ixlevan.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the top tab pager. Each tab's position in fragmentList is the pager position used by
 * currIndex and by the load handler.
 */
public class MainFragment extends BmobBaseFragment {
	/**
	 * Tab titles: NEWS and DOWNLOAD label their tabs, and FAVORITE is also matched in
	 * visibleInScreen to find the favorites tab.
	 */
	public static final String NEWS = "最新";
	private static final String DOWNLOAD = "已下载";
	private static final String FAVORITE = "已收藏";

	/**
	 * Tab order here is pager order, so an index from the pager is also an index into this list;
	 * for example, with 3 categories the positions are news 0, categories 1–3, downloads 4,
	 * favorites 5.
	 */
	private List<Fragment> fragmentList;
	
	private ViewPager mViewPager = null;
	private PagerSlidingTabStrip tabStrip;
	private TabsViewPagerAdapter myViewPagerAdapter;
	/**
	 * Index of the tab last selected; onPageSelected reads it before overwriting it, to hide the
	 * previous tab.
	 */
	private int currIndex = 0;
	
	private View mainView = null;
	
	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	public static MainFragment newInstance(Bundle bundle) {
		MainFragment newFragment = new MainFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same mainView is returned every time, so it is first detached from any earlier
		// parent, since a view that still has a parent cannot be added to another container.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because initView hands fragmentList to the adapter. findView
		// must run before initView, which uses mViewPager and tabStrip.
		initData();
		findView();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		this.mainView = inflater.inflate(R.layout.activity_main, null, false);

		this.mViewPager = (ViewPager) mainView.findViewById(R.id.vPager);

		this.tabStrip = (PagerSlidingTabStrip) mainView.findViewById(R.id.tabs);
	}

	private void initData() {
		// Expected keys are "Success", "NoNetWork", "Categories", "Animations", "Recommends" and
		// "Advertises".
		Bundle bundle = getArguments(); // 从Activity传过来的Bundle
		
		if (bundle.getBoolean("Success")) {
			// Without the "NoNetWork" flag and with Wi-Fi connected, all tabs are built; otherwise
			// only the downloads tab.
			if (bundle.getBoolean("NoNetWork") || !NetworkUtils.isWifiConnected(mContext)) {
				init();
			} else {
				init(bundle);
			}
		} else {
			// When the activity reports that loading failed, a message is shown and the host
			// activity is finished instead of building tabs.
			Toast.makeText(mContext, R.string.init_failed,
					Toast.LENGTH_SHORT).show();

			((Activity) mContext).finish();
		}
	}

	private void initView() {
		myViewPagerAdapter = new TabsViewPagerAdapter(getChildFragmentManager(), fragmentList);

		mViewPager.setAdapter(myViewPagerAdapter);
		mViewPager.setOffscreenPageLimit(0);

		// 上部标签栏
		tabStrip.setIndicatorColor(Color.parseColor("#ff5a03"));
		tabStrip.setViewPager(mViewPager);

		// Converts 6 dp to pixels for the gap between pages, for example 12 px at a display
		// density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
						.getDisplayMetrics());
		tabStrip.setOnPageChangeListener(new TabsPageChangeListener());

		mViewPager.setPageMargin(pageMargin);

		mViewPager.setCurrentItem(0);
	}

	/**
	 * Adds the tabs in their fixed order: news first, then categories, then downloads, then
	 * favorites.
	 */
	private void init(Bundle bundle) {
		fragmentList = new ArrayList<Fragment>();

		initNewsItem(fragmentList);
		
		//系统分类
		initCategoriesItem(fragmentList);
		initDownLoadItem(fragmentList);
		initFavItem(fragmentList);
	}
	
	/**
	 * The offline layout has the downloads tab only, at position 0.
	 */
	private void init() {
		fragmentList = new ArrayList<Fragment>();
		initDownLoadItem(fragmentList);
	}
	
	/**
	 * Adds one tab per Category in the order of the "Categories" list.
	 */
	private void initCategoriesItem(List<Fragment> views) {
		ArrayList<Category> Categories = getArguments().getParcelableArrayList(
				"Categories");
		
		for (Category category : Categories) {
			initCategoryItem(category, fragmentList);
		}
	}

	/**
	 * Passes the preloaded lists through with Success true, so the news tab shows them at once
	 * without a first request.
	 */
	private void initNewsItem(List<Fragment> views) {
		Bundle bundle = new Bundle();

		ArrayList<Animation> Animations = getArguments().getParcelableArrayList(
				"Animations");
		ArrayList<Animation> Recommends = getArguments().getParcelableArrayList(
				"Recommends");
		ArrayList<Advertise> Advertises = getArguments().getParcelableArrayList(
				"Advertises");
		
		bundle.putParcelableArrayList("Advertises", Advertises);
		
		bundle.putParcelableArrayList("Animations", Animations);
		bundle.putParcelableArrayList("Recommends", Recommends);
		bundle.putBoolean("Success", true);
		
		bundle.putSerializable("Type", ApiConnector.RequestType.ALL);

		StartItemFragment startItemFragment = StartItemFragment.newInstance(bundle);
		startItemFragment.setTitle(MainFragment.NEWS);
		views.add(startItemFragment);
	}
	
	/**
	 * Success false makes the category tab start empty and fetch its own data when it becomes
	 * visible.
	 */
	private void initCategoryItem(Category category, List<Fragment> views) {
		Bundle bundle = new Bundle();
		
		bundle.putParcelable("Category", category);
		
		bundle.putSerializable("Type", ApiConnector.RequestType.CATEGORY);
		bundle.putBoolean("Success", false);
		
		StartItemFragment startItemFragment = StartItemFragment.newInstance(bundle);
		startItemFragment.setTitle(category.Name);
		views.add(startItemFragment);
	}

	private void initDownLoadItem(List<Fragment> views) {		
		DownloadFragment downloadFragment = DownloadFragment.newInstance(new Bundle());
		downloadFragment.setTitle(MainFragment.DOWNLOAD);
		views.add(downloadFragment);
	}
	
	private void initFavItem(List<Fragment> views) {
		FavoriteFragment favoriteFragment = FavoriteFragment.newInstance(new Bundle());
		favoriteFragment.setTitle(MainFragment.FAVORITE);
		views.add(favoriteFragment);
	}

	public class TabsPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Before currIndex changes it still points at the previous tab, which is told it left
			// the screen; the cast requires each tab to extend BmobBaseFragment.
			BmobBaseFragment fragment = (BmobBaseFragment) fragmentList.get(currIndex);
			fragment.goneFromScreen();

			currIndex = position;

			delayHandleLoad(currIndex);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BmobBaseFragment fragment = (BmobBaseFragment) fragmentList.get((Integer) msg.obj);
				fragment.visibleInScreen();

				break;
			}
			super.handleMessage(msg);
		}
	};

	private PageLoadDelay mPageLoadDelay;

	// Waits about 2 seconds on the selected page before telling it to load
	private class PageLoadDelay extends Thread {
		public volatile boolean isRun = false;
		public int waitCount = 400;
		public int currIndex = -1;

		public void run() {
			// 400 steps of 5 ms is the wait; clearing isRun and interrupting makes sleep throw,
			// and the loop then exits early.
			while (waitCount > 0 && isRun) {
				waitCount--;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}

			// A cancelled thread stops with isRun false and sends nothing, so only a tab the user
			// stays on is told to load.
			if (waitCount <= 0 && isRun) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = currIndex;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Cancels any pending delay before starting a new one, so fast swiping loads only the last tab
	 * selected.
	 */
	private void delayHandleLoad(int currIndex) {
		if (mPageLoadDelay != null) {
			mPageLoadDelay.isRun = false;
			mPageLoadDelay.interrupt();
			mPageLoadDelay = null;
		}

		mPageLoadDelay = new PageLoadDelay();
		mPageLoadDelay.isRun = true;
		mPageLoadDelay.currIndex = currIndex;
		mPageLoadDelay.start();
	}

	@Override
	public void goneFromScreen() {
		
	}

	@Override
	public void visibleInScreen() {
		if (fragmentList !=null && !fragmentList.isEmpty()) {
			// Only the favorites tab is forwarded the visible signal when this fragment itself
			// becomes visible.
			BmobBaseFragment fragment = (BmobBaseFragment) fragmentList.get(currIndex);
			if (fragment.getTitle().equals(FAVORITE)) {
				fragment.visibleInScreen();
			}
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
}
