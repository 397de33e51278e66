/*
 * Lists fixed entries from the parallel arrays TITLES and READS, one entry at present. It shows an
 * animated playing indicator on the first row while isMusicPlaying is set. setMusicPlaying
 * triggers a redraw only when the flag actually changes, and getView starts or stops the animation
 * to match.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FensaNia.game.R;

public class ReadListAdapter extends BaseAdapter {
	
	private boolean isMusicPlaying;
	private Context mContext;
	/**
	 * TITLES and READS are read at the same index and getCount uses READS.length, so both arrays
	 * must stay the same length.
	 */
	private  static final String[] TITLES={"音乐欣赏"};
	private static final int[] READS={R.drawable.music};
	
	public ReadListAdapter(Context context){
		mContext = context;
	}

	@Override
	public int getCount() {
		return READS.length;
	}

	@Override
	public Object getItem(int position) {
		return READS[position];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {
		ViewHolder viewHolder;
		if(contentView==null){
			contentView = View.inflate(mContext, R.layout.read_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headView = (ImageView)contentView.findViewById(R.id.readPic);
			viewHolder.titleView = (TextView)contentView.findViewById(R.id.readName);
			viewHolder.playingView=(ImageView)contentView.findViewById(R.id.playing);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)contentView.getTag();
		}
		
		// Only the first row carries the playing indicator.
		if(position==0&&isMusicPlaying){
			viewHolder.playingView.setVisibility(View.VISIBLE); 
			// The playing drawable is cast to AnimationDrawable, so it must be an animation list;
			// start is skipped if it is already running, to avoid restarting it on every redraw.
			viewHolder.playingView.setImageResource(R.drawable.playing);
      		viewHolder.animationDrawable = (AnimationDrawable)viewHolder.playingView.getDrawable();    
      		if(viewHolder.animationDrawable !=null&&!viewHolder.animationDrawable.isRunning()){
      			viewHolder.animationDrawable.start();
			 }
	 
		}else{
			// Stops any animation left on a recycled row before hiding the indicator.
			viewHolder.animationDrawable = (AnimationDrawable)viewHolder.playingView.getDrawable();    
    		if(viewHolder.animationDrawable !=null ){
    			viewHolder.animationDrawable.stop();
			 }
    		viewHolder.playingView.setVisibility(View.GONE);  
		}
		
		viewHolder.headView.setBackgroundResource(READS[position]);
		viewHolder.titleView.setText(TITLES[position]);
		
		return contentView;
	}
	
	
	private class ViewHolder{
		ImageView headView;
		TextView titleView;
		ImageView playingView;//播放状态指示
		AnimationDrawable animationDrawable;
	}

	/**
	 * 设置播放状态
	 */
	public void setMusicPlaying(boolean isMusicPlaying) {
		// Returning early avoids a full list redraw when the state is unchanged.
		if(this.isMusicPlaying==isMusicPlaying){
			return;
		}
		this.isMusicPlaying=isMusicPlaying;
		notifyDataSetChanged();
	}
	
	public boolean isMusicPlaying(){
		return this.isMusicPlaying;
	}

	
}
