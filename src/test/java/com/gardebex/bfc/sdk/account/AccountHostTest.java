/*
 * Checks what AccountTool and AccountManager read from the host apps: the current user and child
 * rows from the account provider, and the grade from the current child or a system setting. It
 * also covers the head image, the version error when the account app is absent, and request/answer
 * round trips through the bound account service. Tests that need the apps call AccountHost first.
 * listen collects the answers for one listener id, and ask returns the latest of them.
 */
package com.gardebex.bfc.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.bbk.personal.content.MyContentProvider;
import com.gardebex.bfc.app.AccountProvider;
import com.gardebex.bfc.module.account.httpentity.User;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.util.exception.VersionException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the SDK reads from the host apps (stubs/ stand-ins): the account app's provider and
 * service, the personal-info provider; and its answer when the account server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHostTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void unreachableServer() {
		// No server runs in this test, so the name check returns the HTTP error code instead of a
		// verdict.
		assertEquals("SERVER_HTTP_REQUEST_EXCEPTION", AccountTool.checkUserNameAvailable(mContext, "xiaohong"));
	}

	@Test
	public void currentUserFromTheAccountProvider() {
		AccountHost.installProviders();
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues user = new ContentValues();
		user.put("mUserName", "xiaoming");
		user.put("mSerialNumber", "token-1");
		// Two child rows, one with a null press. The first user row has no current child id, so
		// the user it yields has no child info.
		resolver.insert(AccountProvider.USER_INFO_URI, info(1, "一年级", null));
		resolver.insert(AccountProvider.USER_INFO_URI, info(2, "三年级", "人教版"));
		resolver.insert(AccountProvider.USER_URI, user);
		assertNull(AccountTool.getUserInfoFromDbByCP(mContext).getmUserInfoVo());
		// Inserting the user again, now with current child id 2, lets the reads below resolve that
		// child's row, grade and press.
		user.put("mCurrenChildUserID", "2");
		resolver.insert(AccountProvider.USER_URI, user);

		User current = AccountTool.getUserInfoFromDbByCP(mContext);
		assertEquals("token-1", current.getSerialNumber());
		assertEquals(2, current.getmUserInfoVo().getAccountId());
		assertEquals(2, AccountTool.getUserInfoListDbByCP(mContext).size());
		assertEquals("三年级", AccountTool.getCurrentUserGrade(mContext));
		assertEquals("人教版", AccountTool.getCurrentUserPress(mContext));
		assertEquals(2, AccountTool.getGrade(mContext));
	}

	@Test
	public void gradeFromTheSettingWithoutUser() {
		AccountHost.installProviders();
		// With the providers but no user row, the user is null and the grade is 0 until
		// junior_mark is set; a setting of 3 then gives 1.
		assertNull(AccountTool.getUserInfoFromDbByCP(mContext));
		assertEquals(0, AccountTool.getGrade(mContext));
		Settings.System.putInt(mContext.getContentResolver(), "junior_mark", 3);
		assertEquals(1, AccountTool.getGrade(mContext));
	}

	@Test
	public void headFromThePersonalInfoProvider() {
		AccountHost.installProviders();
		// An empty provider gives null; once a 24x16 PNG is inserted, the decoded image is 24
		// wide.
		assertNull(AccountTool.getHead(mContext));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put(MyContentProvider.IMAGE_FILE, png.toByteArray());
		mContext.getContentResolver().insert(AccountTool.CONTENT_URI, values);
		assertEquals(24, AccountTool.getHead(mContext).getWidth());
	}

	@Test
	public void noAccountAppNoManager() {
		// Without the providers or the account app, the child list is null, and getInstance throws
		// VersionException with the message asserted below.
		assertNull(AccountTool.getUserInfoListDbByCP(mContext));
		try {
			AccountManager.getInstance(mContext);
			fail();
		} catch (VersionException e) {
			assertEquals("BFC version error 1", e.getMessage());
		}
	}

	@Test
	public void accountAppAnswersTheListenerById() throws Exception {
		AccountHost.installAccountApp();
		final AccountManager manager = AccountManager.getInstance(mContext);
		List<Map<String, String>> mine = listen(manager, "mine");
		List<Map<String, String>> other = listen(manager, "other");
		// This listener has a null id and unregisters itself from inside its own callback, during
		// dispatch.
		manager.registerListener(new IAccountListener() {
			@Override
			public void onAccountEvent(Map<String, String> info) {
				manager.unregisterListener(this);
			}

			@Override
			public String getAccountListenerId() {
				return null;
			}
		});
		// Two broadcasts go out before any request, one bare and one carrying only an error code.
		// They add nothing to mine, whose size later equals the five asks.
		mContext.sendBroadcast(new Intent(AccountInfo.ACCOUNT_BROADCAST_ACTION));
		mContext.sendBroadcast(new Intent(AccountInfo.ACCOUNT_BROADCAST_ACTION).putExtra("ERROR_CODE", "x"));

		Map<String, String> answer = ask(manager, mine, "REQTYPE_REGISTER", "userName", "xiaoming", "password", "123456");
		assertEquals("RESPONSE_TYPE_REGISTER", answer.get("RESPONSETTYPE"));
		assertEquals("1", answer.get("accountId"));
		answer = ask(manager, mine, "REQTYPE_LOGIN", "loginName", "xiaoming", "password", "654321");
		assertEquals("INVALID_WRONG_PASSWORD", answer.get("ERROR_CODE"));
		answer = ask(manager, mine, "REQTYPE_LOGIN", "loginName", "xiaoming", "password", "123456");
		assertEquals("RESPONSETCODE_SUCCESS", answer.get("RESPONSETCODE"));
		// After a successful login, the serial number stored in the provider equals the manager's
		// encrypt key.
		assertEquals(manager.getEncryptKey(), AccountTool.getUserInfoFromDbByCP(mContext).getSerialNumber());
		answer = ask(manager, mine, "REQTYPE_GETUSERINFO");
		assertEquals("xiaoming", answer.get("userName"));
		answer = ask(manager, mine, "REQTYPE_LOGOUT");
		assertEquals("RESPONSE_TYPE_LOGOUT", answer.get("RESPONSETTYPE"));
		assertNull(AccountTool.getUserInfoFromDbByCP(mContext));
		// Five asks give exactly five answers to mine, and the differently keyed listener receives
		// none.
		assertEquals(5, mine.size());
		assertTrue(other.isEmpty());
		manager.destroy();
	}

	@Test
	public void hasLoginChildUsersPasswordAndAManagerAfterDestroy() throws Exception {
		AccountHost.installAccountApp();
		AccountManager manager = AccountManager.getInstance(mContext);
		List<Map<String, String>> mine = listen(manager, "mine");
		// Before anything is registered, has-login answers with NO_LOGIN.
		assertEquals("NO_LOGIN", ask(manager, mine, "REQTYPE_HAS_LOGIN").get("ERROR_CODE"));
		ask(manager, mine, "REQTYPE_REGISTER", "userName", "xiaoming", "password", "123456");
		// The parent gets child id 1; the id returned for the added child is used below to switch,
		// update and delete.
		assertEquals("1", ask(manager, mine, "REQTYPE_LOGIN", "loginName", "xiaoming", "password", "123456")
				.get("KEY_CHILD_USER_ID"));
		String child = ask(manager, mine, "ADD_CHILD_USERINFO", "userName", "xiaohua", "grade", "一年级")
				.get("KEY_CHILD_USER_ID");
		ask(manager, mine, "GET_CHIRLD_USER");
		assertEquals(2, AccountTool.getUserInfoVoList().size());
		assertEquals("xiaohua", ask(manager, mine, "SWITCH_CHILD_USER", "KEY_CHILD_USER_ID", child).get("userName"));
		assertEquals(child, ask(manager, mine, "REQTYPE_HAS_LOGIN").get("KEY_CHILD_USER_ID"));
		// The current child's grade gives 1, and updating that child's grade text changes the
		// result to 2.
		assertEquals(1, AccountTool.getGrade(mContext));
		ask(manager, mine, "REQTYPE_UPDATECHILDUSERINFO", "KEY_CHILD_USER_ID", child, "grade", "三年级");
		assertEquals(2, AccountTool.getGrade(mContext));
		ask(manager, mine, "DELETE_CHIRLD_USER", "KEY_CHILD_USER_ID", child);
		// Deleting the child reverts the current user to the parent, and leaves one row in the
		// provider.
		assertEquals("xiaoming", ask(manager, mine, "REQTYPE_HAS_LOGIN").get("KEY_CHILD_USER_NAME"));
		assertEquals(1, AccountTool.getUserInfoListDbByCP(mContext).size());
		// A wrong old password is refused, and the right one stores the new password in the
		// provider.
		assertEquals("INVALID_WRONG_PASSWORD", ask(manager, mine, "REQTYPE_CHANGE_PASSWORD", "oldPassword", "x",
				"newPassword", "654321").get("ERROR_CODE"));
		ask(manager, mine, "REQTYPE_CHANGE_PASSWORD", "oldPassword", "123456", "newPassword", "654321");
		assertEquals("654321", AccountTool.getUserInfoFromDbByCP(mContext).getPassword());
		manager.destroy();
		// A new manager from getInstance must keep working after the previous one is destroyed a
		// second time; it logs in with the changed password.
		AccountManager old = manager;
		manager = AccountManager.getInstance(mContext);
		mine = listen(manager, "mine");
		old.destroy();
		Map<String, String> answer = ask(manager, mine, "REQTYPE_LOGIN", "loginName", "xiaoming", "password", "654321");
		assertEquals("RESPONSETCODE_SUCCESS", answer.get("RESPONSETCODE"));
		manager.destroy();
	}

	private static ContentValues info(int accountId, String grade, String press) {
		ContentValues values = new ContentValues();
		values.put("accountId", accountId);
		values.put("grade", grade);
		values.put("coursePublishAgency", press);
		return values;
	}

	/**
	 * Registers a listener that appends every answer for this id; the returned list is live and
	 * grows as answers arrive.
	 */
	private static List<Map<String, String>> listen(AccountManager manager, final String id) {
		final List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
		manager.registerListener(new IAccountListener() {
			@Override
			public void onAccountEvent(Map<String, String> info) {
				answers.add(info);
			}

			@Override
			public String getAccountListenerId() {
				return id;
			}
		});
		return answers;
	}

	/** Sends the request as the "mine" listener and gives the answer it gets. */
	private static Map<String, String> ask(AccountManager manager, List<Map<String, String>> mine, String type,
			String... pairs) {
		Map<String, String> request = new HashMap<String, String>();
		request.put(AccountInfo.KEY_REQTYPE, type);
		request.put(AccountInfo.KEY_LISTENER_ID, "mine");
		for (int i = 0; i < pairs.length; i += 2) {
			request.put(pairs[i], pairs[i + 1]);
		}
		// enqueueRequest must accept the request, and idling the main looper delivers the answer,
		// so the last element of mine is taken as this request's answer. If nothing arrived, that
		// element is an older answer, or the call throws on an empty list.
		assertTrue(manager.enqueueRequest(request));
		shadowOf(Looper.getMainLooper()).idle();
		return mine.get(mine.size() - 1);
	}
}
