// Stand-in for Frontia's signed-in user and its details (see FrontiaAuthorization).
package com.baidu.frontia;

public class FrontiaUser {
	private final String id;

	public FrontiaUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static class FrontiaUserDetail {
		private final String id;
		private final String name;
		private final String headUrl;

		public FrontiaUserDetail(String id, String name, String headUrl) {
			this.id = id;
			this.name = name;
			this.headUrl = headUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
