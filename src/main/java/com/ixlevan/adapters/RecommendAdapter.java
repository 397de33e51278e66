/*
 * Pager adapter that lays out adverts then animations on one index line, inflating a fresh page
 * per position, filling its name and detail picture, and removing the page from the container when
 * the pager destroys it.
 */
package com.ixlevan.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevan.animetaste.PlayActivity;
import com.ixlevan.animetaste.R;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The carousel: the adverts first (none when null), then the recommended animations. A tapped
 * advert opens its link, a tapped animation plays.
 */
public class RecommendAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<Advertise> mAdvertises;
	private ArrayList<Animation> mAnimations;

	public RecommendAdapter(Context context, ArrayList<Advertise> advertises, ArrayList<Animation> animations) {
		this.mContext = context;
		this.mAdvertises = advertises == null ? new ArrayList<Advertise>() : advertises;
		this.mAnimations = animations;
	}

	public int getPageSize() {
		return mAdvertises.size() + mAnimations.size();
	}

	@Override
	public int getCount() {
		return getPageSize();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so the match is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mContext).inflate(R.layout.recommend_item, container, false);
		String name, pic;
		View.OnClickListener click;
		// Adverts take the first positions and later positions subtract the advert count, so with
		// 2 adverts and 3 animations there are 5 pages and position 3 shows animation 1.
		if (position < mAdvertises.size()) {
			final Advertise advertise = mAdvertises.get(position);
			name = advertise.Name;
			pic = advertise.DetailPic;
			click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is opened with ACTION_VIEW by whatever app handles it; a link no
					// app can handle throws ActivityNotFoundException.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.Link)));
				}
			};
		} else {
			final Animation animation = mAnimations.get(position - mAdvertises.size());
			name = animation.Name;
			pic = animation.DetailPic;
			click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayActivity.start(mContext, animation);
				}
			};
		}
		((TextView) page.findViewById(R.id.name)).setText(name);
		ImageLoader.getInstance().displayImage(pic, (ImageView) page.findViewById(R.id.pic),
				PlayActivity.options);
		page.setOnClickListener(click);
		// The page must be added to the container here; the pager only tracks the returned object.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView from instantiateItem; pages are not reused.
		container.removeView((View) object);
	}
}
