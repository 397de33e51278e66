/*
 * Feeds a paging grid of MusicBean items held by PagingBaseAdapter. Each cell shows a cover loaded
 * with the shared ImageLoader options, the song name and the artist, and a tap starts an
 * AsyncMusicInfoTask for that song id. Playback state lives in two fields set only through
 * setMusicPlaying, which redraws the grid when they change. getView compares each song id with
 * playingId to show or hide the animated indicator.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.FensaNia.game.R;
import com.FensaNia.game.music.AsyncMusicInfoTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paging.gridview.PagingBaseAdapter;
import com.playVideo.media.musicActivity.MusicBean;
import com.playVideo.media.musicView.MarqueeTextView;

/**
 * Grid of songs. Tapping a cell plays that song, and the cell that is playing shows an animated
 * indicator.
 */
public class MusicPagingAdapter extends PagingBaseAdapter<MusicBean> {
	Context mContext;
	/**
	 * Static, built by the first instance and shared by all; images are cached in memory only.
	 */
	static DisplayImageOptions options;
	ImageLoader imageLoader=ImageLoader.getInstance();
	private boolean isMusicPlaying;
	/**
	 * Starts empty rather than null because equals() is called on it. A null id passed to
	 * setMusicPlaying would make the next call throw.
	 */
	private String playingId="";
	public MusicPagingAdapter(Context context) {
		super();
		mContext = context;
		  // Only the first construction builds options; later instances reuse them.
		  if(options == null){
		        options = new DisplayImageOptions.Builder()
		         .showImageOnLoading(R.drawable.iamge_progress)
		         .showImageForEmptyUri(R.drawable.iamge_progress)
		         .showImageOnFail(R.drawable.iamge_progress)
		         .cacheInMemory(true)
		         .considerExifParams(true)
		         .bitmapConfig(Bitmap.Config.RGB_565)
		         .build();
		 }
	}

	@Override
	public int getCount() {
		// Count and items come from the list held by PagingBaseAdapter.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id.
		return id;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {
		ViewHolder viewHolder;
		// A new cell is inflated and its views are cached in a ViewHolder tag; a recycled cell
		// reuses the tag instead of calling findViewById again.
		if(contentView==null){
			viewHolder = new ViewHolder();
			contentView = View.inflate(mContext, R.layout.music_item, null);
			viewHolder.headView = (ImageView)contentView.findViewById(R.id.musicPic);
			viewHolder.titleView = (MarqueeTextView)contentView.findViewById(R.id.musicName);
			viewHolder.authorView = (MarqueeTextView)contentView.findViewById(R.id.autherName);
			viewHolder.playingView=(ImageView)contentView.findViewById(R.id.playing);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)contentView.getTag();
		}
		final MusicBean musicBean = (MusicBean)getItem(position);
		// The placeholder drawable shows while loading, for an empty URL and on failure.
		imageLoader.displayImage(musicBean.getPicUrl(),viewHolder.headView,options);
		viewHolder.titleView.setText(musicBean.getSongName());
		viewHolder.authorView.setText(musicBean.getArtist());
		 
		//设置点击事件，播放歌曲
		contentView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap starts a new task for this cell's song id.
				new AsyncMusicInfoTask(mContext, musicBean.getSongId(),true).execute();
			}
		});
		
		//设置音乐播放图标的显示与否
		if(musicBean.getSongId().equals(playingId)&&isMusicPlaying){
			viewHolder.playingView.setVisibility(View.VISIBLE); 
			viewHolder.playingView.setImageResource(R.drawable.playing);
      		// The cast assumes the playing drawable is an AnimationDrawable. It starts only if not
      		// already running, so rebinding does not restart it.
      		viewHolder.animationDrawable = (AnimationDrawable)viewHolder.playingView.getDrawable();    
      		if(viewHolder.animationDrawable !=null&&!viewHolder.animationDrawable.isRunning()){
      			viewHolder.animationDrawable.start();
			 }
	 
		}else{
			// A recycled cell may still run another song's animation, so it is stopped before
			// being hidden.
			viewHolder.animationDrawable = (AnimationDrawable)viewHolder.playingView.getDrawable();    
    		if(viewHolder.animationDrawable !=null ){
    			viewHolder.animationDrawable.stop();
			 }
    		viewHolder.playingView.setVisibility(View.GONE);  
		}

		return contentView;
	}
	
	
	private class ViewHolder{
		ImageView headView;
		MarqueeTextView titleView;
		MarqueeTextView authorView;
		ImageView playingView;//播放状态指示
		AnimationDrawable animationDrawable;
	}

	/**
	 * 设置播放状态
	 * @param isMusicPlaying
	 * @param id 播放的音乐id
	 */
	public void setMusicPlaying(boolean isMusicPlaying,String id) {
		// Unchanged state returns early, which avoids redrawing the whole grid.
		if(this.isMusicPlaying==isMusicPlaying&&this.playingId.equals(id)){
			return;
		}
		this.isMusicPlaying=isMusicPlaying;
		// Stores the id as given; it is compared with every song id on the next redraw.
		this.playingId=id;
		notifyDataSetChanged();
	}
	public boolean isMusicPlaying(){
		return this.isMusicPlaying;
	}


}
