/*
 * Keeps one JSON string per type string in the offline table, acting as a small key-value cache.
 * Each method locks on the shared DbOpenHelper, opens the database, runs its statement and closes
 * the database in finally, so calls from different DAOs do not overlap. A write replaces the old
 * value by deleting every row of that type before inserting, so this class leaves at most one row
 * per type.
 */
package com.FensaNia.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class OffLineMsgDao {
	public static final String TABLE_NAME = "offline";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_CONTENT = "gson";
	private DbOpenHelper dbHelper;
	public OffLineMsgDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Returns the gson column of the first row with the type, or null when nothing matches. On an
	 * empty result, moveToFirst leaves the cursor before the first row, getString then throws, and
	 * the catch leaves str at null.
	 */
	public synchronized String getTypeGsonStr(String type) {
		String str = null;
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new String[]{type});
					//当type肯定为唯一值的时候，不用while循环，但为有多个字段为匹配的条件时，用while循环读取每一个字段。
					cursor.moveToFirst();
					str = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cursor != null){
						cursor.close();
					}
					if(db != null){
						db.close();
					}
				}
			}
		}
		return str;
	}
	
	/**
	 * A null or empty type or content returns at once, so an empty string never replaces the
	 * cached text.
	 */
	public synchronized void updateTypeGsonStr(String type, String gsonStr){
		if(TextUtils.isEmpty(gsonStr) || TextUtils.isEmpty(type)){
			return;
		}
		synchronized(dbHelper){
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if(sqlitedatabase.isOpen()){
				try{
					// Deleting first keeps one row per type; the two statements run separately, so
					// if the insert throws, the type has no row and getTypeGsonStr returns null.
					sqlitedatabase.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new Object[]{type});
					sqlitedatabase.execSQL("insert into " + TABLE_NAME + "(" + COLUMN_NAME_TYPE + ", " + COLUMN_NAME_CONTENT + ") values(?,?)", new String[]{type, gsonStr});
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(sqlitedatabase != null){
						sqlitedatabase.close();
					}
				}
			}
		}
	}
	
	/**
	 * Removes every row for the type; later reads of that type return null.
	 */
	public synchronized void deleteTypeGsonStr(String type){
		synchronized(dbHelper){
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if(sqlitedatabase.isOpen()){
				try{
					sqlitedatabase.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new Object[]{type});
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(sqlitedatabase != null){
						sqlitedatabase.close();
					}
				}
			}
		}
	}
}
