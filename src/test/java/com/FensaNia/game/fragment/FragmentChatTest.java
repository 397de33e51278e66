package com.FensaNia.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.FensaNia.game.FensaNiaApp;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** FragmentChat hosted as ChatMainActivity hosts it, in the app FensaNiaApp sets up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FensaNiaApp.class)
public class FragmentChatTest {
	private FragmentActivity activity;
	private FragmentChat chat;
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
		ReflectionHelpers.setStaticField(EMChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EMGroupManager.class, "instance", null);
		System.clearProperty("frontia.account");
	}

	private boolean registered(Class<?> type) {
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
		View row = chat.adapter.getView(position, null, chat.listView);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void send(String text) {
		((EditText) view(R.id.et_sendmessage)).setText(text);
		view(R.id.btn_send).performClick();
	}

	@Test
	public void guestWithoutNicknameJoinsTheGroupAsTheDefaultName() throws Exception {
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
		loginAsGuest("");
		assertEquals(View.VISIBLE, view(R.id.chat_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.login_layout).getVisibility());
		User user = new User(activity);
		assertEquals("小白", user.getUsername());
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(user.getGroupId()).getMembers()
				.contains(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void qqLoginTakesTheSignedInAccountAndItsFailureIsShown() throws Exception {
		view(R.id.qq_login).performClick();
		settle();
		assertEquals(activity.getString(R.string.chat_login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());

		ShadowToast.reset();
		System.setProperty("frontia.account", "qq7,阿狸,");
		view(R.id.qq_login).performClick();
		settle();
		assertEquals(View.VISIBLE, view(R.id.chat_layout).getVisibility());
		assertEquals("阿狸", new User(activity).getUsername());
	}

	@Test
	public void sentTextIsListedAndEmptyTextSendsNothing() throws Exception {
		loginAsGuest("阿狸");
		send("");
		assertEquals(0, chat.adapter.getCount());
		send("大家好");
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
		chat.setUserVisibleHint(false);
		EMChatManager.getInstance().postAs("friend", "小明", group, "在吗");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(1, chat.adapter.getCount());
		assertEquals("在吗", text(0, R.id.tv_chatcontent));
		assertEquals("小明", text(0, R.id.tv_nick));
		assertEquals(1, EMChatManager.getInstance().getConversation(group).getUnreadMsgCount());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("你的小伙伴小明发来了一条消息哦", notification.tickerText.toString());
		assertEquals("1个小伙伴，发来了1条消息", shadowOf(notification).getContentText().toString());
		assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

		chat.setUserVisibleHint(true);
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
		assertEquals(R.color.chat_bg, shadowOf(view(R.id.chat_root).getBackground()).getCreatedFromResId());
		assertEquals(AppConstant.SurfaseResource.PAOPAO[0][1], bubble(0));

		new TestSurface(activity).setPaoPaoContentid(3).setChatBgContentid(5).setHeadSurContentid(2);
		FensaNiaApp.getInstance().initChatData();
		chat.setNewChatBackGround();
		assertEquals(AppConstant.SurfaseResource.TFBOYS[5],
				shadowOf(view(R.id.chat_root).getBackground()).getCreatedFromResId());
		assertEquals(AppConstant.SurfaseResource.PAOPAO[3][1], bubble(0));
		assertEquals(AppConstant.SurfaseResource.PAOPAO[3][0], bubble(1));
		View row = chat.adapter.getView(1, null, chat.listView);
		assertEquals(AppConstant.SurfaseResource.CAPS[2],
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_cap)).getDrawable()).getCreatedFromResId());
	}

	private int bubble(int position) {
		View row = chat.adapter.getView(position, null, chat.listView);
		return shadowOf(row.findViewById(R.id.tv_chatcontent).getBackground()).getCreatedFromResId();
	}

	@Test
	public void anotherDeviceLoggingInSendsTheUserBackToLoginWithANotice() throws Exception {
		loginAsGuest("阿狸");
		ShadowToast.reset();
		EMChatManager.getInstance().loginFromOtherDevice();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.chat_conflict), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.chat_layout).getVisibility());
		assertFalse(new User(activity).isLogin());
		assertEquals(0, chat.adapter.getCount());
	}

	@Test
	public void anIncomingCallTellsWhoIsCalling() throws Exception {
		loginAsGuest("阿狸");
		EMChatManager.getInstance().callAs("friend");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("friend"));
	}
}
