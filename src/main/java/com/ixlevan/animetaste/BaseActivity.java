/*
 * Subclasses inherit two behaviours: before super.onCreate, both ad SDK identifiers are set from
 * one User value, and the chat manager is notified on every resume.
 */
package com.ixlevan.animetaste;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mobads.AdView;
import com.easemob.chat.EMChatManager;
import com.ixlevan.auth.User;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		User user=new User(this);
		 // The sec and sid setters both receive the same getAppAd value.
		 AdView.setAppSec(this, user.getAppAd());
		 AdView.setAppSid(this, user.getAppAd());
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}

}
