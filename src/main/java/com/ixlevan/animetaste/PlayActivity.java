/*
 * Plays a video in a VideoView, in one of two modes chosen in onCreate. In file mode the video is
 * a local file from the intent's data Uri and the favourite button is hidden. In animation mode it
 * is an Animation parcel, streamed from HD when set and SD otherwise. Animation mode also sets the
 * watched flag and copies the favourite flag from the cached row before save writes both, and each
 * tap flips the favourite and saves again.
 */
package com.ixlevan.animetaste;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixlevan.data.AnimationDao;
import com.ixlevan.data.AnimeTasteDB;
import com.ixlevan.modal.Animation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Plays a video: an animation given as the extra "Animation" (then marked watched, with a
 * favourite toggle, both kept in the cached Animation table), or a file given as the data Uri.
 */
public class PlayActivity extends Activity implements View.OnClickListener {
	/**
	 * Built once by the first onCreate and then shared through this static field for the life of
	 * the process.
	 */
	public static DisplayImageOptions options;

	private Animation mAnimation;
	private Button mFav;

	public static void start(Context context, Animation animation) {
		context.startActivity(new Intent(context, PlayActivity.class).putExtra("Animation", animation));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		mFav = (Button) findViewById(R.id.fav);
		// A null extra selects file mode. In that mode getData must be non-null, because its last
		// path segment is shown as the name.
		mAnimation = getIntent().getParcelableExtra("Animation");
		if (mAnimation == null) {
			Uri file = getIntent().getData();
			((TextView) findViewById(R.id.name)).setText(file.getLastPathSegment());
			mFav.setVisibility(View.GONE);
			video.setVideoURI(file);
		} else {
			((TextView) findViewById(R.id.name)).setText(mAnimation.Name);
			((TextView) findViewById(R.id.info)).setText(mAnimation.Author + "  "
					+ mAnimation.Year + "\n" + mAnimation.Brief);
			// TextUtils.isEmpty treats null and "" the same way, so either one falls back to the
			// SD address.
			video.setVideoURI(Uri.parse(TextUtils.isEmpty(mAnimation.HD) ? mAnimation.SD : mAnimation.HD));
			// Set before save so that the first write records the video as watched.
			mAnimation.IsWatched = true;
			// The favourite is the cached row's: the list hands in the server's animation.
			for (Animation cached : AnimationDao.getInstance(this).getAllAnimations()) {
				// Checks every cached row. A match copies its favourite flag, and no match leaves
				// IsFav as it came in the parcel.
				if (cached.AnimationId == mAnimation.AnimationId) {
					mAnimation.IsFav = cached.IsFav;
				}
			}
			// Runs after the favourite flag has been copied, so the button label and the stored
			// row both show the cached state.
			save();
			mFav.setOnClickListener(this);
		}
		video.start();
	}

	@Override
	public void onClick(View v) {
		// mAnimation is non-null here because the listener is set only in animation mode.
		mAnimation.IsFav = !mAnimation.IsFav;
		save();
	}

	/**
	 * Writes the flags to the animation's row in the cached table, adding the row when the
	 * animation isn't cached yet (a category page isn't).
	 */
	private void save() {
		// The label is set first, from the flag as it now stands.
		mFav.setText(mAnimation.IsFav ? R.string.fav_remove : R.string.fav_add);
		ContentValues values = new ContentValues();
		values.put(AnimationDao.COLUMN_NAME_ISFAV, mAnimation.IsFav ? 1 : 0);
		values.put(AnimationDao.COLUMN_NAME_ISWATCHED, mAnimation.IsWatched ? 1 : 0);
		AnimeTasteDB dbHelper = AnimeTasteDB.getInstance(this);
		// Holds the singleton helper's lock, so other code that locks the same helper can't run
		// between this update and the insert.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// update returns the number of rows changed. A result of 0 means the animation isn't
			// cached, so a full row is inserted that keeps the flags already in values.
			if (db.update(AnimationDao.TABLE_NAME, values, AnimationDao.COLUMN_NAME_ANIMATION_ID + "=?",
					new String[] { String.valueOf(mAnimation.AnimationId) }) == 0) {
				values.put(AnimationDao.COLUMN_NAME_ANIMATION_ID, mAnimation.AnimationId);
				values.put(AnimationDao.COLUMN_NAME_NAME, mAnimation.Name);
				values.put(AnimationDao.COLUMN_NAME_ORIGINVIDEOURL, mAnimation.OriginVideoUrl);
				values.put(AnimationDao.COLUMN_NAME_AUTHOR, mAnimation.Author);
				values.put(AnimationDao.COLUMN_NAME_YEAR, mAnimation.Year);
				values.put(AnimationDao.COLUMN_NAME_BRIEF, mAnimation.Brief);
				values.put(AnimationDao.COLUMN_NAME_HOMEPIC, mAnimation.HomePic);
				values.put(AnimationDao.COLUMN_NAME_DETAILPIC, mAnimation.DetailPic);
				values.put(AnimationDao.COLUMN_NAME_UHD, mAnimation.UHD);
				values.put(AnimationDao.COLUMN_NAME_HD, mAnimation.HD);
				values.put(AnimationDao.COLUMN_NAME_SD, mAnimation.SD);
				db.insert(AnimationDao.TABLE_NAME, null, values);
			}
			db.close();
		}
	}
}
