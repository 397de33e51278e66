/*
 * Checks AppUtils against what Robolectric reports. The installed-package list holds only the app
 * under test. Running tasks are set on the shadow ActivityManager with the task helper, which
 * builds a RunningTaskInfo whose top and base activities sit in the given packages.
 */
package com.jalrera.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppUtils appUtils = new AppUtils(context);

	@Test
	public void findsThisAppAmongTheInstalledOnes() {
		List<PackageInfo> apps = appUtils.getAllLocalInstalledApps(context);
		// Robolectric's package manager lists only the app under test, so exactly one package is
		// expected.
		assertEquals(1, apps.size());
		assertEquals(context.getString(com.FensaNia.game.R.string.app_name), appUtils.getAppName(apps.get(0)));
		assertNotNull(appUtils.getAppIcon(apps.get(0)));
		assertEquals("com.FensaNia.game", appUtils.getAppPackageName(apps.get(0)));
		// The version code is expected to be 1, the same value the other HttpUtilTest compares its
		// appCode against.
		assertEquals(1, appUtils.getAppVersionCode(apps.get(0)));
	}

	@Test
	public void checksTheRunningTasks() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With no tasks set, the task list is empty and the app is not taken to be in the
		// background.
		assertFalse(appUtils.isApplicationBroughtToBackground(context));
		// Another package is on top and this app is only the base, so the app counts as brought to
		// the background.
		shadowOf(am).setTasks(Collections.singletonList(task("com.other.app", "com.FensaNia.game")));
		assertTrue(appUtils.isApplicationBroughtToBackground(context));
		// Expected to be true even though the package appears only as the task's base activity,
		// never as its top.
		assertTrue(appUtils.isApplicationRunning(context, "com.FensaNia.game"));
		assertFalse(appUtils.isApplicationRunning(context, "com.third.app"));
		// A null package name gives false rather than an exception.
		assertFalse(appUtils.isApplicationRunning(context, null));
		// With this app's own activity on top, it is no longer in the background.
		shadowOf(am).setTasks(Arrays.asList(task("com.FensaNia.game", "com.FensaNia.game")));
		assertFalse(appUtils.isApplicationBroughtToBackground(context));
	}

	private static ActivityManager.RunningTaskInfo task(String top, String base) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName(top, top + ".A");
		info.baseActivity = new ComponentName(base, base + ".A");
		return info;
	}
}
