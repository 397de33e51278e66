/*
 * Shows one game's detail screen from a GameBean passed in the launching Intent, and starts the
 * game when its icon or play button is tapped. onCreate runs initData first, which loads the font,
 * prepares shared image options, reads the bean and starts the app-union SDK. Only if a bean
 * arrived do findView and initView bind the views, load the icon and attach a CommentFragment for
 * the game. With a connection, a tap bumps the game's stored play count and, without waiting for
 * that, opens PlayGameActivity; offline it shows a dialog instead.
 */
package com.ixlevan.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.bmob.server.bean.GameBean;
import com.jsonhelper.JsonTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlevan.animetaste.CommentFragment;
import com.ixlevan.animetaste.PlayActivity;
import com.ixlevan.animetaste.R;
import com.ixlevan.utils.HttpUtil;

import java.util.List;

@SuppressLint("NewApi")
public class GameDetailActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Taken from the static PlayActivity.options, so both screens share one options object; see
	 * initImageLoader.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView gameIcon;
	TextView mTitleTextView;
	TextView mContentTextView;
	LayoutInflater mLayoutInflater;
	/**
	 * Game shown on this screen, read from the "data" extra; when it is null, onCreate stops
	 * before any view is bound.
	 */
	GameBean mGameBean;
	Typeface mRobotoBold;
	CommentFragment mCommentFragment;
	Context mContext;
	FrontiaAuthorization mAuthorization;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		
		initData();
		// readGameData has already called finish() when no bean arrived, but finish() does not end
		// onCreate, so this return keeps findView and initView from dereferencing a null bean.
		if (mGameBean == null) {
			return;
		}
		findView();
		initView();
	}
	
	private void initData() {
		mContext = this;
		mRobotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initImageLoader();
		readGameData();
		// Started even when no bean arrived; onDestroy stops it again, so the two calls stay
		// paired.
		AppUnionSDK.getInstance(mContext).initSdk();
	}
	
	private void findView() {
		gameIcon = (ImageView) findViewById(R.id.gamepic);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mContentTextView = (TextView) findViewById(R.id.content);
	}
	
	private void initView() {
		HttpUtil.addAdView(this, (LinearLayout) findViewById(R.id.AdLinearLayout));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		gameIcon.setOnClickListener(this);
		findViewById(R.id.playBtn).setOnClickListener(this);
		
		mTitleTextView.setTypeface(mRobotoBold);
		mTitleTextView.setText(mGameBean.getGameName());
		mContentTextView.setText(mGameBean.getBriefing());
		imageLoader.displayImage(mGameBean.getHeadUrl(), gameIcon, options);

		// The comment list is keyed by the game's play URL converted to text, so every screen for
		// the same URL shows the same comments.
		Bundle bundle = new Bundle();
		bundle.putString("strkey", String.valueOf(mGameBean.getPlayUrl()));
		mCommentFragment = CommentFragment.newInstance(bundle);
		getFragmentManager().beginTransaction().add(R.id.comment_fragment, mCommentFragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation just closes this screen; the item still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the icon and the play button fall through to the same launch path.
		case R.id.gamepic:
		case R.id.playBtn:
			if (HttpUtil.hasInternet(GameDetailActivity.this)) {
				// The count update runs asynchronously; the game starts without waiting for it or
				// checking its result.
				increment();
				Intent intent = new Intent(mContext, PlayGameActivity.class);
				// The game is passed on as a JSON string under "data", unlike the Serializable
				// bean this activity itself receives under the same key.
				intent.putExtra("data", JsonTools.toJson(mGameBean));
				startActivity(intent);
			}else {
				showNeedNetworkDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private void readGameData() {
		// Any exception here is swallowed and leaves mGameBean null, which onCreate then treats
		// like a missing extra.
		try {// 接收传递来的游戏数据
			mGameBean = (GameBean) getIntent().getSerializableExtra("data");
			
			if (mGameBean == null) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	private void initImageLoader() {
		// The first screen to run this builds the options and stores them in the static field;
		// later calls reuse that instance.
		options = PlayActivity.options;
		if (options == null) {
			PlayActivity.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder_thumb)
			.showImageForEmptyUri(R.drawable.placeholder_thumb)
			.showImageOnFail(R.drawable.placeholder_fail).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			options = PlayActivity.options;
		}
	}
	
	/**
	 * Looks up the server record by play URL, then writes it back with its count raised by one;
	 * nothing happens when no record matches.
	 */
	private void increment() {// 自增
		BmobQuery<GameBean> query = new BmobQuery<GameBean>();
		query.addWhereEqualTo("playUrl", mGameBean.getPlayUrl());
		query.setLimit(1);
		query.findObjects(mContext, new FindListener<GameBean>() {
			@Override
			public void onSuccess(List<GameBean> list) {
				if (list != null && !list.isEmpty()) {
					final GameBean gameBean = list.get(0);
					// For example, a stored playCount of 41 is saved as 42.
					gameBean.setPlayCount(gameBean.getPlayCount() + 1);
					gameBean.update(mContext, new UpdateListener() {
						@Override
						public void onSuccess() {
							System.out.println("gameBean.update onSuccess");
						}
						
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							System.out.println("gameBean.update errorMsg = " + errorMsg);
						}
					});
				}
			}
			
			// Query errors are ignored, so the play count is simply not raised and nothing is
			// retried.
			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
	}
	
	private void showNeedNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("要联网才能玩的哦！~");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the social authorization object only when one exists, so login
		// flows started from this screen can complete.
		mAuthorization = Frontia.getAuthorization();
		if (mAuthorization != null) {
			mAuthorization.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUnionSDK.getInstance(mContext).quitSdk();
	}
}
