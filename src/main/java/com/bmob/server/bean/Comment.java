/*
 * A Bmob server object for one comment, built in one go by its constructor; only content and
 * upload time can be read back.
 */
package com.bmob.server.bean;

import cn.bmob.v3.BmobObject;

/**
 * Server record of one comment; its fields are Conf's comment columns (COMM_VID, COMM_UID,
 * COMM_CONTENT, COMM_UPTIME).
 */
public class Comment extends BmobObject {

	private static final long serialVersionUID = 1L;
	private String comm_vid;
	private String comm_uid;
	private String content;
	/**
	 * A long kept as given; the constructor doesn't check or convert it.
	 */
	private long uploadTime;

	public Comment(String vid, String uid, String content, long uploadTime) {
		this.comm_vid = vid;
		this.comm_uid = uid;
		this.content = content;
		this.uploadTime = uploadTime;
	}

	public String getContent() {
		return content;
	}

	public long getUploadTime() {
		return uploadTime;
	}
}
