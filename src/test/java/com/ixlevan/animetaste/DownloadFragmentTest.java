/*
 * Adds DownloadFragment to a bare FragmentActivity under Robolectric and checks its list before
 * and after files appear in the app folder under FileUtil.getSdCardPath(). First it checks that
 * the list is empty and shows its empty view. Then it writes a video, a text file and a directory,
 * and asks the fragment to rescan. It then checks that only the .mp4 becomes a row, and that
 * tapping the row starts PlayActivity with the file's Uri.
 */
package com.ixlevan.animetaste;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.FensaNia.news.domain.VideoEntity;
import com.FensaNia.news.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The anime tab offline, as ChatMainActivity starts it: DownloadFragment.newInstance(new Bundle()). */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
	@Test
	public void listsTheVideosInTheAppFolderAndPlaysATappedOne() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DownloadFragment fragment = DownloadFragment.newInstance(new Bundle());
		// commitNow attaches the fragment synchronously, so getView() is already non-null on the
		// next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("还没有下载的视频", ((TextView) list.getEmptyView()).getText().toString());

		File folder = new File(FileUtil.getSdCardPath() + "/FensaNia/");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "纸飞机.mp4"));
		// Writing 2048 zero bytes gives the file a known length, which the row's size must later
		// equal.
		out.write(new byte[2048]);
		out.close();
		// The text file and the directory with a video extension must both be left out, which is
		// why the count below stays at 1 and not 3.
		new File(folder, "notes.txt").createNewFile();
		new File(folder, "chat.3gp").mkdir();
		// The list only picks up the new files after this call makes the fragment look at the
		// folder again.
		fragment.visibleInScreen();

		assertEquals(1, list.getCount());
		assertEquals(View.GONE, list.getEmptyView().getVisibility());
		VideoEntity video = (VideoEntity) list.getItemAtPosition(0);
		// The title is the file name with its .mp4 extension dropped.
		assertEquals("纸飞机", video.title);
		assertEquals(2048, video.size);
		// A null view with position 0 and id 0 is enough to fire the list's item click listener.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(folder, "纸飞机.mp4")), play.getData());
	}
}
