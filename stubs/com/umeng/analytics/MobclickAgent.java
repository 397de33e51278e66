// Stand-in for Umeng analytics (the served 6.x lacks updateOnlineConfig): sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	static boolean debug;
	static boolean durationTrack = true;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void openActivityDurationTrack(boolean on) {
		durationTrack = on;
	}

	/**
	 * Empty in this stub, so no online configuration is fetched, unlike Umeng's, where this call
	 * updates the app's online parameters from its server.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
