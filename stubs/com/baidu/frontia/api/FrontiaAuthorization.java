// Stand-in for Frontia's QQ sign-in (can't be had): signs in the account that the system property "frontia.account" ("id,name[,headUrl]") gives, fails without one; answers on the main thread.
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {
	public enum MediaType { QZONE }

	private static String[] account() {
		String account = System.getProperty("frontia.account");
		return account == null || account.trim().length() == 0 ? null : account.split(",", 3);
	}

	public void authorize(Activity activity, String mediaType, final FrontiaAuthorizationListener.AuthorizationListener listener) {
		final String[] account = account();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account == null) {
					listener.onFailure(-1, "no account to sign in");
				} else {
					listener.onSuccess(new FrontiaUser(account[0]));
				}
			}
		});
	}

	public void getUserInfo(String mediaType, final FrontiaAuthorizationListener.UserInfoListener listener) {
		final String[] account = account();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account == null || account.length < 2) {
					listener.onFailure(-1, "no account signed in");
				} else {
					listener.onSuccess(new FrontiaUser.FrontiaUserDetail(account[0], account[1],
							account.length > 2 ? account[2] : ""));
				}
			}
		});
	}

	/** The sign-in has no screen of its own, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
