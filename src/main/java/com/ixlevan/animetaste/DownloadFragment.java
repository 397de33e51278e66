/*
 * Lists the video files found directly in the FensaNia folder on the SD card, and plays the tapped
 * one in PlayActivity. visibleInScreen rescans the folder into mVideos and notifies VideoAdapter,
 * which draws each row's name, size and duration from that list. The scan runs when the view is
 * created and again whenever the host calls it. The static listView helper builds the shared list
 * layout with its empty-text view, and FavoriteFragment reuses it.
 */
package com.ixlevan.animetaste;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.FensaNia.news.domain.VideoEntity;
import com.FensaNia.news.util.FileUtil;
import com.bmob.server.BmobBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The videos already on the device: the video files in the app's folder on the SD card. A tap
 * plays one.
 */
public class DownloadFragment extends BmobBaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Extensions counted as video. Each is compared, ignoring case, with the text from the last
	 * dot, so "clip.MP4" matches and "clip.mp4.part" does not.
	 */
	private static final String[] VIDEO_TYPES = { ".mp4", ".3gp", ".flv", ".mkv", ".avi" };

	/**
	 * Rebuilt on every scan. Both the adapter and the click handler index into it by position.
	 */
	private ArrayList<VideoEntity> mVideos = new ArrayList<VideoEntity>();
	private VideoAdapter mAdapter = new VideoAdapter();

	public static DownloadFragment newInstance(Bundle bundle) {
		DownloadFragment newFragment = new DownloadFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = listView(inflater, container, R.string.no_video);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// Scans right away so the list is already filled the first time it is shown.
		visibleInScreen();
		return view;
	}

	/** The anime_list layout, whose list shows the text while it is empty. */
	static View listView(LayoutInflater inflater, ViewGroup container, int emptyText) {
		View view = inflater.inflate(R.layout.anime_list, container, false);
		TextView empty = (TextView) view.findViewById(R.id.empty);
		empty.setText(emptyText);
		((ListView) view.findViewById(R.id.list)).setEmptyView(empty);
		return view;
	}

	@Override
	public void visibleInScreen() {
		mVideos.clear();
		// listFiles returns null when the folder is missing or can't be read. The list then stays
		// empty and the empty text shows.
		File[] files = new File(FileUtil.getSdCardPath() + "/FensaNia/").listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// The check dot > 0 skips names with no extension and names that start with a dot,
				// such as ".mp4", which would otherwise give an empty title.
				int dot = name.lastIndexOf('.');
				if (file.isFile() && dot > 0 && isVideo(name.substring(dot))) {
					VideoEntity video = new VideoEntity();
					// The ID is the row's index within this scan, and the adapter uses it as the
					// item id.
					video.ID = mVideos.size();
					video.title = name.substring(0, dot);
					video.filePath = file.getAbsolutePath();
					video.size = (int) file.length();
					video.duration = duration(video.filePath);
					mVideos.add(video);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The type includes the dot, e.g. ".avi".
	 */
	private static boolean isVideo(String type) {
		for (String videoType : VIDEO_TYPES) {
			if (videoType.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/** The length in ms, 0 when the file can't be read (e.g. a download still running). */
	private static int duration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			// A missing duration tag gives 0. A non-numeric tag makes parseInt throw, and the
			// catch below also returns 0.
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		// Sends the file as the intent's data Uri with no "Animation" extra, which puts
		// PlayActivity into local-file mode.
		intent.setData(Uri.fromFile(new File(mVideos.get(position).filePath)));
		startActivity(intent);
	}

	/**
	 * Nothing is released when the tab is left, because the next visibleInScreen rescans from
	 * scratch.
	 */
	@Override
	public void goneFromScreen() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	/**
	 * Reads mVideos directly, so it reflects a rescan only after notifyDataSetChanged.
	 */
	private class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mVideos.get(position).ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as given. Both text fields are reset below, so no old
			// values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item, parent, false);
			}
			// Formatter turns the byte count into KB or MB. The duration in ms is divided by 1000
			// for formatElapsedTime, so 125000 ms shows as 02:05.
			VideoEntity video = mVideos.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(video.title);
			((TextView) convertView.findViewById(R.id.info)).setText(String.format(Locale.getDefault(), "%s  %s",
					Formatter.formatFileSize(parent.getContext(), video.size),
					DateUtils.formatElapsedTime(video.duration / 1000)));
			return convertView;
		}
	}
}
