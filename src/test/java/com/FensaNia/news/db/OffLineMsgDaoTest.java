package com.FensaNia.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffLineMsgDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(context).closeDB();
	}

	@Test
	public void keepsOneRowPerTypeAndIgnoresEmptyContent() {
		OffLineMsgDao dao = new OffLineMsgDao(context);
		assertNull(dao.getTypeGsonStr("games"));
		dao.updateTypeGsonStr("games", "[1]");
		dao.updateTypeGsonStr("games", "[2]");
		dao.updateTypeGsonStr("games", "");
		dao.updateTypeGsonStr("news", "[3]");
		assertEquals("[2]", dao.getTypeGsonStr("games"));
		Cursor c = DbOpenHelper.getInstance(context).getReadableDatabase()
				.rawQuery("select * from offline where type=?", new String[] { "games" });
		assertEquals(1, c.getCount());
		c.close();
		dao.deleteTypeGsonStr("games");
		assertNull(dao.getTypeGsonStr("games"));
		assertEquals("[3]", dao.getTypeGsonStr("news"));
	}
}
