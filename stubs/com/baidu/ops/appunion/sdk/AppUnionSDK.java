// Stand-in for Baidu's AppUnion ad SDK (can't be had): only knows whether it was started.
package com.baidu.ops.appunion.sdk;

import android.content.Context;

public class AppUnionSDK {
	private static AppUnionSDK instance;
	private boolean started;

	public static synchronized AppUnionSDK getInstance(Context context) {
		if (instance == null) {
			instance = new AppUnionSDK();
		}
		return instance;
	}

	public void initSdk() {
		started = true;
	}

	public void quitSdk() {
		started = false;
	}
}
