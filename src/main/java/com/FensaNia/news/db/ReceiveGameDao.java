/*
 * Records received game contents in the receiveGame table and reports whether a given content is
 * already stored. Both operations hold the shared DbOpenHelper lock and close the database when
 * done. The insert does no existence check, so the same content stored twice gives two rows.
 */
package com.FensaNia.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ReceiveGameDao {

	private static ReceiveGameDao instance;
	public static final String TABLE_NAME = "receiveGame";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_CONTENT = "content";

	/**
	 * Lazily created shared instance; the public constructor can still make separate instances,
	 * and they all lock on the same DbOpenHelper.
	 */
	public static ReceiveGameDao getInstance(Context context) {
		if (instance == null) {
			instance = new ReceiveGameDao(context.getApplicationContext());
		}
		return instance;
	}

	private DbOpenHelper dbHelper;

	public ReceiveGameDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Only the content column is supplied; the id column gets no value.
	 */
	public synchronized void insertOneReceiveGame(String content) {
		synchronized (dbHelper) {
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if (sqlitedatabase.isOpen()) {
				try {
					sqlitedatabase.execSQL(
							"insert into " + TABLE_NAME + "(" + COLUMN_NAME_CONTENT + ") values(?)", new Object[] { content });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (sqlitedatabase != null) {
						sqlitedatabase.close();
					}
				}
			}
		}
	}

	/**
	 * Compares contents for exact equality and returns true when at least one row holds the
	 * content; a query error leaves the result false.
	 */
	public synchronized boolean isRecGamePlayed(String content) {
		boolean result = false;
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_CONTENT + "=?",
							new String[] { content });
					if (cursor != null && cursor.moveToFirst()) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Close failures are ignored so that the result already computed is still
					// returned.
					try {
						if (cursor != null) {
							cursor.close();
						}
						if (db != null) {
							db.close();
						}
					} catch (Exception e2) {
					}
				}
			}
		}
		return result;

	}
}
