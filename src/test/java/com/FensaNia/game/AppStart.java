/*
 * Follows the launch screen by screen. Each pass waits up to five seconds of real time for the
 * current screen to start another activity. A screen started plainly becomes the current one; a
 * screen started for a result runs until it finishes, and its result is handed back. When nothing
 * more starts, the final screen and any dialog still showing are printed as the visible texts of
 * their view trees.
 */
package com.FensaNia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlevan.stub.AnimeApiServer;
import com.sun.net.httpserver.HttpServer;

import musicapi.MusicServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): runs the app from its launcher under Robolectric, with the anime and music
 * servers and a Bmob store folder, follows it to the screen it reaches and prints what that
 * screen shows. -Dlocal=true presets SplashActivity's "local" preference.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static HttpServer anime;
	private static HttpServer music;

	@BeforeClass
	public static void servers() throws Exception {
		// Port 0 lets the system pick a free port, which is then passed on in a system property as
		// the base address.
		anime = AnimeApiServer.start(0, "stubs/anime-data.json");
		System.setProperty("anime.api", "http://localhost:" + anime.getAddress().getPort() + "/");
		music = MusicServer.start(0, "stubs/musicapi/catalogue.json");
		System.setProperty("music.api", "http://localhost:" + music.getAddress().getPort() + "/");
		// The store tables are copied into a fresh temporary folder, so the run can change them
		// without touching the stubs.
		File store = Files.createTempDirectory("bmob").toFile();
		for (File table : new File("stubs/bmob").listFiles()) {
			Files.copy(table.toPath(), new File(store, table.getName()).toPath());
		}
		System.setProperty("bmob.dir", store.getPath());
	}

	@AfterClass
	public static void stop() {
		anime.stop(0);
		music.stop(0);
		System.clearProperty("bmob.dir");
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("[start] application " + context.getClass().getSimpleName());
		if (Boolean.getBoolean("local")) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("local", true).commit();
		}
		// The device is on Wi-Fi, which the anime tab asks for.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the Wi-Fi entry and the active network are set, so a Wi-Fi check and an
		// active-network check both see a connection.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		// The manifest's launcher intent gives the first screen.
		Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		while (true) {
			ShadowActivity.IntentForResult next = null;
			// 100 rounds of 50 ms give each screen about five seconds to start the next one.
			for (int i = 0; i < 100 && next == null; i++) {
				idle(50);
				next = shadowOf(screen).getNextStartedActivityForResult();
			}
			if (next == null) {
				break;
			}
			Activity started = launch(next.intent);
			// Plain startActivity calls are recorded here too, with a negative request code. Such
			// a screen replaces the current one.
			if (next.requestCode < 0) {
				screen = started;
				continue;
			}
			// A screen started for a result gets up to 30 s (600 × 50 ms) to finish before its
			// result is passed back.
			for (int i = 0; i < 600 && !started.isFinishing(); i++) {
				idle(50);
			}
			System.out.println("[start] " + name(started) + " gives result " + shadowOf(started).getResultCode());
			// The caller stays the current screen, and receiveResult delivers the result to its
			// onActivityResult.
			shadowOf(screen).receiveResult(next.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		}
		// Two more seconds of real time let background work land, then five seconds of looper time
		// fire any delayed posts.
		idle(2000);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		System.out.println("[start] the screen: " + name(screen));
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[start] a dialog over it:");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static Activity launch(Intent intent) throws Exception {
		System.out.println("[start] opens " + intent.getComponent().getShortClassName());
		// setup runs create, start, post-create, resume and visible, so the returned screen is
		// fully shown.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static String name(Activity activity) {
		return activity.getClass().getSimpleName();
	}

	/** Runs the main looper for the given real time, so the app's threads get on. */
	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round runs only the tasks already due, without moving looper time. The 10 ms
			// sleep is what lets other threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Prints each text that shows on the screen. */
	private static void print(View view) {
		// Views that are not shown or have no visible area are skipped, along with everything
		// under them.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
