// Stand-in for Baidu Frontia (sign-in can't be had): hands out the sign-in stand-in and keeps the current account.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {
	private static FrontiaAuthorization authorization;
	private static FrontiaUser currentAccount;

	public static synchronized void init(Context context, String apiKey) {
		authorization = new FrontiaAuthorization();
	}

	/** Null until init. */
	public static synchronized FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	public static synchronized void setCurrentAccount(FrontiaUser user) {
		currentAccount = user;
	}
}
