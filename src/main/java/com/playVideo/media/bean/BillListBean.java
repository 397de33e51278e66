/*
 * Gson fills billboard and song_list from JSON keys of the same names. A missing key leaves its
 * field null.
 */
package com.playVideo.media.bean;

import java.util.List;

/**
 * 一页榜单：榜单信息和它的歌
 */
public class BillListBean {
	private Billboard billboard;
	private List<BillBean> song_list;

	public Billboard getBillboard() {
		return billboard;
	}

	public List<BillBean> getSong_list() {
		return song_list;
	}

	public static class Billboard {
		private String pic_s260;

		public String getPic_s260() {
			return pic_s260;
		}
	}
}
