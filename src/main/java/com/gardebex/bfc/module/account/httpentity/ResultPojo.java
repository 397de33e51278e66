/*
 * A generic HTTP response body that pairs a ResultType's code and description with an optional
 * data payload of type T.
 */
package com.gardebex.bfc.module.account.httpentity;

public class ResultPojo<T> {
	private String code;
	private String desc;
	private T data;

	/**
	 * With the no-argument constructor code, desc and data all stay null.
	 */
	public ResultPojo() {
	}

	public String getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * With this constructor data stays null, so it suits results that carry no payload.
	 */
	public ResultPojo(ResultType rt) {
		this.code = rt.getCode();
		this.desc = rt.getDesc();
	}

	public ResultPojo(ResultType rt, T data) {
		this.code = rt.getCode();
		this.desc = rt.getDesc();
		this.data = data;
	}

}
