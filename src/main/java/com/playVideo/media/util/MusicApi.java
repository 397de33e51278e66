/*
 * Each public call builds a relative path with URL-encoded query values and passes it to get. get
 * fetches that path from the base address and parses the JSON body into the requested bean with
 * Gson.
 */
package com.playVideo.media.util;

import android.util.Log;

import com.google.gson.Gson;
import com.playVideo.media.bean.BillListBean;
import com.playVideo.media.bean.LoadMusicBean;
import com.playVideo.media.bean.RecommendSongBean;
import com.playVideo.media.bean.SearchMusicBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 音乐接口；返回 null 表示请求失败。接口地址取系统属性 music.api。
 */
public class MusicApi {
	private static final String TAG = "MusicApi";

	public static BillListBean getBillList(String type, String size, String offset) {
		// Example: type 1, size 20 and offset 0 give billboard?type=1&size=20&offset=0, appended
		// to the base address.
		return get("billboard?type=" + encode(type) + "&size=" + encode(size) + "&offset=" + encode(offset), BillListBean.class);
	}

	public static LoadMusicBean getLoadMusic(String songId) {
		return get("song?songid=" + encode(songId), LoadMusicBean.class);
	}

	public static RecommendSongBean getRecommendSongList(String songId, String num) {
		return get("recommend?songid=" + encode(songId) + "&num=" + encode(num), RecommendSongBean.class);
	}

	public static SearchMusicBean getSearchMusic(String key) {
		return get("search?query=" + encode(key), SearchMusicBean.class);
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter, not the text null. UTF-8 is always
			// supported, so the catch only turns a checked exception into an unchecked one.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T get(String path, Class<T> type) {
		HttpURLConnection connection = null;
		try {
			// The base address must end with a slash, because paths are appended without one.
			connection = (HttpURLConnection) new URL(System.getProperty("music.api", "http://localhost:8702/") + path).openConnection();
			// Connecting waits at most 5 s and each read at most 10 s. A timeout lands in the
			// catch and gives null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, type);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, path, e);
			return null;
		} finally {
			if (connection != null) {
				// Disconnect runs on every path, including the early null return and a parse
				// failure.
				connection.disconnect();
			}
		}
	}
}
