// Stand-in for the chat SDK's public group listing entry.
package com.easemob.chat;

public class EMGroupInfo {
	private final String groupId;

	EMGroupInfo(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
