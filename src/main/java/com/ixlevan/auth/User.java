/*
 * Wraps the default SharedPreferences in one process-wide instance, with a getter and setter for
 * each stored key. Every setter writes its value, commits at once and returns the same object, so
 * calls can be chained, e.g. setIsLogin(true).setUserId(uid). Getters fall back to fixed defaults
 * when a key was never written, so callers get null, empty or default text rather than an
 * exception.
 */
package com.ixlevan.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class User {
	private SharedPreferences mSharedPreferences;

	private static User user;

	/**
	 * Lazily creates the shared instance from the application context, so holding it does not keep
	 * an activity alive; the context passed on later calls is ignored.
	 */
	public static User getInstance(Context context) {
		if (user == null) {
			user = new User(context.getApplicationContext());
		}
		return user;
	}

	/**
	 * Instances made directly here still read and write the same default preferences as the shared
	 * instance.
	 */
	public User(final Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isLogin() {
		return mSharedPreferences.getBoolean("login", false);
	}

	/**
	 * Reads the key "objectid", the same key that setUserOpenId writes.
	 */
	public String getUserOpenId() {
		return mSharedPreferences.getString("objectid", null);
	}

	public String getUserId() {
		return mSharedPreferences.getString("uid", null);
	}

	/**
	 * An unset name or avatar comes back as the literal text "username" or "avatar", not null, so
	 * a null check cannot tell it from a stored value.
	 */
	public String getUsername() {
		return mSharedPreferences.getString("username", "username");
	}
	public String getAvatar() {
		return mSharedPreferences.getString("avatar", "avatar");
	}

	public String getGroupId() {
		return mSharedPreferences.getString("groupId", "");
	}

	/**
	 * Uses the key "addState", which setAdState also writes.
	 */
	public boolean getAdState() {
		return mSharedPreferences.getBoolean("addState", false);
	}

	/**
	 * commit() writes synchronously and blocks the calling thread until the value is stored; its
	 * boolean result is dropped.
	 */
	public User setGroupId(String groupId) {
		mSharedPreferences.edit().putString("groupId", groupId).commit();
		return this;
	}

	public User setIsLogin(boolean isLogin) {
		mSharedPreferences.edit().putBoolean("login", isLogin).commit();
		return this;
	}

	public User setUserOpenId(String objectId) {
		mSharedPreferences.edit().putString("objectid", objectId).commit();
		return this;
	}
	public User setUserId(String uid) {
		mSharedPreferences.edit().putString("uid", uid).commit();
		return this;
	}

	public User setUserName(String userName) {
		mSharedPreferences.edit().putString("username", userName).commit();
		return this;
	}
	public User setAvatar(String avatarPic) {
		mSharedPreferences.edit().putString("avatar", avatarPic).commit();
		return this;
	}

	public User setAdState(boolean adState) {
		mSharedPreferences.edit().putBoolean("addState", adState).commit();
		return this;
	}
	public User setUpdateTime(long time) {
		mSharedPreferences.edit().putLong("updateTime", time).commit();
		return this;
	}

	/**
	 * Returns 0 when no time has been stored.
	 */
	public long getUpdateTime() {
		return mSharedPreferences.getLong("updateTime", 0);
	}
	public User setFeedBackTime(long time) {
		mSharedPreferences.edit().putLong("FeedBack", time).commit();
		return this;
	}

	public long getFeedBackTime() {
		return mSharedPreferences.getLong("FeedBack", 0);
	}
	public String getAppVersion() {
		return mSharedPreferences.getString("appVersion", "4.0");
	}
	public User setAppVersion(String appVersion) {
		mSharedPreferences.edit().putString("appVersion", appVersion).commit();
		return this;
	}
	
	public String getAppAd() {
		return mSharedPreferences.getString("appAd", "YOUR_AD_APP_ID");
	}
	public User setAppAd(String appAd) {
		mSharedPreferences.edit().putString("appAd", appAd).commit();
		return this;
	}
	
	/**
	 * Defaults to true, unlike the other boolean flags here, which default to false.
	 */
	public boolean getAppTest() {
		return mSharedPreferences.getBoolean("appTest", true);
	}
	
	public User setAppTest(boolean appTest) {
		mSharedPreferences.edit().putBoolean("appTest", appTest).commit();
		return this;
	}
	public String getAppKind() {
		return mSharedPreferences.getString("appKind", "2");
	}
	public User setAppKind(String appKind) {
		mSharedPreferences.edit().putString("appKind", appKind).commit();
		return this;
	}
	
	public String getGdtAppAd() {
		return mSharedPreferences.getString("appGDT", "YOUR_GDT_APP_ID");
	}
	public User setGdtAppAd(String appAd) {
		mSharedPreferences.edit().putString("appGDT", appAd).commit();
		return this;
	}
	
	public String getGdtBannerAppAd() {
		return mSharedPreferences.getString("appGDTBanner", "YOUR_GDT_BANNER_ID");
	}
	public User setGdtBannerAppAd(String appAd) {
		mSharedPreferences.edit().putString("appGDTBanner", appAd).commit();
		return this;
	}
}
