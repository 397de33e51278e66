/*
 * Tests LoadActivity's result and ApiConnector's paged requests against a local server started
 * from AnimeApiServer, or against a dead port. The "anime.api" property, set by pointAt, chooses
 * which. Loads run until LoadActivity finishes, and the result intent's extras and the four DAOs'
 * caches are then checked, offline and online. Recorder turns a request's callbacks into a short
 * string that await checks and trims. forgetDatabase closes the database and drops every cached
 * singleton after each test.
 */
package com.ixlevan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.define.android.http.JsonHttpResponseHandler;
import com.ixlevan.animetaste.LoadActivity;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;
import com.ixlevan.stub.AnimeApiServer;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** LoadActivity and ApiConnector against the anime API replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AnimeDataTest {
	private static HttpServer server;
	/**
	 * A port that was opened and then released, so requests to it are refused.
	 */
	private static int deadPort;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AnimeApiServer.start(0, "stubs/anime-data.json");
		ServerSocket socket = new ServerSocket(0);
		deadPort = socket.getLocalPort();
		socket.close();
	}

	/** Each test starts with an empty cache: the database of its own application. */
	@After
	public void forgetDatabase() {
		// The database is closed before the singletons are dropped, so the next test's getInstance
		// opens its own.
		AnimeTasteDB.getInstance(RuntimeEnvironment.getApplication()).close();
		for (Class<?> c : new Class<?>[] { AnimeTasteDB.class, AnimationDao.class,
				RecommendsDao.class, AdvertiseDao.class, CategoryDao.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		System.clearProperty("anime.api");
	}

	private static void pointAt(int port) {
		System.setProperty("anime.api", "http://127.0.0.1:" + port + "/");
	}

	/** Runs the main looper, where loopj hands its callbacks, until done holds. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Two minutes of wall clock; the assert names the timeout if the condition never holds.
		long end = System.currentTimeMillis() + 120000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static Intent load() throws Exception {
		final Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turning true means LoadActivity has set its result and called
				// finish.
				return activity.isFinishing();
			}
		});
		// Even the offline case ends with RESULT_OK; whether there was data shows in the extras.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/**
	 * Space-joined AnimationIds, e.g. "6 5 4 3 2 1" for the full list, newest first.
	 */
	private static String ids(ArrayList<Animation> animations) {
		String ids = "";
		for (Animation animation : animations) {
			ids += animation.AnimationId + " ";
		}
		return ids.trim();
	}

	@Test
	public void loadGivesTheFourListsAndOfflineTheCachedOnesOrNoNetWork() throws Exception {
		// With an empty cache and a dead server, the result carries NoNetWork and no Success.
		pointAt(deadPort);
		Intent offline = load();
		assertTrue(offline.getBooleanExtra("NoNetWork", false));
		assertTrue(!offline.hasExtra("Success"));

		pointAt(server.getAddress().getPort());
		Intent loaded = load();
		assertTrue(loaded.getBooleanExtra("Success", false));
		assertEquals("6 5 4 3 2 1", ids(loaded.<Animation>getParcelableArrayListExtra("Animations")));
		assertEquals("5 4 1", ids(loaded.<Animation>getParcelableArrayListExtra("Recommends")));
		ArrayList<Advertise> advertises = loaded.getParcelableArrayListExtra("Advertises");
		assertEquals("新片预告", advertises.get(0).Name);
		ArrayList<Category> categories = loaded.getParcelableArrayListExtra("Categories");
		assertEquals(2, categories.size());
		assertEquals("实验", categories.get(1).Name);
		assertEquals(3, categories.get(1).Count);

		// The marks survive a good load, and a favourite off the page stays cached.
		AnimationDao dao = AnimationDao.getInstance(RuntimeEnvironment.getApplication());
		// The first row is marked favourite and the second watched, and id 99 is added although
		// the server does not list it; after the next load the marks must still be on rows 0 and
		// 1.
		ArrayList<Animation> marked = dao.getAllAnimations();
		marked.get(0).IsFav = true;
		marked.get(1).IsWatched = true;
		marked.add(new Animation(99, "旧片", "", "", "", "", "", "", "", "", "", true, false));
		dao.saveAllAnimations(marked);
		ArrayList<Animation> fresh = load().getParcelableArrayListExtra("Animations");
		assertTrue(fresh.get(0).IsFav && fresh.get(1).IsWatched && !fresh.get(2).IsFav);

		// A save whose insert throws after the delete (a null entry) keeps the cached rows.
		Context c = RuntimeEnvironment.getApplication();
		// A null element at the head of each list lets all four DAOs run into the failing insert,
		// not just AnimationDao.
		ArrayList<Advertise> ad = new ArrayList<Advertise>();
		ArrayList<Category> ca = new ArrayList<Category>();
		marked.add(0, null);
		ad.add(null);
		ca.add(null);
		dao.saveAllAnimations(marked);
		RecommendsDao.getInstance(c).saveAllAnimations(marked);
		AdvertiseDao.getInstance(c).saveAllAdvertises(ad);
		CategoryDao.getInstance(c).saveAllCategories(ca);

		pointAt(deadPort);
		// Parcelled, as the system does when SplashActivity forwards it.
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel and reading it back checks that the cached lists survive
		// marshalling.
		load().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent cached = Intent.CREATOR.createFromParcel(parcel);
		// Without Animation's class loader, the Parcelable extras cannot be unmarshalled from the
		// reread intent.
		cached.setExtrasClassLoader(Animation.class.getClassLoader());
		assertTrue(cached.getBooleanExtra("Success", false));
		ArrayList<Animation> animations = cached.getParcelableArrayListExtra("Animations");
		// Id 99 is still there, after the server's six, so the favourite off the page was kept
		// through both the good load and the failed save.
		assertEquals("6 5 4 3 2 1 99", ids(animations));
		assertEquals("海边", animations.get(0).Name);
		assertEquals("http://localhost:8701/video/6-hd.mp4", animations.get(0).HD);
		assertEquals("5 4 1", ids(cached.<Animation>getParcelableArrayListExtra("Recommends")));
		assertEquals("http://localhost:8701/ad/1", cached.<Advertise>getParcelableArrayListExtra("Advertises").get(0).Link);
		categories = cached.getParcelableArrayListExtra("Categories");
		assertEquals(2, categories.get(1).cid);
		assertEquals(3, categories.get(1).Count);
	}

	@Test
	public void backWhileLoadingGivesCanceled() throws Exception {
		pointAt(server.getAddress().getPort());
		final Context context = RuntimeEnvironment.getApplication();
		// create() runs no queued callback, so the back key comes before the answer.
		Activity activity = Robolectric.buildActivity(LoadActivity.class).create().get();
		// As when SplashActivity starts it, LoadActivity is not its task's root.
		shadowOf(activity).setIsTaskRoot(false);
		// The back press comes before the answer arrives, because create() ran no queued
		// callbacks.
		activity.onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cache filling up shows the request still completed after the back press; the
				// idle then delivers what remains before the result code is checked.
				return !AnimationDao.getInstance(context).getAllAnimations().isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	/** Writes the callbacks it gets, and the ids of a success's animations, into calls. */
	private static class Recorder extends JsonHttpResponseHandler {
		/**
		 * The caller's buffer, which await reads while the callbacks append to it.
		 */
		private final StringBuilder calls;

		Recorder(StringBuilder calls) {
			this.calls = calls;
		}

		@Override
		public void onStart() {
			calls.append("start ");
		}

		@Override
		public void onSuccess(JSONObject response) {
			// The ids are read from data.list.anime in the order the server sent them.
			JSONArray anime = response.optJSONObject("data").optJSONObject("list").optJSONArray("anime");
			calls.append("success:");
			for (int i = 0; i < anime.length(); i++) {
				calls.append(" ").append(anime.optJSONObject(i).optInt("Id"));
			}
			calls.append("; ");
		}

		@Override
		public void onFailure(Throwable error) {
			calls.append("failure ");
		}

		@Override
		public void onFinish() {
			calls.append("finish ");
		}
	}

	/** Waits for the answer, collecting garbage meanwhile; a good one starts, ends and holds one result. */
	private static String await(final StringBuilder calls) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A collection runs every round, so the answer has to arrive even if garbage
				// collection happens while the request is in flight.
				System.gc();
				// indexOf must be above 0 because "start " is expected first.
				return calls.indexOf("finish") > 0 && calls.toString().matches(".*(success|failure).*");
			}
		});
		String s = calls.toString();
		// Splitting on success or failure gives two parts only when exactly one of them occurred.
		assertTrue(s, s.startsWith("start ") && s.split("success|failure").length == 2);
		// Only the result part is kept, e.g. "success: 5 3;".
		return s.replace("start ", "").replace("finish ", "").trim();
	}

	@Test
	public void pagesHoldOnlyTheirCategoryNewestFirst() throws Exception {
		pointAt(server.getAddress().getPort());
		Context context = RuntimeEnvironment.getApplication();
		ApiConnector api = ApiConnector.instance();
		StringBuilder page1 = new StringBuilder(), page2 = new StringBuilder(),
				recommend = new StringBuilder(), all = new StringBuilder(), end = new StringBuilder();
		// One request at a time, as the list pages in.
		api.getCategory(context, 1, 1, 2, new Recorder(page1));
		// Category 1 with a page size of 2: page 1 holds 5 and 3, page 2 only 1, newest first.
		assertEquals("success: 5 3;", await(page1));
		api.getCategory(context, 1, 2, 2, new Recorder(page2));
		assertEquals("success: 1;", await(page2));
		// The recommend request for category 2, with 4 as the last argument, returns only id 4.
		api.getCategoryRecommend(context, 2, 4, new Recorder(recommend));
		assertEquals("success: 4;", await(recommend));
		api.getList(context, 1, new Recorder(all));
		assertEquals("success: 6 5 4 3 2 1;", await(all));
		api.getList(context, 2, new Recorder(end));
		// Page 2 of the full list is past its six items, so the success carries no ids.
		assertEquals("success:;", await(end));
	}

	@Test
	public void aPageThatCannotBeReachedFails() throws Exception {
		pointAt(deadPort);
		StringBuilder failed = new StringBuilder();
		ApiConnector.instance().getAllRecommend(RuntimeEnvironment.getApplication(), 4,
				new Recorder(failed));
		// Only the failure remains once start and finish are stripped.
		assertEquals("failure", await(failed));
	}
}
