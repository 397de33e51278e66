/*
 * Shows a small preview of one billboard: its cover image and the first three songs, chosen by the
 * musicType argument. onCreate inflates and binds the whole view once, then starts
 * AsynGetMp3ListTask. The task's message comes back to the handler, which either shows the content
 * or swaps in a retry button. Tapping the content opens MusicListActivity with the same arguments,
 * and that screen shows the full paged list.
 */
package com.FensaNia.game.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.FensaNia.game.R;
import com.FensaNia.news.adapter.MusicListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.playVideo.media.bean.BillListBean;

@SuppressLint("NewApi")
public class FragmentBill extends Fragment {
	
	Context mContext;
	View mainView;
	ListView mListView;
	BillListBean mBillListBean;
	MusicListAdapter mMusicListAdapter;
	ImageView billImageView;
	RelativeLayout mContentLayout;
	RelativeLayout mLoadLayout;
	LinearLayout mLoadingLayout;
	ImageView mLoadAgain;
	/**
	 * Built once and shared by every FragmentBill instance, so the first fragment's onCreate
	 * decides the loading, empty and failure placeholders for all of them.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	static DisplayImageOptions options ;

	public static FragmentBill newInstance(Bundle  bundle) {
		FragmentBill newFragment = new FragmentBill();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView is created once in onCreate and returned again each time the view is recreated.
		// A view can have only one parent, so the old parent is emptied first.
		// removeAllViewsInLayout clears every child of that parent, not only this view.
		ViewGroup p = (ViewGroup) mainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mainView;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// vPager is passed only to supply layout params. attachToRoot is false because
		// onCreateView returns the view itself.
		mainView = inflater.inflate(R.layout.fragemt_bill, (ViewGroup) getActivity().findViewById(R.id.vPager), false);
		mListView = (ListView) mainView.findViewById(R.id.music_bill_list);
		billImageView = (ImageView) mainView.findViewById(R.id.billPic);
		mContentLayout = (RelativeLayout) mainView.findViewById(R.id.contentLayout);
		mLoadingLayout = (LinearLayout) mainView.findViewById(R.id.loadingLayout);
		mLoadLayout = (RelativeLayout) mainView.findViewById(R.id.loadLayout);
		mLoadAgain = (ImageView) mainView.findViewById(R.id.loadAgain);
		mLoadAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the retry icon, shows the spinner and asks for the same three songs again.
				mLoadAgain.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				showContent();
				
			}
		});
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The full list opens only after a preview has loaded, and it receives the same
				// musicType bundle.
				if(mBillListBean != null){
					Intent intent =new Intent(mContext, MusicListActivity.class);
					intent.putExtras(getArguments());
					mContext.startActivity(intent);
				}
			}
		});
		// The preview list is display only, so the rows neither take touches nor react to them.
		mListView.setEnabled(false);
		mListView.setClickable(false);
		if(options == null){
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iamge_progress).showImageForEmptyUri(R.drawable.iamge_progress)
					.showImageOnFail(R.drawable.iamge_progress).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		showContent();
	}
	
	
	private void showContent(){
		// Asks for size "3" from offset "0", so only the top three songs of this billboard. The
		// reply arrives on the handler below.
		new AsynGetMp3ListTask(getArguments().getString("musicType"), "3", "0", handler).execute();
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AsynGetMp3ListTask.MP3LIST:
				// obj is null when the fetch failed, and that selects the retry branch.
				mBillListBean = (BillListBean) msg.obj;  
				if(mBillListBean != null){
					imageLoader.displayImage(mBillListBean.getBillboard().getPic_s260(), billImageView ,options);
					mMusicListAdapter = new MusicListAdapter(mContext, mBillListBean);
					mListView.setAdapter(mMusicListAdapter);
					// On success the content is shown and the whole loading area is hidden.
					mContentLayout.setVisibility(View.VISIBLE);
					mLoadLayout.setVisibility(View.GONE);
				}else{
					// On failure the spinner is replaced by the retry icon, and the content stays
					// hidden.
					mLoadAgain.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
