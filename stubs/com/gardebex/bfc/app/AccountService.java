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

import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.module.account.share.IAccountManager;
import com.gardebex.bfc.sdk.account.AccountTool;
import com.gardebex.bfc.sdk.account.HttpsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Answers each request type of AccountInfo (VALUE_REQTYPE_*) with the response type and keys that
 * AccountManager.processIntent reads. Registered accounts (name, id, password) stay in this
 * service; the signed-in account with its current child user goes to AccountProvider's user row,
 * the user info of the accounts and their child users (parentId) to its userInfo rows. A request
 * on a child user names it by KEY_CHILD_USER_ID (default: the account itself). A common request is
 * posted to its COMMON_URL with its other keys; the body is the answer's COMMON_GET_DATE.
 */
public class AccountService extends Service {
	private static final String TAG = "AccountService";

	/** Request type: the response type that answers it. */
	private static final Map<String, String> ANSWERS = new HashMap<String, String>();
	static {
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_REGISTER, AccountInfo.VALUE_RESPTYPE_REGISTER);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_LOGIN, AccountInfo.VALUE_RESPTYPE_LOGIN);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_HAS_LOGIN, AccountInfo.VALUE_RESPTYPE_HAS_LOGIN);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_LOGOUT, AccountInfo.VALUE_RESPTYPE_LOGOUT);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_GET_USERINFO, AccountInfo.VALUE_RESPTYPE_GET_USERINFO);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_GET_CHILD_USERINFO, AccountInfo.VALUE_RESPTYPE_GET_USERINFO);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_UPDATE_USERINFO, AccountInfo.VALUE_RESPTYPE_UPDATE_USERINFO);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_UPDATE_CHILD_USERINFO, AccountInfo.VALUE_RESPTYPE_UPDATE_USERINFO);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_CHANGE_PASSWORD, AccountInfo.VALUE_RESPTYPE_CHANGE_PASSWOED);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_RESET_PASSWORD, AccountInfo.VALUE_RESPTYPE_RESET_PASSWORD);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_ADD_CHILD_USERINFO, AccountInfo.VALUE_RESPTYPE_ADD_CHILD_USERINFO);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_GET_CHIRLD_USER, AccountInfo.VALUE_RESPTYPE_GET_CHIRLD_USER);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_SWITCH_CHILD_USER, AccountInfo.VALUE_RESPTYPE_SWITCH_CHILD_USER);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_DELETE_CHIRLD_USER, AccountInfo.VALUE_RESPTYPE_DELETE_CHIRLD_USER);
		ANSWERS.put(AccountInfo.VALUE_REQTYPE_COMMON, AccountInfo.VALUE_RESPTYPE_COMMON);
	}
	/** The requests answered without a signed-in account. */
	private static final List<String> WITHOUT_LOGIN = Arrays.asList(AccountInfo.VALUE_REQTYPE_REGISTER,
			AccountInfo.VALUE_REQTYPE_LOGIN, AccountInfo.VALUE_REQTYPE_RESET_PASSWORD, AccountInfo.VALUE_REQTYPE_COMMON);
	/** The requests on one user info row (the account's own or a child user's). */
	private static final List<String> ON_CHILD = Arrays.asList(AccountInfo.VALUE_REQTYPE_GET_USERINFO,
			AccountInfo.VALUE_REQTYPE_GET_CHILD_USERINFO, AccountInfo.VALUE_REQTYPE_UPDATE_USERINFO,
			AccountInfo.VALUE_REQTYPE_UPDATE_CHILD_USERINFO, AccountInfo.VALUE_REQTYPE_SWITCH_CHILD_USER,
			AccountInfo.VALUE_REQTYPE_DELETE_CHIRLD_USER);

	/** Registered name: { accountId, password }. */
	private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();
	/** The last account id given to an account or a child user. */
	private int mLastId;

	private final IAccountManager.Stub mBinder = new IAccountManager.Stub() {
		@Override
		public void enqueueRequest(Map paramMap) {
			handle(paramMap);
		}

		@Override
		public String getEncryptKey() {
			ContentValues user = user();
			return user == null ? null : user.getAsString("mSerialNumber");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void handle(Map<String, String> request) {
		String type = request.get(AccountInfo.KEY_REQTYPE);
		if (!ANSWERS.containsKey(type)) {
			Log.w(TAG, "not a request type: " + type);
			return;
		}
		ContentResolver resolver = getContentResolver();
		Bundle answer = new Bundle();
		answer.putString(AccountInfo.KEY_RESPTYPE, ANSWERS.get(type));
		answer.putString(AccountInfo.KEY_LISTENER_ID, request.get(AccountInfo.KEY_LISTENER_ID));
		answer.putString(AccountInfo.KEY_REQ_MODE, request.get(AccountInfo.KEY_REQ_MODE));
		ContentValues current = user();
		String accountId = current == null ? null : current.getAsString("mAccountId");
		String id = request.containsKey(AccountInfo.KEY_CHILD_USER_ID) ? request.get(AccountInfo.KEY_CHILD_USER_ID)
				: accountId;
		List<ContentValues> infos = rows(AccountProvider.USER_INFO_URI);
		ContentValues child = null;
		for (ContentValues row : infos) {
			if (mine(row, accountId) && String.valueOf(id).equals(row.getAsString(AccountInfo.KEY_ACCOUNT_ID))) {
				child = row;
			}
		}
		String error = null;
		if (current == null && !WITHOUT_LOGIN.contains(type)) {
			error = AccountInfo.VALUE_ERROR_NO_LOGIN;
		} else if (child == null && ON_CHILD.contains(type)) {
			error = AccountInfo.VALUE_ERROR_IS_NO_CHILDE_USER;
		} else {
			switch (type) {
			case AccountInfo.VALUE_REQTYPE_REGISTER: {
				String name = request.get(AccountInfo.KEY_REGIST_NAME);
				String password = request.get(AccountInfo.KEY_PASSWORD);
				if (name == null || password == null) {
					error = AccountInfo.VALUE_ERROR_NAME_PASSWORD_NULL;
				} else if (mAccounts.containsKey(name)) {
					error = AccountInfo.VALUE_ERROR_NAME_ALREADY_EXIST;
				} else {
					String newId = addInfo(request, null);
					mAccounts.put(name, new String[] { newId, password });
					answer.putString(AccountInfo.KEY_ACCOUNT_ID, newId);
					answer.putString(AccountInfo.KEY_REGIST_NAME, name);
				}
				break;
			}
			case AccountInfo.VALUE_REQTYPE_LOGIN: {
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
					write(AccountProvider.USER_URI, Collections.singletonList(user));
					answer.putString(AccountInfo.KEY_REGIST_NAME, name);
					putLogin(answer, user);
				}
				break;
			}
			case AccountInfo.VALUE_REQTYPE_HAS_LOGIN:
				putLogin(answer, current);
				break;
			case AccountInfo.VALUE_REQTYPE_LOGOUT:
				resolver.delete(AccountProvider.USER_URI, null, null);
				break;
			case AccountInfo.VALUE_REQTYPE_GET_USERINFO:
			case AccountInfo.VALUE_REQTYPE_GET_CHILD_USERINFO:
				for (String key : AccountInfo.USER_INFO_KEY_LIST) {
					answer.putString(key, child.getAsString(key));
				}
				break;
			case AccountInfo.VALUE_REQTYPE_UPDATE_USERINFO:
			case AccountInfo.VALUE_REQTYPE_UPDATE_CHILD_USERINFO:
				copyInfo(request, child);
				write(AccountProvider.USER_INFO_URI, infos);
				break;
			case AccountInfo.VALUE_REQTYPE_ADD_CHILD_USERINFO:
				answer.putString(AccountInfo.KEY_CHILD_USER_ID, addInfo(request, accountId));
				answer.putString(AccountInfo.KEY_CHILD_USER_NAME, request.get(AccountInfo.KEY_CHILD_USERNAME));
				break;
			case AccountInfo.VALUE_REQTYPE_GET_CHIRLD_USER: {
				Cursor cursor = resolver.query(AccountProvider.USER_INFO_URI, null, null, null, null);
				List<UserInfoVo> all = AccountTool.transformToUserInfo(cursor);
				cursor.close();
				ArrayList<UserInfoVo> list = new ArrayList<UserInfoVo>();
				for (int i = 0; i < all.size(); i++) {
					if (mine(infos.get(i), accountId)) {
						list.add(all.get(i));
					}
				}
				answer.putSerializable(AccountInfo.KEY_LIST_USERINFO, list);
				break;
			}
			case AccountInfo.VALUE_REQTYPE_SWITCH_CHILD_USER:
				setCurrentChild(current, child.getAsString(AccountInfo.KEY_CHILD_USERNAME), id);
				answer.putString(AccountInfo.KEY_CHILD_USERNAME, child.getAsString(AccountInfo.KEY_CHILD_USERNAME));
				break;
			case AccountInfo.VALUE_REQTYPE_DELETE_CHIRLD_USER:
				if (id.equals(accountId)) {
					error = AccountInfo.VALUE_ERROR_IS_NO_CHILDE_USER;
					break;
				}
				infos.remove(child);
				write(AccountProvider.USER_INFO_URI, infos);
				if (id.equals(current.getAsString("mCurrenChildUserID"))) {
					setCurrentChild(current, current.getAsString("mUserName"), accountId);
				}
				break;
			case AccountInfo.VALUE_REQTYPE_CHANGE_PASSWORD:
			case AccountInfo.VALUE_REQTYPE_RESET_PASSWORD: {
				boolean reset = AccountInfo.VALUE_REQTYPE_RESET_PASSWORD.equals(type);
				String name = reset ? request.get(AccountInfo.KEY_LOGIN_NAME) : current.getAsString("mUserName");
				String[] account = mAccounts.get(name);
				String password = request.get(AccountInfo.KEY_NEW_PASSWORD);
				if (account == null) {
					error = AccountInfo.VALUE_ERROR_USER_NAME_DO_NOT_EXIST;
				} else if (!reset && !account[1].equals(request.get(AccountInfo.KEY_OLD_PASSWORD))) {
					error = AccountInfo.VALUE_ERROR_WRONG_PASSWORD;
				} else if (password == null) {
					error = AccountInfo.VALUE_ERROR_NAME_PASSWORD_NULL;
				} else {
					account[1] = password;
					if (current != null && name.equals(current.getAsString("mUserName"))) {
						current.put("mPassword", password);
						write(AccountProvider.USER_URI, Collections.singletonList(current));
					}
				}
				break;
			}
			case AccountInfo.VALUE_REQTYPE_COMMON:
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : request.entrySet()) {
					if (!AccountInfo.UNUSER_KEY4NET_REQUEST_LIST.contains(entry.getKey())
							&& !AccountInfo.KEY_COMMON_URL.equals(entry.getKey())) {
						params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				answer.putString(AccountInfo.KEY_COMMON_GET_DATE,
						HttpsUtil.httpsPost(this, request.get(AccountInfo.KEY_COMMON_URL), params));
				break;
			}
		}
		answer.putString(AccountInfo.KEY_RESPCODE,
				error == null ? AccountInfo.VALUE_RESPCODE_SUCCESS : AccountInfo.VALUE_RESPCODE_FAIL);
		answer.putString(AccountInfo.KEY_ERROR_CODE, error);
		sendBroadcast(new Intent(AccountInfo.ACCOUNT_BROADCAST_ACTION).putExtras(answer));
	}

	/** The signed-in account's fields that the login and has-login answers carry. */
	private static void putLogin(Bundle answer, ContentValues user) {
		answer.putString(AccountInfo.KEY_LOGIN_NAME, user.getAsString("mUserName"));
		answer.putString(AccountInfo.KEY_ACCOUNT_ID, user.getAsString("mAccountId"));
		answer.putString(AccountInfo.KEY_LOGIN_MODE, user.getAsString("mCurrentMode"));
		answer.putString(AccountInfo.KEY_CHILD_USER_NAME, user.getAsString("mCurrenChildUserName"));
		answer.putString(AccountInfo.KEY_CHILD_USER_ID, user.getAsString("mCurrenChildUserID"));
	}

	/** Whether the user info row is the account's own or one of its child users'. */
	private static boolean mine(ContentValues row, String accountId) {
		return accountId != null && (accountId.equals(row.getAsString(AccountInfo.KEY_ACCOUNT_ID))
				|| accountId.equals(row.getAsString("parentId")));
	}

	private static void copyInfo(Map<String, String> request, ContentValues info) {
		for (String column : AccountProvider.USER_INFO_COLUMNS) {
			if (request.containsKey(column)) {
				info.put(column, request.get(column));
			}
		}
	}

	/** Adds a user info row of the request's columns under a new account id, and gives the id. */
	private String addInfo(Map<String, String> request, String parentId) {
		ContentValues info = new ContentValues();
		copyInfo(request, info);
		info.put(AccountInfo.KEY_ACCOUNT_ID, String.valueOf(++mLastId));
		info.put("parentId", parentId);
		getContentResolver().insert(AccountProvider.USER_INFO_URI, info);
		return info.getAsString(AccountInfo.KEY_ACCOUNT_ID);
	}

	private void setCurrentChild(ContentValues user, String name, String id) {
		user.put("mCurrenChildUserName", name);
		user.put("mCurrenChildUserID", id);
		write(AccountProvider.USER_URI, Collections.singletonList(user));
	}

	/** The signed-in account's row, null when none is. */
	private ContentValues user() {
		List<ContentValues> users = rows(AccountProvider.USER_URI);
		return users.isEmpty() ? null : users.get(0);
	}

	private List<ContentValues> rows(Uri uri) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.add(row);
			}
			return rows;
		} finally {
			cursor.close();
		}
	}

	/** Writes the table anew with these rows (the provider deletes whole tables only). */
	private void write(Uri uri, List<ContentValues> rows) {
		getContentResolver().delete(uri, null, null);
		for (ContentValues row : rows) {
			getContentResolver().insert(uri, row);
		}
	}
}
