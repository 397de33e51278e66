package com.jalrera.manger;

import android.content.ContentValues;
import android.content.Context;

import com.gardebex.bfc.app.AccountProvider;

import org.robolectric.Robolectric;

/**
 * Installs the account app's provider (stubs/) with one logged-in user, as the account app keeps it.
 */
final class AccountAppUser {
	static void install(Context context) {
		Robolectric.setupContentProvider(AccountProvider.class, AccountProvider.AUTHORITY);
		ContentValues user = new ContentValues();
		user.put("mUserName", "xiaoming");
		user.put("mSerialNumber", "serial-1");
		user.put("mCurrenChildUserID", "1");
		context.getContentResolver().insert(AccountProvider.USER_URI, user);
		ContentValues info = new ContentValues();
		info.put("accountId", 1);
		info.put("telephone", "13800000000");
		context.getContentResolver().insert(AccountProvider.USER_INFO_URI, info);
	}
}
