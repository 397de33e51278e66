/*
 * Search replies use their own keys songid, songname and artistname rather than BillBean's, so
 * this class stands apart from it.
 */
package com.playVideo.media.bean;

/**
 * 搜索结果里的一首歌
 */
public class SearchMusic {
	private String songid;
	private String songname;
	private String artistname;

	public String getSongid() {
		return songid;
	}

	public String getSongname() {
		return songname;
	}

	public String getArtistname() {
		return artistname;
	}
}
