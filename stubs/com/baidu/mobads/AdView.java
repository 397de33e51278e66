// Stand-in for Baidu's banner ad view (ads can't be had): a plain banner with a word on it.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	static String appSec;
	static String appSid;

	public AdView(Context context) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}
}
