/*
 * Result codes for account requests, each holding a six-digit code string and an English message
 * that ResultPojo copies.
 */
package com.gardebex.bfc.module.account.httpentity;

public enum ResultType {
	success("000000", "success"),
	captchaError("000001", "The captcha is wrong."),
	dupName("000002", "The name alreay exists."),
	tokenInvalid("000003", "The token is invalid."),
	authFailed("000004", "Invalid loginId or password."),
	/**
	 * otherError uses 100000, apart from the 00000x series used by the specific cases.
	 */
	otherError("100000", "Other error happened.");

	private String code = "";
	private String desc = "";

	ResultType(String code, String des) {
		this.code = code;
		this.desc = des;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
