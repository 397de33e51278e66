/*
 * Creates the single SQLite helper for animetaste.db, at most once per process, and defines its
 * tables in onCreate. The Animation and Recommends caches share one column layout built by
 * animationTable, followed by the advert, category and game tables. Column names come from the DAO
 * constants. onCreate runs only when the database file does not exist yet, so renaming a constant
 * changes the schema for new installs only.
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the cached start data (animations, recommends, adverts, categories) and
 * the game list. The DAOs name the columns.
 */
public class AnimeTasteDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "animetaste.db";
	/**
	 * onUpgrade does nothing, so raising this version leaves existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	private static AnimeTasteDB instance;

	/**
	 * Synchronized so that two threads can't each build a helper. Only the application context is
	 * kept, so the static field holds no activity.
	 */
	public static synchronized AnimeTasteDB getInstance(Context context) {
		if (instance == null) {
			instance = new AnimeTasteDB(context.getApplicationContext());
		}
		return instance;
	}

	private AnimeTasteDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Animation and Recommends hold the same columns.
		db.execSQL(animationTable(AnimationDao.TABLE_NAME));
		db.execSQL(animationTable(RecommendsDao.TABLE_NAME));
		// Each advert row gets its own autoincrement id, separate from the server's advert id
		// column.
		db.execSQL("create table " + AdvertiseDao.TABLE_NAME + "("
				+ AdvertiseDao.COLUMN_NAME_ID + " integer primary key autoincrement,"
				+ AdvertiseDao.COLUMN_NAME_ADVERTISE_ID + " integer,"
				+ AdvertiseDao.COLUMN_NAME_NAME + " text,"
				+ AdvertiseDao.COLUMN_NAME_DEVICE + " text,"
				+ AdvertiseDao.COLUMN_NAME_BRIEF + " text,"
				+ AdvertiseDao.COLUMN_NAME_LINK + " text,"
				+ AdvertiseDao.COLUMN_NAME_DETAILPIC + " text)");
		db.execSQL("create table " + CategoryDao.TABLE_NAME + "("
				+ CategoryDao.COLUMN_NAME_ID + " integer primary key autoincrement,"
				+ CategoryDao.COLUMN_NAME_CID + " integer,"
				+ CategoryDao.COLUMN_NAME_NAME + " text,"
				+ CategoryDao.COLUMN_NAME_COUNT + " integer)");
		// GameDao's table and columns (GameDao.TABLE_NAME and its COLUMN_NAME_ constants).
		db.execSQL("create table game(id integer primary key autoincrement, gameName text,"
				+ " headUrl text, playUrl text, briefing text, remark1 text, remark2 text,"
				+ " remark3 text, freeMode text, onLineMode text, newMode text, playCount text)");
	}

	/**
	 * AnimationId holds the server id and has no unique constraint. The local id column is the
	 * autoincrement key. PlayActivity stores IsFav and IsWatched as the integers 1 or 0.
	 */
	private static String animationTable(String name) {
		return "create table " + name + "("
				+ AnimationDao.COLUMN_NAME_ID + " integer primary key autoincrement,"
				+ AnimationDao.COLUMN_NAME_ANIMATION_ID + " integer,"
				+ AnimationDao.COLUMN_NAME_NAME + " text,"
				+ AnimationDao.COLUMN_NAME_ORIGINVIDEOURL + " text,"
				+ AnimationDao.COLUMN_NAME_AUTHOR + " text,"
				+ AnimationDao.COLUMN_NAME_YEAR + " text,"
				+ AnimationDao.COLUMN_NAME_BRIEF + " text,"
				+ AnimationDao.COLUMN_NAME_HOMEPIC + " text,"
				+ AnimationDao.COLUMN_NAME_DETAILPIC + " text,"
				+ AnimationDao.COLUMN_NAME_UHD + " text,"
				+ AnimationDao.COLUMN_NAME_HD + " text,"
				+ AnimationDao.COLUMN_NAME_SD + " text,"
				+ AnimationDao.COLUMN_NAME_ISFAV + " integer,"
				+ AnimationDao.COLUMN_NAME_ISWATCHED + " integer)";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
