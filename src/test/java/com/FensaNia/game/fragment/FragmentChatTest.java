/*
 * Hosts FragmentChat in a plain FragmentActivity inside FensaNiaApp and drives the EMChatManager
 * and EMGroupManager singletons with postAs, callAs and loginFromOtherDevice to deliver messages,
 * calls and conflicts. Each test logs in first, because the chat layout only shows once the login
 * threads report back. Actions handled by the main screen reach it as broadcasts with action
 * com.FensaNia.game.chat or as activities started for a result, which the tests check by
 * resultCode extra or requestCode. tearDown clears both singletons and the frontia.account
 * property.
 */
package com.FensaNia.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.FensaNia.game.ChatAlertActivity;
import com.FensaNia.game.FensaNiaApp;
import com.FensaNia.game.FilesActivity;
import com.FensaNia.game.R;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.TestSurface;
import com.FensaNia.news.util.VoiceCallReceiver;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.ixlevan.auth.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FragmentChat hosted as ChatMainActivity hosts it, in the app FensaNiaApp sets up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FensaNiaApp.class)
public class FragmentChatTest {
	private FragmentActivity activity;
	private FragmentChat chat;
	/**
	 * Every message the fragment passes to its receive listener, in arrival order.
	 */
	private final List<EMMessage> received = new ArrayList<EMMessage>();

	@Before
	public void setUp() throws Exception {
		FensaNiaApp app = FensaNiaApp.getInstance();
		// FensaNiaApp sets the chat options and registers the call receiver on a thread of its own
		for (int i = 0; i < 500 && !registered(VoiceCallReceiver.class); i++) {
			Thread.sleep(10);
		}
		activity = Robolectric.setupActivity(FragmentActivity.class);
		chat = FragmentChat.newInstance(new Bundle());
		// commitNow adds the fragment at once, so its view exists for the lookups that follow.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
		chat.setOnReceiveMessageListener(new FragmentChat.OnReceiveMessageListener() {
			@Override
			public void onReceive(EMMessage message) {
				received.add(message);
			}
		});
		assertTrue(app != null && registered(VoiceCallReceiver.class));
	}

	@After
	public void tearDown() {
		// Nulling the static instances drops this test's managers, so their logins, groups and
		// messages are not reachable through those fields in the next test.
		ReflectionHelpers.setStaticField(EMChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EMGroupManager.class, "instance", null);
		// The QQ test sets this property to make the QQ login succeed; clearing it keeps later QQ
		// logins failing.
		System.clearProperty("frontia.account");
	}

	private boolean registered(Class<?> type) {
		// Scans the receivers that Robolectric recorded as registered on the application.
		for (ShadowApplication.Wrapper wrapper : shadowOf(FensaNiaApp.getInstance()).getRegisteredReceivers()) {
			if (type.isInstance(wrapper.getBroadcastReceiver())) {
				return true;
			}
		}
		return false;
	}

	private View view(int id) {
		return chat.getView().findViewById(id);
	}

	/** Waits for the login's threads until the chat or a toast shows. */
	private void settle() throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 seconds. A failed login shows a toast instead of
		// the chat, so either one ends the wait; a toast left over from earlier would end it at
		// once, which is why the QQ test resets toasts first.
		for (int i = 0; i < 1000 && view(R.id.chat_layout).getVisibility() != View.VISIBLE
				&& ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void loginAsGuest(String nickname) throws InterruptedException {
		((EditText) view(R.id.nickname)).setText(nickname);
		view(R.id.guest_login).performClick();
		settle();
	}

	private String text(int position, int id) {
		// The row is built fresh from the adapter because the list has laid out no children.
		View row = chat.adapter.getView(position, null, chat.listView);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void send(String text) {
		((EditText) view(R.id.et_sendmessage)).setText(text);
		view(R.id.btn_send).performClick();
	}

	@Test
	public void guestWithoutNicknameJoinsTheGroupAsTheDefaultName() throws Exception {
		// Before login only the login layout shows.
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
		// An empty nickname stores the default name 小白 as the username.
		loginAsGuest("");
		assertEquals(View.VISIBLE, view(R.id.chat_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.login_layout).getVisibility());
		User user = new User(activity);
		assertEquals("小白", user.getUsername());
		// The guest is a member of the user's group as held on the server, under the current chat
		// user's name.
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(user.getGroupId()).getMembers()
				.contains(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void qqLoginTakesTheSignedInAccountAndItsFailureIsShown() throws Exception {
		// Without the frontia.account property the QQ login fails with chat_login_failed and stays
		// on the login layout.
		view(R.id.qq_login).performClick();
		settle();
		assertEquals(activity.getString(R.string.chat_login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());

		ShadowToast.reset();
		// The second comma-separated field becomes the username: "qq7,阿狸," gives 阿狸.
		System.setProperty("frontia.account", "qq7,阿狸,");
		view(R.id.qq_login).performClick();
		settle();
		assertEquals(View.VISIBLE, view(R.id.chat_layout).getVisibility());
		assertEquals("阿狸", new User(activity).getUsername());
	}

	@Test
	public void sentTextIsListedAndEmptyTextSendsNothing() throws Exception {
		loginAsGuest("阿狸");
		// An empty text adds nothing to the list.
		send("");
		assertEquals(0, chat.adapter.getCount());
		send("大家好");
		// One send stores one message in the conversation and one row in the adapter, shows the
		// sender's nickname and clears the input box.
		assertEquals(1, chat.conversation.getMsgCount());
		assertEquals(1, chat.adapter.getCount());
		assertEquals("大家好", text(0, R.id.tv_chatcontent));
		assertEquals("阿狸", text(0, R.id.tv_nick));
		assertEquals("", ((EditText) view(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void anotherMembersMessageIsListedCountedWhileAnotherTabShowsAndAnnounced() throws Exception {
		loginAsGuest("阿狸");
		String group = new User(activity).getGroupId();
		// Marks the chat page as not shown, as when another tab is selected.
		chat.setUserVisibleHint(false);
		EMChatManager.getInstance().postAs("friend", "小明", group, "在吗");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(1, chat.adapter.getCount());
		assertEquals("在吗", text(0, R.id.tv_chatcontent));
		assertEquals("小明", text(0, R.id.tv_nick));
		// While the page is hidden the message stays unread, and a notification names the sender
		// in its ticker and counts senders and messages in its text, here one of each.
		assertEquals(1, EMChatManager.getInstance().getConversation(group).getUnreadMsgCount());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("你的小伙伴小明发来了一条消息哦", notification.tickerText.toString());
		assertEquals("1个小伙伴，发来了1条消息", shadowOf(notification).getContentText().toString());
		assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

		chat.setUserVisibleHint(true);
		// Showing the page again marks the conversation read. Messages that arrive while it shows
		// stay read, and the list still grows.
		chat.visibleInScreen();
		assertEquals(0, EMChatManager.getInstance().getConversation(group).getUnreadMsgCount());
		EMChatManager.getInstance().postAs("friend", "小明", group, "人呢");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EMChatManager.getInstance().getConversation(group).getUnreadMsgCount());
		assertEquals(2, chat.adapter.getCount());
	}

	@Test
	public void theListWearsTheChosenSkinsAndANewChoiceOnReturn() throws Exception {
		loginAsGuest("阿狸");
		send("大家好");
		EMChatManager.getInstance().postAs("friend", "小明", new User(activity).getGroupId(), "在吗");
		shadowOf(Looper.getMainLooper()).idle();
		// Default skins: the chat_bg colour behind the list and bubble PAOPAO[0][1] on the user's
		// own row 0.
		assertEquals(R.color.chat_bg, shadowOf(view(R.id.chat_root).getBackground()).getCreatedFromResId());
		assertEquals(AppConstant.SurfaceResource.PAOPAO[0][1], bubble(0));

		// Chooses bubble 3, background 5 and cap 2. initChatData reloads them into the app, and
		// setNewChatBackGround applies them to the fragment's current list.
		new TestSurface(activity).setPaoPaoContentid(3).setChatBgContentid(5).setHeadSurContentid(2);
		FensaNiaApp.getInstance().initChatData();
		chat.setNewChatBackGround();
		assertEquals(AppConstant.SurfaceResource.TFBOYS[5],
				shadowOf(view(R.id.chat_root).getBackground()).getCreatedFromResId());
		// The second index picks the side: [3][1] for the user's own row, [3][0] for the received
		// row 1.
		assertEquals(AppConstant.SurfaceResource.PAOPAO[3][1], bubble(0));
		assertEquals(AppConstant.SurfaceResource.PAOPAO[3][0], bubble(1));
		View row = chat.adapter.getView(1, null, chat.listView);
		// The received row wears the chosen cap, CAPS[2].
		assertEquals(AppConstant.SurfaceResource.CAPS[2],
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_cap)).getDrawable()).getCreatedFromResId());
	}

	private int bubble(int position) {
		View row = chat.adapter.getView(position, null, chat.listView);
		return shadowOf(row.findViewById(R.id.tv_chatcontent).getBackground()).getCreatedFromResId();
	}

	@Test
	public void anotherDeviceLoggingInSendsTheUserBackToLoginWithANotice() throws Exception {
		loginAsGuest("阿狸");
		// another tab shows: the pager destroys the chat page's view until it shows again
		activity.getSupportFragmentManager().beginTransaction().detach(chat).commitNow();
		ShadowToast.reset();
		EMChatManager.getInstance().loginFromOtherDevice();
		shadowOf(Looper.getMainLooper()).idle();
		// The conflict toast shows at once. The return to login shows once the view is attached
		// again and visibleInScreen runs.
		assertEquals(activity.getString(R.string.chat_conflict), ShadowToast.getTextOfLatestToast());
		activity.getSupportFragmentManager().beginTransaction().attach(chat).commitNow();
		chat.visibleInScreen();
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.chat_layout).getVisibility());
		// The login flag is cleared and the list is emptied.
		assertFalse(new User(activity).isLogin());
		assertEquals(0, chat.adapter.getCount());
	}

	@Test
	public void anIncomingCallTellsWhoIsCalling() throws Exception {
		loginAsGuest("阿狸");
		EMChatManager.getInstance().callAs("friend");
		shadowOf(Looper.getMainLooper()).idle();
		// The toast names the caller.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("friend"));
	}

	// ---- the attachment panel, the message menu, what the main screen is handed ----

	/** The last broadcast to the main screen's LongClickBroadCastReceiver. */
	private Intent toMain() {
		// Takes the newest broadcast and asserts that it carries the main screen's action.
		List<Intent> intents = shadowOf(FensaNiaApp.getInstance()).getBroadcastIntents();
		Intent intent = intents.get(intents.size() - 1);
		assertEquals("com.FensaNia.game.chat", intent.getAction());
		return intent;
	}

	/** Long-presses row position and picks the menu item with that label. */
	private void menu(int position, int label) {
		// The long-click listener is called directly. The dialog item is found by its label, so
		// the menu's order does not matter.
		chat.listView.getOnItemLongClickListener().onItemLongClick(chat.listView, null, position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(items.indexOf(activity.getString(label)));
	}

	private ShadowActivity.IntentForResult nextForResult() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private File file(String name, int size) throws Exception {
		// Writes size zero bytes into the cache directory, so size checks on the file see an exact
		// length.
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void thePanelTogglesWithTheIconsAndSendsPicturesAndFiles() throws Exception {
		loginAsGuest("阿狸");
		// The emoticon icon opens the panel; the checked icon replaces the normal one, which turns
		// INVISIBLE rather than GONE.
		view(R.id.iv_emoticons_normal).performClick();
		assertEquals(View.VISIBLE, chat.more.getVisibility());
		assertEquals(View.VISIBLE, chat.iv_emoticons_checked.getVisibility());
		assertEquals(View.INVISIBLE, chat.iv_emoticons_normal.getVisibility());

		view(R.id.btn_take_picture).performClick();
		ShadowActivity.IntentForResult camera = nextForResult();
		// The camera is started for request 18 with an output Uri. The test then sends cameraFile
		// directly, as the result would.
		assertEquals(18, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		chat.sendPicture(chat.cameraFile.getAbsolutePath());
		assertEquals(EMMessage.Type.IMAGE, chat.adapter.getItem(0).getType());
		assertEquals(View.VISIBLE, chat.adapter.getView(0, null, chat.listView).findViewById(R.id.iv_picture).getVisibility());

		view(R.id.btn_picture).performClick();
		assertEquals(19, nextForResult().requestCode);
		// A Uri to a missing file gives chat_file_not_found and adds no row, so the count stays 1.
		chat.sendPicByUri(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg")));
		assertEquals(activity.getString(R.string.chat_file_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(1, chat.adapter.getCount());

		view(R.id.btn_file).performClick();
		assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A sent file is listed as the [文件] prefix followed by the file's name.
		chat.sendFile(Uri.fromFile(file("note.txt", 200)));
		assertEquals("[文件] note.txt", text(1, R.id.tv_chatcontent));

		view(R.id.iv_emoticons_checked).performClick();
		// The checked icon closes the panel and brings the normal icon back.
		assertEquals(View.GONE, chat.more.getVisibility());
		assertEquals(View.VISIBLE, chat.iv_emoticons_normal.getVisibility());
	}

	/** The picker's videos: each row's _data and duration (ms). */
	public static class Videos extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider; the test sets the path before
		 * registering it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path, 3000 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedVideoAndTheLocationGoToTheMainScreenAndAreSent() throws Exception {
		loginAsGuest("阿狸");
		view(R.id.btn_video).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
		Videos.path = file("clip.mp4", 500).getAbsolutePath();
		Robolectric.setupContentProvider(Videos.class, "videos");
		// Result 23 from the picker is not sent here. It is broadcast to the main screen with the
		// video's path and its length in seconds.
		chat.onActivityResult(23, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos/1")));
		Intent video = toMain();
		assertEquals(23, video.getIntExtra("resultCode", -1));
		assertEquals(3, video.getIntExtra("dur", -1));
		chat.sendVideo(video.getStringExtra("path"), file("thumb.jpg", 200).getAbsolutePath(), 3);
		// A sent video is listed as the [视频] prefix followed by its length in seconds and 秒.
		assertEquals("[视频] 3秒", text(0, R.id.tv_chatcontent));

		// without the permission it is asked for, and nothing is sent yet
		view(R.id.btn_location).performClick();
		// Without the location permission nothing is broadcast, so the newest intent is still the
		// video one.
		assertEquals(video, toMain());
		shadowOf(FensaNiaApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(31.2);
		location.setLongitude(121.5);
		// With the permission granted and a last known network location set, the next press can
		// answer.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		view(R.id.btn_location).performClick();
		Intent where = toMain();
		// The location goes to the main screen with resultCode 4 and the coordinates.
		assertEquals(4, where.getIntExtra("resultCode", -1));
		assertEquals(31.2, where.getDoubleExtra("latitude", 0), 0);
		chat.sendLocationMsg(31.2, 121.5, "", where.getStringExtra("address"));
		// no geocoder here: the address is the coordinates
		assertEquals("[位置] 31.2,121.5", text(1, R.id.tv_chatcontent));
	}

	@Test
	public void theMessageMenuCopiesDeletesResendsAndBlacklists() throws Exception {
		loginAsGuest("阿狸");
		String group = new User(activity).getGroupId();
		send("大家好");
		EMChatManager.getInstance().postAs("friend", "小明", group, "在吗");
		shadowOf(Looper.getMainLooper()).idle();

		// Copy broadcasts resultCode 1 with the row's position.
		menu(0, R.string.chat_copy);
		assertEquals(1, toMain().getIntExtra("resultCode", -1));
		assertEquals(0, toMain().getIntExtra("position", -1));

		menu(1, R.string.chat_blacklist);
		ShadowActivity.IntentForResult blacklist = nextForResult();
		// Blacklist starts ChatAlertActivity for request 25. Its OK answer carries the row
		// position, and the test blacklists that row's sender itself.
		assertEquals(25, blacklist.requestCode);
		ChatAlertActivity alert = Robolectric.buildActivity(ChatAlertActivity.class, blacklist.intent).setup().get();
		alert.findViewById(R.id.alert_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
		int position = shadowOf(alert).getResultIntent().getIntExtra("position", -1);
		chat.addUserToBlacklist(chat.adapter.getItem(position).getFrom());
		EMChatManager.getInstance().postAs("friend", "小明", group, "还在吗");
		shadowOf(Looper.getMainLooper()).idle();
		// After blacklisting, another message from that sender adds no row, so the count stays 2.
		assertEquals(2, chat.adapter.getCount());

		menu(1, R.string.chat_delete);
		// Delete is broadcast to the main screen with resultCode 2.
		assertEquals(2, toMain().getIntExtra("resultCode", -1));

		EMGroupManager.getInstance().exitFromGroup(group);
		send("有人吗");
		// After leaving the group the send fails, with chat_send_failed shown and the status icon
		// visible on that row.
		assertEquals(activity.getString(R.string.chat_send_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, chat.adapter.getView(2, null, chat.listView).findViewById(R.id.msg_status).getVisibility());
		menu(2, R.string.chat_resend);
		// Resend is broadcast with resultCode 5. After rejoining, resendMessage marks the same
		// message SUCCESS, and the conversation still holds 3 messages, not 4.
		assertEquals(5, toMain().getIntExtra("resultCode", -1));
		EMGroupManager.getInstance().joinGroup(group);
		chat.resendMessage();
		assertEquals(EMMessage.Status.SUCCESS, chat.adapter.getItem(2).status);
		assertEquals(3, chat.conversation.getMsgCount());
	}

	@Test
	public void aCopiedPictureClearingAndTheGroupDetailAskTheMainScreen() throws Exception {
		loginAsGuest("阿狸");
		// Clipboard text with this prefix makes a long press on the input box start request 11.
		chat.clipboard.setText("EASEMOBIMG/sdcard/a.jpg");
		view(R.id.et_sendmessage).performLongClick();
		assertEquals(11, nextForResult().requestCode);
		view(R.id.btn_clear_history).performClick();
		// Clearing the history starts request 2, and the group detail starts request 21 with a msg
		// extra that contains the group id.
		assertEquals(2, nextForResult().requestCode);
		view(R.id.btn_group_detail).performClick();
		ShadowActivity.IntentForResult detail = nextForResult();
		assertEquals(21, detail.requestCode);
		assertTrue(detail.intent.getStringExtra("msg").contains(new User(activity).getGroupId()));
	}
}
