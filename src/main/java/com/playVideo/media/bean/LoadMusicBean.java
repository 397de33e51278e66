/*
 * Extends BillBean, so one reply fills the shared list fields plus the big picture, bitrate and
 * file link.
 */
package com.playVideo.media.bean;

/**
 * 歌曲详情；bitrate 为空表示这首歌不能播放
 */
public class LoadMusicBean extends BillBean {
	private String pic_big;
	private String bitrate;
	private String file_link;

	public String getPic_big() {
		return pic_big;
	}

	public String getBitrate() {
		return bitrate;
	}

	public String getFile_link() {
		return file_link;
	}
}
