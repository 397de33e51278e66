/*
 * Runs the game screens under Robolectric against JSON tables in a temporary folder, passed to the
 * app through the "bmob.dir" property. put writes a table file and table reads one back, treating
 * a missing file as empty. AsyncTasks run inline and idle() drains the main looper, so loads and
 * saves are done before the asserts. Tests cover TestGameActivity's grid with its trailing add
 * tile, cache and daily refresh, retry, taps by mode, feedback dialog and banner broadcast.
 * GameDetailActivity's play count, network check and comments are checked, and so is
 * PlayGameActivity's WebView.
 */
package com.ixlevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.FensaNia.game.TestGameActivity;
import com.bmob.server.bean.GameBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixlevan.animetaste.R;
import com.ixlevan.auth.User;
import com.ixlevan.data.AnimeTasteDB;
import com.ixlevan.data.GameDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The games tab, game detail with comments and the web game, against a store folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	/**
	 * Single quotes are turned into double quotes by put. g1's newMode 1 shows the new badge, and
	 * g2's onlineMode 2 and g3's freeMode 1 each lead to a toast instead of a detail screen. g4's
	 * onlineMode 3 keeps it out of the grid and the cache.
	 */
	static final String GAMES = "[{'objectId':'g1','gameName':'Play','playUrl':'http://localhost/play','headUrl':'',"
			+ "'freeMode':'2','onlineMode':'1','newMode':'1','playCount':4},"
			+ "{'objectId':'g2','gameName':'Soon','playUrl':'http://localhost/soon','freeMode':'2','onlineMode':'2','newMode':'0','playCount':0},"
			+ "{'objectId':'g3','gameName':'Locked','playUrl':'http://localhost/lock','freeMode':'1','onlineMode':'1','newMode':'0','playCount':0},"
			+ "{'objectId':'g4','gameName':'Gone','playUrl':'http://localhost/gone','freeMode':'2','onlineMode':'3','newMode':'0','playCount':0}]";

	@Rule
	public TemporaryFolder store = new TemporaryFolder();
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("bmob.dir", store.getRoot().getPath());
		// Inline execution runs each AsyncTask's background work on the calling thread, so it is
		// done before the posted results are idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		// Dropping both singletons makes GameDao and the database come up for this test's
		// application.
		ReflectionHelpers.setStaticField(GameDao.class, "instance", null);
		ReflectionHelpers.setStaticField(AnimeTasteDB.class, "instance", null);
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.dir");
		// Destroying the loader lets the next setUp's init take effect, since init on a loader
		// that is already initialised is ignored.
		ImageLoader.getInstance().destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void put(String table, String json) throws IOException {
		FileWriter writer = new FileWriter(new File(store.getRoot(), table + ".json"));
		writer.write(json.replace('\'', '"'));
		writer.close();
	}

	JsonArray table(String table) throws IOException {
		File file = new File(store.getRoot(), table + ".json");
		// A table never written reads as an empty array, so its size is 0.
		return file.exists() ? JsonParser.parseReader(new FileReader(file)).getAsJsonArray() : new JsonArray();
	}

	TestGameActivity startGames() {
		TestGameActivity activity = Robolectric.buildActivity(TestGameActivity.class,
				new Intent(app, TestGameActivity.class).putExtra("result", "")).setup().get();
		idle();
		return activity;
	}

	static GridView grid(TestGameActivity activity) {
		return (GridView) activity.findViewById(R.id.game_grid);
	}

	static View tile(TestGameActivity activity, int position) {
		GridView grid = grid(activity);
		// getView builds a fresh row each call, so a tile read after a tap reflects the adapter's
		// current state.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.gamePic);
	}

	static String names(ListAdapter adapter) {
		StringBuilder names = new StringBuilder();
		// The last item is the add tile, whose name is null, so it is skipped.
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			names.append(((GameBean) adapter.getItem(i)).getGameName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void gridShowsStoreGamesWithAddTileAndCachesThem() throws IOException {
		put("GameBean", GAMES);
		TestGameActivity activity = startGames();
		assertEquals(View.VISIBLE, grid(activity).getVisibility());
		assertEquals("Play Soon Locked", names(grid(activity).getAdapter()));
		assertNull(((GameBean) grid(activity).getAdapter().getItem(3)).getGameName());
		// Three games are cached, not four, because g4 is dropped.
		assertEquals(3, GameDao.getInstance(app).getAllGames().size());
	}

	@Test
	public void cacheComesFirstAndIsRefreshedOnceADay() throws IOException {
		GameBean old = new Gson().fromJson("{'gameName':'Old','playUrl':'u','freeMode':'2','onlineMode':'1','newMode':'0'}", GameBean.class);
		// The cache holds Old before the store is read, so the grid shows only Old at first. The
		// store's three games then replace the cache, and the refresh time is set within the last
		// minute.
		GameDao.getInstance(app).insertGameList(Arrays.asList(old));
		put("GameBean", GAMES);
		TestGameActivity activity = startGames();
		assertEquals("Old", names(grid(activity).getAdapter()));
		List<GameBean> cached = GameDao.getInstance(app).getAllGames();
		assertEquals(3, cached.size());
		assertTrue(System.currentTimeMillis() - new User(app).getUpdateTime() < 60000);
	}

	@Test
	public void failureTextRetriesOnTap() throws IOException {
		TestGameActivity activity = startGames();
		TextView fail = (TextView) activity.findViewById(R.id.failload);
		assertEquals(View.VISIBLE, fail.getVisibility());
		// Without a GameBean file the load fails: the grid is INVISIBLE and the failure text
		// VISIBLE.
		assertEquals(View.INVISIBLE, grid(activity).getVisibility());
		put("GameBean", GAMES);
		fail.performClick();
		idle();
		assertEquals(View.GONE, fail.getVisibility());
		// After the retry, four items: the three games plus the add tile.
		assertEquals(4, grid(activity).getAdapter().getCount());
	}

	@Test
	public void tilesFollowTheirModes() throws IOException {
		put("GameBean", GAMES);
		TestGameActivity activity = startGames();
		tile(activity, 1).performClick();
		assertEquals("游戏即将开放，敬请期待!~", ShadowToast.getTextOfLatestToast());
		tile(activity, 2).performClick();
		assertEquals("此游戏暂未获得，请参加抽奖吧！~", ShadowToast.getTextOfLatestToast());
		// Neither toast tile starts an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		View badge = grid(activity).getAdapter().getView(0, null, grid(activity)).findViewById(R.id.newgame);
		assertEquals(View.VISIBLE, badge.getVisibility());
		tile(activity, 0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Play", ((GameBean) detail.getSerializableExtra("data")).getGameName());
		// The badge is gone once g1 has been opened.
		badge = grid(activity).getAdapter().getView(0, null, grid(activity)).findViewById(R.id.newgame);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void addGameTileSavesTheNameAsFeedBack() throws IOException {
		put("GameBean", GAMES);
		TestGameActivity activity = startGames();
		tile(activity, 3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing the dialog without confirming saves no FeedBack row.
		dialog.dismiss();
		idle();
		assertEquals(0, table("FeedBack").size());
		tile(activity, 3).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Tetris");
		// The dialog's view is the EditText; the positive button saves its text as a FeedBack row
		// and shows the thanks toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Tetris", table("FeedBack").get(0).getAsJsonObject().get("content").getAsString());
		assertEquals(app.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touchOnTheBannerBroadcasts27() throws IOException {
		put("GameBean", GAMES);
		TestGameActivity activity = startGames();
		View ad = activity.findViewById(R.id.AdLinearLayout);
		// The banner area holds one child view.
		assertEquals(1, ((android.view.ViewGroup) ad).getChildCount());
		GameFragment fragment = (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.game_container);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP near the top sends nothing; one at the grid's bottom edge, height − 1,
		// sends the chat action with resultCode 27.
		fragment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		fragment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, grid(activity).getHeight() - 1, 0));
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.FensaNia.game.chat", broadcast.getAction());
		assertEquals(27, broadcast.getIntExtra("resultCode", 0));
	}

	GameDetailActivity startDetail() throws IOException {
		put("GameBean", GAMES);
		// The detail gets g1 as read from its table, so its play count starts at 4.
		GameBean game = new Gson().fromJson(table("GameBean").get(0), GameBean.class);
		GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class,
				new Intent(app, GameDetailActivity.class).putExtra("data", game)).setup().get();
		idle();
		return activity;
	}

	@Test
	public void playBumpsTheCountAndOpensTheGame() throws IOException {
		GameDetailActivity activity = startDetail();
		assertEquals("Play", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		activity.findViewById(R.id.playBtn).performClick();
		idle();
		// Play raises g1's stored count from 4 to 5 before opening the game.
		assertEquals(5, table("GameBean").get(0).getAsJsonObject().get("playCount").getAsInt());
		Intent play = shadowOf(activity).getNextStartedActivity();
		// PlayGameActivity is built from the intent the detail started and loads g1's playUrl in
		// its WebView.
		PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, play).setup().get();
		WebView web = (WebView) game.findViewById(R.id.webview);
		assertEquals("http://localhost/play", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void playWithoutNetworkAsksForOne() throws IOException {
		// With no active network, pressing play shows a dialog and neither opens the game nor
		// raises the count.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameDetailActivity activity = startDetail();
		activity.findViewById(R.id.playBtn).performClick();
		idle();
		assertEquals("要联网才能玩的哦！~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(4, table("GameBean").get(0).getAsJsonObject().get("playCount").getAsInt());
	}

	@Test
	public void detailWithoutAGameFinishes() {
		// Without a "data" extra the detail activity finishes straight away.
		GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void commentsAreTheGamesNewestFirstAndEmptyIsRefused() throws IOException {
		// Two comments belong to g1's playUrl and one to another URL. The list shows only g1's,
		// sorted by uploadTime descending: "second" (2) before "first" (1).
		put("Comment", "[{'comm_vid':'http://localhost/play','content':'first','uploadTime':1},"
				+ "{'comm_vid':'http://localhost/other','content':'elsewhere','uploadTime':3},"
				+ "{'comm_vid':'http://localhost/play','content':'second','uploadTime':2}]");
		GameDetailActivity activity = startDetail();
		ListView list = (ListView) activity.findViewById(R.id.comment_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("second", list.getAdapter().getItem(0));
		// Sending an empty comment shows a toast and writes nothing, so the table still holds
		// three rows.
		activity.findViewById(R.id.comment_send).performClick();
		assertEquals(app.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(3, table("Comment").size());
		((EditText) activity.findViewById(R.id.comment_edit)).setText("third");
		// The new comment is saved to the table, as the fourth row, and shown at the top of g1's
		// list, which now has three.
		activity.findViewById(R.id.comment_send).performClick();
		idle();
		assertEquals(4, table("Comment").size());
		assertEquals("third", list.getAdapter().getItem(0));
		assertEquals(3, list.getAdapter().getCount());
	}
}
