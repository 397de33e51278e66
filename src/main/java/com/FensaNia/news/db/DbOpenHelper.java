/*
 * Creates one shared SQLite helper for the app, names its database file after the last segment of
 * the package name, and builds all five tables when the file is first created. The DAO classes get
 * the helper through getInstance and lock on it around each open, use and close of the database.
 * closeDB closes the connection and drops the cached helper, so the next getInstance builds a new
 * one.
 */
package com.FensaNia.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, username TEXT PRIMARY KEY);";

	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";
	/**
	 * 离线数据表，按type保存gson字符串
	 */
	private static final String OFFLINE_MSG_TABLE_CREATE = "CREATE TABLE offline (id TEXT PRIMARY KEY,type TEXT, gson TEXT);";
	
	/**
	 * surface表，working表示是否正在使用
	 */
	private static final String SURFACE_TABLE_CREATE = "CREATE TABLE surface (id TEXT PRIMARY KEY,type TEXT, name TEXT, working TEXT, wintime TEXT, contentid TEXT, remark1 TEXT, remark2 TEXT, remark3 TEXT);";
	
	
	/**
	 * 接收到的游戏表
	 */
	private static final String RECEIVE_GAME_TABLE_CREATE = "CREATE TABLE receiveGame (id TEXT PRIMARY KEY,content TEXT);";
	
	
	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the long-lived singleton does not keep a
			// caller's Activity alive.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName(Context context) {
		// Takes the text after the last dot, so a package such as com.example.news gives news.db;
		// with no dot, lastIndexOf returns -1 and the whole package name is used.
		return new StringBuilder(context.getPackageName().substring(context.getPackageName().lastIndexOf(".") + 1)).append(".db").toString();
	}

	/**
	 * Runs only when the database file does not exist yet; an existing install at the same
	 * DATABASE_VERSION never runs it again, so a table added here does not reach that install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
		db.execSQL(OFFLINE_MSG_TABLE_CREATE);
		db.execSQL(SURFACE_TABLE_CREATE);
		db.execSQL(RECEIVE_GAME_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field makes the next getInstance build a new helper, but DAOs that
			// already stored the old helper keep using and locking on it.
			instance = null;
		}
	}
}
