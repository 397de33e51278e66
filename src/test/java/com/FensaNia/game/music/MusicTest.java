/*
 * Runs the music screens end to end against a local HTTP server that serves a stub catalogue. The
 * screens covered are the reader tile that opens music and marks playback, the six billboards, the
 * paged billboard list, the player's recommendations, retry after failed loads, and search. The
 * server starts once per class on a free port, and its address reaches the app through the
 * music.api system property, which is set before every test. waitFor advances real time and the
 * main looper's clock together, because loads finish on other threads and post their results back
 * to the main looper. tearDown nulls the player's static player and current fields so that
 * playback in one test never carries into the next.
 */
package com.FensaNia.game.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.FensaNia.game.fragment.FragmentReader;
import com.FensaNia.news.adapter.ReadListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.playVideo.media.bean.BillBean;
import com.playVideo.media.musicActivity.MusicAcvivity;
import com.playVideo.media.musicActivity.MusicBean;
import com.playVideo.media.util.MusicApi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicapi.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Shared by every test; started in startServer and stopped in stopServer.
	 */
	private static HttpServer server;
	private static String api;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the bound address
		// to build the base URL with its trailing slash.
		server = MusicServer.start(0, "stubs/musicapi/catalogue.json");
		api = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		// Set again before each test because the failure test points the property at a dead port
		// partway through.
		System.setProperty("music.api", api);
		// The image loader must be initialised before any screen that shows pictures is built;
		// tearDown destroys it so the next init starts fresh.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
		ReflectionHelpers.setStaticField(MusicAcvivity.class, "player", null);
		ReflectionHelpers.setStaticField(MusicAcvivity.class, "current", null);
	}

	/** Runs the main looper (and its clock) until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 20 ms, about 6 s. Each round sleeps real time for background
		// threads, then moves the looper clock on by the same 20 ms so delayed posts come due. The
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent started(Activity activity, Class<?> type) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first non-null one is kept in the
		// array and never fetched again on later polls; the array exists because the lambda can
		// only capture effectively final locals.
		waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the player on its intent, with the song's file known to the shadow MediaPlayer. */
	private static MusicAcvivity openPlayer(Intent intent) {
		MusicBean song = (MusicBean) intent.getSerializableExtra("music");
		// Registers the song's file link with a 60000 ms duration and no preparation delay, so the
		// shadow MediaPlayer accepts that data source instead of rejecting it as unknown.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFileLink()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(MusicAcvivity.class, intent).setup().get();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void readerTileOpensMusicThenThePlayerWhilePlayingMarkedUntilPaused() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// Hosts the reader fragment in a plain FragmentActivity; commitNow attaches it at once, so
		// its view exists on the next line.
		FragmentReader reader = FragmentReader.newInstance(null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
		GridView grid = (GridView) reader.getView().findViewById(R.id.read_grid);
		// Clicking the grid's MUSIC position must start MusicActivity from the host.
		grid.performItemClick(null, FragmentReader.MUSIC, 0);
		started(host, MusicActivity.class);

		// MusicApi.getLoadMusic fetches song 101 from the stub server, and the player is opened
		// directly from a fresh intent, not from the intent recorded above.
		MusicAcvivity player = openPlayer(new Intent().putExtra("music", MusicBean.create(MusicApi.getLoadMusic("101"))));
		assertEquals("晴天的风", ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
		assertEquals("林小雨", ((TextView) player.findViewById(R.id.playerArtist)).getText().toString());
		ReadListAdapter tile = (ReadListAdapter) grid.getAdapter();
		// The tile's playing flag turns on once the player has started.
		waitFor(tile::isMusicPlaying);
		for (int i = 0; i < 30; i++) { // 3 s, past the mark's 2 s, the looper's clock kept in step
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(tile.isMusicPlaying());
		// A freshly built tile view shows the playing mark.
		assertEquals(View.VISIBLE, tile.getView(0, null, grid).findViewById(R.id.playing).getVisibility());
		// While music is playing, the same tile now opens the player on the current song instead
		// of the music list.
		grid.performItemClick(null, FragmentReader.MUSIC, 0);
		assertEquals("101", ((MusicBean) started(host, MusicAcvivity.class).getSerializableExtra("music")).getSongId());

		// Tapping play while the song is playing pauses it, which clears the tile's flag and hides
		// its mark.
		player.findViewById(R.id.playerPlay).performClick();
		waitFor(() -> !tile.isMusicPlaying());
		assertEquals(View.GONE, tile.getView(0, null, grid).findViewById(R.id.playing).getVisibility());
	}

	@Test
	public void sixBillboardsShowTheirThreeSongsAndOpenTheListOrSearch() throws Exception {
		MusicActivity activity = Robolectric.setupActivity(MusicActivity.class);
		int[] frames = { R.id.fragment1, R.id.fragment2, R.id.fragment3, R.id.fragment4, R.id.fragment5, R.id.fragment6 };
		// The expected first song id on each billboard, in the same order as frames.
		String[] first = { "101", "101", "103", "102", "106", "109" };
		for (int i = 0; i < frames.length; i++) {
			View bill = activity.getFragmentManager().findFragmentById(frames[i]).getView();
			// Each card loads separately, and its content becomes visible only after its own
			// request has returned.
			waitFor(() -> bill.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
			ListView songs = (ListView) bill.findViewById(R.id.music_bill_list);
			assertEquals(3, songs.getAdapter().getCount());
			assertEquals(first[i], ((BillBean) songs.getAdapter().getItem(0)).getSong_id());
			// Heights are compared only once the list no longer has a layout pending.
			waitFor(() -> !songs.isLayoutRequested());
			assertEquals(bill.getHeight() - 2 * bill.getPaddingTop(), songs.getHeight()); // the card's room, not one row
		}
		ListView newSongs = (ListView) activity.getFragmentManager().findFragmentById(R.id.fragment1).getView().findViewById(R.id.music_bill_list);
		assertEquals("晴天的风", ((TextView) newSongs.getAdapter().getView(0, null, newSongs).findViewById(R.id.musicName)).getText().toString());
		// After recreate the activity must hold exactly six fragments; if the fragments were added
		// again on top of the restored ones, the count would be twelve.
		assertEquals(6, Robolectric.buildActivity(MusicActivity.class).setup().recreate().get().getFragmentManager().getFragments().size());
		activity.getFragmentManager().findFragmentById(R.id.fragment3).getView().findViewById(R.id.contentLayout).performClick();
		// The third card opens the list with musicType 21.
		assertEquals("21", started(activity, MusicListActivity.class).getStringExtra("musicType"));
		// The search menu item must open MusicSearchActivity.
		shadowOf(activity).clickMenuItem(R.id.music_search);
		started(activity, MusicSearchActivity.class);
	}

	@Test
	public void billboardListPagesTwelveSongsAtATime() throws Exception {
		MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class,
				new Intent().putExtra("musicType", "1")).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.music_grid);
		// The adapter is set only once the first page has arrived.
		waitFor(() -> grid.getAdapter() != null);
		// Scrolling to position 11, the last row of a first page of twelve, loads the next page;
		// the count then reaches 14, with songs 113 and 114 at positions 12 and 13.
		grid.setSelection(11);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 14);
		assertEquals("113", ((MusicBean) grid.getAdapter().getItem(12)).getSongId());
		assertEquals("114", ((MusicBean) grid.getAdapter().getItem(13)).getSongId());
		// The loading footer is hidden again once the page has landed.
		assertFalse(shown(activity, R.id.loading));
		grid.performItemClick(null, 12, 12);
		assertEquals("113", ((MusicBean) started(activity, MusicAcvivity.class).getSerializableExtra("music")).getSongId());
	}

	@Test
	public void playerOpensRecommendationsRankingSongsSharingArtistAndBillboards() throws Exception {
		MusicAcvivity player = openPlayer(new Intent().putExtra("music", MusicBean.create(MusicApi.getLoadMusic("101"))));
		player.findViewById(R.id.playerRecommend).performClick();
		// The recommend button opens the list with the current song's id as musicId, not a
		// musicType.
		Intent recommend = started(player, MusicListActivity.class);
		assertEquals("101", recommend.getStringExtra("musicId"));
		MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, recommend).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.music_grid);
		waitFor(() -> grid.getAdapter() != null);
		// One page of twelve recommendations, with 112 ranked ahead of 102.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("112", ((MusicBean) grid.getAdapter().getItem(0)).getSongId());
		assertEquals("102", ((MusicBean) grid.getAdapter().getItem(1)).getSongId());
		// a tapped song's details load and the player opens; the list marks the song while it plays
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent play = started(activity, MusicAcvivity.class);
		assertEquals("海边的信", ((MusicBean) play.getSerializableExtra("music")).getSongName());
		// Once the tapped song is playing, the list marks that row and only that row.
		openPlayer(play);
		waitFor(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.playing).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.playing).getVisibility());
	}

	@Test
	public void failedLoadsShowTheRetryIconAndRetryLoads() throws Exception {
		// A port with no listener, so every load on the three screens fails.
		System.setProperty("music.api", "http://localhost:1/");
		MusicActivity bills = Robolectric.setupActivity(MusicActivity.class);
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class,
				new Intent().putExtra("musicType", "2")).setup().get();
		MusicSearchActivity search = Robolectric.setupActivity(MusicSearchActivity.class);
		((EditText) search.findViewById(R.id.searchEdt)).setText("tides");
		search.findViewById(R.id.searchTx).performClick();
		// All three screens are loaded at once and then checked in turn; each must show its retry
		// icon and hide its spinner.
		Activity[] screens = { bills, list, search };
		for (Activity screen : screens) {
			waitFor(() -> shown(screen, R.id.loadAgain));
			assertFalse(shown(screen, R.id.loadingLayout));
		}
		// The working server is restored before the retry clicks so that the retries reach it.
		System.setProperty("music.api", api);
		for (Activity screen : screens) {
			screen.findViewById(R.id.loadAgain).performClick();
		}
		waitFor(() -> shown(bills, R.id.contentLayout));
		waitFor(() -> shown(list, R.id.music_grid) && !shown(list, R.id.loading));
		waitFor(() -> shown(search, R.id.list));
	}

	@Test
	public void searchListsMatchesAndPlaysATappedOneUnlessItHasNoBitrate() throws Exception {
		MusicSearchActivity activity = Robolectric.setupActivity(MusicSearchActivity.class);
		activity.findViewById(R.id.searchTx).performClick();
		// An empty key only shows a toast, and the loading layout stays invisible.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadLayout).getVisibility());

		EditText key = (EditText) activity.findViewById(R.id.searchEdt);
		ListView list = (ListView) activity.findViewById(R.id.list);
		key.setText("旧时光");
		activity.findViewById(R.id.searchTx).performClick();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1); // 城南旧事: no bitrate
		// Tapping the song shows a dialog while its details load; once the dialog closes, no
		// player has been started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A mixed-case key with an extra word still matches. The previous search also left two
		// rows, so the wait checks the second row's name as well, which keeps the old results from
		// passing for the new ones.
		key.setText("the TIDES");
		activity.findViewById(R.id.searchTx).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2
				&& "Paper Moon".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.musicName)).getText().toString()));
		list.performItemClick(null, 1, 1);
		assertEquals("104", ((MusicBean) started(activity, MusicAcvivity.class).getSerializableExtra("music")).getSongId());
	}

	@Test
	public void recomActivityOpens() {
		// Only checks that the screen builds and contains its grid.
		Activity activity = Robolectric.setupActivity(RecomActivity.class);
		assertTrue(activity.findViewById(R.id.music_grid) != null);
	}
}
