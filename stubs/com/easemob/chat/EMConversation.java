// Stand-in for the chat SDK's conversation: one group's messages on this device and its unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	/** A message already here (one sent again) is not added twice. */
	synchronized void addMessage(EMMessage message, boolean unreadMessage) {
		if (messages.contains(message)) {
			return;
		}
		messages.add(message);
		if (unreadMessage) {
			unread++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}

	public synchronized void removeMessage(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId)) {
				messages.remove(i);
				return;
			}
		}
	}

	synchronized void clear() {
		messages.clear();
		unread = 0;
	}
}
