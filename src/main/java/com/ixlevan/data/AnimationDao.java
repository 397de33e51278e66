/*
 * Stores the animation list in the Animation table of the shared AnimeTasteDB database and reads
 * it back. saveAllAnimations swaps the whole table for a new list inside one transaction, and
 * getAllAnimations turns every row back into an Animation. The favourite and watched flags are
 * written as the integers 1 and 0 and read back as booleans, so both methods must keep that
 * encoding. Both lock this object and then the helper, and both close the database afterwards.
 */
package com.ixlevan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevan.modal.Animation;

import java.util.ArrayList;

public class AnimationDao {

	private static AnimationDao instance;

	private AnimeTasteDB dbHelper;

	public static final String TABLE_NAME = "Animation";
	public static final String COLUMN_NAME_ID = "_id";

	public static final String COLUMN_NAME_ANIMATION_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_AUTHOR = "author";
	public static final String COLUMN_NAME_BRIEF = "brief";
	public static final String COLUMN_NAME_HD = "hd";
	public static final String COLUMN_NAME_SD = "sd";
	public static final String COLUMN_NAME_UHD = "uhd";
	public static final String COLUMN_NAME_DETAILPIC = "detailPic";
	public static final String COLUMN_NAME_HOMEPIC = "homePic";

	public static final String COLUMN_NAME_ISFAV = "isFav";
	public static final String COLUMN_NAME_ISWATCHED = "isWatched";
	public static final String COLUMN_NAME_YEAR = "year";

	public static final String COLUMN_NAME_ORIGINVIDEOURL = "originVideoUrl";

	/**
	 * Singleton built lazily from the application context; the context passed on later calls is
	 * ignored.
	 */
	public static AnimationDao getInstance(Context context) {
		if (instance == null) {
			instance = new AnimationDao(context.getApplicationContext());
		}
		return instance;
	}

	public AnimationDao(Context context) {
		dbHelper = AnimeTasteDB.getInstance(context.getApplicationContext());
	}

	/**
	 * Null or empty input is ignored and leaves the table unchanged. Otherwise the delete and all
	 * inserts share one transaction. If, say, the third insert throws, the exception is printed
	 * and the transaction ends without being marked successful, so the delete and the first two
	 * inserts are rolled back.
	 */
	public synchronized void saveAllAnimations(ArrayList<Animation> animations) {
		if (animations != null && !animations.isEmpty()) {
			synchronized (dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					try {
						db.beginTransaction();
						String clearTableSQL = "delete from "
								+ AnimationDao.TABLE_NAME;
						db.execSQL(clearTableSQL);

						for (Animation animation : animations) {
							// Thirteen columns match thirteen placeholders and the thirteen values
							// below, in the same order. Adding a column means adding a
							// placeholder, a value and the matching constructor argument in
							// getAllAnimations.
							final String insertSQL = "insert into "
									+ AnimationDao.TABLE_NAME
									+ "("
									+ AnimationDao.COLUMN_NAME_ANIMATION_ID
									+ ","
									+ AnimationDao.COLUMN_NAME_NAME
									+ ","
									+ AnimationDao.COLUMN_NAME_ORIGINVIDEOURL
									+ ","
									+ AnimationDao.COLUMN_NAME_AUTHOR
									+ ","
									+ AnimationDao.COLUMN_NAME_YEAR
									+ ","
									+ AnimationDao.COLUMN_NAME_BRIEF
									+ ","
									+ AnimationDao.COLUMN_NAME_HOMEPIC
									+ ","
									+ AnimationDao.COLUMN_NAME_DETAILPIC
									+ ","
									+ AnimationDao.COLUMN_NAME_UHD
									+ ","
									+ AnimationDao.COLUMN_NAME_HD
									+ ","
									+ AnimationDao.COLUMN_NAME_SD
									+ ","
									+ AnimationDao.COLUMN_NAME_ISFAV
									+ ","
									+ AnimationDao.COLUMN_NAME_ISWATCHED
									+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
							// true is stored as 1 and false as 0.
							db.execSQL(insertSQL, new Object[] {
									animation.AnimationId,
									animation.Name,
									animation.OriginVideoUrl,
									animation.Author,
									animation.Year,
									animation.Brief,
									animation.HomePic,
									animation.DetailPic,
									animation.UHD,
									animation.HD,
									animation.SD,
									animation.IsFav ? 1 : 0,
									animation.IsWatched ? 1 : 0 });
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
	 * Builds each Animation with its fields in the same order used for inserts. An empty table or
	 * a database that is not open gives an empty list. If reading throws, the exception is printed
	 * and the animations read before it are returned.
	 */
	public synchronized ArrayList<Animation> getAllAnimations() {
		ArrayList<Animation> animations = new ArrayList<Animation>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		synchronized (dbHelper) {
			try {
				db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					cursor = db.rawQuery("select * from "
							+ AnimationDao.TABLE_NAME, new String[0]);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								// Only a stored 1 reads back as true for isFav and isWatched; any
								// other value gives false.
								Animation animation = new Animation(
										cursor.getInt(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_ANIMATION_ID)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_NAME)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_ORIGINVIDEOURL)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_AUTHOR)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_YEAR)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_BRIEF)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_HOMEPIC)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_DETAILPIC)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_UHD)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_HD)),
										cursor.getString(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_SD)),

										cursor.getInt(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_ISFAV)) == 1,
										cursor.getInt(cursor
												.getColumnIndex(AnimationDao.COLUMN_NAME_ISWATCHED)) == 1);
								animations.add(animation);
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
			return animations;
		}

	}
}
