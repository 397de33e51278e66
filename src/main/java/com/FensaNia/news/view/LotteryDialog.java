/*
 * Dialog that shows the lottery turntable, sized to three quarters of the screen width. onCreate
 * inflates the layout, builds a TurntableView and hands it the stored animation listener. It also
 * wires the confirm button to spin the turntable and the close button to close the dialog.
 */
package com.FensaNia.news.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.FensaNia.game.R;
import com.FensaNia.news.view.turntable.TurntableView;

public class LotteryDialog extends Dialog {

	private Context context;
	private TurntableView turntableView;
	private TurntableView.OnAnimationListener onAnimationListener ;

	/**
	 * This may be called before onCreate, while turntableView is still null. The stored listener
	 * is then handed over in onCreate; after onCreate it is forwarded directly.
	 */
	public void setOnAnimationListener(TurntableView.OnAnimationListener onAnimationListener) {
		this.onAnimationListener = onAnimationListener;
		if (turntableView!=null) {
			turntableView.setOnAnimationOverListener(this.onAnimationListener);
		}
	}

	public LotteryDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LotteryDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(context, R.layout.lottery_dialog, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lotteryLayout); // 父layout

		// The context is cast to Activity, so this dialog must be built with an Activity context.
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Integer math: a 1080-pixel-wide screen gives w = 810, used for both the width and the
		// height of the square root layout and the turntable.
		int w = screenWidth * 3 / 4;
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.lottery_root_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
				w);

		layout.setLayoutParams(params);

		turntableView = new TurntableView(context);
		turntableView
				.setOnAnimationOverListener(this.onAnimationListener);
		// setSize must come before initView, which reads the box width to scale the table images.
		turntableView.setSize(w, w);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(turntableView, params1);
		turntableView.initView();

		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked button is passed in so the turntable can disable it during
						// the spin and enable it again when the spin ends.
						turntableView.startLottery(v);
					}
				});
		view.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						dismiss();
					}
				});

		setContentView(view);

	}
}
