/*
 * Caches a list of Animation records in the "Recommends" SQLite table and loads them back.
 * saveAllAnimations replaces the table contents in one transaction. getAllAnimations turns each
 * row back into an Animation, reading the 1/0 isFav and isWatched columns as booleans. Both
 * methods hold the DAO lock and then the helper lock, and both close the database before
 * returning.
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevan.modal.Animation;

import java.util.ArrayList;

public class RecommendsDao {
	private AnimeTasteDB dbHelper;
	private static RecommendsDao instance;

	// 定义一个表示表名的常量
	public static final String TABLE_NAME = "Recommends";
	// 主键
	public static final String COLUMN_NAME_ID = "_id";
	/**
	 * Holds the animation's own AnimationId. This is separate from _id, which the insert below
	 * never sets.
	 */
	public static final String COLUMN_NAME_ANIMATION_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_ORIGINVIDEOURL = "originVideoUrl";
	public static final String COLUMN_NAME_AUTHOR = "author";
	public static final String COLUMN_NAME_YEAR = "year";
	public static final String COLUMN_NAME_BRIEF = "brief";
	public static final String COLUMN_NAME_HOMEPIC = "homePic";
	public static final String COLUMN_NAME_DETAILPIC = "detailPic";
	public static final String COLUMN_NAME_UHD = "uhd";
	public static final String COLUMN_NAME_HD = "hd";
	public static final String COLUMN_NAME_SD = "sd";
	public static final String COLUMN_NAME_ISFAV = "isFav";
	public static final String COLUMN_NAME_ISWATCHED = "isWatched";

	/**
	 * Constructor 构造初始化，获取数据库实例
	 */
	public RecommendsDao(Context context) {
		// The helper is fetched with the application context, so this DAO does not keep a
		// reference to the caller's context.
		dbHelper = AnimeTasteDB.getInstance(context.getApplicationContext());
	}

	/**
	 * Singleton single instance
	 */
	public static RecommendsDao getInstance(Context context) {
		// Builds the instance on first use and then returns that same object on every later call.
		if (instance == null) {
			instance = new RecommendsDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Replaces all rows with the given list inside one transaction. A null or empty list returns
	 * without deleting anything. If a statement throws, the transaction rolls back and the old
	 * rows stay.
	 */
	public synchronized void saveAllAnimations(ArrayList<Animation> animations) {
		if (animations == null || animations.isEmpty()) {
			return;
		}

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			if (db.isOpen()) {
				try {
					db.beginTransaction();

					String sql = null;

					// The delete shares the transaction with the inserts. If any insert fails, the
					// delete is rolled back as well.
					db.execSQL("delete from " + TABLE_NAME, new Object[0]);

					for (Animation animation : animations) {
						sql = "insert into "
								+ TABLE_NAME
								+ "("
								+ COLUMN_NAME_ANIMATION_ID
								+ ","
								+ COLUMN_NAME_NAME
								+ ","
								+ COLUMN_NAME_ORIGINVIDEOURL
								+ ","
								+ COLUMN_NAME_AUTHOR
								+ ","
								+ COLUMN_NAME_YEAR
								+ ","
								+ COLUMN_NAME_BRIEF
								+ ","
								+ COLUMN_NAME_HOMEPIC
								+ ","
								+ COLUMN_NAME_DETAILPIC
								+ ","
								+ COLUMN_NAME_UHD
								+ ","
								+ COLUMN_NAME_HD
								+ ","
								+ COLUMN_NAME_SD
								+ ","
								+ COLUMN_NAME_ISFAV
								+ ","
								+ COLUMN_NAME_ISWATCHED
								+ ") "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

						// The bind order follows the column list above. The booleans are written
						// as 1 or 0 because the columns store integers.
						db.execSQL(sql,
								new Object[] { animation.AnimationId,
										animation.Name,
										animation.OriginVideoUrl,
										animation.Author, animation.Year,
										animation.Brief, animation.HomePic,
										animation.DetailPic, animation.UHD,
										animation.HD, animation.SD,
										animation.IsFav ? 1 : 0,
										animation.IsWatched ? 1 : 0 });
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
		}
	}

	/**
	 * Returns an empty list when the table is empty or the database is not open.
	 */
	public synchronized ArrayList<Animation> getAllAnimations() {
		ArrayList<Animation> result = new ArrayList<Animation>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

        synchronized (dbHelper) {
		    try {
			    db = dbHelper.getWritableDatabase();

			    if (db.isOpen()) {
				    // The query has no ORDER BY, so rows come back in whatever order SQLite
				    // returns them.
				    cursor = db.rawQuery("select * from " + TABLE_NAME, new String[0]);

				    // Returning early still runs the finally block, which closes the database.
				    if (cursor == null) {
					    return result;
				    }

				    if (cursor.moveToFirst()) {
					    // These locals are reused across rows. Every field is reassigned on each
					    // pass, so no value carries over from the previous row.
					    int Id = 0;
					    String Name = "";
					    String OriginVideoUrl = "";
					    String Author = "";
					    String Year = "";
					    String Brief = "";
					    String HomePic = "";
					    String DetailPic = "";
					    String UHD = "";
					    String HD = "";
					    String SD = "";
					    boolean IsFav = false;
					    boolean IsWatched = false;

					    while (!cursor.isAfterLast()) {
						    Id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ANIMATION_ID));
						    Name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
						    OriginVideoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORIGINVIDEOURL));
						    Author = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AUTHOR));
						    Year = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_YEAR));
						    Brief = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BRIEF));
						    HomePic = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HOMEPIC));
						    DetailPic = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAILPIC));
						    UHD = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UHD));
						    HD = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HD));
						    SD = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SD));
						    // Only a stored 1 reads as true. 0, NULL (read as 0), or any other
						    // number such as 2 reads as false.
						    IsFav = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISFAV)) == 1;
						    IsWatched = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISWATCHED)) == 1;

						    Animation animation = new Animation(Id, Name, OriginVideoUrl, Author, Year, Brief, HomePic, DetailPic, UHD, HD, SD, IsFav, IsWatched);
						    result.add(animation);

						    cursor.moveToNext();
					    }

				    }
			    }

		    } catch (Exception e) {
			    // Any failure while reading is logged here, and the rows added before the failure
			    // are still returned.
			    e.printStackTrace();

		    } finally {
			    if (cursor != null) {
				    cursor.close();
			    }
			    if (db != null) {
				    db.close();
			    }
		    }

            // The list is returned inside the synchronized block, after the finally block has
            // closed the cursor and the database.
            return result;
        }
	}

}
