/*
 * Runs a music search screen. The search button and the retry image both call doSearch, which
 * reads the typed key, cancels any search still running and starts AsyncSearchMusicTask. That task
 * calls MusicApi.getSearchMusic off the UI thread, then switches between the loading spinner, the
 * retry image and the result list. The adapter is created on the first successful search and
 * refilled on later ones. Tapping a result starts AsyncMusicInfoTask for that song's id.
 */
package com.FensaNia.game.music;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.FensaNia.game.R;
import com.FensaNia.news.adapter.SearchListAdapter;
import com.playVideo.media.bean.SearchMusic;
import com.playVideo.media.bean.SearchMusicBean;
import com.playVideo.media.util.MusicApi;

public class MusicSearchActivity extends Activity implements View.OnClickListener {
	Context mContext;
	EditText mEditText;
	ListView mListView;
	LinearLayout mLoadingLayout;
	RelativeLayout mLoadLayout;
	ImageView mLoadAgain;
	SearchListAdapter mSearchListAdapter;
	/**
	 * Holds the latest search so that doSearch can cancel it before starting a new one.
	 */
	AsyncSearchMusicTask mSearchMusicTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_search);
		mContext = MusicSearchActivity.this;
		mEditText = (EditText) findViewById(R.id.searchEdt);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mLoadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		mLoadAgain = (ImageView) findViewById(R.id.loadAgain);
		mLoadAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Rows exist only after a successful search has set mSearchListAdapter as the
				// list's adapter, so it is non-null here.
				SearchMusic searchMusic = (SearchMusic) mSearchListAdapter
						.getItem(position);
				new AsyncMusicInfoTask(mContext, searchMusic.getSongid(), true)
						.execute();
			}
		});

		// INVISIBLE keeps the layout's space but shows neither the spinner nor the retry image
		// until the first search.
		mLoadLayout.setVisibility(View.INVISIBLE);

		findViewById(R.id.backTx).setOnClickListener(this);
		findViewById(R.id.searchTx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTx:
			finish();
			break;
		case R.id.searchTx:
			doSearch();
			break;
		}
	}
	/**
	 * 开始搜索
	 */
	private void doSearch() {
		String key = mEditText.getText().toString();
		// An empty key only shows a toast, and any search already running is left to finish.
		if (!TextUtils.isEmpty(key)) {
			if (mSearchMusicTask != null) {
				// Cancelling stops a slower, older request from overwriting newer results, because
				// a cancelled AsyncTask skips onPostExecute.
				mSearchMusicTask.cancel(true);
				mSearchMusicTask = null;
			}
			mSearchMusicTask = new AsyncSearchMusicTask();
			mSearchMusicTask.execute(new String[] { key });
		} else {
			Toast.makeText(mContext, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		}
	}

	private class AsyncSearchMusicTask extends
			AsyncTask<String, Void, SearchMusicBean> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request: it hides old results and shows only the
			// spinner.
			mListView.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadAgain.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected SearchMusicBean doInBackground(String... params) {
			return MusicApi.getSearchMusic(params[0]);
		}

		@Override
		protected void onPostExecute(SearchMusicBean result) {

			// A null result is treated as a failed request, so the retry image is shown; tapping
			// it repeats the search with the current text.
			if (result == null) {
				mListView.setVisibility(View.GONE);
				mLoadLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mLoadAgain.setVisibility(View.VISIBLE);
			} else {
				mLoadLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The first success creates and attaches the adapter; later ones replace its bean
				// and notify so that the same ListView redraws.
				if (mListView.getAdapter() == null) {
					mSearchListAdapter = new SearchListAdapter(mContext, result);
					mListView.setAdapter(mSearchListAdapter);
				} else {
					mSearchListAdapter.setContent(result);
					mSearchListAdapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}

	}

}
