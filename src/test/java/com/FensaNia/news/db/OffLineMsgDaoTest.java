/*
 * Checks that the offline cache keeps at most one string per type: a later update replaces the
 * earlier one, an empty update is ignored, and delete removes only its own type. It runs under a
 * plain Application and closes the shared helper before and after the test, so the test works on
 * its own connection.
 */
package com.FensaNia.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: FensaNiaApp's start-up thread would share the database helper.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OffLineMsgDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(context).closeDB();
	}

	@Test
	public void keepsOneRowPerTypeAndIgnoresEmptyContent() {
		// Closing first drops any connection left open by an earlier test.
		DbOpenHelper.getInstance(context).closeDB();
		OffLineMsgDao dao = new OffLineMsgDao(context);
		assertNull(dao.getTypeGsonStr("games"));
		dao.updateTypeGsonStr("games", "[1]");
		dao.updateTypeGsonStr("games", "[2]");
		dao.updateTypeGsonStr("games", "");
		dao.updateTypeGsonStr("news", "[3]");
		assertEquals("[2]", dao.getTypeGsonStr("games"));
		DbOpenHelper helper = DbOpenHelper.getInstance(context);
		// Holds the helper's monitor while querying the table directly, to count the games rows:
		// one, not the three that were written.
		synchronized (helper) {
			Cursor c = helper.getReadableDatabase().rawQuery("select * from offline where type=?", new String[] { "games" });
			assertEquals(1, c.getCount());
			c.close();
		}
		dao.deleteTypeGsonStr("games");
		assertNull(dao.getTypeGsonStr("games"));
		assertEquals("[3]", dao.getTypeGsonStr("news"));
	}
}
