/*
 * List adapter over a list it shares with its caller: rows are inflated or reused, filled from the
 * animation at their position, and pictures load through the image loader with PlayActivity's
 * display options.
 */
package com.ixlevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevan.animetaste.PlayActivity;
import com.ixlevan.animetaste.R;
import com.ixlevan.modal.Animation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A row per animation: its picture, name, author and year; a tap plays it.
 */
public class AnimationListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Animation> mAnimations;

	private AnimationListAdapter(Context context, ArrayList<Animation> animations) {
		this.mContext = context;
		// Not copied, so adding or clearing here changes the caller's list too, and changes made
		// by the caller show after the next notifyDataSetChanged.
		this.mAnimations = animations;
	}

	public static AnimationListAdapter build(Context context, ArrayList<Animation> animations) {
		return new AnimationListAdapter(context, animations);
	}

	public void addAnimationsFromJsonArray(JSONArray animations) throws JSONException {
		mAnimations.addAll(Animation.build(animations));
		// Tells the list view to re-query count and rows; without it the new rows wouldn't appear.
		notifyDataSetChanged();
	}

	public void removeAllData() {
		mAnimations.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAnimations.size();
	}

	@Override
	public Object getItem(int position) {
		return mAnimations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across adds or clears.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.anime_item, parent, false);
		}
		final Animation animation = mAnimations.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(animation.Name);
		((TextView) convertView.findViewById(R.id.info)).setText(animation.Author + "  " + animation.Year);
		ImageLoader.getInstance().displayImage(animation.HomePic,
				(ImageView) convertView.findViewById(R.id.pic), PlayActivity.options);
		// Set on every bind because a reused row still holds the listener for the animation it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayActivity.start(mContext, animation);
			}
		});
		return convertView;
	}
}
