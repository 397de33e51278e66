/*
 * Builds the gift adapter over four surfaces with a fixed now, then checks each cell's status text
 * and in-use mark, each position's type header, and that setSelection moves the in-use mark only
 * within the selected surface's type. The Surface arguments, as used here, are type, a string,
 * working state, win time and content id.
 */
package com.FensaNia.news.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.FensaNia.news.domain.Surface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GiftListAdapterTest {
	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void cellsShowNotWonInUseOrDaysLeftUnderTypeHeadersAndOneIsUsedPerType() {
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		long now = System.currentTimeMillis();
		// A win time of 0 is what makes this cell the not-won case.
		Surface notWon = new Surface(1, "", Surface.UNUSING, 0, 3);
		Surface bubble = new Surface(0, "", Surface.UNUSING, now, 0);
		Surface inUse = new Surface(2, "", Surface.ISUSING, now, 4);
		// Two whole days and one second have passed since this surface was won, and its cell's
		// days-left text reads 5.
		Surface twoDaysOld = new Surface(2, "", Surface.UNUSING, now - 2 * DAY - 1000, 5);
		GiftListAdapter adapter = new GiftListAdapter(context,
				new ArrayList<Surface>(Arrays.asList(bubble, notWon, inUse, twoDaysOld)), now);
		FrameLayout parent = new FrameLayout(context);
		String[] texts = { "已经获得", "尚未获得", "正在使用", "可用5天" };
		int[] marks = { View.GONE, View.GONE, View.VISIBLE, View.GONE };
		String[] headers = { "聊天泡泡", "聊天背景", "头像挂饰", "头像挂饰" };
		for (int i = 0; i < 4; i++) {
			View cell = adapter.getView(i, null, parent);
			assertEquals(texts[i], ((TextView) cell.findViewById(R.id.time)).getText().toString());
			assertEquals(marks[i], cell.findViewById(R.id.select).getVisibility());
			View header = adapter.getHeaderView(i, null, parent);
			assertEquals(headers[i], ((TextView) header.findViewById(R.id.type)).getText().toString());
		}

		// Selecting position 3 puts twoDaysOld in use for type 2 and clears inUse; the type-0
		// bubble is left as it was.
		adapter.setSelection(3);
		assertEquals(Surface.UNUSING, inUse.getWorking());
		assertEquals(Surface.ISUSING, twoDaysOld.getWorking());
		assertEquals(Surface.UNUSING, bubble.getWorking());
	}
}
