/*
 * A Bmob server object with plain getters and setters; GameItemAdapter compares the mode strings
 * with "1" and "2" and keys each game's new flag by its play URL.
 */
package com.bmob.server.bean;

import cn.bmob.v3.BmobObject;

/**
 * Server record for one web game. Its field names serve as the column names (see Conf).
 */
public class GameBean extends BmobObject {

	private static final long serialVersionUID = 1L;
	private String gameName;
	private String headUrl;
	private String playUrl;
	private String briefing;
	/**
	 * Kept as strings, so an unset mode is null rather than a number; GameItemAdapter calls equals
	 * on them.
	 */
	private String freeMode;
	private String onlineMode;
	private String newMode;
	/**
	 * An int, so a missing value reads as 0; GameItemAdapter shows it as the count followed by
	 * 人玩过.
	 */
	private int playCount;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getBriefing() {
		return briefing;
	}

	public void setBriefing(String briefing) {
		this.briefing = briefing;
	}

	public String getFreeMode() {
		return freeMode;
	}

	public void setFreeMode(String freeMode) {
		this.freeMode = freeMode;
	}

	public String getOnlineMode() {
		return onlineMode;
	}

	public void setOnlineMode(String onlineMode) {
		this.onlineMode = onlineMode;
	}

	public String getNewMode() {
		return newMode;
	}

	public void setNewMode(String newMode) {
		this.newMode = newMode;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
}
