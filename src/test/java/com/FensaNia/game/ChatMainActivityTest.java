/*
 * Drives ChatMainActivity under Robolectric with an anime stub server on a free port. Each test
 * opens the screen offline through start, then checks one of these: tab switching, the unread
 * badge, the lottery countdown, the new-game dialog, or the anime tab's reload when Wi-Fi returns.
 * The GameDao, EMChatManager and EMGroupManager singletons are reset after each test so no state
 * carries over. Real sleeps are mixed with looper idling so the app's own threads can finish.
 */
package com.FensaNia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.FensaNia.game.fragment.FragmentChat;
import com.FensaNia.game.fragment.FragmentReader;
import com.FensaNia.game.fragment.FragmentSettings;
import com.FensaNia.news.receiver.NetworkConnectChangedReceiver;
import com.FensaNia.news.view.LotteryDialog;
import com.FensaNia.news.view.WinGiftDialog;
import com.bmob.server.bean.GameBean;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.ixlevan.animetaste.DownloadFragment;
import com.ixlevan.animetaste.MainFragment;
import com.ixlevan.auth.User;
import com.ixlevan.data.GameDao;
import com.ixlevan.game.GameFragment;
import com.ixlevan.stub.AnimeApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** ChatMainActivity as SplashActivity opens it, in FensaNiaApp (the manifest's application). */
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {
	private static HttpServer anime;
	private ActivityController<ChatMainActivity> controller;
	private ChatMainActivity main;

	@BeforeClass
	public static void animeServer() throws Exception {
		anime = AnimeApiServer.start(0, "stubs/anime-data.json");
		// Port 0 picks a free port, and its address goes into anime.api.
		System.setProperty("anime.api", "http://localhost:" + anime.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stop() {
		anime.stop(0);
		System.clearProperty("anime.api");
	}

	@After
	public void tearDown() {
		// Nulling these static instance fields drops whatever the singletons kept from the
		// previous test.
		ReflectionHelpers.setStaticField(GameDao.class, "instance", null);
		ReflectionHelpers.setStaticField(EMChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EMGroupManager.class, "instance", null);
	}

	/** Opens the main screen offline, once the app's skin check has stored its flags. */
	private void start() throws Exception {
		// join returns at once once the thread has ended, so start can run several times in one
		// test.
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread.join();
		controller = Robolectric.buildActivity(ChatMainActivity.class, new Intent().putExtra("NoNetWork", true)).setup();
		main = controller.get();
		Thread.sleep(100); // the lottery time is read on a thread of its own
		// idle then runs whatever that thread posted back to the main looper.
		idle();
	}

	private static void idle() {
		// Runs only tasks already due. Unlike idleFor, it does not move the looper clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int id) {
		// Unchecked cast. The caller's declared type picks T, so a wrong type fails where the
		// result is used.
		return (T) main.findViewById(id);
	}

	private String recommend() {
		// recomdTx is where the lottery hint and the countdown text appear.
		return ((TextView) view(R.id.recomdTx)).getText().toString();
	}

	@Test
	public void tabsByButtonAndSwipeAndTheTopBar() throws Exception {
		start();
		ViewPager pager = view(R.id.vPager);
		// Pages 0 to 2 hold these fragments, and index 3 is the chat page that main_btn_chat
		// selects.
		assertTrue(main.getPageFragment(0) instanceof DownloadFragment);
		assertTrue(main.getPageFragment(1) instanceof GameFragment);
		assertTrue(main.getPageFragment(2) instanceof FragmentReader);
		assertTrue(main.getChatFragment() instanceof FragmentChat);
		view(R.id.main_btn_read).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Changing the page directly, as a swipe would, must also check that page's radio button.
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) view(R.id.main_btn_photo)).isChecked());
		view(R.id.main_btn_chat).performClick();
		assertEquals(3, pager.getCurrentItem());
		view(R.id.main_btn_news).performClick();
		assertEquals(0, pager.getCurrentItem());

		view(R.id.setting).performClick();
		// The settings button starts FragmentSettings as an activity.
		assertEquals(FragmentSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadBadgeOffTheChatTab() throws Exception {
		start();
		view(R.id.main_btn_chat).performClick();
		((EditText) view(R.id.nickname)).setText("小明");
		view(R.id.guest_login).performClick();
		// Guest login finishes on another thread. Up to 500 rounds of 10 ms wait for the chat
		// layout to show.
		for (int i = 0; i < 500 && view(R.id.chat_layout).getVisibility() != View.VISIBLE; i++) {
			idle();
			Thread.sleep(10);
		}
		String group = new User(main).getGroupId();
		// Leaving the chat tab is what lets the incoming messages count as unread.
		view(R.id.main_btn_news).performClick();
		EMChatManager.getInstance().postAs("hong", "小红", group, "在吗");
		EMChatManager.getInstance().postAs("hong", "小红", group, "一起玩");
		idle();
		TextView badge = view(R.id.badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two messages in the user's group give a badge of 2, and opening the chat tab hides the
		// badge.
		assertEquals("2", badge.getText().toString());
		view(R.id.main_btn_chat).performClick();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void firstUseLotteryArmedByTheBannerThenAFiveMinuteCountdown() throws Exception {
		// Ad state on and test mode off are stored before start, so the screen reads them while it
		// opens.
		new User(RuntimeEnvironment.getApplication()).setAppTest(false).setAdState(true);
		start();
		view(R.id.lottery).performClick();
		// Before the broadcast below, the first lottery is still locked.
		assertEquals(main.getString(R.string.time_not_come), ShadowToast.getTextOfLatestToast());

		// The broadcast on the chat action must unlock the lottery, which the hint text then
		// shows.
		main.sendBroadcast(new Intent("com.FensaNia.game.chat").putExtra("resultCode", 27));
		idle();
		assertEquals(main.getString(R.string.can_click_lottery_gift), recommend());
		// The app must register its chat receiver with RECEIVER_NOT_EXPORTED among its flags.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> // not other apps'
				r.intentFilter.hasAction("com.FensaNia.game.chat") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		view(R.id.lottery).performClick();
		// 200 ms of looper time lets the wheel dialog open.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		Dialog wheel = ShadowDialog.getLatestDialog();
		assertTrue(wheel instanceof LotteryDialog && wheel.isShowing());
		// The countdown view is hidden while the wheel is open.
		assertEquals(View.GONE, view(R.id.recomdTime).getVisibility());

		wheel.findViewById(R.id.sure).performClick();
		// the countdown starts over when the wheel has stopped and the result shows
		for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof WinGiftDialog); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.checkgift).performClick(); // 查看: the gift bag
		assertEquals(ShowAllGiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The countdown text drops by one minute for each 60 s of looper time.
		assertEquals("距离下次抽奖还有5分钟", recommend());
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertEquals("距离下次抽奖还有4分钟", recommend());
		view(R.id.lottery).performClick();
		assertEquals(main.getString(R.string.time_not_come), ShadowToast.getTextOfLatestToast());
		// Four more minutes use up the five, which brings back the can_lottery view and its hint.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
		assertEquals(View.VISIBLE, view(R.id.can_lottery).getVisibility());
		assertEquals(main.getString(R.string.can_lottery_gift), recommend());
	}

	@Test
	public void lotteryTimeAfterTheLastExit() throws Exception {
		start();
		controller.pause().stop().destroy(); // the exit time is kept
		// With hasNoGift false, the restarted screen counts the wait from the stored exit, so the
		// wheel stays locked even right after the unlock broadcast.
		main.getSharedPreferences("gift", Context.MODE_PRIVATE).edit().putBoolean("hasNoGift", false).commit();
		start();
		main.sendBroadcast(new Intent("com.FensaNia.game.chat").putExtra("resultCode", 27));
		idle();
		view(R.id.lottery).performClick();
		assertEquals(main.getString(R.string.time_not_come), ShadowToast.getTextOfLatestToast());

		// With fewer than two skin types the wheel is free at once.
		controller.pause().stop().destroy();
		main.getSharedPreferences("gift", Context.MODE_PRIVATE).edit().putBoolean("hasNoGift", true).commit();
		start();
		main.sendBroadcast(new Intent("com.FensaNia.game.chat").putExtra("resultCode", 27));
		idle();
		view(R.id.lottery).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		// The wheel opens even though the last exit was moments ago.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryDialog);
	}

	@Test
	public void newGamesAreNamedOnce() throws Exception {
		// Of the three stored games, only the one with newMode 1 and onlineMode 1 should be named.
		// The other two each differ in one flag.
		GameDao.getInstance(RuntimeEnvironment.getApplication()).insertGameList(Arrays.asList(
				game("2048", "1", "1"), game("贪吃蛇", "0", "1"), game("下线了", "1", "3")));
		start();
		// Three seconds of looper time let the new-game dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Each named game is a line starting with "* ".
		assertTrue(message, message.contains("* 2048\n") && !message.contains("贪吃蛇") && !message.contains("下线了"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button moves the pager to the games page at index 1.
		assertEquals(1, ((ViewPager) view(R.id.vPager)).getCurrentItem());

		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// Resuming again must not open a new dialog. The latest dialog is still the dismissed one,
		// so games are named only once.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}

	private static GameBean game(String name, String newMode, String onlineMode) {
		GameBean game = new GameBean();
		game.setGameName(name);
		// Each game gets a play URL built from its name's hash code.
		game.setPlayUrl("http://localhost/" + name.hashCode());
		game.setNewMode(newMode);
		game.setOnlineMode(onlineMode);
		return game;
	}

	@Test
	public void animeTabReloadsWhenWifiComesBack() throws Exception {
		start();
		assertTrue(main.getPageFragment(0) instanceof DownloadFragment);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A connected Wi-Fi broadcast should swap page 0 from DownloadFragment to MainFragment.
		// The loop waits about five seconds for that swap.
		main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		for (int i = 0; i < 500 && !(main.getPageFragment(0) instanceof MainFragment); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(main.getPageFragment(0) instanceof MainFragment);
		// After the swap, the first tab's radio button must still be checked.
		assertTrue(((RadioButton) view(R.id.main_btn_news)).isChecked());
	}
}
