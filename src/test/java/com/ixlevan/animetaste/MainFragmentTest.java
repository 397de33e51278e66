/*
 * Runs MainFragment under Robolectric against a local HTTP server started from AnimeApiServer with
 * stubs/anime-data.json; its base URL goes to the app through the "anime.api" system property.
 * Each test builds the start bundle the same way. ApiConnector first prepares an intent
 * asynchronously, its four lists are copied into a Bundle with Success set, and the fragment is
 * added to a bare activity. Because answers come back on other threads and are posted to the main
 * looper, tests poll with waitFor. Tests that point the property at a dead port or their own
 * server restore it in finally, so later tests still reach the shared server.
 */
package com.ixlevan.animetaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bmob.server.BmobBaseFragment;
import com.ixlevan.data.AnimationDao;
import com.ixlevan.data.ApiConnector;
import com.ixlevan.modal.Animation;
import com.ixlevan.stub.AnimeApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The anime tab as ChatMainActivity builds it: MainFragment.newInstance with the start data. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	/**
	 * A single server serves the whole class; port 0 lets the OS pick a free one, and the actual
	 * port is read back from getAddress().
	 */
	private static HttpServer server;
	private FragmentActivity activity;
	private ViewPager tabs;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AnimeApiServer.start(0, "stubs/anime-data.json");
		System.setProperty("anime.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		// Clearing the property keeps other test classes from inheriting the URL of a server that
		// is now stopped.
		System.clearProperty("anime.api");
	}

	@After
	public void tearDown() {
		// Resetting after each test, as well as before, keeps cached singletons tied to this
		// test's application from reaching the next one.
		PlayActivityTest.resetCache();
	}

	@Before
	public void setUp() {
		PlayActivityTest.resetCache();
		Context context = RuntimeEnvironment.getApplication();
		// ImageLoader must be initialised before the carousel and rows display images, otherwise
		// displayImage throws.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Polls at most 1000 times with a 20 ms sleep, so about 20 seconds plus idle time. Each round
	 * runs queued main-looper tasks so posted callbacks can fire. The final assert fails the test
	 * if the condition never held.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** ChatMainActivity.initAnimBundle over the intent that ApiConnector prepares. */
	private MainFragment start(boolean wifi) throws Exception {
		// The Wi-Fi entry is set connected or disconnected. Without Wi-Fi only the downloaded tab
		// exists, as withoutWifiOnlyTheDownloadedTab checks.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// A one-element array lets the anonymous handler hand back the intent, since it can only
		// capture final locals.
		final Intent[] prepared = new Intent[1];
		ApiConnector.instance().getPrepareIntent(activity, new ApiConnector.OnPrepareIntentHandler() {
			public void onSuccess(Intent intent) {
				prepared[0] = intent;
			}

			// A failure leaves prepared[0] null, so the waitFor below runs out and fails the test.
			public void onFailure(Intent intent) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prepared[0] != null;
			}
		});
		Bundle bundle = new Bundle();
		// These four keys are the lists copied from the prepared intent into the fragment's
		// arguments.
		for (String key : new String[] { "Animations", "Categories", "Advertises", "Recommends" }) {
			bundle.putParcelableArrayList(key, prepared[0].getParcelableArrayListExtra(key));
		}
		bundle.putBoolean("Success", true);
		MainFragment fragment = MainFragment.newInstance(bundle);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Idling after the commit runs work the fragment posted while starting, before the
		// ViewPager is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		tabs = (ViewPager) fragment.getView().findViewById(R.id.vPager);
		return fragment;
	}

	/**
	 * Only pages the ViewPager has created appear among the child fragments; for a tab not yet
	 * built this returns null.
	 */
	private static View tab(MainFragment fragment, String title) {
		for (Fragment tab : fragment.getChildFragmentManager().getFragments()) {
			if (title.equals(((BmobBaseFragment) tab).getTitle())) {
				return tab.getView();
			}
		}
		return null;
	}

	/**
	 * The video list carries header and footer views, so its adapter is a HeaderViewListAdapter;
	 * the wrapped adapter counts only the video rows.
	 */
	private static int rows(View tab) {
		ListView list = (ListView) tab.findViewById(R.id.videoList);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * A hidden footer yields "", so a comparison against a footer message simply stays false while
	 * loading is still under way.
	 */
	private static String footer(View tab) {
		TextView text = (TextView) tab.findViewById(R.id.load_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Selects a tab and waits out MainFragment's delay before it loads. */
	private void swipeTo(int position) throws Exception {
		tabs.setCurrentItem(position);
		// Idling first delivers the page-change callbacks, so the wall-clock sleep that follows
		// starts after the selection is known.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2200);
	}

	private String tabTitle(MainFragment fragment, int i) {
		// The tab strip's first child holds one TextView per tab, in page order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.tabs)).getChildAt(0);
		return ((TextView) strip.getChildAt(i)).getText().toString();
	}

	@Test
	public void tabStripHasNewestCategoriesDownloadedFavouritesAndTapSelects() throws Exception {
		MainFragment fragment = start(true);
		ViewGroup strip = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.tabs)).getChildAt(0);
		// Five tabs: newest, the two categories from the served data, downloaded and favourites.
		assertEquals(5, strip.getChildCount());
		assertEquals("最新", tabTitle(fragment, 0));
		assertEquals("剧情", tabTitle(fragment, 1));
		assertEquals("已下载", tabTitle(fragment, 3));
		assertEquals("已收藏", tabTitle(fragment, 4));
		// Tapping a title in the strip moves the ViewPager to that page.
		strip.getChildAt(2).performClick();
		assertEquals(2, tabs.getCurrentItem());
	}

	@Test
	public void aSwipeLoadsOnlyTheSettledTabAfterTheDelayAndPagesToTheEnd() throws Exception {
		final MainFragment fragment = start(true);
		// Passing tab 1 on the way to tab 2 without waiting must not load it; its row count of 0
		// below checks that.
		tabs.setCurrentItem(1);
		swipeTo(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scrolled down past the carousel to the footer, which asks for the next page.
				ListView list = (ListView) tab(fragment, "实验").findViewById(R.id.videoList);
				// Selecting the last row brings the footer into view, which asks for the next
				// page; repeating this each poll keeps paging until the footer shows the end text.
				list.setSelection(list.getCount() - 1);
				return footer(tab(fragment, "实验")).equals("已经到底了");
			}
		});
		// Three rows match the Count of 3 that the served data gives category 2.
		assertEquals(3, rows(tab(fragment, "实验")));
		assertEquals(0, rows(tab(fragment, "剧情")));
	}

	@Test
	public void aFailedPageShowsTapToRetryAndTheTapLoadsIt() throws Exception {
		final MainFragment fragment = start(true);
		// Taking a free port and then closing it leaves a port where connections are refused, so
		// the tab's first page fails.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("anime.api", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		socket.close();
		try {
			swipeTo(1);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return footer(tab(fragment, "剧情")).equals("加载失败，点击重试");
				}
			});
		} finally {
			// Restoring the shared server before the retry tap lets the retried request succeed.
			System.setProperty("anime.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		}
		((View) tab(fragment, "剧情").findViewById(R.id.load_text).getParent()).performClick();
		// The tap goes to the footer text's parent, which holds the retry click; after it, the
		// page fills with the category's three rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(tab(fragment, "剧情")) == 3;
			}
		});
	}

	@Test
	public void aOneItemPageIsShownAndARecommendReplyWithoutListToasts() throws Exception {
		final MainFragment fragment = start(true);
		// This server answers page=1 with a one-item anime list and every other request with a
		// data object that has no list. So the page shows one row, while the recommend reply has
		// no list and leads to the error toast.
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ("{\"data\":" + (exchange.getRequestURI().toString().contains("page=1")
						? "{\"list\":{\"anime\":[{\"Id\":7}]}}" : "{}") + "}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		own.start();
		System.setProperty("anime.api", "http://127.0.0.1:" + own.getAddress().getPort() + "/");
		try {
			swipeTo(1);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(tab(fragment, "剧情")) == 1 && activity.getString(
							R.string.load_recommends_error).equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			own.stop(0);
			System.setProperty("anime.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		}
	}

	@Test
	public void theCarouselTurnsEvery4sAdvertsOpenTheirLinkAnimationsPlay() throws Exception {
		MainFragment fragment = start(true);
		ViewPager carousel = (ViewPager) tab(fragment, "最新").findViewById(R.id.pager);
		// A height over 100 shows that the carousel was laid out with a real size rather than
		// collapsed.
		assertTrue(carousel.getHeight() > 100);
		assertEquals(4, carousel.getAdapter().getCount());
		assertEquals(0, carousel.getCurrentItem());
		// Advancing the looper clock by 4 seconds runs the carousel's timed turn from page 0 to
		// page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, carousel.getCurrentItem());

		((View) carousel.getAdapter().instantiateItem(carousel, 0)).performClick();
		// Page 0 is an advert, so tapping it starts a VIEW intent on the advert's link; page 1 is
		// an animation and starts PlayActivity.
		Intent advert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, advert.getAction());
		assertEquals("http://localhost:8701/ad/1", advert.getDataString());
		((View) carousel.getAdapter().instantiateItem(carousel, 1)).performClick();
		assertEquals(5, played().AnimationId);

		ListView list = (ListView) tab(fragment, "最新").findViewById(R.id.videoList);
		// Position 0 is the header, so position 1 is the first video row, id 6, since the list is
		// newest first.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(6, played().AnimationId);
	}

	private Animation played() {
		// Each call takes the next started activity off the shadow's queue, so consecutive calls
		// see consecutive starts.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		return play.getParcelableExtra("Animation");
	}

	@Test
	public void theFavouritesTabRefreshesWhenShownAgain() throws Exception {
		MainFragment fragment = start(true);
		swipeTo(4);
		ListView favourites = (ListView) tab(fragment, "已收藏").findViewById(R.id.list);
		assertEquals(0, favourites.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.getEmptyView().getVisibility());

		// The first cached animation is the newest one, named 海边 in the served data. Marking it
		// through PlayActivity's button is how the favourites list gains its single row.
		Intent play = new Intent(activity, PlayActivity.class).putExtra("Animation",
				AnimationDao.getInstance(activity).getAllAnimations().get(0));
		Robolectric.buildActivity(PlayActivity.class, play).setup().get().findViewById(R.id.fav).performClick();
		// The favourites list is re-read from the cache only when the fragment is told it is
		// visible again.
		fragment.visibleInScreen();
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("海边", ((Animation) favourites.getAdapter().getItem(0)).Name);
	}

	@Test
	public void withoutWifiOnlyTheDownloadedTab() throws Exception {
		MainFragment fragment = start(false);
		assertEquals(1, tabs.getAdapter().getCount());
		assertEquals("已下载", tabTitle(fragment, 0));
	}
}
