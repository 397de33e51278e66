/*
 * Reads details of installed packages and running tasks through PackageManager and
 * ActivityManager. The constructor keeps the PackageManager of the given Context. Each PackageInfo
 * getter logs and returns null or 0 when given null instead of throwing. The background task in
 * AddShowManager uses getAllLocalInstalledApps and getAppName to describe this app to the server.
 */
package com.jalrera.manger;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Obtained once in the constructor and shared by all lookups.
	 */
	private PackageManager packageManager;

	public AppUtils(Context context) {
		packageManager = context.getPackageManager();
	}

	/**
	 * 获取已安装应用中包名与当前应用相同的应用集合
	 * 
	 * @return 应用程序集合
	 */
	public List<PackageInfo> getAllLocalInstalledApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();

		// Scans every installed package with no extra flags; package names are unique, so the
		// result holds at most one entry.
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			if (packageInfo.packageName.equals(context.getPackageName())) {
				apps.add(packageInfo);
			}
		}
		return apps;
	}

	/**
	 * 获得属性：应用程序的名称
	 * 
	 * @param packageInfo
	 *            应用程序包的信息
	 * @return 应用程序的名称
	 */
	public String getAppName(PackageInfo packageInfo) {
		String appLabel = null;
		if (packageInfo == null) {
			Log.e("", "get app name fail...");
		} else {
			// The label is a CharSequence, possibly localized, so it is turned into a String.
			appLabel =packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
		}
		return appLabel;
	}

	/**
	 * 获得属性：应用程序图标
	 * 
	 * @param packageInfo
	 *            应用程序包的信息
	 * @return 应用程序图标
	 */
	public Drawable getAppIcon(PackageInfo packageInfo) {
		Drawable appIcon = null;
		if (packageInfo == null) {
			Log.e("", "get app icon fail...");
		} else {
			appIcon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
		}
		return appIcon;
	}
	/**
	 * 获得属性：应用程序包名
	 * 
	 * @param packageInfo
	 *            应用程序包的信息
	 * @return 应用程序的包名
	 */
	public String getAppPackageName(PackageInfo packageInfo) {
		String packageName = null;
		if (packageInfo == null) {
			Log.e("", "get app package name fail...");
		} else {
			// Reads the name from applicationInfo rather than from the PackageInfo itself.
			packageName = packageInfo.applicationInfo.packageName;
		}
		return packageName;
	}

	/**
	 * 获得属性：应用程序版本号
	 * 
	 * @param packageInfo
	 *            应用程序包的信息
	 * @return 应用程序的版本号
	 */
	public int getAppVersionCode(PackageInfo packageInfo) {
		int appVersionCode = 0;
		if (packageInfo == null) {
			Log.e("", "get app package version code fail...");
		} else {
			appVersionCode = packageInfo.versionCode;
		}
		return appVersionCode;
	}
	/**
	 * 栈顶Activity不属于当前应用时返回true
	 * @param context
	 * @return
	 */
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task; on newer Android versions getRunningTasks returns
		// only the caller's own tasks, so other apps may never be seen.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		
		return false;
	}

	
	//任一运行任务的栈顶或栈底Activity属于该包名时返回true
	public boolean isApplicationRunning(Context context , String packageName) {
		if (packageName == null) {
			return false;
		}
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
        boolean result = false;
        // Checks up to 300 tasks and stops at the first whose top or base activity belongs to
        // packageName, logging both names.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(300); 
        for(ActivityManager.RunningTaskInfo ti: list) { 
                if(ti.topActivity.getPackageName().equals(packageName) || ti.baseActivity.getPackageName().equals(packageName)) { 
                        result = true; 
                        Log.e("isApplicationRunning",ti.topActivity.getPackageName()+" info.baseActivity.getPackageName()="+ti.baseActivity.getPackageName());
                        break; 
                } 
        } 
        return result; 
	}
	
}
