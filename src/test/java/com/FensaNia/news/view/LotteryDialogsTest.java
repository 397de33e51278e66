/*
 * Exercises LotteryDialog and WinGiftDialog on a Robolectric activity, driving the main looper by
 * hand to step the spin animation and the gift picture's loading. Listener callbacks, and the what
 * codes of messages delivered to handler, go into the shared events list in arrival order. Each
 * test then asserts the exact sequence.
 */
package com.FensaNia.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.FensaNia.game.R;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.FileUtil;
import com.FensaNia.news.view.turntable.TurntableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LotteryDialogsTest {
	private Activity activity;
	private final List<Object> events = new ArrayList<Object>();
	/**
	 * Records each message's what, so button presses that send to this handler show up in events
	 * alongside listener calls.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			events.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void idle(int seconds) {
		// Advances the looper clock by the given seconds and runs everything due; idle(0) runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void sureSpinsTheWheelWithTheButtonDisabledUntilThePointerStops() {
		LotteryDialog dialog = new LotteryDialog(activity, R.style.MyDialog);
		dialog.setOnAnimationListener(new TurntableView.OnAnimationListener() {
			public void onAnimStart() {
				events.add("start");
			}

			public void onAnimOver() {
				events.add("over");
			}
		});
		dialog.show();
		// The dialog sizes its root layout to three quarters of the display width; a 480-pixel
		// display, for example, gives 360.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
		assertEquals(w, dialog.findViewById(R.id.lottery_root_layout).getLayoutParams().width);

		View sure = dialog.findViewById(R.id.sure);
		sure.performClick();
		for (int i = 0; i < 100; i++) { // one frame each, past the 600 ms start delay
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Mid-spin, the sure button stays disabled and only the start callback has fired.
		assertFalse(sure.isEnabled());
		assertEquals(Arrays.asList("start"), events);
		// Ten seconds covers the whole spin, after which the button is enabled again and over
		// follows start.
		idle(10);
		assertTrue(sure.isEnabled());
		assertEquals(Arrays.asList("start", "over"), events);
		float rotation = dialog.findViewById(R.id.turnpointer).getRotation();
		// The pointer stops on a multiple of 45 degrees after at least 180 such steps, which is
		// 8100 degrees or 22.5 full turns.
		assertTrue(rotation >= 180 * 45 && rotation % 45 == 0);

		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void resultShowsTheWonSkinOrTheNoGiftFaceAndButtonsSendTheirMessages() throws Exception {
		// a won skin, as the draw gives it: its picture, and 查看 asks for the gift bag
		Surface cap = new Surface(2, "", Surface.UNUSING, System.currentTimeMillis(), 0);
		WinGiftDialog won = new WinGiftDialog(activity, R.style.MyDialog, FileUtil.getGiftFromSurface(cap), handler);
		won.setOnWinGameListener(new WinGiftDialog.OnWinGameListener() {
			public void onWinGame() {
				events.add("game");
			}

			public void onWinSurface() {
				events.add("bag");
			}
		});
		won.show();
		assertEquals(View.GONE, won.findViewById(R.id.no_gift_bg).getVisibility());
		ImageView gift = (ImageView) won.findViewById(R.id.gift);
		// The picture loads asynchronously, so this polls up to 300 times, each time running due
		// tasks and sleeping 10 ms, until a drawable appears.
		for (int i = 0; i < 300 && gift.getDrawable() == null; i++) {
			idle(0);
			Thread.sleep(10);
		}
		assertTrue(gift.getDrawable() instanceof BitmapDrawable);
		// The check button closes the dialog and reaches the listener's surface callback, not the
		// handler.
		won.findViewById(R.id.checkgift).performClick();
		idle(0);
		assertFalse(won.isShowing());
		assertEquals(Arrays.<Object>asList("bag"), events);

		// -1 is the no-gift case: the won panel is hidden, and that panel's button closes the
		// dialog and sends message 4 to the handler.
		WinGiftDialog none = new WinGiftDialog(activity, R.style.MyDialog, -1, handler);
		none.show();
		assertEquals(View.GONE, none.findViewById(R.id.get_gift_bg).getVisibility());
		none.findViewById(R.id.check_gift_cry).performClick();
		idle(0);
		assertFalse(none.isShowing());
		assertEquals(Arrays.<Object>asList("bag", 4), events);
	}
}
