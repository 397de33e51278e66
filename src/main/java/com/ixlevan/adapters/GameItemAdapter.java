/*
 * Grid adapter for the game list: each bind picks the add tile or a game tile, sets its picture,
 * name, play count and mode badge, and wires a click that acts on the game's online and free
 * modes. Per-game flags live in the default shared preferences, and add and play clicks are
 * reported through listeners the owner sets.
 */
package com.ixlevan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bmob.server.bean.GameBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlevan.animetaste.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders each game as a tile, and always turns the last list entry into an "add game" tile.
 */
public class GameItemAdapter extends BaseAdapter {
	/**
	 * The image loader's shared singleton, which must be configured before the first bind.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	List<GameBean> list;
	/**
	 * Holds one boolean per play URL; the same store is read when binding and written on click.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * Static, so every adapter shares the options built by the first instance.
	 */
	public static DisplayImageOptions options;
	public GameItemAdapter(Context context, List<GameBean> list) {
		super();
		this.context = context;
		this.list = list;
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		if (list==null) {
			this.list=new ArrayList<GameBean>();
		}
		mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this.context);
		if (options==null) {
			// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.iamge_progress) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.iamge_progress) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.iamge_progress) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.build();// 构建完成
		}
	}
	/**
	 * No null check here, unlike the constructor; a null list makes getCount throw.
	 */
	public void setGameList(List<GameBean> list) {
		// The list is replaced but notifyDataSetChanged isn't called here, so the grid shows the
		// new list only after the caller notifies it.
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			// Inflated with no parent, so the layout root's layout parameters are dropped and the
			// grid supplies its own.
			convertView=View.inflate(context, R.layout.game_item, null);
			viewHolder=new ViewHolder();
			viewHolder.gameIcon=(ImageView) convertView.findViewById(R.id.gamePic);
			viewHolder.gameNameTx=(TextView) convertView.findViewById(R.id.gameName);
			viewHolder.playCountTx=(TextView) convertView.findViewById(R.id.playCount);
			viewHolder.newGameIcon=(ImageView) convertView.findViewById(R.id.newgame);
			// Caching the child views on the tag saves a findViewById for each of them on every
			// later bind.
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The last entry is never shown as a game, so the list must end with a placeholder entry.
		if (position==list.size()-1) {
			String imageUri="drawable://"+R.drawable.addgame;
			imageLoader.displayImage(imageUri, viewHolder.gameIcon, options);
			viewHolder.newGameIcon.setVisibility(View.GONE);
			// Hidden with INVISIBLE, not GONE, so the add tile keeps the same size as game tiles.
			viewHolder.gameNameTx.setVisibility(View.INVISIBLE);
			viewHolder.playCountTx.setVisibility(View.INVISIBLE);
			// The listener is set on every bind because recycled views keep the previous row's
			// listener.
			viewHolder.gameIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onAddGameListener!=null) {
						onAddGameListener.onAddGame();
					}
				}
			});
		} else {
			// Final so the click listener captures this row's game.
			final GameBean gameBean =list.get(position);
			// Loads from the game's head URL; while loading or on failure the options show the
			// progress drawable.
			imageLoader.displayImage(gameBean.getHeadUrl(), viewHolder.gameIcon, options);
			// Restores visibility that a recycled add tile may have hidden.
			viewHolder.gameNameTx.setVisibility(View.VISIBLE);
			viewHolder.playCountTx.setVisibility(View.VISIBLE);
			viewHolder.gameNameTx.setText(gameBean.getGameName());
			// For a play count of 12 the text is 12人玩过.
			viewHolder.playCountTx.setText(new StringBuilder(gameBean.getPlayCount()+"").append("人玩过").toString());
			// Mode strings are compared by equals, so a null mode throws.
			if (gameBean.getOnlineMode().equals("2")) {
				viewHolder.newGameIcon.setBackgroundResource(R.drawable.forcome);
				viewHolder.newGameIcon.setVisibility(View.VISIBLE);
			}
			else if(gameBean.getOnlineMode().equals("1")){
               // Under online mode 1, free mode 2 is a playable game with a new badge, and free
               // mode 1 shows the lock badge and a toast on tap.
               if (gameBean.getFreeMode().equals("2")) {
				    // Keyed by play URL; a game that has never been clicked shows the new badge by
				    // default.
				    boolean isNewGame=mSharedPreferences.getBoolean(gameBean.getPlayUrl(), true);
				    viewHolder.newGameIcon.setBackgroundResource(R.drawable.newgame);
				    // GONE once a click has written false for this play URL.
				    viewHolder.newGameIcon.setVisibility(isNewGame ? View.VISIBLE : View.GONE);
			   }
               else if (gameBean.getFreeMode().equals("1")) {
            	   viewHolder.newGameIcon.setBackgroundResource(R.drawable.lockgame);
				   viewHolder.newGameIcon.setVisibility(View.VISIBLE);
			   }
			}
			viewHolder.gameIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The modes are read again at click time from the same bean the row was bound
					// to.
					if (gameBean.getOnlineMode().equals("2")) {
						Toast.makeText(context, "游戏即将开放，敬请期待!~", Toast.LENGTH_SHORT).show();
					}
					else if (gameBean.getOnlineMode().equals("1")) {
						if (gameBean.getFreeMode().equals("2")) {
							// Clears the new badge for later binds; this row updates only when it
							// is rebound.
							mSharedPreferences.edit().putBoolean(gameBean.getPlayUrl(), false).commit();
							// Called after the flag is stored, and only for games in online mode 1
							// and free mode 2; with no listener set, the tap only clears the
							// badge.
							if (incrementListener!=null) {
								incrementListener.onIncrement(gameBean);
							}
						}
		                else if (gameBean.getFreeMode().equals("1")) {
		                	Toast.makeText(context, "此游戏暂未获得，请参加抽奖吧！~", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			});
		}
		return convertView;
	}
	/**
	 * Inner, not static, so each holder also keeps a reference to the adapter.
	 */
	class ViewHolder{
		ImageView gameIcon;
		TextView gameNameTx;
		TextView playCountTx;
		ImageView newGameIcon;
	}
	public interface OnAddGameListener {
		void onAddGame();
	}
	public void setOnAddGameListener(OnAddGameListener onAddGameListener) {
		this.onAddGameListener = onAddGameListener;
	}
	/**
	 * Null until set; a tap on the add tile does nothing without it.
	 */
	OnAddGameListener onAddGameListener;
	public interface OnDeleteGameListener {
		void onDelete(String gameId);
	}
	public void setOnDeleteGameListener(OnDeleteGameListener deleteGameListener) {
		this.deleteGameListener = deleteGameListener;
	}
	OnDeleteGameListener deleteGameListener;
	
	public interface OnIncrementListener {
		void onIncrement(GameBean gameBean);
	}
	public void setOnIncrementListener(OnIncrementListener incrementListener) {
		this.incrementListener = incrementListener;
	}
	/**
	 * Null until set; checked before each call.
	 */
	OnIncrementListener incrementListener;
	
	
}
