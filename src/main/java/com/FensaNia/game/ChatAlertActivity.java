/*
 * Shows a message with OK and Cancel, launched through startActivityForResult by the chat page.
 * Only OK sets a result; Cancel just finishes, so the caller gets the default RESULT_CANCELED.
 */
package com.FensaNia.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天页的确认框：点确定时带着消息的 position 返回 RESULT_OK，由主页的 onActivityResult 处理
 */
public class ChatAlertActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_alert);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.alert_ok).setOnClickListener(this);
		findViewById(R.id.alert_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alert_ok) {
			// Echoes the position it was started with; -1 comes back when the caller sent none or
			// started it for something other than a list item.
			setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", -1)));
		}
		finish();
	}
}
