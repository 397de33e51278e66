// Stand-in for the chat SDK's exception: its message tells why the server refused (e.g. "conflict").
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
