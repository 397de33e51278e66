/*
 * Draws a small red dot with white text on top of it; show replaces the text and invalidates the
 * view, so the next onDraw paints the dot first and the text over it.
 */
package com.FensaNia.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class BadgeView extends View {
	private Paint pointPaint;
	private Paint textPaint;
	/**
	 * Empty until show is called, so at first only the dot is drawn.
	 */
	private String text = "";

	public BadgeView(Context context) {
		super(context);
		initPaint();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.FILL);
		// 圆点画笔颜色设置为红色  
		pointPaint.setColor(Color.parseColor("#FF3030"));
		// 抗锯齿,默认为false  
		pointPaint.setAntiAlias(true);
		pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		// 描边粗细  
		textPaint.setStrokeWidth(1);
		// 文字画笔颜色设置为白色  
		textPaint.setColor(Color.parseColor("#ffffff"));
		// 抗锯齿,默认为false  
		textPaint.setAntiAlias(true);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// bitmap上画笔模式设置  
		textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// 文字不加粗  
		textPaint.setFakeBoldText(false);
		// Size, like the drawing coordinates in onDraw, is in raw pixels, so the badge keeps the
		// same pixel size on every screen density.
		textPaint.setTextSize(12.0F);

	}
	
	public void  show(String text){
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画圆--也是个背景  
		canvas.drawCircle(10, 10, 10, pointPaint);
		// Drawn after the circle so the text stays on top; the circle spans 0 to 20 on both axes,
		// and the baseline at y=13 with 12-pixel text puts short text near its middle.
		canvas.drawText(text, 5, 13, textPaint);
	}
}
