/*
 * Checks that FensaNiaApp.init does its start-up work only when it runs in the app's own process.
 * The first pass uses Robolectric's default process list: it registers the singleton and the crash
 * handler, loads the bubble skin from the TestSurface settings and deletes a planted download
 * cache. The second pass makes the only listed process the ":remote" one with this pid and clears
 * the static instance, then checks that init leaves it null.
 */
package com.FensaNia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.FensaNia.news.util.CrashHandler;
import com.FensaNia.news.util.FileUtil;
import com.FensaNia.news.util.TestSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FensaNiaAppTest {
	@Test
	public void bootsInItsOwnProcessOnly() throws Exception {
		FensaNiaApp app = (FensaNiaApp) RuntimeEnvironment.getApplication();
		assertSame(app, FensaNiaApp.getInstance());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// In test mode the skins come from TestSurface; the three download caches are removed.
		new TestSurface(app).setPaoPaoContentid(3);
		// The file sits in a folder that init deletes, so the check below is on the parent folder,
		// not on the file.
		File cache = new File(FileUtil.getSdCardPath(), "GDTDOWNLOAD/ad.apk");
		cache.getParentFile().mkdirs();
		cache.createNewFile();
		app.init();
		assertEquals(3, app.getPaopaoSur().getContentId());
		assertFalse(cache.getParentFile().exists());

		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":remote", android.os.Process.myPid(), null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
		// Clearing the static field lets the next assert tell whether init set the instance again;
		// otherwise the first pass's instance would still be returned.
		ReflectionHelpers.setStaticField(FensaNiaApp.class, "instance", null);
		app.init();
		assertNull(FensaNiaApp.getInstance());
	}
}
