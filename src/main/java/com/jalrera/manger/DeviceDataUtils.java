/*
 * Reads device fields from Build, the app's version name from PackageManager, user details from
 * the account database and the current time as a string. Each user getter queries the account
 * store anew and returns null when no user is found. MachineInfo captures model, OS build and
 * serial once, when the nested class is first used, so later changes are not seen.
 */
package com.jalrera.manger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gardebex.bfc.module.account.httpentity.User;
import com.gardebex.bfc.sdk.account.AccountTool;

public class DeviceDataUtils {

	// 获取手机的操作系统的版本号
	public static String getDeviceOsVersion() {
		// INCREMENTAL is the build's internal increment value, not the release number.
		return Build.VERSION.INCREMENTAL;
	}

	// 手机的型号
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	// 获取手机的序列号
	public static String getMachineId() {
		// Build.SERIAL is deprecated and reads as unknown on newer Android versions without extra
		// privileges.
		return Build.SERIAL;
	}

	// 获取app应用程序的版本号
	public static String getVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0表示不附加额外标志
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionName;
	}

	public static String getUserTelephone(Context context) {
		User user = AccountTool.getUserInfoFromDbByCP(context);
		if (user != null) {
			return user.getmUserInfoVo().getTelephone();
		}
		return null;
	}

	public static String getUserName(Context context) {
		User user = AccountTool.getUserInfoFromDbByCP(context);
		if (user != null) {
			return user.getName();
		}
		return null;
	}

	public static String getUserSerialNumber(Context context) {
		User user = AccountTool.getUserInfoFromDbByCP(context);
		if (user != null) {
			return user.getSerialNumber();
		}
		return null;
	}

	//以当前时间作为更新时间
	public static String getBlackAppsUpdateTime(Context context) {
		return TimeUtils.getCurrentTimeInString();
	}

	/** 机器信息 ***************************************************/
	public static class MachineInfo {
		public static final String DEVICE_MODEL = getDeviceModel();
		public static final String DEVICE_OS_VERSION = getDeviceOsVersion();
		public static final String MACHINE_ID = getMachineId();

		public static String VersionName(Context context) {
			// Fallback text returned when this package's info cannot be found.
			String version = "notFoundVersionName";
			try {
				version = getVersionName(context);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return version;
		}

	}
}
