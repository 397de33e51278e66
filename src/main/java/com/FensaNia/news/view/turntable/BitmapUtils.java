/*
 * Decodes drawable resources into bitmaps and shows them scaled on an ImageView.
 */
package com.FensaNia.news.view.turntable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	/**
	 * Decodes with default options, so density scaling for the resource's folder applies.
	 */
	public static Bitmap drawableToBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 按比例缩放图片并显示在 imageView 上，返回缩放后的 {宽, 高}
	 */
	public static int[] scale(Context context, ImageView imageView, int resId, float scale) {
		Bitmap bitmap = drawableToBitmap(context, resId);
		// Truncates toward zero: a 101×50 image at scale 0.5 gives {50, 25}.
		int[] size = { (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale) };
		imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size[0], size[1], true));
		return size;
	}
}
