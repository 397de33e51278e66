/*
 * Checks SurfaceDao on its own in three areas. Clicking a surface switches which one is in use
 * within its type. A downloaded surface list is marked as won, either from the database or from
 * TestSurface. The expiry check drops stale and future-dated surfaces and ensures a default type-0
 * bubble. setUp and tearDown both call closeDatabase, which closes the shared helper and nulls the
 * DAO singleton, so each test gets a new DAO over a new connection; AsynSaveLotteryTaskTest reuses
 * it for the same reason.
 */
package com.FensaNia.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.netutil.CheckSurfaceExpiredThread;
import com.FensaNia.news.util.TestSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// the DAO alone, on an empty database: not FensaNiaApp, whose start check keeps a default bubble
@Config(application = Application.class)
public class SurfaceDaoTest {
	private static final long DAY = 24L * 3600 * 1000;
	private Context context;
	private SurfaceDao dao;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Runs tearDown first, so a helper or DAO left behind by another test class is dropped
		// before the DAO is fetched.
		tearDown();
		dao = SurfaceDao.getInstance(context);
	}

	@After
	public void tearDown() {
		closeDatabase(context);
	}

	/** Closes the shared database helper and drops the DAO holding it: the next use starts afresh. */
	public static void closeDatabase(Context context) {
		DbOpenHelper.getInstance(context).closeDB();
		ReflectionHelpers.setStaticField(SurfaceDao.class, "instance", null);
	}

	@Test
	public void clickingASurfaceLeavesItAloneInUseForItsType() {
		long now = System.currentTimeMillis();
		dao.insertOneWinSurface(new Surface(1, "a", Surface.ISUSING, now, 3));
		dao.insertOneWinSurface(new Surface(1, "b", Surface.UNUSING, now, 5));
		dao.insertOneWinSurface(new Surface(2, "c", Surface.ISUSING, now, 3));

		// A new Surface object carrying the same type and content id stands in for the clicked
		// one, so the DAO has to find the row by those values, not by object identity.
		dao.updateClickSurfaceWorkState(new Surface(1, "b", Surface.UNUSING, now, 5));

		// Type 1 now has only content 5 in use, and type 2's in-use surface is untouched.
		assertEquals(5, dao.selectAllWorkingWinSurface(1).getContentId());
		for (Surface s : dao.getWinSurfaceByTypeId(1)) {
			assertEquals(s.getContentId() == 5 ? Surface.ISUSING : Surface.UNUSING, s.getWorking());
		}
		assertEquals(3, dao.selectAllWorkingWinSurface(2).getContentId());
		assertTrue(dao.isWinSurfaceExist(1, 3));
		assertFalse(dao.isWinSurfaceExist(1, 4));
	}

	@Test
	public void surfaceListIsMarkedFromTheDatabaseOrFromTestSurface() {
		long won = System.currentTimeMillis() - DAY;
		dao.insertOneWinSurface(new Surface(1, "a", Surface.ISUSING, won, 3));
		// Both start with working state and win time 0 and get marked only by updateSurfaceList.
		Surface owned = new Surface(1, "", 0, 0, 3);
		Surface notOwned = new Surface(1, "", 0, 0, 4);
		// With false, won state comes from the database rows: owned picks up the stored win time
		// and working state, and notOwned stays not won.
		dao.updateSurfaceList(context, new ArrayList<>(Arrays.asList(owned, notOwned)), false);
		assertTrue(owned.isWin());
		assertEquals(won, owned.getWinTime());
		assertEquals(Surface.ISUSING, owned.getWorking());
		assertFalse(notOwned.isWin());

		// With true, the chat background id stored through TestSurface decides instead: every
		// surface counts as won, and only content 4 is in use.
		new TestSurface(context).setChatBgContentid(4);
		Surface bg = new Surface(1, "", 0, 0, 4);
		Surface otherBg = new Surface(1, "", 0, 0, 3);
		dao.updateSurfaceList(context, new ArrayList<>(Arrays.asList(bg, otherBg)), true);
		assertTrue(bg.isWin() && otherBg.isWin());
		assertEquals(Surface.ISUSING, bg.getWorking());
		assertEquals(Surface.UNUSING, otherBg.getWorking());
	}

	@Test
	public void expiryCheckDropsWeekOldAndFutureSurfacesAndKeepsADefaultBubble() {
		long now = System.currentTimeMillis();
		// Won 8 days ago, which is past a week; dated a day in the future; won a day ago, so it is
		// kept.
		dao.insertOneWinSurface(new Surface(1, "old", Surface.UNUSING, now - 8 * DAY, 1));
		dao.insertOneWinSurface(new Surface(1, "future", Surface.UNUSING, now + DAY, 2));
		dao.insertOneWinSurface(new Surface(2, "fresh", Surface.ISUSING, now - DAY, 3));

		// run() is called directly on the test thread, so the check has finished before the
		// asserts run.
		new CheckSurfaceExpiredThread(context).run();

		assertFalse(dao.isWinSurfaceExist(1, 1));
		assertFalse(dao.isWinSurfaceExist(1, 2));
		assertTrue(dao.isWinSurfaceExist(2, 3));
		Surface bubble = dao.selectAllWorkingWinSurface(0);
		assertNotNull(bubble);
		assertEquals(0, bubble.getContentId());
		// Two types are left (2 and the default 0), but the flag was taken before the default.
		assertTrue(context.getSharedPreferences("gift", Context.MODE_PRIVATE).getBoolean("hasNoGift", false));

		// The second run finds the default bubble already present, so it adds no second type-0
		// row, and the flag is now computed with surfaces left, so hasNoGift is false.
		new CheckSurfaceExpiredThread(context).run();
		assertEquals(1, dao.getWinSurfaceByTypeId(0).size());
		assertFalse(context.getSharedPreferences("gift", Context.MODE_PRIVATE).getBoolean("hasNoGift", true));
		// Type 1 has no surfaces left, so nothing is in use for it.
		assertNull(dao.selectAllWorkingWinSurface(1));
	}
}
