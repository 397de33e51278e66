/*
 * Caches the advertisement list in the Advertise table of the shared AnimeTasteDB database.
 * saveAllAdvertises replaces the table's contents in one transaction, and getAllAdvertises
 * rebuilds an Advertise from every row. Both methods lock this object first and then the helper.
 * Each one closes the database when it finishes, so every call gets the database again from the
 * helper.
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevan.modal.Advertise;

import java.util.ArrayList;

public class AdvertiseDao {

	private static AdvertiseDao instance;

	private AnimeTasteDB dbHelper;

	public static final String TABLE_NAME = "Advertise";
	public static final String COLUMN_NAME_ID = "_id";


	public static final String COLUMN_NAME_ADVERTISE_ID= "Id";
	public static final String COLUMN_NAME_NAME = "Name";
	public static final String COLUMN_NAME_DEVICE = "Device";
	public static final String COLUMN_NAME_BRIEF = "Brief";
	public static final String COLUMN_NAME_LINK = "Link";
	public static final String COLUMN_NAME_DETAILPIC= "DetailPic";
	

	/**
	 * Lazily builds a single instance from the application context; the context passed on later
	 * calls is ignored.
	 */
	public static AdvertiseDao getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertiseDao(context.getApplicationContext());
		}
		return instance;
	}

	public AdvertiseDao(Context context) {
		dbHelper = AnimeTasteDB.getInstance(context.getApplicationContext());
	}

	/**
	 * A null or empty list returns without touching the table, so the old rows stay. Otherwise
	 * every row is deleted and each advertisement is inserted in list order. If any statement
	 * throws, the exception is printed, setTransactionSuccessful is skipped and endTransaction
	 * rolls everything back, leaving the previous rows in place.
	 */
	public synchronized void saveAllAdvertises(ArrayList<Advertise> advertises) {
		if (advertises != null && !advertises.isEmpty()) {
			synchronized (dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					try {
						db.beginTransaction();
						String clearTableSQL = "delete from "
								+ AdvertiseDao.TABLE_NAME;
						db.execSQL(clearTableSQL);

						for (Advertise advertise : advertises) {
							final String insertSQL = "insert into "
									+ AdvertiseDao.TABLE_NAME
									+ "("+ AdvertiseDao.COLUMN_NAME_ADVERTISE_ID
									+ "," + AdvertiseDao.COLUMN_NAME_NAME
									+ "," + AdvertiseDao.COLUMN_NAME_DEVICE
									+ "," + AdvertiseDao.COLUMN_NAME_BRIEF
									+ "," + AdvertiseDao.COLUMN_NAME_LINK
									+ "," + AdvertiseDao.COLUMN_NAME_DETAILPIC
									+ ") values(?,?,?,?,?,?)";
							db.execSQL(insertSQL, new Object[] { 
									advertise.Id, 
									advertise.Name, advertise.Device,
									advertise.Brief,
									advertise.Link, advertise.DetailPic  });
						}
						db.setTransactionSuccessful();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (db != null) {
							db.endTransaction();
							db.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns an empty list when the table is empty or the database is not open. If reading fails
	 * partway, the exception is printed and the rows read up to that point are returned.
	 */
	public synchronized ArrayList<Advertise> getAllAdvertises() {
		ArrayList<Advertise> advertises = new ArrayList<Advertise>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		synchronized (dbHelper) {
			try {
				db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					cursor = db.rawQuery("select * from "
							+ AdvertiseDao.TABLE_NAME, new String[0]);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								// Each column is looked up by name, so the column order of select
								// * does not matter.
								Advertise advertise = new Advertise(
										cursor.getInt(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_ADVERTISE_ID)),

										cursor.getString(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_NAME)),
										cursor.getString(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_DEVICE)),
										cursor.getString(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_BRIEF)),
										cursor.getString(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_LINK)),
										cursor.getString(cursor.getColumnIndex(AdvertiseDao.COLUMN_NAME_DETAILPIC)));
								advertises.add(advertise);
								cursor.moveToNext();
							}
						}
					}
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
			return advertises;
		}

	}
}
