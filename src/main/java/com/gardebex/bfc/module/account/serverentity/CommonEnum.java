/*
 * Groups two enums, Sex and AccountState, that map integer codes from the server to names through
 * EnumInterface. Each enum has a static getEnumByCode that scans values() for a matching code.
 */
package com.gardebex.bfc.module.account.serverentity;

public class CommonEnum {

	/**
	 * 性别
	 */
	public enum Sex implements EnumInterface {
		FEMALE(0, "F", "Female"),
		MALE(1, "M", "Male");
		private int code;
		private String name;
		private String description;

		/**
		 * Sex also keeps a long description, which AccountState does not have.
		 */
		private Sex(int code, String name, String description) {
			this.code = code;
			this.name = name;
			this.description = description;
		}

		@Override
		public int getCode() {
			return this.code;
		}

		@Override
		public String getName() {
			return this.name;
		}

		public String getDescription() {
			return this.description;
		}

		/**
		 * This is a linear scan over values(). A code with no match, such as 5, returns null, so
		 * callers must check for null before using the result.
		 */
		public static Sex getEnumByCode(int code) {
			for (Sex item : Sex.values()) {
				if (item.getCode() == code) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * 账号状态
	 */
	public enum AccountState implements EnumInterface {
		NORMAL(0, "Normal"),
		LOCK_MOMENT(1, "LockMoment"),
		LOCK_FOREVER(2, "LockForever"),
		LOGIN(3, "Register"),
		QUIT(4, "Quit");
		private int code;
		private String name;

		private AccountState(int code, String name) {
			this.code = code;
			this.name = name;
		}

		@Override
		public int getCode() {
			return this.code;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Codes 0 to 4 are all valid. Any other code falls through the loop and returns null.
		 */
		public static AccountState getEnumByCode(int code) {
			for (AccountState item : AccountState.values()) {
				if (item.getCode() == code) {
					return item;
				}
			}
			return null;
		}
	}
}
