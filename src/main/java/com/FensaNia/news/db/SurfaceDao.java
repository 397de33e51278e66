/*
 * Stores the surfaces a user has won, keyed by type and content id, with a working flag marking
 * which surface of each type is in use. Writers insert, delete and change working state. Readers
 * fetch the in-use surface of a type, the stored types, or every surface of a type, or they merge
 * stored win state into a caller's list. Each database method locks the shared DbOpenHelper, opens
 * the database, runs its queries and closes it, so these calls wait on calls from the other DAOs.
 * In test mode, updateSurfaceList fills the list from TestSurface and never opens the database.
 */
package com.FensaNia.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.TestSurface;

import java.util.ArrayList;

public class SurfaceDao {
	public static final String TABLE_NAME = "surface";
	
	/**
	 * Codes for the type column. That column is declared TEXT, so an int bound on insert is stored
	 * as text, and reads convert it back with getInt.
	 */
	public static final int TYPE_PAOPAO = 1;
	public static final int TYPE_BACKBG = 2;
	public static final int TYPE_HEADDRESS = 3;
	
	
	public static final String COLUMN_NAME_CONTENT = "name";
	public static final String COLUMN_NAME_CONTENT_ID = "contentid";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_CONTENT_REMARK1 = "remark1";
	public static final String COLUMN_NAME_CONTENT_REMARK2 = "remark2";
	public static final String COLUMN_NAME_CONTENT_REMARK3 = "remark3";
	
	/**
	 * 1表示正在使用，2表示已获得但未使用
	 */
	public static final String COLUMN_NAME_WORKING = "working";
	/**
	 * Win time column; it is bound from getWinTime and read back with getLong.
	 */
	public static final String COLUMN_NAME_WIN = "wintime";
	private DbOpenHelper dbHelper;
	
	
	private static SurfaceDao instance;
	/**
	 * Lazily created shared instance; instances made with the public constructor lock on the same
	 * helper.
	 */
	public static SurfaceDao getInstance(Context context) {
		if (instance == null) {
			instance = new SurfaceDao(context.getApplicationContext());
		}
		return instance;
	}
	public SurfaceDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * No existence check is made, so callers use isWinSurfaceExist first to avoid duplicate
	 * type/contentid rows. id is not supplied.
	 */
	public synchronized void insertOneWinSurface(Surface surface) {
		// Locking on the helper, not just on this DAO, keeps this open and close from overlapping
		// with another DAO's use of the same connection.
		synchronized (dbHelper) {
			// getWritableDatabase reopens the file here, because the previous method closed it.
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if (sqlitedatabase.isOpen()) {
				try {
					sqlitedatabase
							.execSQL(
									"insert into "
											+ TABLE_NAME
											+ "(" + COLUMN_NAME_TYPE + "," + COLUMN_NAME_CONTENT + ","
											+ COLUMN_NAME_WORKING + "," + COLUMN_NAME_WIN + "," + COLUMN_NAME_CONTENT_ID + ") values(?,?,?,?,?)",
									new Object[] { surface.getType(), surface.getName(), surface.getWorking(), surface.getWinTime(), surface.getContentId() });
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
	 * Matches only type and content id, so all duplicate rows of that pair are removed together;
	 * name, working and win time are ignored.
	 */
	public synchronized void deleteOneWinSurface(Surface surface) {
		synchronized (dbHelper) {
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if (sqlitedatabase.isOpen()) {
				try {
					sqlitedatabase.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=? and " + COLUMN_NAME_CONTENT_ID
							+ "=?", new Object[] { surface.getType(), surface.getContentId() });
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
	 * 查询某一类型正在使用的输赢表情包
	 * 
	 * @return
	 */
	public synchronized Surface selectAllWorkingWinSurface(int type) {
		Surface surface = null;
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=? and "
							+ COLUMN_NAME_WORKING + "=?", new String[] { String.valueOf(type), String.valueOf(1) });
					if (cursor.moveToFirst()) {
						surface = new Surface();
						surface.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
						surface.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
						surface.setWorking(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WORKING)));
						surface.setWinTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_WIN)));
						surface.setContentId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CONTENT_ID)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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
		return surface;
	}

	
	/**
	 * 通过contentID 和 类型查询该表情包是否存在
	 * @param type
	 * @param contentId
	 * @return
	 */
	public synchronized boolean isWinSurfaceExist(int type, int contentId) {
		boolean result = false;
		int current = 0;
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=? and "
							+ COLUMN_NAME_CONTENT_ID + "=?", new String[] { String.valueOf(type), String.valueOf(contentId) });
					if (cursor.moveToFirst() && !cursor.isAfterLast()) {
						current++;
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			
		}
		if (current > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 更新已点击使用的输赢表情包,并当前该类型别的输赢表情改为不再使用
	 * 
	 * @param surface
	 */
	public void updateClickSurfaceWorkState(Surface surface) {
		synchronized (dbHelper) {
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if (sqlitedatabase.isOpen()) {
				try {
					{
						// 当前该类型别的输赢表情改为不再使用
						sqlitedatabase.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME_WORKING + "=? where "
								+ COLUMN_NAME_TYPE + "=? and " + COLUMN_NAME_WORKING + "=?",
								new Object[] { Surface.UNUSING, surface.getType(), Surface.ISUSING });
					}
					// 更新此次点击使用的输赢表情包
					sqlitedatabase.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME_WORKING + "=? where "
							+ COLUMN_NAME_TYPE + "=? and " + COLUMN_NAME_CONTENT_ID + "=?", new Object[] { Surface.ISUSING, surface.getType(),
							surface.getContentId() });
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
	 * 设置已获得的输赢表情包的使用状态
	 * @param modeType
	 * @param contentId
	 * @param workingState
	 */
	public void setWinSurfaceWorkingState(int modeType, int contentId, int workingState) {
		synchronized (dbHelper) {
			SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
			if (sqlitedatabase.isOpen()) {
				try {
					sqlitedatabase.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME_WORKING + "=? where "
							+ COLUMN_NAME_TYPE + "=? and " + COLUMN_NAME_CONTENT_ID + "=?", new Object[] { workingState, modeType,
							contentId });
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
	 * 获取所有type
	 * @return
	 */
	public synchronized ArrayList<Integer> getAllWinSurfaceTypeId(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		synchronized (dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if(db.isOpen()){
				try{
					// distinct returns each stored type once; an empty table gives an empty list.
					cursor = db.rawQuery("select distinct(" + COLUMN_NAME_TYPE + ") from " + TABLE_NAME, null);
					if(cursor != null && cursor.moveToFirst()){
						while(!cursor.isAfterLast()){
							list.add(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
							cursor.moveToNext();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(db != null){
						db.close();
					}
					if(cursor != null){
						cursor.close();
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 通过type获取已拥有的surface
	 * @param type
	 * @return
	 */
	public synchronized ArrayList<Surface> getWinSurfaceByTypeId(int type){
		ArrayList<Surface> list = new ArrayList<Surface>();
		synchronized (dbHelper) {
			Cursor cursor = null;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if(db.isOpen()){
				try{
					cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=?", new String[]{String.valueOf(type)});
					if(cursor != null && cursor.moveToFirst()){
						while(!cursor.isAfterLast()){
							Surface surface = new Surface();
							surface.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
							surface.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
							surface.setWorking(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WORKING)));
							surface.setWinTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_WIN)));
							surface.setContentId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CONTENT_ID)));
							list.add(surface);
							cursor.moveToNext();
						}
					}
				}catch(Exception e){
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
		return list;
	}
	
	/**
	 * 更新列表中各surface的获得与使用状态
	 * @param context
	 * @param list
	 * @param isTest
	 */
	public synchronized void updateSurfaceList(Context context, ArrayList<Surface> list, boolean isTest){
		// Test mode marks every item as won at the current time and gets a test content id from
		// TestSurface for item types 0, 1 and 2. An item is set in use (1) only when its content
		// id equals that id and the id is not -1; otherwise it is set to owned but unused (2). For
		// example, a type-1 item with content id 5 is in use only when getChatBgContentid returns
		// 5.
		if(isTest){
			int testId = -1;
			for(Surface item : list){
				item.setWin(true);
				item.setWinTime(System.currentTimeMillis());
				switch (item.getType()) {
				case 0:
					testId = new TestSurface(context).getPaoPaoContentid();
					break;
				case 1:
					testId = new TestSurface(context).getChatBgContentid();
					break;
				case 2:
					testId = new TestSurface(context).getHeadSurContentid();
					break;
				default:
					break;
				}
				if(item.getContentId() == testId && testId != -1){
					item.setWorking(1);
				}else{
					item.setWorking(2);
				}
			}
			return;
		}
		synchronized(dbHelper){
			Cursor cursor = null;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if(db.isOpen()){
				try{
					// One query per item, by type and content id; an item with no stored row keeps
					// the values the caller gave it.
					for(Surface item : list){
						//判断这个item是否已获得
						cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=? and " + COLUMN_NAME_CONTENT_ID + "=?", new String[]{String.valueOf(item.getType()), String.valueOf(item.getContentId())});
						if(cursor.moveToFirst()){
							long winTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_WIN));
							item.setWinTime(winTime);
							int wourking = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WORKING));
							item.setWorking(wourking);
							item.setWin(true);
						}
						// Each cursor is closed before the next query replaces the reference; the
						// finally block closes the last reference again, which covers an exception
						// thrown before this line.
						cursor.close();
					}
				}catch(Exception e){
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
	}
}
