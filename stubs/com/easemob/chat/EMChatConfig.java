// Stand-in for the chat SDK's configuration: the server environment (only production here).
package com.easemob.chat;

public class EMChatConfig {
	public enum EMEnvMode {
		EMProductMode
	}
}
