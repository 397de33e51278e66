// Stand-in of the BFC account app's provider com.gardebex.bfc.app.accountprovider (tables user and userInfo).
package com.gardebex.bfc.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its rows in memory: user holds the signed-in account, userInfo the accounts' user info.
 * A query gives every row with every column (selection and projection aside); a delete empties
 * the table.
 */
public class AccountProvider extends ContentProvider {
	public static final String AUTHORITY = "com.gardebex.bfc.app.accountprovider";
	public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
	public static final Uri USER_INFO_URI = Uri.parse("content://" + AUTHORITY + "/userInfo");
	public static final String[] USER_COLUMNS = { "mUserName", "mPassword", "mSerialNumber", "mAccountId",
			"mCurrenChildUserName", "mCurrenChildUserID", "mCurrentMode", "isSwitchTask" };
	public static final String[] USER_INFO_COLUMNS = { "accountId", "userName", "email", "mobilePhone", "state",
			"parentId", "currentId", "accountInfoId", "machineId", "qq", "telephone", "sex", "role", "temporary",
			"serialNumber", "personCenterId", "school", "birthday", "grade", "province", "city", "district", "score",
			"headPortrait", "userAlias", "personalSign", "coursePublishAgency", "areaId", "userIndex", "createTime",
			"updateTime", "isUserInfoTask" };

	private final Map<String, List<ContentValues>> mTables = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		mTables.put("user", new ArrayList<ContentValues>());
		mTables.put("userInfo", new ArrayList<ContentValues>());
		return true;
	}

	private List<ContentValues> table(Uri uri) {
		List<ContentValues> table = mTables.get(uri.getLastPathSegment());
		if (table == null) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return table;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = "user".equals(uri.getLastPathSegment()) ? USER_COLUMNS : USER_INFO_COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : table(uri)) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> table = table(uri);
		table.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, table.size());
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		List<ContentValues> table = table(uri);
		int count = table.size();
		table.clear();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
