/*
 * Checks which URL PlayActivity hands its VideoView and how it records watched and favourite marks
 * in the AnimationDao cache. HD is chosen when present, SD when HD is empty, and the intent's data
 * Uri is used for a downloaded file. Tests seed the cache, play an animation, tap the favourite
 * button and read rows back by id through cached. resetCache is also called from MainFragmentTest.
 */
package com.ixlevan.animetaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.ixlevan.data.AnimationDao;
import com.ixlevan.data.AnimeTasteDB;
import com.ixlevan.modal.Animation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private Context context;

	/** The cache singletons keep the context of the test that made them: each test gets its own. */
	static void resetCache() {
		// The static fields named "instance" are set to null by reflection, so the names must
		// match the singletons' fields.
		ReflectionHelpers.setStaticField(AnimeTasteDB.class, "instance", null);
		ReflectionHelpers.setStaticField(AnimationDao.class, "instance", null);
	}

	@Before
	@After
	public void setUp() {
		resetCache();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The SD URL is always derived from the id, and hd is passed in; an empty hd, as with id 7,
	 * checks the fallback to SD.
	 */
	private static Animation animation(int id, String hd) {
		return new Animation(id, "动画" + id, "", "作者", "2013", "简介", "", "", "", hd,
				"http://127.0.0.1/" + id + "-sd.mp4", false, false);
	}

	private PlayActivity play(Animation animation) {
		return Robolectric.buildActivity(PlayActivity.class,
				new Intent(context, PlayActivity.class).putExtra("Animation", animation)).setup().get();
	}

	/**
	 * A linear search over the cached rows; it returns null when the id is not cached.
	 */
	private Animation cached(int id) {
		for (Animation animation : AnimationDao.getInstance(context).getAllAnimations()) {
			if (animation.AnimationId == id) {
				return animation;
			}
		}
		return null;
	}

	@Test
	public void playsTheVideoMarksItWatchedAndTogglesTheFavourite() {
		ArrayList<Animation> list = new ArrayList<Animation>();
		list.add(animation(1, "http://127.0.0.1/1-hd.mp4"));
		list.add(animation(2, "http://127.0.0.1/2-hd.mp4"));
		// Seeding two rows shows that only the played animation gets marked watched.
		AnimationDao.getInstance(context).saveAllAnimations(list);

		PlayActivity activity = play(animation(1, "http://127.0.0.1/1-hd.mp4"));
		assertEquals("http://127.0.0.1/1-hd.mp4",
				shadowOf((VideoView) activity.findViewById(R.id.video)).getVideoURIString());
		assertTrue(cached(1).IsWatched);
		assertFalse(cached(2).IsWatched);
		activity.findViewById(R.id.fav).performClick();
		assertTrue(cached(1).IsFav);
		// Reopened from a list, which hands in the server's animation: still a favourite.
		activity = play(animation(1, "http://127.0.0.1/1-hd.mp4"));
		assertTrue(cached(1).IsFav);
		// A second tap on the reopened activity turns the favourite off again.
		activity.findViewById(R.id.fav).performClick();
		assertFalse(cached(1).IsFav);
		// Playing the same id twice still leaves two rows, so a replay updates the existing row
		// and adds none.
		assertEquals(2, AnimationDao.getInstance(context).getAllAnimations().size());
	}

	@Test
	public void anUncachedAnimationWithoutHdPlaysSdAndIsAddedToTheCache() {
		// Id 7 is not cached beforehand; playing it must add it to the cache with its name.
		PlayActivity activity = play(animation(7, ""));
		assertEquals("http://127.0.0.1/7-sd.mp4",
				shadowOf((VideoView) activity.findViewById(R.id.video)).getVideoURIString());
		activity.findViewById(R.id.fav).performClick();
		Animation cached = cached(7);
		assertTrue(cached.IsWatched && cached.IsFav);
		assertEquals("动画7", cached.Name);
	}

	@Test
	public void aDownloadedFilePlaysWithoutAFavouriteToggle() {
		Uri file = Uri.parse("file:///sdcard/FensaNia/a.mp4");
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class,
				new Intent(context, PlayActivity.class).setData(file)).setup().get();
		assertEquals(file.toString(), shadowOf((VideoView) activity.findViewById(R.id.video)).getVideoURIString());
		// A file played from its Uri has no cached animation, so the favourite button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.fav).getVisibility());
	}
}
