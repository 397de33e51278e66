// Stand-in of the BFC account app's service (action com.gardebex.bfc.module.account.BIND), answering by the ...NOTIFY broadcast.
package com.gardebex.bfc.app;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.module.account.share.IAccountManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers register, login, logout and get-user-info requests. Registered accounts (name, id,
 * password) stay in this service; the signed-in account and the user info go to AccountProvider.
 */
public class AccountService extends Service {
	private static final String TAG = "AccountService";

	/** Registered name: { accountId, password }. */
	private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();

	private final IAccountManager.Stub mBinder = new IAccountManager.Stub() {
		@Override
		public void enqueueRequest(Map paramMap) {
			handle(paramMap);
		}

		@Override
		public String getEncryptKey() {
			ContentValues user = findRow(AccountProvider.USER_URI, null, null);
			return user == null ? null : user.getAsString("mSerialNumber");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void handle(Map<String, String> request) {
		String type = request.get(AccountInfo.KEY_REQTYPE);
		ContentResolver resolver = getContentResolver();
		Bundle answer = new Bundle();
		answer.putString(AccountInfo.KEY_LISTENER_ID, request.get(AccountInfo.KEY_LISTENER_ID));
		answer.putString(AccountInfo.KEY_REQ_MODE, request.get(AccountInfo.KEY_REQ_MODE));
		String error = null;
		if (AccountInfo.VALUE_REQTYPE_REGISTER.equals(type)) {
			answer.putString(AccountInfo.KEY_RESPTYPE, AccountInfo.VALUE_RESPTYPE_REGISTER);
			String name = request.get(AccountInfo.KEY_REGIST_NAME);
			String password = request.get(AccountInfo.KEY_PASSWORD);
			if (name == null || password == null) {
				error = AccountInfo.VALUE_ERROR_NAME_PASSWORD_NULL;
			} else if (mAccounts.containsKey(name)) {
				error = AccountInfo.VALUE_ERROR_NAME_ALREADY_EXIST;
			} else {
				String id = String.valueOf(mAccounts.size() + 1);
				mAccounts.put(name, new String[] { id, password });
				ContentValues info = new ContentValues();
				for (String column : AccountProvider.USER_INFO_COLUMNS) {
					if (request.containsKey(column)) {
						info.put(column, request.get(column));
					}
				}
				info.put(AccountInfo.KEY_ACCOUNT_ID, id);
				info.put(AccountInfo.KEY_REGIST_NAME, name);
				resolver.insert(AccountProvider.USER_INFO_URI, info);
				answer.putString(AccountInfo.KEY_ACCOUNT_ID, id);
				answer.putString(AccountInfo.KEY_REGIST_NAME, name);
			}
		} else if (AccountInfo.VALUE_REQTYPE_LOGIN.equals(type)) {
			answer.putString(AccountInfo.KEY_RESPTYPE, AccountInfo.VALUE_RESPTYPE_LOGIN);
			String name = request.get(AccountInfo.KEY_LOGIN_NAME);
			String[] account = name == null ? null : mAccounts.get(name);
			if (account == null) {
				error = AccountInfo.VALUE_ERROR_USER_NAME_DO_NOT_EXIST;
			} else if (!account[1].equals(request.get(AccountInfo.KEY_PASSWORD))) {
				error = AccountInfo.VALUE_ERROR_WRONG_PASSWORD;
			} else {
				ContentValues user = new ContentValues();
				user.put("mUserName", name);
				user.put("mPassword", account[1]);
				user.put("mSerialNumber", UUID.randomUUID().toString());
				user.put("mAccountId", account[0]);
				user.put("mCurrenChildUserName", name);
				user.put("mCurrenChildUserID", account[0]);
				user.put("mCurrentMode", AccountInfo.VALUE_MODE_ONLINE);
				user.put("isSwitchTask", 0);
				resolver.delete(AccountProvider.USER_URI, null, null);
				resolver.insert(AccountProvider.USER_URI, user);
				answer.putString(AccountInfo.KEY_REGIST_NAME, name);
				answer.putString(AccountInfo.KEY_ACCOUNT_ID, account[0]);
				answer.putString(AccountInfo.KEY_LOGIN_NAME, name);
			}
		} else if (AccountInfo.VALUE_REQTYPE_LOGOUT.equals(type)) {
			answer.putString(AccountInfo.KEY_RESPTYPE, AccountInfo.VALUE_RESPTYPE_LOGOUT);
			if (resolver.delete(AccountProvider.USER_URI, null, null) == 0) {
				error = AccountInfo.VALUE_ERROR_NO_LOGIN;
			}
		} else if (AccountInfo.VALUE_REQTYPE_GET_USERINFO.equals(type)) {
			answer.putString(AccountInfo.KEY_RESPTYPE, AccountInfo.VALUE_RESPTYPE_GET_USERINFO);
			ContentValues user = findRow(AccountProvider.USER_URI, null, null);
			ContentValues info = user == null ? null
					: findRow(AccountProvider.USER_INFO_URI, AccountInfo.KEY_ACCOUNT_ID, user.getAsString("mAccountId"));
			if (info == null) {
				error = AccountInfo.VALUE_ERROR_NO_LOGIN;
			} else {
				for (String key : AccountInfo.USER_INFO_KEY_LIST) {
					answer.putString(key, info.getAsString(key));
				}
			}
		} else {
			Log.w(TAG, "not served by this stand-in: " + type);
			return;
		}
		answer.putString(AccountInfo.KEY_RESPCODE,
				error == null ? AccountInfo.VALUE_RESPCODE_SUCCESS : AccountInfo.VALUE_RESPCODE_FAIL);
		answer.putString(AccountInfo.KEY_ERROR_CODE, error);
		sendBroadcast(new Intent(AccountInfo.ACCOUNT_BROADCAST_ACTION).putExtras(answer));
	}

	/** The first row of the table whose column holds value (any row when column is null). */
	private ContentValues findRow(Uri uri, String column, String value) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				if (column == null || String.valueOf(value).equals(row.getAsString(column))) {
					return row;
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
