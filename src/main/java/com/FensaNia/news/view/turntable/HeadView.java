/*
 * Holds one head item: the constructor inflates the given layout, finds its R.id.head image and
 * sets the starting image. The other members store position, angle, size, open state and operate
 * views for callers to read back. Nothing here moves or draws the view; x, y and angle are plain
 * stored values.
 */
package com.FensaNia.news.view.turntable;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.FensaNia.game.R;

import java.util.List;

public class HeadView {
	public interface OnOtherCloseListener {
		void onClose();
	}

	private View mView;
	private ImageView mCircleImageView;
	private List<ImageView> mOperateViews;
	private int mResId;
	private Context mContext;
	private float x, y;
	private int[] headSize;
	private float angle = 0;
	private boolean isOpenFlag = false;

	public HeadView(Context context, int containerView, int resId) {
		// mResId starts as the layout id, not the image id; setHeadImage(int) replaces it with the
		// image resource, while setHeadImage(Bitmap) leaves it unchanged.
		mResId = containerView;
		mContext = context;
		mView = View.inflate(mContext, containerView, null);
		// A transparent background means only the head image shows.
		mView.setBackgroundResource(android.R.color.transparent);
		mCircleImageView = (ImageView) mView.findViewById(R.id.head);
		mCircleImageView.setImageResource(resId);
	}

	public void setHeadImage(Bitmap bm) {
		mCircleImageView.setImageBitmap(bm);
	}

	public void setHeadImage(int resId) {
		mResId = resId;
		mCircleImageView.setImageResource(resId);
	}

	public void setTag(Object tag) {
		// The tag is kept on the inner image view, not on mView, so getTag reads it back from
		// there.
		mCircleImageView.setTag(tag);
	}

	public Object getTag() {
		return mCircleImageView.getTag();
	}

	public View getmView() {
		return mView;
	}

	public void setmView(View mView) {
		this.mView = mView;
	}

	public ImageView getmCircleImageView() {
		return mCircleImageView;
	}

	public void setmCircleImageView(ImageView mCircleImageView) {
		this.mCircleImageView = mCircleImageView;
	}

	public List<ImageView> getmOperateViews() {
		return mOperateViews;
	}

	public void setmOperateViews(List<ImageView> mOperateViews) {
		this.mOperateViews = mOperateViews;
	}

	public int getmResId() {
		return mResId;
	}

	public void setmResId(int mResId) {
		this.mResId = mResId;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setLocation(float x, float y) {
		setX(x);
		setY(y);
	}
	public void setHeadSize(int[] headSize) {
		// The array is stored as given, without a copy, so later changes to the caller's array
		// show through getHeadSize.
		this.headSize = headSize;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isOpenFlag() {
		return isOpenFlag;
	}

	public void setOpenFlag(boolean isOpenFlag) {
		this.isOpenFlag = isOpenFlag;
	}

	public int[] getHeadSize() {
		return headSize;
	}
}
