/*
 * Turntable whose pointer spins to a random stop. The owner calls setSize, then initView, which
 * inflates the table and pointer images scaled to the box width, then startLottery for each spin.
 * Each spin builds a rotation animation, wraps it in a set, starts it and reports its start and
 * end through OnAnimationListener. The rotate field carries the pointer's total angle from one
 * spin to the next.
 */
package com.FensaNia.news.view.turntable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.FensaNia.game.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TurntableView extends RelativeLayout {

	static final int NUM = 8;
	List<HeadView> headViews;
	Context mContext;
	View turnView;
	ImageView mTurnBg, mTurnPointer;
	int[] size;
	public OnAnimationListener onAnimationListener;
	/**
	 * Absolute pointer angle in degrees after the last spin; each new spin targets this value plus
	 * its own steps, because the animator sets the rotation property to an absolute value.
	 */
	float rotate = 0;
	int boxHeight;
	int boxWidth;
	int selected = 0;
	List<List<ImageView>> circleViews = new ArrayList<List<ImageView>>();

	static final float StandardDensity = 2.0f;
	static final float StandardWidth = 768.0f;
	static final float StandardScaleOfTable = 0.4f;
	static final float StandardScaleOfPointer = 0.8f;

	DisplayMetrics dm;

	public TurntableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TurntableView(Context context) {
		super(context);
		mContext = context;
	}

	public void startLottery(View view) {
		AnimatorSet rotateAnimatorSet = startRotateAnimation(view, NUM);
		playAnimationTogether(rotateAnimatorSet);
	}

	/**
	 * Must be called before initView.
	 */
	public void setSize(int w, int h) {
		boxHeight = h;
		boxWidth = w;
	}

	public void initView() {
		dm = getResources().getDisplayMetrics();
		float density = dm.density;
		setFocusable(true);
		turnView = View.inflate(mContext, R.layout.turnable, null);
		mTurnBg = (ImageView) turnView.findViewById(R.id.turnbg);
		mTurnPointer = (ImageView) turnView.findViewById(R.id.turnpointer);
		// Example: a boxWidth of 810 on a density-2 screen gives 810*2*0.4/(768*2) = 0.421875; the
		// pointer is scaled to half of that.
		float scale = ((float) boxWidth * 2 * StandardScaleOfTable)
				/ (StandardWidth * density);
		size = BitmapUtils.scale(mContext, mTurnBg,
				R.drawable.share_lottery, scale);
		BitmapUtils.scale(mContext, mTurnPointer,
				R.drawable.share_lottery_pointer, 0.5f * scale);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// size[0] is used as the table width: the left and right margins centre the table in the
		// box and the top margin is half the side gap, e.g. an 810-wide box and a 500-wide table
		// give 155 and 77.
		layoutParams.setMargins((boxWidth - size[0]) / 2,
				(boxWidth - size[0]) / 4, (boxWidth - size[0])
						/ 2, 0);
		addView(turnView, layoutParams);
	}

	// 随机转动 180~209 格，每格 360/num 度
	@SuppressLint("NewApi")
	public AnimatorSet startRotateAnimation(final View view, int num) {
		int steps = (int) (Math.random() * 30)+180;
		// steps*360 is computed in integers before the division, so with num 8 each step is
		// exactly 45 degrees; e.g. 200 steps from rotate 0 gives 9000 degrees, a whole number of
		// turns.
		float angle = rotate + steps * 360 / num;
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTurnPointer,
				"rotation", angle);
		// Duration grows with the number of steps: 180 steps last 7500 ms and 209 steps last 8708
		// ms.
		objectAnimator.setDuration(steps * 250 / 6);
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Disabling the clicked button for the whole spin keeps a second tap from starting
				// an overlapping spin.
				if (view != null)
					view.setEnabled(true);
				if (onAnimationListener != null) {
					onAnimationListener.onAnimOver();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				if (view != null)
					view.setEnabled(false);
				if (onAnimationListener != null) {
					onAnimationListener.onAnimStart();
				}
			}
		});
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		AnimatorSet animationSet = new AnimatorSet();
		animationSet.play(objectAnimator);
		animationSet.setStartDelay(600);
		// Updated as soon as the animation is built, before it starts, so the next spin counts
		// from this target.
		rotate = angle;
		return animationSet;
	}

	private void playAnimationTogether(AnimatorSet... animatorSets) {
		AnimatorSet animatorSetTogether = new AnimatorSet();
		List<Animator> items = new ArrayList<Animator>();
		int i = 0;
		for (int size = animatorSets.length; i < size; i++) {
			items.add(animatorSets[i]);
		}
		animatorSetTogether.playTogether(items);
		animatorSetTogether.start();
	}

	public void setOnAnimationOverListener(
			OnAnimationListener onAnimationListener) {
		this.onAnimationListener = onAnimationListener;
	}

	public interface OnAnimationListener {
		void onAnimOver();

		void onAnimStart();
	}
}
