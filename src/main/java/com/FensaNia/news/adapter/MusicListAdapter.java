/*
 * Shows the songs of the BillListBean given at construction as rows of title and author. Count,
 * items and views all read getSong_list() from that bean on each call, and rows are recycled
 * through ViewHolder tags.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.playVideo.media.bean.BillBean;
import com.playVideo.media.bean.BillListBean;

public class MusicListAdapter extends BaseAdapter {
	
	Context mContext;
	
	BillListBean mBillListBean;
	
	public MusicListAdapter(Context context, BillListBean billListBean){
		mContext = context;
		mBillListBean = billListBean;
	}

	@Override
	public int getCount() {
		return mBillListBean.getSong_list().size();
	}

	@Override
	public Object getItem(int position) {
		return mBillListBean.getSong_list().get(position);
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
			// Inflated without a parent, so the item layout's own layout params are not applied.
			contentView = View.inflate(mContext, R.layout.music_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView)contentView.findViewById(R.id.musicName);
			viewHolder.authorView = (TextView)contentView.findViewById(R.id.autherName);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)contentView.getTag();
		}
		
		// Reads the same list getCount sized, so the bean's song list must stay the same size
		// while the list is shown.
		BillBean billBean = mBillListBean.getSong_list().get(position);
		
		viewHolder.titleView.setText(billBean.getTitle());
		viewHolder.authorView.setText(billBean.getAuthor());
		
		return contentView;
	}
	
	private class ViewHolder{
		TextView titleView;
		TextView authorView;
	}
	
}
