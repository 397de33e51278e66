// Stand-in for the chat SDK's group: a copy of the server's group (members and member cap) when fetched.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final List<String> members;
	private final int maxUsers;

	EMGroup(String groupId, List<String> members, int maxUsers) {
		this.groupId = groupId;
		this.members = members;
		this.maxUsers = maxUsers;
	}

	EMGroup copy() {
		return new EMGroup(groupId, new ArrayList<String>(members), maxUsers);
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMembers() {
		return members;
	}

	public int getMaxUsers() {
		return maxUsers;
	}
}
