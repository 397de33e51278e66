/*
 * Tests SplashActivity's gate between the game list and the load screen, and how it routes the
 * load's result. On a real start the gate looks up a region string in the background; the test
 * also feeds strings straight into AsynGetNetIpTask.onPostExecute. For one kind of string it
 * starts TestGameActivity with the string as extra "result". For another it saves "local" true in
 * the default preferences and starts LoadActivity for result 0. Once "local" is saved, create
 * alone starts the load. loadResults replays LoadActivity's answer through receiveResult.
 */
package com.FensaNia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixlevan.animetaste.LoadActivity;
import com.ixlevan.modal.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Robolectric resets the app's preferences between tests, so loadResults sets "local" itself.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void regionGate() throws Exception {
		// No network: the lookup of ip.taobao.com answers "" and the game list opens; nothing is saved.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		IntentForResult next = null;
		// Polls up to 200 rounds of 20 ms for the lookup thread to finish and the splash to start
		// its next screen.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(splash).getNextStartedActivityForResult();
		}
		assertEquals(TestGameActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("", next.intent.getStringExtra("result"));
		assertTrue(splash.isFinishing());
		assertFalse(prefs.getBoolean("local", false));

		// Calling onPostExecute directly on an activity that was only built skips the lookup and
		// tests only the decision on the given string.
		new SplashActivity.AsynGetNetIpTask(splash = Robolectric.buildActivity(SplashActivity.class).get())
				.onPostExecute("中国华南区广东省东莞市电信");
		// This string opens the game list with a plain start, and "local" stays unset.
		assertEquals(TestGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs.getBoolean("local", false));

		new SplashActivity.AsynGetNetIpTask(splash = Robolectric.buildActivity(SplashActivity.class).get())
				.onPostExecute("中国华东区上海市上海市电信");
		// This string saves "local" before the load is started for request code 0.
		assertTrue(prefs.getBoolean("local", false));
		next = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(LoadActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(0, next.requestCode);

		// Once cleared, the load starts at once.
		splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertEquals(LoadActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loadResults() {
		prefs.edit().putBoolean("local", true).commit();
		ArrayList<Category> categories = new ArrayList<Category>();
		categories.add(new Category(3, "剧情", 5));
		// A successful load hands Success and Categories on to ChatMainActivity, and the splash
		// finishes.
		SplashActivity splash = load(Activity.RESULT_OK, new Intent().putExtra("Success", true).putParcelableArrayListExtra("Categories", categories));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChatMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("Success", false));
		assertEquals("剧情", ((Category) main.getParcelableArrayListExtra("Categories").get(0)).Name);
		assertTrue(splash.isFinishing());

		// NoNetWork is handed on as well, without Success.
		splash = load(Activity.RESULT_OK, new Intent().putExtra("NoNetWork", true));
		main = shadowOf(splash).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("NoNetWork", false));
		assertFalse(main.hasExtra("Success"));

		// An OK result with neither extra shows init_failed and finishes.
		splash = load(Activity.RESULT_OK, new Intent());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());

		// A cancelled result with null data only finishes the splash.
		splash = load(Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
	}

	/**
	 * Expects "local" to be set already, so that setup starts LoadActivity for a result. It
	 * answers that request with the given code and data, then idles the main looper so the routing
	 * completes.
	 */
	private SplashActivity load(int resultCode, Intent data) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		IntentForResult load = shadowOf(splash).getNextStartedActivityForResult();
		shadowOf(splash).receiveResult(load.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}
}
