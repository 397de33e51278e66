/*
 * Shows the game catalogue in a grid, reading it first from the local GameDao cache and falling
 * back to a server query. The view is inflated once in onCreate and returned from every
 * onCreateView, so grid state survives re-creation of the view. When the host reports the fragment
 * visible and nothing has loaded yet, GetAllGamesTask reads the cache off the main thread. A
 * filled cache is shown and refreshed from the server at most once a day, while an empty cache
 * triggers a direct query that also fills the cache. Grid items open GameDetailActivity, and the
 * adapter's add-game callback saves the user's request as FeedBack.
 */
package com.ixlevan.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.bmob.server.BmobBaseFragment;
import com.bmob.server.Conf;
import com.bmob.server.bean.FeedBack;
import com.bmob.server.bean.GameBean;
import com.ixlevan.adapters.GameItemAdapter;
import com.ixlevan.animetaste.R;
import com.ixlevan.auth.User;
import com.ixlevan.config.SocialLoginConfig;
import com.ixlevan.data.GameDao;
import com.ixlevan.utils.HttpUtil;

import java.util.List;

public class GameFragment extends BmobBaseFragment {
	
	Context mContext;
	View mainView;
	GridView mGridView;
	ProgressBar mProgressBar;
	TextView failTx;
	LinearLayout adLayout;
	GameItemAdapter mGameItemAdapter;
	GameDao gameDao;
	/**
	 * True once a list has been shown; visibleInScreen reloads only while it is false.
	 */
	boolean loadSuccess;
	GetAllGamesTask mGetAllGamesTask;
	/**
	 * Current grid height, kept by a layout listener and used by dispatchTouchEvent to locate the
	 * ad strip.
	 */
	int height;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so initData already has this context when it opens the
		// DAO.
		mContext = activity;
	}
	
	public static GameFragment newInstance(Bundle args) {
		GameFragment newFragment = new GameFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is reused on every call; it is first detached from any earlier parent,
		// because a view may have only one parent. This clears every child of that parent, not
		// only this view.
		ViewGroup p = (ViewGroup) mainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mainView;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();;
		// Inflated without a parent, once per fragment instance.
		mainView = inflater.inflate(R.layout.activity_game, null, false);
		
		initData();
		findView();
		initView();
	}
	
	private void findView() {
		mGridView = (GridView) mainView.findViewById(R.id.game_grid);
		mProgressBar = (ProgressBar) mainView.findViewById(R.id.progress);
		failTx = (TextView) mainView.findViewById(R.id.failload);
		adLayout = (LinearLayout) mainView.findViewById(R.id.AdLinearLayout);
	}
	
	private void doQueryGames() {
		// A running task is cancelled first so that only one cache load at a time can fill the
		// grid.
		if (mGetAllGamesTask != null) {
			mGetAllGamesTask.cancel(true);
			mGetAllGamesTask = null;
		}
		mGetAllGamesTask = new GetAllGamesTask();
		mGetAllGamesTask.execute();
	}
	
	private void updateGames() {
		// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; a last update 25 hours ago passes, one 23
		// hours ago does not.
		if (System.currentTimeMillis() - new User(mContext).getUpdateTime() > 1000 * 60 * 60 * 24) {
			// The time stamp is written before the query, so a failed refresh still waits a full
			// day before the next try.
			new User(mContext).setUpdateTime(System.currentTimeMillis());
			System.out.println("后台开始更新games");
			BmobQuery<GameBean> query = new BmobQuery<GameBean>(); // 其他game
			query.addWhereNotEqualTo("onlineMode", String.valueOf(Conf.DOWNLINE));
			query.setLimit(1000);
			query.findObjects(mContext, new FindListener<GameBean>() {
				public void onSuccess(List<GameBean> list) {
					if (list != null && !list.isEmpty() && !gameDao.isSaving()) {
						gameDao.insertGameList(list);
						System.out.println("后台更新games成功");
					}
				}

				@Override
				public void onError(int code, String message) {
					System.out.println("后台开始更新games失败");
				}
			});
		}
	}
	
	public void getQueryGame(boolean needShowPro) {
		if (needShowPro) {
			mGridView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			failTx.setVisibility(View.GONE);
		}
		// Fetches every game whose onlineMode is not DOWNLINE, up to 1000 records.
		final BmobQuery<GameBean> query = new BmobQuery<GameBean>(); // 其他game
		query.addWhereNotEqualTo("onlineMode", String.valueOf(Conf.DOWNLINE));
		query.setLimit(1000);
		query.findObjects(mContext, new FindListener<GameBean>() {
			public void onSuccess(List<GameBean> list) {
				// The server list is cached before the blank bean below is appended, so the blank
				// entry is never stored; the cache write is skipped while the DAO is already
				// saving.
				if (!gameDao.isSaving()) {
					gameDao.insertGameList(list);
				}
				// The adapter always gets one more item than the server returned; for 12 games it
				// receives 13.
				list.add(new GameBean());
				// The adapter is created once and afterwards only given the new list; the
				// listeners are set again either way.
				if (mGameItemAdapter == null) {
					mGameItemAdapter = new GameItemAdapter(mContext, list);
					mGameItemAdapter.setOnIncrementListener(new IncrementListener());
					mGameItemAdapter.setOnAddGameListener(new AddGameListener());
					mGridView.setAdapter(mGameItemAdapter);
				} else {
					mGameItemAdapter.setGameList(list);
					mGameItemAdapter.setOnIncrementListener(new IncrementListener());
					mGameItemAdapter.setOnAddGameListener(new AddGameListener());
					mGameItemAdapter.notifyDataSetChanged();
				}
				loadSuccess = true;
				failTx.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError(int code, String message) {
				loadSuccess = false;
				// The views are looked up again if any is missing, so the error state can still be
				// shown.
				if (failTx == null || mGridView == null || mProgressBar == null) {
					findView();
				}
				failTx.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void goneFromScreen() {
		
	}

	@Override
	public void visibleInScreen() {
		// Only a screen that has not loaded yet starts a new cache load; a loaded grid is left as
		// it is.
		if (!loadSuccess) {
			doQueryGames();
		}
	}
	
	private void initView() {
		HttpUtil.addAdView(getActivity(), adLayout);;
		
		mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				height = bottom - top;
			}
		});
		
		failTx.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf"));
		// A tap on the failure text retries the server query and shows the progress bar.
		failTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getQueryGame(true);
			}
		});
	}

	private void initData() {
		gameDao = GameDao.getInstance(mContext);
		AppUnionSDK.getInstance(mContext).initSdk();
	}
	
	/**
	 * Reports a touch when it falls inside the bottom strip covered by a visible ad view; with a
	 * grid 1000 px tall and an ad 100 px tall, any y of 900 or more counts.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent motion) {
		// 下边有条幅广告，
		if (motion.getY() >= (height - adLayout.getHeight())
				&& adLayout.getHeight() > 0
				&& adLayout.getVisibility() == View.VISIBLE) {
			// The host learns of the ad tap only through this broadcast, tagged with CLICKADD.
			Intent intent = new Intent("com.FensaNia.game.chat");
			intent.putExtra("resultCode", SocialLoginConfig.CLICKADD);
			getActivity().sendBroadcast(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUnionSDK.getInstance(mContext).quitSdk();
	}

	private class AddGameListener implements GameItemAdapter.OnAddGameListener {
		@SuppressLint("NewApi")
		@Override
		public void onAddGame() {
			final EditText gameNameEdt = new EditText(mContext);
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("告诉我你想要的游戏吧:")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(gameNameEdt)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null);
	
			// The builder's positive button has no listener, so it is replaced here, before
			// show(), with one that reads the text field.
			final AlertDialog alertDialog = builder.create();
			// Only the positive button saves non-empty text as feedback; cancel or back saves
			// nothing.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String gameName = gameNameEdt.getText().toString();
					if (!TextUtils.isEmpty(gameName)) {
						FeedBack feedBack = new FeedBack();
						feedBack.setContent(gameName);
						// The device model and build number are stored with each request.
						feedBack.setPhone(Build.MODEL);
						feedBack.setOs(Build.VERSION.INCREMENTAL);
						feedBack.save(mContext);
						Toast.makeText(mContext, R.string.thanks, Toast.LENGTH_SHORT).show();
					}
				}
			});
			//展示对话框
			alertDialog.show();
		}
	}
	
	private class IncrementListener implements GameItemAdapter.OnIncrementListener {
		@Override
		public void onIncrement(GameBean gameBean) {
			Intent intent = new Intent(mContext, GameDetailActivity.class);
			// The bean travels as a Serializable under "data", the form GameDetailActivity reads
			// back.
			intent.putExtra("data", gameBean);
			startActivity(intent);
		}
	}
	
	private class GetAllGamesTask extends AsyncTask<Void, Void, List<GameBean>> {
		@Override
		protected void onPreExecute() {
			mGridView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			failTx.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected List<GameBean> doInBackground(Void... params) {
			// Runs off the main thread; an empty cache is turned into null so onPostExecute only
			// has to check one case.
			List<GameBean> list = gameDao.getAllGames();
			if (list == null || list.isEmpty()) {
				list = null;
			}
			return list;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(List<GameBean> list) {
			if (list == null || list.isEmpty()) {
				// Passes false because onPreExecute has already shown the progress bar.
				getQueryGame(false);
			} else {
				// The blank bean is added only to the displayed list, after the cache read, so it
				// is not stored.
				list.add(new GameBean());
				if (mGameItemAdapter == null) {
					mGameItemAdapter = new GameItemAdapter(mContext, list);
					mGameItemAdapter.setOnIncrementListener(new IncrementListener());
					mGameItemAdapter.setOnAddGameListener(new AddGameListener());
					mGridView.setAdapter(mGameItemAdapter);
				} else {
					mGameItemAdapter.setGameList(list);
					mGameItemAdapter.setOnIncrementListener(new IncrementListener());
					mGameItemAdapter.setOnAddGameListener(new AddGameListener());
					mGameItemAdapter.notifyDataSetChanged();
				}
				loadSuccess = true;
				failTx.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				
				// The once-a-day refresh runs only after cached data has been shown; the server
				// path has just queried the server anyway.
				updateGames();
			}
			super.onPostExecute(list);
		}
	}
}
