/*
 * Keeps a local copy of game records in the SQLite "game" table and reads filtered lists of them
 * back as GameBean objects. insertGameList replaces the whole table with a fresh list, and
 * deleteAllData empties it. The three read methods run the same row-to-bean mapping and differ
 * only in their WHERE clause. Each data method holds the DAO's own lock and then the helper's
 * lock. The static isSaving flag is true while an insert is running, so other code can poll it
 * through isSaving().
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bmob.server.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

public class GameDao {
	/**
	 * Each data method synchronizes on this helper as well as on the DAO itself, so statements
	 * sent through this DAO run one at a time.
	 */
	private AnimeTasteDB dbHelper;
	private static GameDao instance;
	// 定义一个表示游戏表名的常量
	public static final String TABLE_NAME = "game";
	// 定义表中保存的游戏名称的字段
	public static final String COLUMN_NAME_GAMENAME = "gameName";
	// 定义表中保存的头像url存储字段
	public static final String COLUMN_NAME_HEADURL = "headUrl";
	// 定义表中保存的游戏id字段
	public static final String COLUMN_NAME_ID = "id";
	// 定义表中保存的游戏的url字段
	public static final String COLUMN_NAME_PLAYURL = "playUrl";
	// 定义表中保存的游戏的简介字段
	public static final String COLUMN_NAME_BRIEFING = "briefing";
	// 定义表中保存的游戏的备注字段
	public static final String COLUMN_NAME_CONTENT_REMARK1 = "remark1";
	// 定义表中保存的游戏的备注字段
	public static final String COLUMN_NAME_CONTENT_REMARK2 = "remark2";
	// 定义表中保存的游戏的备注字段
	public static final String COLUMN_NAME_CONTENT_REMARK3 = "remark3";
	
	
	
	// 定义表中保存的游戏的收费模式字段
	public static final String COLUMN_NAME_FREEMODE = "freeMode";
	// 定义表中保存的游戏的在线模式字段，3 表示不可用
	public static final String COLUMN_NAME_ONLINEMODE = "onLineMode";
	// 定义表中保存的游戏的推荐模式，1 表示最新上架游戏
	public static final String COLUMN_NAME_NEWMODE = "newMode";
	// 定义表中保存的游戏count
	public static final String COLUMN_NAME_PLAYCOUNT = "playCount";
	
	
	/**
	 * 标记显示是否正在更新
	 */
	private static volatile boolean isSaving = false;

	/**
	 * Creates the instance on first call and keeps it in the static field. It is built from the
	 * application context, so keeping it does not hold on to whichever component asked first.
	 */
	public static GameDao getInstance(Context context) {
		if (instance == null) {
			instance = new GameDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 构造初始化，获取数据库实例
	 */
	public GameDao(Context context) {
		// The constructor is public, so callers can also build separate instances. Every instance
		// still gets its helper from the application context.
		dbHelper = AnimeTasteDB.getInstance(context.getApplicationContext());
	}

	/**
	 * 清空数据库中游戏表的所有数据
	 */
	public synchronized void deleteAllData() {
		// Unlike the insert and read methods, this method leaves the database open afterwards. Any
		// exception from the delete is dropped without being logged.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					db.execSQL("delete from " + TABLE_NAME, new Object[0]);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Replaces the whole game table with the given list. A null or empty list returns at once and
	 * leaves existing rows alone. It runs in one transaction, so if an insert throws, the delete
	 * and earlier inserts roll back and the old rows stay.
	 */
	public synchronized void insertGameList(List<GameBean> datas) {
		if (datas == null || datas.isEmpty()) {
			return;
		}

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The flag is raised before the open check, so it is also true briefly when the
			// database turns out not to be open.
			isSaving = true;

			if (db.isOpen()) {
				try {
					db.beginTransaction();
					// 清空数据库中的所有数据在添加，在线更新游戏信息
					String sql = null;
					// The delete is part of the transaction, so it takes effect only together with
					// the inserts that follow.
					db.execSQL("delete from " + TABLE_NAME, new Object[0]);
					for (GameBean gameBean : datas) {

						String gameName = gameBean.getGameName();
						String headUrl = gameBean.getHeadUrl();
						String playUrl = gameBean.getPlayUrl();
						String briefing = gameBean.getBriefing();
						String freeMode = gameBean.getFreeMode();
						String onLineMode = gameBean.getOnlineMode();
						String newMode = gameBean.getNewMode();
						//获取游戏玩的次数
						String playCount = String.valueOf(gameBean.getPlayCount());

						// The same statement text is rebuilt for every bean. The column order here
						// (playUrl before headUrl) must match the order of the bind array below.
						sql = "insert into "
								+ TABLE_NAME
								+ "(" + COLUMN_NAME_GAMENAME  
								+ "," + COLUMN_NAME_PLAYURL
								+ "," + COLUMN_NAME_HEADURL
								+ "," + COLUMN_NAME_BRIEFING 
								+ "," + COLUMN_NAME_FREEMODE 
								+ "," + COLUMN_NAME_ONLINEMODE  
								+ "," + COLUMN_NAME_NEWMODE
								+ "," + COLUMN_NAME_PLAYCOUNT
								+ ")"
								+ " values(?,?,?,?,?,?,?,?)";
						// Values are passed as bind arguments rather than joined into the SQL, so
						// a quote inside a name or briefing does not change the statement.
						db.execSQL(sql, new Object[] { gameName, playUrl,
								headUrl, briefing, freeMode, onLineMode,
								newMode,playCount });
					}
					db.setTransactionSuccessful();

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}
			}

			// Cleared after the finally block, whether the inserts succeeded, failed, or were
			// skipped because the database was not open.
			isSaving = false;
		}
	}

	/**
	 * 获取最新上架的游戏
	 */

	public synchronized List<GameBean> getAllNewGames() {
		List<GameBean> result = new ArrayList<GameBean>();
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					// Selects rows with newMode "1" and onLineMode not "3". For example, a row
					// with newMode "1" and onLineMode "2" is returned, but the same row with
					// onLineMode "3" is not. A NULL onLineMode makes the comparison NULL, so such
					// rows are left out too.
					cursor = db.rawQuery("select * from " + TABLE_NAME
							+ " where " + COLUMN_NAME_NEWMODE+" = ? and "+COLUMN_NAME_ONLINEMODE+" !=? ",
									new String[]{ "1","3"
							});
					

					// Returning here still runs the finally block, so the cursor and the database
					// are closed. The caller gets an empty list.
					if (cursor == null || !cursor.moveToFirst()) {
					
						return result;
					}

					while (!cursor.isAfterLast()) {

						GameBean gameBean = new GameBean();

						gameBean.setGameName(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_GAMENAME)));
						gameBean.setHeadUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_HEADURL)));

						gameBean.setPlayUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYURL)));
						gameBean.setBriefing(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_BRIEFING)));
						
						gameBean.setFreeMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_FREEMODE)));
						gameBean.setOnlineMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_ONLINEMODE)));
						gameBean.setNewMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_NEWMODE)));
						// If the stored playCount is null or not numeric, parseInt throws. The
						// catch below logs it, and the list keeps only the rows mapped before the
						// failing one.
						gameBean.setPlayCount(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYCOUNT))));
						

						result.add(gameBean);

						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}
		}

		return result;
	}

	
	
	public synchronized List<GameBean> getAllGames() {
		List<GameBean> result = new ArrayList<GameBean>();
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					// Returns every row except those with onLineMode "3". Rows whose onLineMode is
					// NULL are also skipped, because NULL != '3' is not true in SQL.
					cursor = db.rawQuery("select * from " + TABLE_NAME
							+ " where " + COLUMN_NAME_ONLINEMODE
							+ " !=?", new String[] {"3"
							});
					

					if (cursor == null || !cursor.moveToFirst()) {
					
						return result;
					}

					while (!cursor.isAfterLast()) {

						GameBean gameBean = new GameBean();

						gameBean.setGameName(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_GAMENAME)));
						gameBean.setHeadUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_HEADURL)));

						gameBean.setPlayUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYURL)));
						gameBean.setBriefing(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_BRIEFING)));
						
						gameBean.setFreeMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_FREEMODE)));
						gameBean.setOnlineMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_ONLINEMODE)));
						gameBean.setNewMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_NEWMODE)));
						gameBean.setPlayCount(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYCOUNT))));
						

						result.add(gameBean);

						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}
		}

		return result;
	}
	
	
	
	public synchronized List<GameBean> getAllNotFreeGames() {
		List<GameBean> result = new ArrayList<GameBean>();
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					// Requires freeMode to be exactly the string "1" and onLineMode to be anything
					// other than "3". Both must hold for a row to be returned.
					cursor = db.rawQuery("select * from " + TABLE_NAME
							+ " where " + COLUMN_NAME_FREEMODE + " = ? "
							+ "and " + COLUMN_NAME_ONLINEMODE
							+ " !=?", new String[] { "1","3"
							});
					

					if (cursor == null || !cursor.moveToFirst()) {
					
						return result;
					}

					while (!cursor.isAfterLast()) {

						GameBean gameBean = new GameBean();

						gameBean.setGameName(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_GAMENAME)));
						gameBean.setHeadUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_HEADURL)));

						gameBean.setPlayUrl(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYURL)));
						gameBean.setBriefing(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_BRIEFING)));
						
						gameBean.setFreeMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_FREEMODE)));
						gameBean.setOnlineMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_ONLINEMODE)));
						gameBean.setNewMode(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_NEWMODE)));
						gameBean.setPlayCount(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_PLAYCOUNT))));
						

						result.add(gameBean);

						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}
		}

		return result;
	}
	
	
	
	
	

	/**
	 * Reads the volatile static flag without taking any lock. Its value is shared by all
	 * instances, not just this one.
	 */
	public boolean isSaving() {
		return isSaving;
	}

}
