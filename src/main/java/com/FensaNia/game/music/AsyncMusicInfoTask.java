/*
 * Looks up playable details for one song and opens the music player screen with them. onPreExecute
 * can show an indeterminate progress dialog, call fetches the song data off the UI thread, and
 * onSuccess closes the dialog and starts the player activity. onFinally closes the dialog too.
 */
package com.FensaNia.game.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.FensaNia.game.R;
import com.FensaNia.news.util.SafeAsyncTask;
import com.playVideo.media.bean.LoadMusicBean;
import com.playVideo.media.musicActivity.MusicAcvivity;
import com.playVideo.media.musicActivity.MusicBean;
import com.playVideo.media.util.MusicApi;

public class AsyncMusicInfoTask extends SafeAsyncTask<MusicBean> {

	Context mContext;
	String songId;
	boolean showLoading;
	ProgressDialog loadingDialog;

	public AsyncMusicInfoTask(Context context, String songId, boolean showLoading) {
		mContext = context;
		this.showLoading = showLoading;
		this.songId = songId;
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		if (showLoading) {
			loadingDialog = new ProgressDialog(mContext);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setMessage(mContext.getString(R.string.isLoading));
			loadingDialog.show();
		}
	}

	@Override
	public MusicBean call() throws Exception {
		LoadMusicBean loadMusicBean = MusicApi.getLoadMusic(songId);
		// A missing or empty bitrate means there is nothing to play, so the result is null and no
		// player is opened.
		return (loadMusicBean.getBitrate() != null && !loadMusicBean.getBitrate().isEmpty()) ? MusicBean.create(loadMusicBean) : null;
	}

	@Override
	protected void onSuccess(MusicBean musicBean) throws Exception {
		super.onSuccess(musicBean);
		// onFinally runs the same check, and isShowing keeps a second dismiss from acting on a
		// dialog that is already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// A null bean, meaning no bitrate, leaves the user on the current screen without any
		// message.
		if (musicBean != null) {
			Intent intent = new Intent(mContext, MusicAcvivity.class);
			intent.putExtra("music", musicBean);
			mContext.startActivity(intent);
		}
	}

	@Override
	protected void onFinally() throws RuntimeException {
		super.onFinally();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
