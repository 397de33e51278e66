/*
 * Runs the account SDK's calls in the order a caller would use them, printing each result instead
 * of asserting. It tries a server call with nothing listening, then the checks against an
 * AccountServer on port 443, which is stopped in finally. After installAccountApp it walks one
 * session through the AccountManager request queue: register, login, user info, head image, child
 * users, password change and logout. It ends with a fresh manager logging in with the changed
 * password.
 */
package com.gardebex.bfc.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bbk.personal.content.MyContentProvider;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.server.AccountServer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account SDK's example (README): its calls against the stubs/ account server and host apps,
 * printing what each gives. Run with -Dtest=AccountExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No account package is installed yet, so this getInstance is expected to throw; the
		// exception is printed rather than failing the run.
		try {
			AccountManager.getInstance(context);
		} catch (Exception e) {
			print("AccountManager.getInstance without the account app", e);
		}
		print("checkUserNameAvailable, server down", AccountTool.checkUserNameAvailable(context, "xiaohong"));
		// The server starts with one taken name, so of the two names checked below, one is
		// reported taken and the other free.
		AccountServer server = new AccountServer("xiaoming");
		server.start(443);
		try {
			print("checkUserNameAvailable xiaohong", AccountTool.checkUserNameAvailable(context, "xiaohong"));
			print("checkUserNameAvailable xiaoming", AccountTool.checkUserNameAvailable(context, "xiaoming"));
			CaptchaTool.Captcha captcha = new CaptchaTool(context).captchaGet(120, 40);
			print("captchaGet", captcha.retCode + ", codeKey " + captcha.mId + ", picture "
					+ captcha.mPicture.getWidth() + "x" + captcha.mPicture.getHeight());
			print("checkCaptchaRight wrong", AccountTool.checkCaptchaRight(context, captcha.mId, "x"));
			// The server reveals the code it issued for this key, so the right answer can be sent
			// after the wrong one.
			print("checkCaptchaRight right", AccountTool.checkCaptchaRight(context, captcha.mId, server.captchaCode(captcha.mId)));
			print("sendMobileCaptcha", AccountTool.sendMobileCaptcha(context, "13800138000"));
			print("checkMobileCaptcha wrong", AccountTool.checkMobileCaptcha(context, "13800138000", "x"));
			print("checkMobileCaptcha right",
					AccountTool.checkMobileCaptcha(context, "13800138000", server.smsCode("13800138000")));
		} finally {
			server.stop();
		}

		AccountHost.installAccountApp();
		// The providers exist but no user does, so the grade falls back to the junior_mark
		// setting, which is unset here.
		print("getGrade without user (junior_mark unset)", AccountTool.getGrade(context));
		AccountManager manager = AccountManager.getInstance(context);
		// One listener id, "example", serves both managers; ask tags every request with it so the
		// answers reach this listener.
		IAccountListener listener = new IAccountListener() {
			@Override
			public void onAccountEvent(Map<String, String> info) {
				print("IAccountListener example", info);
			}

			@Override
			public String getAccountListenerId() {
				return "example";
			}
		};
		manager.registerListener(listener);
		ask(manager, "REQTYPE_REGISTER", "userName", "xiaohong", "password", "123456", "telephone", "13800138000",
				"grade", "五年级", "coursePublishAgency", "人教版");
		ask(manager, "REQTYPE_LOGIN", "loginName", "xiaohong", "password", "123456");
		ask(manager, "REQTYPE_GETUSERINFO");
		print("getUserInfoFromDbByCP", AccountTool.getUserInfoFromDbByCP(context).getName());
		print("getUserInfoListDbByCP", AccountTool.getUserInfoListDbByCP(context).size() + " rows");
		print("getCurrentUserGrade", AccountTool.getCurrentUserGrade(context));
		print("getCurrentUserPress", AccountTool.getCurrentUserPress(context));
		print("getGrade", AccountTool.getGrade(context));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 48x48 PNG stored in the personal-info provider gives getHead an image to decode.
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues head = new ContentValues();
		head.put(MyContentProvider.IMAGE_FILE, png.toByteArray());
		context.getContentResolver().insert(AccountTool.CONTENT_URI, head);
		Bitmap icon = AccountTool.getHead(context);
		print("getHead", icon.getWidth() + "x" + icon.getHeight());
		ask(manager, "REQTYPE_HAS_LOGIN");
		ask(manager, "ADD_CHILD_USERINFO", "userName", "xiaohua", "grade", "一年级");
		ask(manager, "GET_CHIRLD_USER");
		print("getUserInfoVoList", AccountTool.getUserInfoVoList().size() + " users");
		ask(manager, "SWITCH_CHILD_USER", "KEY_CHILD_USER_ID", "2");
		print("getCurrentUserGrade", AccountTool.getCurrentUserGrade(context));
		ask(manager, "REQTYPE_CHANGE_PASSWORD", "oldPassword", "123456", "newPassword", "654321");
		ask(manager, "REQTYPE_LOGOUT");
		// destroy followed by getInstance yields a new manager, so the listener must be registered
		// again before the login with the changed password.
		manager.destroy();
		manager = AccountManager.getInstance(context);
		manager.registerListener(listener);
		ask(manager, "REQTYPE_LOGIN", "loginName", "xiaohong", "password", "654321");
		manager.destroy();
	}

	/**
	 * Builds the request from the type, the listener id and the pairs read as key, value, key,
	 * value. It prints whether enqueueRequest accepted it, then idles the main looper so the
	 * answer is printed before the next call.
	 */
	private static void ask(AccountManager manager, String type, String... pairs) {
		Map<String, String> request = new HashMap<String, String>();
		request.put(AccountInfo.KEY_REQTYPE, type);
		request.put(AccountInfo.KEY_LISTENER_ID, "example");
		for (int i = 0; i < pairs.length; i += 2) {
			request.put(pairs[i], pairs[i + 1]);
		}
		print("enqueueRequest " + type, manager.enqueueRequest(request));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String call, Object result) {
		System.out.println("[account] " + call + ": " + result);
	}
}
