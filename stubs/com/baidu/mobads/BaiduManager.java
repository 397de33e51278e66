// Stand-in for Baidu's ad manager (ads can't be had): init does nothing.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {
	public static void init(Context context) {
	}
}
