// Stand-in for BmobPro (Bmob's file and cache helper): keeps the configuration it is given.
package com.bmob;

import android.content.Context;

public class BmobPro {
	private static BmobPro instance;
	BmobConfiguration config;

	public static synchronized BmobPro getInstance(Context context) {
		if (instance == null) {
			instance = new BmobPro();
		}
		return instance;
	}

	public void initConfig(BmobConfiguration config) {
		this.config = config;
	}
}
