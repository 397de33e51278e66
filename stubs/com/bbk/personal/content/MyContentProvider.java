// Stand-in of the personal-info app's provider com.bbk.personal.content.MyContentProvider (infos with the imageFile blob).
package com.bbk.personal.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Keeps the user's head picture in memory: insert or update sets it, delete drops it, query gives it
 * as the one row of infos.
 */
public class MyContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.bbk.personal.content.MyContentProvider";
	public static final String IMAGE_FILE = "imageFile";

	private byte[] mImage;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { IMAGE_FILE });
		if (mImage != null) {
			cursor.addRow(new Object[] { mImage });
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		mImage = values.getAsByteArray(IMAGE_FILE);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		insert(uri, values);
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mImage == null ? 0 : 1;
		mImage = null;
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
