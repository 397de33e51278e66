/*
 * Runs AccountTool's and CaptchaTool's server calls against one AccountServer, started on port 443
 * before all tests and stopped after them, with two taken names. Each code check sends a wrong
 * code, the real one with 0 appended, before the right code read back from the server.
 */
package com.gardebex.bfc.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.gardebex.bfc.server.AccountServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AccountTool's and CaptchaTool's server calls against the stubs/ account server at
 * account.example (pom.xml's argLine maps the name to this machine and trusts its key).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountToolTest {
	private static AccountServer sServer;
	private final Context mContext = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// The second taken name contains &, =, + and %, which are special in URL-encoded forms;
		// the check for it must still report it taken.
		sServer = new AccountServer("xiaoming", "a&b=c+d%");
		sServer.start(443);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void userNameIsFreeOrTaken() {
		assertEquals(AccountTool.CHECK_OK, AccountTool.checkUserNameAvailable(mContext, "xiaohong"));
		assertEquals("NAME_ALREADY_EXIST_ERROR", AccountTool.checkUserNameAvailable(mContext, "xiaoming"));
		assertEquals("NAME_ALREADY_EXIST_ERROR", AccountTool.checkUserNameAvailable(mContext, "a&b=c+d%"));
	}

	@Test
	public void captchaPictureAndItsCode() {
		CaptchaTool.Captcha captcha = new CaptchaTool(mContext).captchaGet(120, 40);
		assertEquals("RESPONSETCODE_SUCCESS", captcha.retCode);
		assertEquals(120, captcha.mPicture.getWidth());
		String code = sServer.captchaCode(captcha.mId);
		assertNotNull(code);
		// Appending 0 gives a code that differs from the issued one, so this check fails before
		// the right code passes.
		assertEquals(AccountTool.CHECK_FAIL, AccountTool.checkCaptchaRight(mContext, captcha.mId, code + "0"));
		assertEquals(AccountTool.CHECK_OK, AccountTool.checkCaptchaRight(mContext, captcha.mId, code));
	}

	@Test
	public void mobileCaptchaSentAndChecked() {
		assertEquals(AccountTool.SEND_SUCCESS, AccountTool.sendMobileCaptcha(mContext, "13800138000"));
		String code = sServer.smsCode("13800138000");
		assertEquals(AccountTool.CHECK_FAIL, AccountTool.checkMobileCaptcha(mContext, "13800138000", code + "0"));
		assertEquals(AccountTool.CHECK_OK, AccountTool.checkMobileCaptcha(mContext, "13800138000", code));
	}
}
