/*
 * Clips the image to a rounded rectangle the size of the view before ImageView draws it.
 */
package com.ixlevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角的 ImageView
 */
public class RoundAngleImageView extends ImageView {
	private Path path = new Path();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An 8dp corner radius, which is 16px on a density 2 screen.
		float radius = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// The clip must be set before super.onDraw, because only drawing done after it is cut to
		// the corners.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
