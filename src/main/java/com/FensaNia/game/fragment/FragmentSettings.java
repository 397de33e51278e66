/*
 * Runs as a standalone Activity opened by the main screen. Each notification checkbox is both
 * saved to PreferenceUtils and applied to the live EMChatOptions in the same step. A new head
 * picture is chosen in FilesActivity, which hands the path back through a Handler registered on
 * FensaNiaApp, as message 24 with the path in obj. Logout sends resultCode 26 on Conf.CHAT_ACTION
 * for the main screen to act on, then closes this screen.
 */
package com.FensaNia.game.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.FensaNia.game.FensaNiaApp;
import com.FensaNia.game.FilesActivity;
import com.FensaNia.game.R;
import com.FensaNia.game.ShowAllGiftActivity;
import com.FensaNia.news.util.PreferenceUtils;
import com.bmob.server.Conf;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.ixlevan.auth.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页（主页以 Activity 打开）：新消息通知、声音、震动、扬声器，头像，礼包，退出登录
 */
public class FragmentSettings extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private PreferenceUtils preferences;
	private EMChatOptions options;
	private ImageView headPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		preferences = PreferenceUtils.getInstance(this);
		options = EMChatManager.getInstance().getChatOptions();
		initCheckBox(R.id.msg_notification, preferences.getSettingMsgNotification());
		initCheckBox(R.id.msg_sound, preferences.getSettingMsgSound());
		initCheckBox(R.id.msg_vibrate, preferences.getSettingMsgVibrate());
		initCheckBox(R.id.msg_speaker, preferences.getSettingMsgSpeaker());
		headPic = (ImageView) findViewById(R.id.head_pic);
		showHead();
		findViewById(R.id.change_head).setOnClickListener(this);
		findViewById(R.id.gift_bag).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		// 文件浏览器选中的头像图片由这个 Handler 收到
		((FensaNiaApp) getApplication()).setSelectHeadHandler(selectHeadHandler);
	}

	/**
	 * The box is checked before the listener is attached, so filling in the stored value does not
	 * write it straight back.
	 */
	private void initCheckBox(int id, boolean checked) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(this);
	}

	/**
	 * 头像：选过的图片或QQ头像，否则默认头像
	 */
	private void showHead() {
		String avatar = new User(this).getAvatar();
		headPic.setImageResource(R.drawable.default_avatar);
		// Only avatars stored in URI form are loaded; anything without "://" leaves the default
		// picture in place.
		if (avatar.contains("://") && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(avatar, headPic);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.msg_notification:
			preferences.setSettingMsgNotification(isChecked);
			// Each case writes the preference for the next launch and changes the chat option for
			// the current session.
			options.setNotifyBySoundAndVibrate(isChecked);
			break;
		case R.id.msg_sound:
			preferences.setSettingMsgSound(isChecked);
			options.setNoticeBySound(isChecked);
			break;
		case R.id.msg_vibrate:
			preferences.setSettingMsgVibrate(isChecked);
			options.setNoticedByVibrate(isChecked);
			break;
		case R.id.msg_speaker:
			preferences.setSettingMsgSpeaker(isChecked);
			options.setUseSpeaker(isChecked);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_head:
			// The extra puts FilesActivity in head-picture mode, so the chosen file comes back
			// through selectHeadHandler.
			startActivity(new Intent(this, FilesActivity.class).putExtra("SelectHeadPic", true));
			break;
		case R.id.gift_bag:
			startActivity(new Intent(this, ShowAllGiftActivity.class));
			break;
		case R.id.logout:
			// 主页收到后退出聊天登录
			sendBroadcast(new Intent(Conf.CHAT_ACTION).putExtra("resultCode", 26).setPackage(getPackageName()));
			finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler selectHeadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 24) {
				// 以后发出的消息带上这个头像
				new User(FragmentSettings.this).setAvatar(Uri.fromFile(new File((String) msg.obj)).toString());
				showHead();
			}
		}
	};
}
