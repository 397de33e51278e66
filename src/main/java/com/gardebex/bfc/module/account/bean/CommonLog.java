/*
 * Wraps android.util.Log with a fixed tag and an on flag set at construction; when off, v, d and e
 * do nothing.
 */
package com.gardebex.bfc.module.account.bean;

import android.util.Log;

/**
 * Log of one tag that can be switched off as a whole.
 */
public class CommonLog {
	private String mTag;
	private boolean mOn;

	public CommonLog(String tag, boolean on) {
		mTag = tag;
		mOn = on;
	}

	public void v(String msg) {
		if (mOn) {
			Log.v(mTag, msg);
		}
	}

	public void d(String msg) {
		if (mOn) {
			Log.d(mTag, msg);
		}
	}

	public void e(String msg) {
		if (mOn) {
			Log.e(mTag, msg);
		}
	}
}
