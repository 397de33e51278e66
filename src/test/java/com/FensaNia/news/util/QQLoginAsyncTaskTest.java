/*
 * Drives QQLoginAsyncTask through guest and QQ sign-in, and judges it only by the listener's
 * outcome and the User record it saves. Each test starts a login on a fresh task from task() and
 * polls with waitResult(). tearDown clears the chat and group singletons and the account property,
 * so no group or account state reaches the next test.
 */
package com.FensaNia.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.frontia.Frontia;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.ixlevan.auth.SocialPlatform;
import com.ixlevan.auth.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QQLoginAsyncTaskTest {
	private Context context;
	private String me;
	/**
	 * Set by the listener and read in waitResult's loop; volatile keeps the write visible across
	 * threads, and null means no outcome yet.
	 */
	private volatile String result;

	@Before
	public void setUp() {
		context = Robolectric.setupActivity(Activity.class);
		me = SocialPlatform.getLocalMacAddress(context);
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(EMChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EMGroupManager.class, "instance", null);
		System.clearProperty("frontia.account");
	}

	private QQLoginAsyncTask task() {
		// Reset before every login, so an outcome left by the previous login isn't mistaken for
		// this one.
		result = null;
		return new QQLoginAsyncTask(context).setOnLoginStateListener(new QQLoginAsyncTask.OnLoginStateListener() {
			@Override
			public void onStartLogin() {
			}

			@Override
			public void onSuccessLogin() {
				result = "ok";
			}

			@Override
			public void onErrorLogin() {
				result = "fail";
			}
		});
	}

	/**
	 * Alternates running due main-looper work with 10 ms sleeps, for at most 1000 rounds, and
	 * returns null if the listener never reported.
	 */
	private String waitResult() throws InterruptedException {
		for (int i = 0; i < 1000 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result;
	}

	private List<String> members(String groupId) throws Exception {
		return EMGroupManager.getInstance().getGroupFromServer(groupId).getMembers();
	}

	@Test
	public void guestKeepsABigGroupLeavesASmallOneAndJoinsTheFullestWithRoom() throws Exception {
		// An empty name: the saved user gets the fallback name asserted below, the device address
		// as its id, and group "1".
		task().loginWithoutQQ("");
		assertEquals("ok", waitResult());
		User user = new User(context);
		assertTrue(user.isLogin());
		assertEquals("小白", user.getUsername());
		assertEquals(me, user.getUserId());
		assertEquals("1", user.getGroupId());

		// in a group under the 1900 cap, out of "1", and a fuller group "3" elsewhere
		EMGroupManager.getInstance().createPublicGroup(me, "", null, false, 100);
		EMGroupManager.getInstance().exitFromGroup("1");
		EMGroupManager.getInstance().createPublicGroup("boss", "", new String[] { "a", "b" }, false, 2000);
		task().loginWithoutQQ("阿狸");
		assertEquals("ok", waitResult());
		assertEquals("3", user.getGroupId());
		assertEquals("阿狸", user.getUsername());
		assertFalse(members("2").contains(me));
		assertTrue(members("3").contains(me));

		// Logging in again while already in "3" keeps that group without adding the user twice.
		// The group then has four members: the owner, the two listed members and this device.
		task().loginWithoutQQ("阿狸");
		assertEquals("ok", waitResult());
		assertEquals("3", user.getGroupId());
		assertEquals(4, members("3").size());
	}

	@Test
	public void guestCreatesAGroupWhenNoneHasRoom() throws Exception {
		// With 1998 distinct posters in "1", the guest is given a newly created group "2" with a
		// 2000-member limit instead of joining "1".
		for (int i = 0; i < 1998; i++) {
			EMChatManager.getInstance().postAs("u" + i, "", "1", "hi");
		}
		task().loginWithoutQQ("");
		assertEquals("ok", waitResult());
		assertEquals("2", new User(context).getGroupId());
		assertEquals(2000, EMGroupManager.getInstance().getGroupFromServer("2").getMaxUsers());
		assertFalse(members("1").contains(me));

		ReflectionHelpers.<Map<?, ?>>getField(EMGroupManager.getInstance(), "groups").clear(); // no group yet
		// With no groups at all, the guest still ends up as a member of the group saved for it.
		task().loginWithoutQQ("");
		assertEquals("ok", waitResult());
		assertTrue(members(new User(context).getGroupId()).contains(me));
	}

	@Test
	public void qqSignsInWithTheAccountItsIdAndTheDeviceGive() throws Exception {
		System.setProperty("frontia.account", "qq7,阿狸,http://h/7.png");
		Frontia.init(context, "key");
		task().loginWithQQ();
		assertEquals("ok", waitResult());
		User user = new User(context);
		// The saved id, which is also the current chat user, is the account's id followed by the
		// device address.
		assertEquals("qq7" + me, user.getUserId());
		assertEquals("阿狸", user.getUsername());
		assertEquals("http://h/7.png", user.getAvatar());
		assertEquals("qq7" + me, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void eachFailureReachesTheListenerAndForgetsTheUser() throws Exception {
		// With no account property set, this QQ sign-in fails.
		Frontia.init(context, "key");
		task().loginWithQQ();
		assertEquals("fail", waitResult());

		// An account under the device id already exists with a different password, so the chat
		// login fails. The failure must undo the login flag and group set just before, and leave
		// no current chat user.
		EMChatManager.getInstance().createAccountOnServer(me, "another password");
		new User(context).setIsLogin(true).setGroupId("1");
		task().loginWithoutQQ("");
		assertEquals("fail", waitResult());
		assertFalse(new User(context).isLogin());
		assertEquals("", new User(context).getGroupId());
		assertNull(EMChatManager.getInstance().getCurrentUser());

		// With no active network, the guest login also ends in failure.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		task().loginWithoutQQ("");
		assertEquals("fail", waitResult());
	}
}
