/*
 * Shows the songs of a SearchMusicBean as rows of song name and artist. MusicSearchActivity
 * creates it on the first results and later calls setContent followed by notifyDataSetChanged.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.playVideo.media.bean.SearchMusic;
import com.playVideo.media.bean.SearchMusicBean;

public class SearchListAdapter extends BaseAdapter {
	Context mContext;
	SearchMusicBean mSearchMusicBean;
	public SearchListAdapter(Context context, SearchMusicBean searchMusicBean) {
		mContext = context;
		mSearchMusicBean = searchMusicBean;
	}
	public void setContent(SearchMusicBean searchMusicBean) {
		// Only replaces the bean; the caller must call notifyDataSetChanged for the rows to
		// update.
		mSearchMusicBean = searchMusicBean;
	}
	
	@Override
	public int getCount() {
		// The bean and its song list must be non-null while the adapter is attached.
		return mSearchMusicBean.getSong().size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchMusicBean.getSong().get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {
		ViewHolder viewHolder;
		if(contentView==null){
			contentView = View.inflate(mContext, R.layout.search_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView)contentView.findViewById(R.id.musicName);
			viewHolder.authorView = (TextView)contentView.findViewById(R.id.autherName);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)contentView.getTag();
		}
		
		// Goes through getItem, so rows always reflect the bean last set by setContent.
		SearchMusic searchMusic = (SearchMusic)getItem(position);
		
		viewHolder.titleView.setText(searchMusic.getSongname());
		viewHolder.authorView.setText(searchMusic.getArtistname());
		
		return contentView;
	}
	
	private class ViewHolder{
		TextView titleView;
		TextView authorView;
	}
	
}
