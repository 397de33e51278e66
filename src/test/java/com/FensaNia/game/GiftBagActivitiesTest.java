/*
 * Exercises the gift bag screens on an empty game.db: LotteryTestActivity's test draw and the skin
 * grid of ShowAllGiftActivity. setUp waits for NetworkConnectChangedReceiver's expiry-check thread
 * to end, closes and deletes the database so no won skin is left, then turns the user's test mode
 * off. The bag loads off the main thread, so its test polls until the grid becomes visible.
 */
package com.FensaNia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.db.SurfaceDaoTest;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.receiver.NetworkConnectChangedReceiver;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.TestSurface;
import com.ixlevan.auth.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GiftBagActivitiesTest {
	private SurfaceDao dao;

	@Before
	public void setUp() throws Exception {
		// The thread is joined first so the start-up check cannot write into the database after it
		// is deleted.
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread.join();
		// The database is closed before its file is deleted.
		tearDown();
		// An empty bag: without the default bubble that the app's start-up check stored.
		RuntimeEnvironment.getApplication().deleteDatabase("game.db");
		dao = SurfaceDao.getInstance(RuntimeEnvironment.getApplication());
		new User(RuntimeEnvironment.getApplication()).setAppTest(false);
	}

	@After
	public void tearDown() {
		SurfaceDaoTest.closeDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void lotteryTestDrawsABubbleIntoTheEmptyBagAndOpensTheBag() {
		LotteryTestActivity activity = Robolectric.setupActivity(LotteryTestActivity.class);
		activity.findViewById(R.id.test_lottery).performClick();
		assertEquals(Arrays.asList(0), dao.getAllWinSurfaceTypeId());
		assertEquals(1, dao.getWinSurfaceByTypeId(0).size());
		activity.findViewById(R.id.show_lottery).performClick();
		assertEquals(ShowAllGiftActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bagAppliesAWonSkinAndRefusesAnUnwonOne() throws Exception {
		// Stores one unused won skin; the asserts below read it back as type 1 with content id 2.
		dao.insertOneWinSurface(new Surface(1, "", Surface.UNUSING, System.currentTimeMillis(), 2));
		ShowAllGiftActivity bag = Robolectric.setupActivity(ShowAllGiftActivity.class);
		GridView grid = (GridView) bag.findViewById(R.id.grid);
		for (int i = 0; i < 300 && grid.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.GONE, bag.findViewById(R.id.activity_showgift_relative_loading).getVisibility());
		// scrolls to the bottom section and back, the sticky header handed back each time
		for (int position : new int[] { grid.getCount() - 1, 0 }) {
			grid.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the sticky grid hands the listener the index in the skin list
		AdapterView.OnItemClickListener click = ReflectionHelpers.getField(grid, "mOnItemClickListener");
		// Skin indices run through all bubble skins first. With n bubbles, index n + 2 is the
		// third skin of the next type, content id 2, which is the won one; n + 3 is content id 3,
		// which was never won.
		int bubbles = AppConstant.SurfaceResource.TYPES[0].length;
		click.onItemClick(grid, null, bubbles + 2, 0);
		assertEquals(2, new TestSurface(bag).getChatBgContentid());
		assertEquals(2, FensaNiaApp.getInstance().getChatBgSur().getContentId());
		assertEquals(Surface.ISUSING, dao.selectAllWorkingWinSurface(1).getWorking());

		click.onItemClick(grid, null, bubbles + 3, 0);
		assertEquals("尚未获得", ShadowToast.getTextOfLatestToast());
	}
}
