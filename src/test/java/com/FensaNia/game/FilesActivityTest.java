/*
 * Drives FilesActivity against Robolectric's shadowed external storage with a small tree: a docs
 * folder holding an empty folder old and a 300-byte a.xls, plus a 100-byte tiny.txt at the root.
 * Listings arrive asynchronously, so settle polls the main looper until the first row's parent
 * directory equals the expected path. A picked file is seen through a Handler installed as the
 * app's main handler, which keeps a copy of every message it gets.
 */
package com.FensaNia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.FensaNia.news.adapter.FileListAdapter;
import com.FensaNia.news.domain.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The file browser as the chat panel opens it, from the storage root. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FensaNiaApp.class)
public class FilesActivityTest {
	/**
	 * Each message is copied with Message.obtain, because the looper recycles the original once
	 * handleMessage returns.
	 */
	private final List<Message> picked = new ArrayList<Message>();
	private File root;
	private FilesActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		new File(root, "docs/old").mkdirs();
		write(new File(root, "docs/a.xls"), 300);
		write(new File(root, "tiny.txt"), 100);
		// what ChatMainActivity's handler gets (message 24)
		FensaNiaApp.getInstance().setMainHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				picked.add(Message.obtain(msg));
			}
		});
		activity = Robolectric.setupActivity(FilesActivity.class);
		list = (ListView) activity.findViewById(R.id.listview);
		settle(root.getAbsolutePath());
	}

	private void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}

	/** Waits for the listing of dir. */
	private void settle(String dir) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds; if the directory never shows, the assert
		// below reports what is shown instead.
		for (int i = 0; i < 500 && !dir.equals(shown()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(dir, shown());
	}

	private String shown() {
		List<FileItem> items = ((FileListAdapter) list.getAdapter()).getDataList();
		// Returns null while the list is hidden or empty, so an empty folder never matches.
		// Otherwise the first row's parent stands for the listed directory: a row for
		// <root>/docs/a.xls gives <root>/docs.
		return list.getVisibility() != View.VISIBLE || items.isEmpty() ? null : new File(items.get(0).getPath()).getParent();
	}

	private int position(String name) {
		List<FileItem> items = ((FileListAdapter) list.getAdapter()).getDataList();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(name)) {
				return i;
			}
		}
		// Fails with the missing name instead of clicking some other row.
		throw new AssertionError(name + " not listed");
	}

	private void click(String name) {
		int i = position(name);
		// The row view is built fresh from the adapter because no layout pass has created child
		// views; the position is passed as the id too.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The row's icon, and whether it shows the arrow into a folder. */
	private void assertRow(String name, int icon, int cursor) {
		View row = list.getAdapter().getView(position(name), null, list);
		// getCreatedFromResId maps the icon's background back to the drawable resource it was
		// loaded from.
		assertEquals(icon, shadowOf(row.findViewById(R.id.item_icon).getBackground()).getCreatedFromResId());
		assertEquals(cursor, row.findViewById(R.id.item_cursor).getVisibility());
	}

	@Test
	public void browsesIntoFoldersAndBackButNeverAboveTheRoot() throws Exception {
		View back = activity.findViewById(R.id.back);
		// At the storage root the back button is hidden.
		assertEquals(View.GONE, back.getVisibility());
		click("docs");
		settle(new File(root, "docs").getAbsolutePath());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertRow("old", R.drawable.directory, View.VISIBLE);
		assertRow("a.xls", R.drawable.xls, View.GONE);
		back.performClick();
		settle(root.getAbsolutePath());
		assertEquals(View.GONE, back.getVisibility());
		// performClick still runs the listener on a hidden view, so this checks that back at the
		// root leaves the listing on the root.
		back.performClick();
		settle(root.getAbsolutePath());
	}

	@Test
	public void refusesTinyFilesAndAnUnusableCardAndHandsAPickedFileToTheChat() throws Exception {
		click("tiny.txt");
		// The 100-byte tiny.txt is refused with the file_has_destory toast, while the 300-byte
		// a.xls below gets past that check.
		assertEquals(activity.getString(R.string.file_has_destory), ShadowToast.getTextOfLatestToast());
		click("docs");
		settle(new File(root, "docs").getAbsolutePath());
		// The card is unmounted after the listing has loaded, so this checks the storage state at
		// click time.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click("a.xls");
		assertEquals(activity.getString(R.string.sd_out_app_cannot_use), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click("a.xls");
		// With the card mounted again, the pick finishes the activity. The message only arrives
		// once the looper is advanced 600 ms, so it is sent with a delay.
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(1, picked.size());
		assertEquals(24, picked.get(0).what);
		// The chat's handler gets message 24 carrying the picked file's Uri.
		assertEquals(Uri.fromFile(new File(root, "docs/a.xls")), picked.get(0).obj);
	}
}
