/*
 * Carries only the numeric code, which it folds into the exception message.
 */
package com.gardebex.bfc.util.exception;

/**
 * The BFC account app is missing (1), too old (2) or lacks the module (3).
 */
public class VersionException extends Exception {

	public VersionException(int code) {
		super("BFC version error " + code);
	}
}
