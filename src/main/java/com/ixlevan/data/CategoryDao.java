/*
 * Keeps the category list in the Category table of the shared AnimeTasteDB database.
 * saveAllCategories overwrites the table with a new list in one transaction, and getAllCategories
 * rebuilds a Category, with its id, name and count, from each row. Both methods hold this object's
 * lock and then the helper's lock, and both close the database before returning.
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevan.modal.Category;

import java.util.ArrayList;

public class CategoryDao {

	private static CategoryDao instance;

	private AnimeTasteDB dbHelper;

	public static final String TABLE_NAME = "Category";
	public static final String COLUMN_NAME_ID = "_id";

	public static final String COLUMN_NAME_CID = "cid";
	public static final String COLUMN_NAME_NAME = "Name";
	public static final String COLUMN_NAME_COUNT = "Count";
	/**
	 * Lazily creates one shared instance from the application context; the context passed on later
	 * calls is ignored.
	 */
	public static CategoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryDao(context.getApplicationContext());
		}
		return instance;
	}

	public CategoryDao(Context context) {
		dbHelper = AnimeTasteDB.getInstance(context.getApplicationContext());
	}

	/**
	 * Does nothing for a null or empty list, so the stored categories remain. Otherwise all rows
	 * are deleted and the new ones inserted. Any exception is printed and rolls the whole
	 * transaction back, which restores the earlier rows.
	 */
	public synchronized void saveAllCategories(ArrayList<Category> categories) {
		if (categories != null && !categories.isEmpty()) {
			synchronized (dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					try {
						db.beginTransaction();
						String clearTableSQL = "delete from "
								+ CategoryDao.TABLE_NAME;
						db.execSQL(clearTableSQL);

						for (Category category : categories) {
							final String insertSQL = "insert into "
									+ CategoryDao.TABLE_NAME
									+ "("+ CategoryDao.COLUMN_NAME_CID
									+ "," + CategoryDao.COLUMN_NAME_NAME
									+ "," + CategoryDao.COLUMN_NAME_COUNT
									+ ") values(?,?,?)";
							db.execSQL(insertSQL, new Object[] { 
									category.cid, 
									category.Name, 
									category.Count
									});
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
	 * Returns an empty list for an empty table. On a read error it returns the categories
	 * collected before the exception.
	 */
	public synchronized ArrayList<Category> getAllCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		synchronized (dbHelper) {
			try {
				db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					cursor = db.rawQuery("select * from "
							+ CategoryDao.TABLE_NAME, new String[0]);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								// cid and Count are read as ints and Name as a string, each looked
								// up by column name.
								Category category = new Category(
										cursor.getInt(cursor
												.getColumnIndex(CategoryDao.COLUMN_NAME_CID)),
										cursor.getString(cursor
												.getColumnIndex(CategoryDao.COLUMN_NAME_NAME)),
										cursor.getInt(cursor
												.getColumnIndex(CategoryDao.COLUMN_NAME_COUNT)));
								categories.add(category);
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
			return categories;
		}

	}
}
