package com.ixlevan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.ixlevan.auth.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	/**
	 * The other package's row comes first and has the opposite appState and appTest, so reading
	 * values from the wrong row fails the assertions.
	 */
	private Activity store(String appCode) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getFilesDir(), "bmob");
		// FileWriter does not create folders, so the bmob folder must exist first.
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "AppBean.json"));
		writer.write("[{\"objectId\":\"a\",\"packName\":\"other.app\",\"appState\":\"false\",\"appName\":\"别的\",\"appCode\":\"9\",\"appAd\":\"other\",\"appTest\":\"true\"},"
				+ "{\"objectId\":\"b\",\"packName\":\"com.FensaNia.game\",\"appState\":\"true\",\"appName\":\"FensaNia\",\"appCode\":\"" + appCode
				+ "\",\"appAd\":\"ad-42\",\"appTest\":\"false\"}]");
		// Closing flushes the JSON to disk before any code reads the table.
		writer.close();
		return activity;
	}

	@Test
	public void saveInfoKeepsThisAppsRecord() throws Exception {
		Activity activity = store("1");
		HttpUtil.saveInfo(activity);
		shadowOf(Looper.getMainLooper()).idle();
		User user = new User(activity);
		assertEquals("ad-42", user.getAppAd());
		// The string "false" from appTest is expected to come back as boolean false, and appState
		// "true" as an ad state of true.
		assertFalse(user.getAppTest());
		assertTrue(user.getAdState());
	}

	@Test
	public void newVersionDialogOnlyForANewerCode() throws Exception {
		Activity activity = store("1");
		HttpUtil.showNewVersionDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// Code "1" equals this app's version code of 1 (see AppUtilsTest), so no dialog is
		// expected.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Rewrites the same table with code "2", one above the app's version, which should bring
		// up the dialog.
		activity = store("2");
		HttpUtil.showNewVersionDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is expected to carry the row's appName followed by the new-version text.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("FensaNia有新版本"));
	}
}
