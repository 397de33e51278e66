/*
 * Drives the settings screen under Robolectric along three paths. The sound and notification
 * switches must be stored through PreferenceUtils and pushed into EMChatManager's chat options.
 * The head-picture button goes out to FilesActivity and comes back as the user's avatar. The gift
 * bag and logout buttons are reached from ChatMainActivity. Each test builds its activities fresh,
 * and tearDown nulls both singletons so one test's switch values never reach the next.
 */
package com.FensaNia.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.FensaNia.game.ChatMainActivity;
import com.FensaNia.game.FensaNiaApp;
import com.FensaNia.game.FilesActivity;
import com.FensaNia.game.R;
import com.FensaNia.game.ShowAllGiftActivity;
import com.FensaNia.news.adapter.FileListAdapter;
import com.FensaNia.news.domain.FileItem;
import com.FensaNia.news.receiver.NetworkConnectChangedReceiver;
import com.FensaNia.news.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.ixlevan.auth.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The settings screen, started as an Activity the way ChatMainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FensaNiaApp.class)
public class FragmentSettingsTest {

	@After
	public void tearDown() {
		// both keep the switches past the test
		ReflectionHelpers.setStaticField(EMChatManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
	}

	@Test
	public void theSwitchesAreKeptAndSetTheChatOptions() {
		// setupActivity runs create, start and resume, so the checkboxes already show the stored
		// values; on a fresh preference store, sound starts checked.
		FragmentSettings settings = Robolectric.setupActivity(FragmentSettings.class);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.msg_sound);
		assertTrue(sound.isChecked());
		// Clicking goes through the view's own click handling, so the screen's listener sees the
		// change as it would see a user's tap.
		sound.performClick();
		((CheckBox) settings.findViewById(R.id.msg_notification)).performClick();
		PreferenceUtils preferences = PreferenceUtils.getInstance(settings);
		assertFalse(preferences.getSettingMsgSound());
		assertFalse(preferences.getSettingMsgNotification());
		// Vibrate was never clicked and keeps its default of true, which shows that each click
		// changes only its own switch.
		assertTrue(preferences.getSettingMsgVibrate());
		Object options = EMChatManager.getInstance().getChatOptions();
		// The chat options' flags are read by reflection using their field names; with sound and
		// notification both off, both checked flags are false.
		assertFalse((Boolean) ReflectionHelpers.getField(options, "noticeBySound"));
		assertFalse((Boolean) ReflectionHelpers.getField(options, "notifyBySoundAndVibrate"));
		// A second activity, built after the clicks, must read the stored values back, so its
		// sound box starts unchecked.
		FragmentSettings again = Robolectric.setupActivity(FragmentSettings.class);
		assertFalse(((CheckBox) again.findViewById(R.id.msg_sound)).isChecked());
	}

	@Test
	public void aHeadPicturePickedInTheFileBrowserBecomesTheUsersHead() throws Exception {
		FragmentSettings settings = Robolectric.setupActivity(FragmentSettings.class);
		settings.findViewById(R.id.change_head).performClick();
		// The click only records the intent on the shadow and launches nothing, so the test builds
		// FilesActivity itself from that same intent.
		Intent browse = shadowOf(settings).getNextStartedActivity();
		assertEquals(FilesActivity.class.getName(), browse.getComponent().getClassName());
		// Mounts the shadow external storage and writes a 500-byte file there, which gives the
		// browser a picture named me.jpg to list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "me.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[500]);
		out.close();
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, browse).setup().get();
		ListView list = (ListView) files.findViewById(R.id.listview);
		// The browser's list fills asynchronously; this loop idles the main looper and sleeps 10
		// ms, up to 500 times (about 5 s), and stops as soon as any row appears.
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<FileItem> items = ((FileListAdapter) list.getAdapter()).getDataList();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals("me.jpg")) {
				// Clicks the row whose name matches, passing its index as both position and id.
				list.performItemClick(null, i, i);
			}
		}
		// Advances the main looper's clock by 600 ms so that delayed work posted by the pick runs
		// before the avatar is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The avatar is stored as the file's URI string and is read back through a new User built
		// on the settings activity.
		assertEquals(Uri.fromFile(picture).toString(), new User(settings).getAvatar());
	}

	@Test
	public void theGiftBagOpensAndLogoutTellsTheMainScreen() throws Exception {
		// from the main screen, the chat tab never opened, a user logged in
		new User(FensaNiaApp.getInstance()).setIsLogin(true);
		// Waits for the receiver's static check thread to finish before the main screen is built
		// on the same database.
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread.join();
		// The main screen starts with the NoNetWork extra set, and clicking its setting button
		// records the intent from which the settings screen is then built.
		ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class,
				new Intent().putExtra("NoNetWork", true)).setup().get();
		main.findViewById(R.id.setting).performClick();
		FragmentSettings settings = Robolectric.buildActivity(FragmentSettings.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.gift_bag).performClick();
		assertEquals(ShowAllGiftActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.logout).performClick();
		List<Intent> sent = shadowOf(FensaNiaApp.getInstance()).getBroadcastIntents();
		// Only the last broadcast is checked, so broadcasts sent earlier during start-up do not
		// matter; logout must send the chat action with resultCode 26.
		assertEquals("com.FensaNia.game.chat", sent.get(sent.size() - 1).getAction());
		assertEquals(26, sent.get(sent.size() - 1).getIntExtra("resultCode", -1));
		assertTrue(settings.isFinishing());
		// Runs whatever the logout queued on the main looper before the login flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new User(main).isLogin());
	}
}
