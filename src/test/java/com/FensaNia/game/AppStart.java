package com.FensaNia.game;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the app from its launcher under Robolectric and prints what the screen
 * it reaches shows. -Dlocal=true presets SplashActivity's "local" preference.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("local")) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("local", true).commit();
		}
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launcher == null) {
			System.out.println("The app has no launcher yet: SplashActivity, FensaNiaApp and ChatMainActivity"
					+ " are still on pom.xml's compile-exclusion list until issue [start].");
		}
	}
}
