/*
 * Checks the lottery task, which draws a skin and stores it in the win bag, and the wifi receiver
 * path that runs the expiry check. The handler records each message's what and keeps the last obj.
 * draw expects that obj to be a drawable URI of a skin picture and maps it back to a type and
 * content id through AppConstant.SurfaceResource.TYPES. Each test starts from a fresh SurfaceDao
 * through SurfaceDaoTest.closeDatabase.
 */
package com.FensaNia.news.netutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.db.SurfaceDaoTest;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.receiver.NetworkConnectChangedReceiver;
import com.FensaNia.news.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// the DAO alone, on an empty database: not FensaNiaApp, whose start check keeps a default bubble
@Config(application = Application.class)
public class AsynSaveLotteryTaskTest {
	private static final long DAY = 24L * 3600 * 1000;
	private final Context context = RuntimeEnvironment.getApplication();
	private SurfaceDao dao;
	/**
	 * Filled on the main looper by handler, in the order the task posts its messages.
	 */
	private final List<Integer> whats = new ArrayList<Integer>();
	private Object gift;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
			// Only the last message's obj survives, and draw reads it as the won picture.
			gift = msg.obj;
		}
	};

	@Before
	public void setUp() {
		tearDown();
		dao = SurfaceDao.getInstance(context);
	}

	@After
	public void tearDown() {
		SurfaceDaoTest.closeDatabase(context);
	}

	/** Runs one draw as ChatMainActivity does and checks the won skin is in the bag under its picture. */
	private int draw() throws Exception {
		whats.clear();
		AsynSaveLotteryTask task = new AsynSaveLotteryTask(context, handler);
		task.execute();
		// get waits for the task's result; idling the main looper afterwards delivers what the
		// task posted to handler.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly two messages, with what 2 and then 3.
		assertEquals(Arrays.asList(2, 3), whats);
		for (int type = 0; type < 3; type++) {
			int[] pictures = AppConstant.SurfaceResource.TYPES[type];
			for (int id = 0; id < pictures.length; id++) {
				// The index within TYPES[type] is the content id under which the DAO must have
				// stored the won skin.
				if (gift.equals("drawable://" + pictures[id])) {
					assertTrue(dao.isWinSurfaceExist(type, id));
					return type;
				}
			}
		}
		// Reached only when the obj matches no skin picture of any type.
		throw new AssertionError("no skin picture: " + gift);
	}

	private void give(int type, int id) {
		// Existing rows are skipped, so calling this again never adds a duplicate.
		if (!dao.isWinSurfaceExist(type, id)) {
			dao.insertOneWinSurface(new Surface(type, "", Surface.UNUSING, System.currentTimeMillis(), id));
		}
	}

	@Test
	public void drawTakesBubblesFirstThenTheFirstMissingType() throws Exception {
		// On an empty bag the draw gives a bubble, and the bubble is stored not in use.
		assertEquals(0, draw());
		assertEquals(Surface.UNUSING, dao.getWinSurfaceByTypeId(0).get(0).getWorking());
		dao.deleteOneWinSurface(dao.getWinSurfaceByTypeId(0).get(0));
		give(0, 0);
		give(1, 0);
		assertEquals(0, draw()); // a single type-0 skin in the bag
		// With two bubbles and a type-1 skin, type 2 is the first type still missing, so the draw
		// gives it.
		give(0, 0);
		give(0, 1);
		assertEquals(2, draw());
	}

	@Test
	public void aFullBagStoresNoSecondCopy() throws Exception {
		int total = 0;
		for (int type = 0; type < 3; type++) {
			// Gives every content id of every type and counts them, so the bag is full before the
			// draw.
			for (int id = 0; id < AppConstant.SurfaceResource.TYPE_SIZE[type]; id++) {
				give(type, id);
				total++;
			}
		}
		draw();
		int after = 0;
		for (int type = 0; type < 3; type++) {
			after += dao.getWinSurfaceByTypeId(type).size();
		}
		// The draw still posts its two messages, but the row count is unchanged, so no second copy
		// was stored.
		assertEquals(total, after);
	}

	@Test
	public void wifiConnectingRunsTheExpiryCheckThroughTheManifestReceiver() throws Exception {
		dao.insertOneWinSurface(new Surface(1, "", Surface.UNUSING, System.currentTimeMillis() - 8 * DAY, 2));
		// A wifi state-changed broadcast carrying a connected wifi NetworkInfo; sendBroadcast
		// reaches the receiver declared in the manifest, and idling the looper delivers it.
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver runs the check on its own thread, kept in a static field, and joining that
		// thread waits for the check to finish.
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread.join();
		assertFalse(dao.isWinSurfaceExist(1, 2));
		// The check also adds the default type-0 bubble, and that bubble is in use.
		assertEquals(Surface.ISUSING, dao.selectAllWorkingWinSurface(0).getWorking());
	}
}
