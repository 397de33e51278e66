// Stand-in for the chat SDK's connection events (told by EMChatManager on login, logout and conflict).
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();
}
