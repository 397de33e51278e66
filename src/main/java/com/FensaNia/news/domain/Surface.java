/*
 * Describes one won gift item: its type index, its content index within that type, when it was
 * won, and whether it is in use. The isWorking field takes the values ISUSING or UNUSING.
 */
package com.FensaNia.news.domain;

public class Surface {
	public static final int ISUSING = 1;
	public static final int UNUSING = 2;
	private int type; // 发包的类型
	private String name; // 发包的名称
	private int isWorking; // 是否正在使用
	private long winTime; // 转到时间 只保留一周
	private int contentId;
	/**
	 * The constructor does not set this flag, so it stays false until setWin is called.
	 */
	private boolean isWin;

	public Surface() {

	}

	/**
	 * Builds a new Surface from the argument's five constructor fields, not from this object.
	 * isWin is not carried over, so it is false in the copy.
	 */
	public Surface clone(Surface surface) {
		return new Surface(surface.getType(), surface.getName(),
				surface.getWorking(), surface.getWinTime(),
				surface.getContentId());
	}

	@Override
	public String toString() {
		return "type = " + type + " name = " + name + " isWorking = "
				+ isWorking + " winTime = " + winTime + " contentId = "
				+ contentId;
	}

	public Surface(int type, String name, int isWorking, long winTime,
			int contentId) {
		super();
		this.type = type;
		this.name = name;
		this.isWorking = isWorking;
		this.winTime = winTime;
		this.contentId = contentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWorking() {
		return isWorking;
	}

	public void setWorking(int isWorking) {
		this.isWorking = isWorking;
	}

	public long getWinTime() {
		return winTime;
	}

	public void setWinTime(long winTime) {
		this.winTime = winTime;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public boolean isWin() {
		return isWin;
	}

	public void setWin(boolean isWin) {
		this.isWin = isWin;
	}

}
