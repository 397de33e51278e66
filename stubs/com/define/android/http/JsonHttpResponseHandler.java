// Stands for the app's com.define copy of loopj's handler: hands on to android-async-http 1.4.4's class.
package com.define.android.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	/**
	 * loopj 1.4.4 reaches a handler's start, failure and finish messages through a weak reference,
	 * so a handler nothing else holds could be collected and miss them: each is held here until its
	 * request finishes.
	 */
	private static final Set<JsonHttpResponseHandler> running = Collections
			.synchronizedSet(new HashSet<JsonHttpResponseHandler>());

	public JsonHttpResponseHandler() {
		running.add(this);
	}

	@Override
	protected void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == FINISH_MESSAGE) {
			running.remove(this);
		}
	}
}
