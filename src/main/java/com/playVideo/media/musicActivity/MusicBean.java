/*
 * The private constructor leaves the two create factories as the only way to build one. One takes
 * a song-detail bean with its big picture and file link; the other takes any BillBean with its
 * small picture and no link.
 */
package com.playVideo.media.musicActivity;

import com.playVideo.media.bean.BillBean;
import com.playVideo.media.bean.LoadMusicBean;

import java.io.Serializable;

/**
 * 列表和播放器之间传递的一首歌；fileLink 只在歌曲详情里有
 */
public class MusicBean implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String songId;
	private String songName;
	private String artist;
	private String picUrl;
	private String fileLink;

	private MusicBean(String songId, String songName, String artist, String picUrl, String fileLink) {
		this.songId = songId;
		this.songName = songName;
		this.artist = artist;
		this.picUrl = picUrl;
		this.fileLink = fileLink;
	}

	public static MusicBean create(LoadMusicBean bean) {
		// When the argument's declared type is LoadMusicBean, overload resolution picks this
		// method over the BillBean one because it is more specific.
		return new MusicBean(bean.getSong_id(), bean.getTitle(), bean.getAuthor(), bean.getPic_big(), bean.getFile_link());
	}

	/** 榜单和推荐（RecommendItem）里的歌 */
	public static MusicBean create(BillBean bean) {
		return new MusicBean(bean.getSong_id(), bean.getTitle(), bean.getAuthor(), bean.getPic_small(), null);
	}

	public String getSongId() {
		return songId;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtist() {
		return artist;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getFileLink() {
		return fileLink;
	}
}
