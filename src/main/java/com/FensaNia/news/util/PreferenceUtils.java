/*
 * A lazily built singleton over the app's default shared preferences that reads and writes four
 * boolean chat message switches, each under its own key, returning true for any key never written.
 */
package com.FensaNia.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The chat's message settings (notification, sound, vibrate, speaker), all on until switched off.
 */
public class PreferenceUtils {
	/**
	 * These key strings are what is stored on the device; renaming one makes saved choices read
	 * back as the default.
	 */
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private static PreferenceUtils instance;
	private SharedPreferences mSharedPreferences;

	private PreferenceUtils(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Synchronized so two threads calling first can't build two instances; the application context
	 * is kept so the static field holds no activity, and later calls ignore their context
	 * argument.
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public void setSettingMsgNotification(boolean enabled) {
		// commit writes synchronously and blocks the calling thread until the value is on disk;
		// each setter starts its own editor and writes one key.
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
	}

	public void setSettingMsgSound(boolean enabled) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
	}

	public void setSettingMsgVibrate(boolean enabled) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
	}

	public void setSettingMsgSpeaker(boolean enabled) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled).commit();
	}
}
