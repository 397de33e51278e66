/*
 * Wraps View.postOnAnimation in a class marked @TargetApi(16).
 */
package com.FensaNia.news.util;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable r){
		view.postOnAnimation(r);
	}

}
