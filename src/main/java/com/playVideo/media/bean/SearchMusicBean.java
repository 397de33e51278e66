/*
 * The song array maps to getSong. A missing key leaves it null.
 */
package com.playVideo.media.bean;

import java.util.List;

/**
 * 按关键字搜索的结果
 */
public class SearchMusicBean {
	private List<SearchMusic> song;

	public List<SearchMusic> getSong() {
		return song;
	}
}
