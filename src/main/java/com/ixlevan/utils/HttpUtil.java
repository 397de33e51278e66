/*
 * Network and app-record helpers. hasInternet reads the active network, and addAdView adds a
 * banner as wide as the layout. saveInfo and showNewVersionDialog both go through findApp, which
 * asks for at most one AppBean whose packName is this app's package and passes the result to a
 * FindListener. Both callbacks ignore errors and act only when a record came back.
 */
package com.ixlevan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.bmob.server.bean.AppBean;
import com.ixlevan.auth.User;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class HttpUtil {

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Puts the banner ad into the layout. */
	public static void addAdView(Activity activity, LinearLayout layout) {
		layout.addView(new AdView(activity), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Keeps the ad id, the test flag and the ad state of this app's record in the store. */
	public static void saveInfo(final Context context) {
		findApp(context, new FindListener<AppBean>() {
			@Override
			public void onSuccess(List<AppBean> list) {
				if (!list.isEmpty()) {
					AppBean app = list.get(0);
					// The store keeps the test and state flags as strings. Boolean.parseBoolean
					// gives false for anything but "true" (case ignored), null included.
					new User(context).setAppAd(app.getAppAd())
							.setAppTest(Boolean.parseBoolean(app.getAppTest()))
							.setAdState(Boolean.parseBoolean(app.getAppState()));
				}
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/** Tells of the update when the store's appCode is newer than the installed version code. */
	public static void showNewVersionDialog(final Context context) {
		findApp(context, new FindListener<AppBean>() {
			@Override
			public void onSuccess(List<AppBean> list) {
				try {
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Example: an appCode of " 12 " trims to 12 and beats an installed versionCode
					// of 11. A null or non-numeric appCode throws and is only printed by the catch
					// below, so no dialog shows.
					if (!list.isEmpty() && Integer.parseInt(list.get(0).getAppCode().trim()) > installed) {
						new AlertDialog.Builder(context).setTitle("温馨提示")
								.setMessage(list.get(0).getAppName() + "有新版本了，快去更新吧~")
								.setPositiveButton("知道了", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	private static void findApp(Context context, FindListener<AppBean> listener) {
		BmobQuery<AppBean> query = new BmobQuery<AppBean>();
		query.addWhereEqualTo("packName", context.getPackageName());
		// Both callers use only the first match, so one record is enough.
		query.setLimit(1);
		query.findObjects(context, listener);
	}
}
