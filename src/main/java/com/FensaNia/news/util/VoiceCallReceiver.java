/*
 * Broadcast receiver that reads the caller from the "from" extra and shows a long toast; a missing
 * extra shows as null in the text.
 */
package com.FensaNia.news.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 语音来电：本应用没有通话界面，只告诉用户谁在呼叫
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		Toast.makeText(context, "你的小伙伴" + from + "正在呼叫你，本应用暂不支持语音通话", Toast.LENGTH_LONG).show();
	}
}
