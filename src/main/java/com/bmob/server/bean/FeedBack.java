/*
 * A write-only Bmob server object: the three fields are set through setters and there are no
 * getters.
 */
package com.bmob.server.bean;

import cn.bmob.v3.BmobObject;

/**
 * Server record of a user's feedback (the games asked for), with the phone model and OS build.
 */
public class FeedBack extends BmobObject {

	/**
	 * Fixed so serialized copies stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String phone;
	private String os;

	public void setContent(String content) {
		this.content = content;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setOs(String os) {
		this.os = os;
	}
}
