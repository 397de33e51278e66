/*
 * Shows one list of animations with a header pager of recommendations that scrolls on its own and
 * a footer that shows loading, end-of-list or tap-to-retry. With Success true in its arguments it
 * shows preloaded data at once. Otherwise it starts empty and visibleInScreen fetches page 1 plus
 * the recommendations. Further pages load as the list scrolls to the footer: triggerApiConnector
 * sends a request for mCurrentPage, and LoadMoreJSONListener appends the result and updates the
 * footer, mIsEnd, mUpdating and isDataLoadOver. scrollTask reposts itself on handler until
 * goneFromScreen or a restart clears it.
 */
package com.ixlevan.animetaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bmob.server.BmobBaseFragment;
import com.define.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.ixlevan.adapters.AnimationListAdapter;
import com.ixlevan.adapters.RecommendAdapter;
import com.ixlevan.data.ApiConnector;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class StartItemFragment extends BmobBaseFragment implements 
	AbsListView.OnScrollListener, View.OnTouchListener {
	
	private Context mContext;
	private View mainView = null;

	private LayoutInflater mLayoutInflater;
	private ListView mVideoList;
	private TextView mLoadText;
	private ProgressBar mLoadProgress;
	private AnimationListAdapter mVideoAdapter;
	private View mFooterView;

	/**
	 * Number of the next page to request; in preloaded mode it stays 3, so the first
	 * scroll-triggered request asks for page 3.
	 */
	private int mCurrentPage = 3;
	/**
	 * True while a page request is in flight; it is set in the listener's constructor and in
	 * onScroll, and cleared in onFinish, so scrolling cannot start a second request.
	 */
	private Boolean mUpdating = false;
	/**
	 * Set once a page arrives empty; onScroll then stops asking for more until visibleInScreen
	 * resets it.
	 */
	private boolean mIsEnd;

	private ViewPager mRecommendPager;
	private RecommendAdapter mRecommendAdapter;
	private PageIndicator mRecommendIndicator;
	private ArrayList<Advertise> mAdvertises;

	private ApiConnector.RequestType mType = ApiConnector.RequestType.ALL;
	private int mCategoryId;
	
	/**
	 * Page size sent with category requests.
	 */
	private final int CategoryCount = 10;
	
	static StartItemFragment newInstance(Bundle bundle) {
		StartItemFragment newFragment = new StartItemFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("StartItemActivity--onCreateView");
		// The view is built once in onCreate and reused, so it is detached from its old parent
		// before being returned again.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if(parent!=null) {
			parent.removeAllViewsInLayout();
		}
		return mainView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("StartItemActivity--onCreate");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		this.mainView = inflater.inflate(R.layout.activity_start, null, false);
		
		mVideoList = (ListView) mainView.findViewById(R.id.videoList);
		
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer's progress bar and text are swapped by the listeners to show loading, end of
		// list or retry.
		mFooterView = mLayoutInflater.inflate(R.layout.load_item, null);
		mLoadProgress = (ProgressBar) mFooterView.findViewById(R.id.loading);
		mLoadText = (TextView) mFooterView.findViewById(R.id.load_text);

		mVideoList.addFooterView(mFooterView);
		mVideoList.setOnScrollListener(this);

		// GalleryViewPage
		final View headerView = mLayoutInflater.inflate(R.layout.gallery_item,
			null, false);
		// Header and footer are added before init sets the adapter.
		mVideoList.addHeaderView(headerView);

		mRecommendPager = (ViewPager) headerView.findViewById(R.id.pager);
		mRecommendPager.setOnTouchListener(new View.OnTouchListener() {
			PointF downP = new PointF();
			PointF curP = new PointF();

			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				// Asks the list and other ancestors not to intercept these events, so horizontal
				// swipes stay with the recommend pager; returning false lets the pager still
				// handle them.
				if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE
							|| act == MotionEvent.ACTION_UP) {
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if (downP.x == curP.x && downP.y == curP.y) {
						return false;
					}
				}
				return false;
			}
		});

		mRecommendIndicator = (UnderlinePageIndicator) headerView
				.findViewById(R.id.indicator);
		
		init(getArguments());
	}
	
	private void init(Bundle bundle) {
		// Preloaded mode: the lists come from the bundle, so the header, the list and
		// auto-scrolling are set up without any request.
		if (bundle.getBoolean("Success", false)) {
			ArrayList<Animation> Animations = bundle.getParcelableArrayList(
					"Animations");
					
			mAdvertises = bundle.getParcelableArrayList(
				"Advertises");
			
			ArrayList<Animation> Recommends = bundle.getParcelableArrayList(
					"Recommends");
			
			mRecommendAdapter = new RecommendAdapter(mContext, mAdvertises, Recommends);

			mRecommendPager.setAdapter(mRecommendAdapter);
			mRecommendIndicator.setViewPager(mRecommendPager);

			// Pending tasks are cleared before posting, so only one scrollTask chain runs. Two
			// chains would each advance the pager.
			handler.removeCallbacksAndMessages(null);
			handler.post(scrollTask);

			mVideoAdapter = AnimationListAdapter.build(mContext, Animations);
			mVideoList.setAdapter(mVideoAdapter);

			// Marks data as present, which enables scroll-triggered paging and keeps
			// visibleInScreen from reloading page 1.
			isDataLoadOver = true;
		} else {
			// Self-loading mode requires "Type" and a "Category" in the bundle; page 1 makes the
			// first triggerApiConnector call also fetch recommendations.
			mCurrentPage = 1;

			mType = (ApiConnector.RequestType)bundle.getSerializable(
				"Type");
		
			Category category = bundle.getParcelable(
				"Category");

			mCategoryId = category.cid;
			
			mVideoAdapter = AnimationListAdapter.build(mContext, new ArrayList<Animation>());
			mVideoList.setAdapter(mVideoAdapter);
		}
	}
	
	private class LoadRecommendListener extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(final JSONObject response) {
			super.onSuccess(response);
			
			new Thread() {
				@Override
				public void run() {
					super.run();
					
					try {
						JSONArray animes = response
								.getJSONObject("data")
								.getJSONObject("list")
									.getJSONArray("anime");
							
						final ArrayList<Animation> Recommends = Animation.build(animes);
						
						// Advertisements are shown only in the ALL list; category lists get
						// recommendations alone.
						if (mType == ApiConnector.RequestType.ALL) {
							mRecommendAdapter = new RecommendAdapter(mContext, mAdvertises, Recommends);
						} else {
							mRecommendAdapter = new RecommendAdapter(mContext, null, Recommends);
						}
						
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								mRecommendPager.setAdapter(mRecommendAdapter);
								mRecommendIndicator.setViewPager(mRecommendPager);
								handler.removeCallbacksAndMessages(null);	//先移除所有Task，再添加，不然会被打乱			
								handler.post(scrollTask);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.load_recommends_error,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
		}
		
		@Override
		public void onFailure(Throwable throwable) {
			super.onFailure(throwable);
			Toast.makeText(mContext, R.string.get_data_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a page-1 request also fetches 4 recommendations; for example, the first call with
	 * mCurrentPage 1 requests recommendations and page 1, leaving mCurrentPage at 2.
	 */
	private void triggerApiConnector() {
		if (mCurrentPage == 1 ) {
			switch (mType) {
			case ALL:
				ApiConnector.instance().getAllRecommend(mContext,
					4, new LoadRecommendListener());
				break;
			case CATEGORY:
				ApiConnector.instance().getCategoryRecommend(mContext,
					mCategoryId, 4, new LoadRecommendListener());
				break;
			default:
				break;
			}
		}

		switch (mType) {
		case ALL:
			// Post-increment sends the current page and moves the counter on, which onFailure
			// undoes.
			ApiConnector.instance().getList(mContext, mCurrentPage++,
				new LoadMoreJSONListener());
			break;
		case CATEGORY:
			ApiConnector.instance().getCategory(mContext,
				mCategoryId, mCurrentPage++, CategoryCount, new LoadMoreJSONListener());
			break;
		default:
			break;
		}
	}

	private class LoadMoreJSONListener extends JsonHttpResponseHandler {
	    /**
	     * Marks the update as started as soon as a listener is created, before the request begins.
	     */
	    public LoadMoreJSONListener() {
	    	mUpdating = true;
	    }
	    
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			
			// A response without "data" leaves the list and isDataLoadOver unchanged; onFinish
			// still clears mUpdating.
			if (response.has("data")) {
				try {
					// isNull(0) is true when the page is empty, which ends the list.
					if (!response.getJSONObject("data")
						.getJSONObject("list")
							.getJSONArray("anime").isNull(0)) {
						mVideoAdapter.addAnimationsFromJsonArray(
							response.getJSONObject("data")
								.getJSONObject("list")
									.getJSONArray("anime"));

						mLoadProgress.setVisibility(View.VISIBLE);
						mLoadText.setVisibility(View.INVISIBLE);

						// A success after a retry restores scroll-triggered loading and removes
						// the footer's retry click.
						mVideoList.setOnScrollListener(StartItemFragment.this);
						mFooterView.setOnClickListener(null);
					} else {
						mIsEnd = true;
						mLoadProgress.setVisibility(View.INVISIBLE);
						mLoadText.setText(R.string.end);
						mLoadText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				isDataLoadOver = true;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);  

			// Undoes the increment, so a retry asks for the same page; scroll loading is switched
			// off and a tap on the footer retries instead.
			mCurrentPage--;
			mLoadText.setText(R.string.touch_to_retry);
			mLoadText.setVisibility(View.VISIBLE);
			mLoadProgress.setVisibility(View.INVISIBLE);

			mVideoList.setOnScrollListener(null);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					triggerApiConnector();
				}
			});
			
			// If page 1 itself failed (counter back from 2 to 1), data is marked as not loaded so
			// the next visibleInScreen starts over.
			if (mCurrentPage == 1) {
				isDataLoadOver = false;
			}
		}

		@Override
		public void onStart() {
			super.onStart();

			mLoadText.setVisibility(View.INVISIBLE);
			mLoadProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			super.onFinish();

			// Runs after success or failure, letting onScroll or visibleInScreen start the next
			// request.
			mUpdating = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!mUpdating && isDataLoadOver && totalItemCount != 0) {
			// totalItemCount includes the header and footer, so loading starts once the footer is
			// visible. Until the first page is in, only visibleInScreen loads.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !mIsEnd) {
				mUpdating = true;
				triggerApiConnector();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// Advances the recommend pager every 4 seconds
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Wraps the counter to the page count, for example with 3 pages showing 0, 1, 2, 0;
			// the move back to 0 jumps without animation.
			if (mRecommendAdapter != null && mRecommendAdapter.getPageSize() > 0) {
				int i = currentItem % mRecommendAdapter.getPageSize();
				mRecommendPager.setCurrentItem(i, i != 0);
				currentItem++;
			}

			// Reposts even when there is no adapter yet, so the chain keeps running until the
			// handler's callbacks are removed.
			handler.postDelayed(scrollTask, 4000);
		}
	};
	
	/**
	 * True once list data has loaded; it gates scroll paging and whether visibleInScreen reloads
	 * from page 1.
	 */
	private boolean isDataLoadOver = false;
	/**
	 * Ever-increasing auto-scroll counter; only its remainder by the page count is used.
	 */
	int currentItem = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Consumes every touch event it receives.
		return true;
	}
	
	@Override
	public void goneFromScreen() {
		// Clearing all callbacks stops the auto-scroll chain while the tab is off screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void visibleInScreen() {
		// The list reloads from page 1 only when no data has loaded yet and no page is in flight.
		// Otherwise only the auto-scroll restarts.
		if (!isDataLoadOver && !mUpdating) {
			mCurrentPage = 1;
			mIsEnd = false;
			
			if (mVideoAdapter != null) {
				mVideoAdapter.removeAllData();
			}
			// Resets the footer to the loading state before the first page is requested.
			mFooterView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			mFooterView.findViewById(R.id.load_text).setVisibility(View.INVISIBLE);
			
			triggerApiConnector();
		}
		// Clears any running chain first, so only one scrollTask loop advances the pager.
		handler.removeCallbacksAndMessages(null);
		handler.post(scrollTask);
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
}
