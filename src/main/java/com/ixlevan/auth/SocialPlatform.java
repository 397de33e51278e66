/*
 * Two static helpers. One derives a device id from the Wi-Fi MAC address. The other stores a
 * logged-in user's name, avatar and id through User, then signals an optional Handler once they
 * are stored.
 */
package com.ixlevan.auth;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.Map;

/**
 * The device's id for chat accounts, and the signed-in user kept in User.
 */
public class SocialPlatform {

	/**
	 * The Wi-Fi MAC address without colons, or "" when the device gives none.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		// Colons are dropped and letters lowercased, so "AA:BB:CC:00:11:22" becomes
		// "aabbcc001122".
		return mac == null ? "" : mac.replace(":", "").toLowerCase();
	}

	/**
	 * Stores userName, userHead and userId as the logged-in user; handler, when given, is told after.
	 */
	public static void saveLoginData(Context context, Map<String, Object> info, Handler handler) {
		// The map's values must be Strings, or these casts throw ClassCastException. A missing key
		// stores null.
		new User(context).setUserName((String) info.get("userName")).setAvatar((String) info.get("userHead"))
				.setUserId((String) info.get("userId")).setIsLogin(true);
		if (handler != null) {
			// Only the what code 0 is sent, so the message carries no user data.
			handler.sendEmptyMessage(0);
		}
	}
}
