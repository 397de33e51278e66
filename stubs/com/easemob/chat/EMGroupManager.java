// Stand-in for the chat SDK's group manager and the server's public groups, kept in this process. The server
// starts with one public group (cap 2000) that its "admin" account is in, as the app's own server had.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static EMGroupManager instance;
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	private EMGroupManager() {
		newGroup("admin", 2000);
	}

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public synchronized List<EMGroupInfo> getAllPublicGroupsFromServer() throws EaseMobException {
		List<EMGroupInfo> list = new ArrayList<EMGroupInfo>();
		for (String id : groups.keySet()) {
			list.add(new EMGroupInfo(id));
		}
		return list;
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return group(groupId).copy();
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		String user = user();
		synchronized (this) {
			group(groupId).getMembers().remove(user);
		}
	}

	/** The owner is the group's first member; desc and allowInvites change nothing here. */
	public EMGroup createPublicGroup(String owner, String desc, String[] members, boolean allowInvites, int maxUsers)
			throws EaseMobException {
		// Only a login is checked here: the calling user joins only if named, whereas Easemob
		// makes the user who creates a group its owner.
		user();
		synchronized (this) {
			EMGroup group = newGroup(owner, maxUsers);
			if (members != null) {
				for (String member : members) {
					group.getMembers().add(member);
				}
			}
			return group.copy();
		}
	}

	public void joinGroup(String groupId) throws EaseMobException {
		addMember(groupId, user());
	}

	synchronized void addMember(String groupId, String user) throws EaseMobException {
		EMGroup group = group(groupId);
		if (!group.getMembers().contains(user)) {
			if (group.getMembers().size() >= group.getMaxUsers()) {
				throw new EaseMobException("group is full: " + groupId);
			}
			group.getMembers().add(user);
		}
	}

	synchronized boolean isMember(String groupId, String user) {
		EMGroup group = groups.get(groupId);
		return group != null && group.getMembers().contains(user);
	}

	private EMGroup newGroup(String owner, int maxUsers) {
		// Ids count up from 1 in creation order, so the admin group built in the constructor is
		// "1"; the Easemob server hands out its own group ids.
		String id = String.valueOf(groups.size() + 1);
		EMGroup group = new EMGroup(id, new ArrayList<String>(), maxUsers);
		group.getMembers().add(owner);
		groups.put(id, group);
		return group;
	}

	private EMGroup group(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group not found: " + groupId);
		}
		return group;
	}

	private String user() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}
}
