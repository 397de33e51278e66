// Stand-in for the ActiveAndroid ORM (not served): the app has no models, so it only keeps its state.
package com.activeandroid;

import android.content.Context;

public class ActiveAndroid {
	static boolean logging;
	static Context context;

	public static void setLoggingEnabled(boolean enabled) {
		logging = enabled;
	}

	public static synchronized void initialize(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized void dispose() {
		context = null;
	}
}
