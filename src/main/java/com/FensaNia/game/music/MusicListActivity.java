/*
 * Shows a grid of songs, either a paged billboard chosen by musicType or a single recommendation
 * list for musicId. initData picks the fetch strategy, and the first LoadMusicPageTask runs with a
 * progress dialog. Later pages load when the grid asks for more, and each task uses the grid
 * adapter's item count as its offset. Tapping a song runs AsyncMusicInfoTask to open the player. A
 * receiver registered in onResume marks the song named in a broadcast as playing, and a timer
 * clears that mark two seconds later through the handler.
 */
package com.FensaNia.game.music;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.FensaNia.game.R;
import com.FensaNia.news.adapter.MusicPagingAdapter;
import com.FensaNia.news.util.SafeAsyncTask;
import com.paging.gridview.FooterViewGridAdapter;
import com.paging.gridview.PagingGridView;
import com.playVideo.media.bean.BillBean;
import com.playVideo.media.bean.BillListBean;
import com.playVideo.media.bean.RecommendItem;
import com.playVideo.media.bean.RecommendSongBean;
import com.playVideo.media.musicActivity.MusicBean;
import com.playVideo.media.util.MusicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicListActivity extends ActionBarActivity {
	MusicPagingAdapter mMusicPagingAdapter;
	PagingGridView mGridView;
	ProgressDialog loadingDialog;
	OnGetMusicListener mGetMusicListener;
	Context mContext;
	LoadMusicPageTask mLoadMusicPageTask;
	ImageView mLoadAgain;
	LinearLayout mLoadingLayout;
	LinearLayout mLoadLayout;
	String type;
	PlayingTimeoutTask mPlayingTimeoutTask;
	/**
	 * One timer runs all playing timeouts. It is cancelled in onDestroy, and after that schedule
	 * would throw IllegalStateException.
	 */
	Timer mTimer = new Timer();
	MusicBean mMusicBean;
	MediaStateReceiver mMediaStateReceiver;;

	/**
	 * The order matters: initData sets the listener and adapter that the views and the first load
	 * use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_music);
		initData();
		findView();
		initView();
		showData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerMediaReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterMediaReceiver();
		mTimer.cancel();
		super.onDestroy();
	}

	private void initData() {
		mContext = this;
		// Extras must be present. The musicType key selects billboard paging, and its absence
		// selects a recommendation list keyed by musicId.
		if (getIntent().getExtras().containsKey("musicType")) {
			type = getIntent().getExtras().getString("musicType");

			mGetMusicListener = new OnGetMusicListener() {

				@Override
				public List<MusicBean> onGetMusic(String key, int offset) {
					// 12 is the page size. For example, with 24 items shown the next request asks
					// for 12 songs starting at "24".
					BillListBean mBillListBean = MusicApi.getBillList(type, "12", offset + "");
					List<MusicBean> list = new ArrayList<MusicBean>();
					// A failed fetch returns an empty list, which the task treats as nothing to
					// show.
					if (mBillListBean != null) {
						List<BillBean> billbeans = mBillListBean.getSong_list();
						for (BillBean billBean : billbeans) {
							list.add(MusicBean.create(billBean));
						}
						return list;
					} else {
						return list;
					}
				}
			};
		} else {
			type = getIntent().getExtras().getString("musicId");
			mGetMusicListener = new OnGetMusicListener() {

				@Override
				public List<MusicBean> onGetMusic(String key, int offset) {
					// The offset is ignored and the same 12 recommendations are requested each
					// time, so this mode has only one page.
					RecommendSongBean recommendSongBean = MusicApi.getRecommendSongList(type, 12 + "");
					List<MusicBean> list = new ArrayList<MusicBean>();
					if (recommendSongBean != null) {
						List<RecommendItem> items = recommendSongBean.getResult().getList();
						for (RecommendItem item : items) {
							list.add(MusicBean.create(item));
						}
						return list;
					} else {
						return list;
					}
				}

			};
		}

		mMusicPagingAdapter = new MusicPagingAdapter(mContext);
	}

	private void findView() {
		mGridView = (PagingGridView) findViewById(R.id.music_grid);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading);
		mLoadAgain = (ImageView) findViewById(R.id.loadAgain);
		mLoadAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the icon, shows the spinner and reruns the first-page load with the
				// dialog.
				mLoadAgain.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				showData();

			}
		});
	}

	private void initView() {

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getString(R.string.isLoading));
		mGridView.setHasMoreItems(true);
		// Further pages load without the dialog, since the grid is already visible.
		mGridView.setPagingableListener(new PagingGridView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				doGetMoreData(false);

			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the paging adapter, and the song is looked up with the
				// dialog shown.
				MusicBean musicBean = (MusicBean) mMusicPagingAdapter.getItem(position);
				new AsyncMusicInfoTask(MusicListActivity.this.mContext, musicBean.getSongId(), true).execute();
			}
		});
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	private void showData() {
		doGetMoreData(true);
	}

	private void doGetMoreData(boolean showLoading) {
		// Each call creates a new task, because an AsyncTask can run only once.
		new LoadMusicPageTask(showLoading).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.musiclistmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (android.R.id.home == id) {
			finish();
		} else if (id == R.id.music_search) {
			startActivity(new Intent(this, MusicSearchActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	private class LoadMusicPageTask extends SafeAsyncTask<List<MusicBean>> {

		private boolean showLoading;
		private boolean hasMore;

		public LoadMusicPageTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			if (showLoading) {
				loadingDialog.show();
			}
		}

		@Override
		public List<MusicBean> call() throws Exception {
			int offset = 0;
			// No adapter means no page yet, so the offset is 0. After two full billboard pages the
			// count is 24, and the next request starts at "24".
			FooterViewGridAdapter adapter = (FooterViewGridAdapter) mGridView.getAdapter();
			if (adapter != null) {
				offset = adapter.getCount();
			}
			List<MusicBean> list = new ArrayList<MusicBean>();
			if (mGetMusicListener != null) {
				list = mGetMusicListener.onGetMusic(type, offset);
				if (list != null && !list.isEmpty()) {
					// only billboard lists are paged; a full page means more may follow
					hasMore = list.size() == 12 && getIntent().getExtras().containsKey("musicType");
				}
			}
			return list;
		}

		@Override
		protected void onSuccess(List<MusicBean> data) throws Exception {
			super.onSuccess(data);
			// A missing adapter means this was the first page. An empty first page shows the retry
			// icon instead of the grid.
			if (mGridView.getAdapter() == null) {
				if (data != null && !data.isEmpty()) {
					mGridView.setAdapter(mMusicPagingAdapter);
					mGridView.onFinishLoading(hasMore, data);
					mGridView.setVisibility(View.VISIBLE);
					mLoadLayout.setVisibility(View.GONE);
				} else {
					mGridView.setVisibility(View.GONE);
					mLoadLayout.setVisibility(View.VISIBLE);
					mLoadAgain.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				}
			} else {
				if (data != null && !data.isEmpty()) {
					mGridView.onFinishLoading(hasMore, data);
				} else {
					// An empty later page stops the grid from asking for more.
					mGridView.onFinishLoading(false, null);
				}
			}
		}

		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			// The dialog is closed whether or not it was shown for this task.
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

	}

	/**
	 * Returns the songs for a key and offset. Both implementations here return an empty list
	 * rather than null.
	 */
	private interface OnGetMusicListener {
		public List<MusicBean> onGetMusic(String key, int offset);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any timeout clears the playing mark for every song.
			mMusicPagingAdapter.setMusicPlaying(false, "");
			super.handleMessage(msg);
		};
	};

	class PlayingTimeoutTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer's thread, so the UI change is posted to the handler on the main
			// thread.
			handler.sendEmptyMessage(0);
		}
	}

	private class MediaStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MediaPlayerAction")) {

				int type = intent.getIntExtra("type", -1);

				switch (type) {

				// Only type 3 is handled, and it carries the song as a Serializable musicBean
				// extra.
				case 3:
					MusicBean musicBean = (MusicBean) intent.getSerializableExtra("musicBean");
					mMusicPagingAdapter.setMusicPlaying(true, musicBean.getSongId());
					// The previous timeout is cancelled so only the latest broadcast's timer
					// fires. Broadcasts at 0 s and 1.5 s clear the mark at 3.5 s.
					if (mPlayingTimeoutTask != null) {
						mPlayingTimeoutTask.cancel();
						mPlayingTimeoutTask = null;
					}
					mMusicBean = musicBean;
					mPlayingTimeoutTask = new PlayingTimeoutTask();
					mTimer.schedule(mPlayingTimeoutTask, 2000);
					break;

				default:
					break;
				}

			}
		}
	}

	private void registerMediaReceiver() {
		// onResume runs many times, but the null check registers the receiver only once. It is
		// unregistered in onDestroy.
		if (mMediaStateReceiver == null) {
			mMediaStateReceiver = new MediaStateReceiver();
			// targetSdk 34 on API 33 and above must say whether the receiver is exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mMediaStateReceiver, new IntentFilter("MediaPlayerAction"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mMediaStateReceiver, new IntentFilter("MediaPlayerAction"));
			}
		}
	}

	private void unregisterMediaReceiver() {
		mContext.unregisterReceiver(mMediaStateReceiver);
	}

}
