/*
 * Checks that CrashHandler.init wraps the process-wide default uncaught-exception handler. A crash
 * passed to the new default is written to crash.log in the app's files directory, with the device
 * model and Android release. It is then handed on to whatever handler was the default before init.
 */
package com.FensaNia.news.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void recordsModelAndVersionThenHandsOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Saved so the finally block can restore it, because the default handler is global and
		// would otherwise leak into later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// Installed before init, so init finds this recorder as the previous default, and the test
		// can see what gets passed on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = e;
			}
		});
		try {
			CrashHandler.getInstance().init(context);
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "crash.log").toPath()), "UTF-8");
			assertTrue(log, log.contains(Build.MODEL) && log.contains("Android " + Build.VERSION.RELEASE));
			assertTrue(log, log.contains("RuntimeException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
