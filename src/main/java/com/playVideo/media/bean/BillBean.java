/*
 * Field names such as song_id and pic_small match the JSON keys Gson maps. With getters only,
 * values arrive by reflection.
 */
package com.playVideo.media.bean;

/**
 * 榜单里的一首歌
 */
public class BillBean {
	private String song_id;
	private String title;
	private String author;
	private String album_title;
	private String pic_small;

	public String getSong_id() {
		return song_id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public String getPic_small() {
		return pic_small;
	}
}
