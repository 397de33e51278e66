/*
 * Supplies cells and headers for a sticky-header grid of Surface items. getHeaderId returns an
 * item's type, so items are grouped under a header whose label is TYPENAME of that type. Each cell
 * loads a drawable picked by type and content id through the universal image loader. It also shows
 * a status text (not won, owned, in use, or days left) and a check mark on the item in use.
 * currTime is fixed at construction and is the reference for the days-left count. setSelection
 * changes in-use flags but leaves redrawing to the caller.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.AppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private ArrayList<Surface> mSurfaseList ;
    private Context context;
    private long currTime;
    /**
     * Static, so it is built once by the first constructor call and shared by every instance
     * afterwards.
     */
    private static DisplayImageOptions options;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Indexed by Surface type, so every type must be 0, 1 or 2.
     */
    private static final String[] TYPENAME = { "聊天泡泡","聊天背景","头像挂饰"};
    private static final int DEADTIME=7;
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000.
     */
    private static final int DAY = 86400000; 
   
    public GiftListAdapter( Context context,
    		ArrayList<Surface> list,long currtime) {
        this.context = context;
        this.currTime=currtime;
        this.mSurfaseList = list;
       if(options==null){
  	       options = new DisplayImageOptions.Builder()
		         .showImageOnLoading(R.drawable.default_image)
		         .showImageForEmptyUri(R.drawable.default_image)
		         .showImageOnFail(R.drawable.default_image)
		         .cacheInMemory(true)
		         .cacheOnDisc(true)
		         .considerExifParams(true)
		         .bitmapConfig(Bitmap.Config.RGB_565)
		         .build();
       }
       
      
    }

    @Override
    public int getCount() {
        return mSurfaseList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSurfaseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_gift_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView=(ImageView) convertView.findViewById(R.id.giftView);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.selectView=(ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Surface giftItem = mSurfaseList.get(position);
        
        String imageUri ="drawable://"+AppConstant.SurfaceResource.TYPES[giftItem.getType()][giftItem.getContentId()];
        imageLoader.displayImage(imageUri, viewHolder.imageView, options);
        
        // A win time of 0 means the item has not been won, so the "hasnogift" text is shown in
        // grey.
        if(giftItem.getWinTime()==0){
         	viewHolder.textView.setText(R.string.hasnogift);
         	viewHolder.textView.setTextColor(Color.parseColor("#363636"));
         }else{
         	// Type 0 with content 0 always reads as owned and never shows a countdown.
         	if(giftItem.getType()==0&&giftItem.getContentId()==0){
         		viewHolder.textView.setText("已经获得");	
         	}else if(giftItem.getWorking()==1){
         		viewHolder.textView.setText("正在使用");	
         	}else{
         		// Integer division floors the elapsed days: an item won 2.5 days before currTime
         		// gives 2, so the text is "可用5天".
         		viewHolder.textView.setText("可用"+String.valueOf(DEADTIME-((currTime-giftItem.getWinTime())/DAY))+"天");	
         	}
         	viewHolder.textView.setTextColor(Color.parseColor("#A2CD5A"));
         }
        // Both branches set the check mark because a recycled cell may still show the previous
        // item's state.
        if(giftItem.getWorking()==Surface.ISUSING){
         	viewHolder.selectView.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.selectView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return mSurfaseList.get(position).getType();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.showgift_head_layout, null);
            viewHolder.headText = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        viewHolder.headText.setText(TYPENAME[mSurfaseList.get(position).getType()]);
        return convertView;
    }
    
    /**
     * 设置选择的头像，背景
     * @param position
     */
    public void setSelection(int position){
    	// Marks every item of the target's type as UNUSING and then the target as ISUSING, so only
    	// one item per type is in use. Other types are untouched, and no redraw is triggered.
    	Surface target=mSurfaseList.get(position);
    	int cnt=mSurfaseList.size();
    	for(int i=0;i<cnt;i++){
    		Surface s=mSurfaseList.get(i);
    		if(s.getType()==target.getType()){
    			s.setWorking(Surface.UNUSING);
    		}
    	}
    	target.setWorking(Surface.ISUSING);
    }

    class HeaderViewHolder {
        TextView headText ;
    }

    class ViewHolder {
        TextView textView;
        ImageView selectView;
        ImageView imageView;
    }

}
