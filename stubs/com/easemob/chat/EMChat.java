// Stand-in for the chat SDK's entry: keeps the application context the chat replacement works in.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context context;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	Context getContext() {
		return context;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	/** Only the production server exists here. */
	public void setEnv(EMChatConfig.EMEnvMode env) {
	}
}
