/*
 * Dialog that announces a lottery result, chosen by the id given to the four-argument constructor.
 * An Integer -1 shows the no-gift layout, and any other Integer is treated as a drawable resource
 * shown as the gift image. A String is loaded as an image URI through ImageLoader. Buttons close
 * the dialog and then either send a message to the supplied handler or call the OnWinGameListener.
 * When id is neither an Integer nor a String, no layout is chosen and no buttons are wired.
 */
package com.FensaNia.news.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.FensaNia.game.R;
import com.FensaNia.news.view.turntable.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlevan.view.RoundAngleImageView;

public class WinGiftDialog extends Dialog {
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only the four-argument constructor sets id and handler; with the other constructors both
	 * stay null, and neither type check in onCreate matches.
	 */
	private Object id;
	private ImageView giftView;
	private Handler handler;
	OnWinGameListener onWinGameListener;

	public WinGiftDialog(Context context) {
		super(context);
		this.context = context;

	}

	public WinGiftDialog(Context context, int theme, Object id, Handler handler) {
		super(context, theme);
		this.context = context;
		this.id = id;
		this.handler = handler;
	}

	public WinGiftDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View view = View.inflate(context, R.layout.win_dialog, null);
		setContentView(view);
		// Requires an Activity context; the root is a square three quarters of the screen width,
		// e.g. 540 on a 720-pixel-wide screen.
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int w = screenWidth * 3 / 4;
		RelativeLayout winRootLayout = (RelativeLayout) view
				.findViewById(R.id.win_root_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
		winRootLayout.setLayoutParams(params);
		RelativeLayout noGiftLayout = (RelativeLayout) view
				.findViewById(R.id.no_gift_bg);
		RelativeLayout hasGiftLayout = (RelativeLayout) view
				.findViewById(R.id.get_gift_bg);
		if (id instanceof Integer) {

			if ((Integer) id == -1) {
				noGiftLayout.setVisibility(View.VISIBLE);
				hasGiftLayout.setVisibility(View.GONE);
				noGiftLayout.findViewById(R.id.out_no_gift).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								close();
							}
						});
				Button checkGiftView = (Button) view
						.findViewById(R.id.check_gift_cry);
				checkGiftView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						close();
						// Message 4 is sent only from the no-gift branch; the drawable branch
						// sends 5.
						handler.sendEmptyMessage(4);
					}
				});
			} else {
				noGiftLayout.setVisibility(View.GONE);
				hasGiftLayout.setVisibility(View.VISIBLE);

				giftView = (ImageView) view.findViewById(R.id.gift);
				Bitmap bitmap = BitmapUtils.drawableToBitmap(context,
						(Integer) id);
				// Scales the image to 160 pixels wide and keeps the aspect ratio with integer
				// math, e.g. a 320x200 bitmap becomes 160x100.
				bitmap = Bitmap.createScaledBitmap(bitmap, 160,
						bitmap.getHeight() * 160 / bitmap.getWidth(), true);
				giftView.setImageBitmap(bitmap);
				RoundAngleImageView closeGiftView = (RoundAngleImageView) view
						.findViewById(R.id.out_has_gift);
				RoundAngleImageView checkGiftView = (RoundAngleImageView) view
						.findViewById(R.id.checkgift);
				closeGiftView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						close();
					}
				});
				checkGiftView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("chenk gift");
						close();
						handler.sendEmptyMessage(5);
					}
				});
			}
		} else if (id instanceof String) {
			noGiftLayout.setVisibility(View.GONE);
			hasGiftLayout.setVisibility(View.VISIBLE);
			giftView = (ImageView) view.findViewById(R.id.gift);
			ImageLoader.getInstance().displayImage((String) id,
					giftView);
			RoundAngleImageView closeGiftView = (RoundAngleImageView) view
					.findViewById(R.id.out_has_gift);
			RoundAngleImageView checkGiftView = (RoundAngleImageView) view
					.findViewById(R.id.checkgift);
			closeGiftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					close();
				}
			});
			checkGiftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("chenk gift");
					close();
					// This is inside the String branch, so a listener, if one is set, gets
					// onWinSurface.
					if (id instanceof String) {
						if (null != onWinGameListener) {
							onWinGameListener.onWinSurface();
						}
					} else {
						if (id instanceof Integer) {
							if (null != onWinGameListener) {
								onWinGameListener.onWinGame();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * giftView is assigned only in onCreate, and only for a String id or an Integer other than -1,
	 * so this must be called after onCreate in those cases.
	 */
	public void setGiftView(int id) {
		giftView.setBackgroundResource(id);
	}

	private void close() {
		// cancel runs first so any cancel listener fires, then dismiss closes the window.
		cancel();
		dismiss();
	}

	public interface OnWinGameListener {
		void onWinGame();

		void onWinSurface();
	}

	public void setOnWinGameListener(OnWinGameListener onWinGameListener) {
		this.onWinGameListener = onWinGameListener;
	}

	/**
	 * Returns the same Object given to the constructor, so callers can tell an Integer result from
	 * a String one.
	 */
	public Object getWinId() {
		return id;
	}
}
