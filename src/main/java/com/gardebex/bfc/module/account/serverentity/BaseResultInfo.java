/*
 * Holds a result code and description set once in the constructor; only the code has a getter.
 */
package com.gardebex.bfc.module.account.serverentity;

/**
 * The account server's answer: a result code (101002 is success) and its text.
 */
public class BaseResultInfo {
	private int resultCode;
	private String resultDesc;

	public BaseResultInfo(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	public int getResultCode() {
		return resultCode;
	}
}
