package com.FensaNia.game.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.FensaNia.game.FensaNiaApp;
import com.FensaNia.game.R;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.QQLoginAsyncTask;
import com.bmob.server.BmobBaseFragment;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixlevan.auth.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊页：未登录时选择游客（昵称）或QQ登录，登录后在群里收发消息，用礼包中选中的气泡、聊天背景和头像挂件显示
 */
public class FragmentChat extends BmobBaseFragment implements View.OnClickListener, EMChatManager.OnNewMessageListener {

	public interface OnReceiveMessageListener {
		void onReceive(EMMessage message);
	}

	public ListView listView;
	public MessageAdapter adapter;
	public EMConversation conversation;
	private View chatRoot;
	private View loginLayout;
	private View chatLayout;
	private View loginProgress;
	private EditText nickname;
	private EditText mEditTextContent;
	private OnReceiveMessageListener onReceiveMessageListener;

	public static FragmentChat newInstance(Bundle bundle) {
		FragmentChat fragment = new FragmentChat();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chatRoot = inflater.inflate(R.layout.fragment_chat, container, false);
		loginLayout = chatRoot.findViewById(R.id.login_layout);
		chatLayout = chatRoot.findViewById(R.id.chat_layout);
		loginProgress = chatRoot.findViewById(R.id.login_progress);
		nickname = (EditText) chatRoot.findViewById(R.id.nickname);
		mEditTextContent = (EditText) chatRoot.findViewById(R.id.et_sendmessage);
		listView = (ListView) chatRoot.findViewById(R.id.list);
		chatRoot.findViewById(R.id.guest_login).setOnClickListener(this);
		chatRoot.findViewById(R.id.qq_login).setOnClickListener(this);
		chatRoot.findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		EMChatManager.getInstance().addMessageListener(this);
		getActivity().registerReceiver(conflictReceiver, new IntentFilter(AppConstant.CONFLICT));
		setNewChatBackGround();
		if (EMChatManager.getInstance().getCurrentUser() != null && new User(getActivity()).isLogin()) {
			showChat();
		}
		return chatRoot;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(conflictReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	/**
	 * 显示聊天页时：已登录则进入群聊，曾经登录过则用原账号重新登录，否则等用户选择登录方式
	 */
	@Override
	public void visibleInScreen() {
		User user = new User(getActivity());
		if (EMChatManager.getInstance().getCurrentUser() != null && user.isLogin()) {
			showChat();
		} else if (user.isLogin()) {
			loginTask().loginWithOutQQ(user.getUsername());
		}
	}

	@Override
	public void goneFromScreen() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
		this.onReceiveMessageListener = onReceiveMessageListener;
		// 聊天页还没创建时也要收到消息，主页才能显示未读数
		EMChatManager.getInstance().addMessageListener(this);
	}

	/**
	 * 用礼包中选中的聊天背景，并按新选的气泡和挂件重画消息
	 */
	public void setNewChatBackGround() {
		Surface chatBg = FensaNiaApp.getInstance().getChatBgSur();
		if (chatBg == null) {
			chatRoot.setBackgroundResource(R.color.chat_bg);
		} else {
			chatRoot.setBackgroundResource(AppConstant.SurfaseResource.TFBOYS[chatBg.getContentId()]);
		}
		adapter.refresh();
	}

	@Override
	public void onNewMessage(EMMessage message) {
		if (conversation != null && isResumed() && getUserVisibleHint()) {
			conversation.resetUnreadMsgCount();
		}
		if (adapter != null) {
			adapter.refresh();
			listView.setSelection(adapter.getCount() - 1);
		}
		if (onReceiveMessageListener != null) {
			onReceiveMessageListener.onReceive(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guest_login:
			loginTask().loginWithOutQQ(nickname.getText().toString().trim());
			break;
		case R.id.qq_login:
			loginTask().loginWithQQ();
			break;
		case R.id.btn_send:
			sendText(mEditTextContent.getText().toString());
			break;
		}
	}

	/**
	 * 点击输入框时滚到最新消息
	 */
	public void editClick(View view) {
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 退出登录，回到登录页
	 */
	public void loginOut() {
		EMChatManager.getInstance().logout();
		new User(getActivity()).setIsLogin(false).setGroupId(null).setUserId(null).setAvatar(null).setUserName(null);
		conversation = null;
		adapter.refresh();
		chatLayout.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
	}

	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		User user = new User(getActivity());
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(user.getGroupId());
		message.setAttribute("nickName", user.getUsername());
		message.setAttribute("headUrl", user.getAvatar());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				Toast.makeText(getActivity(), R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		mEditTextContent.setText("");
		adapter.refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	private void showChat() {
		conversation = EMChatManager.getInstance().getConversation(new User(getActivity()).getGroupId());
		conversation.resetUnreadMsgCount();
		loginLayout.setVisibility(View.GONE);
		chatLayout.setVisibility(View.VISIBLE);
		adapter.refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	private QQLoginAsyncTask loginTask() {
		return new QQLoginAsyncTask(getActivity()).setOnLoginStateListener(new QQLoginAsyncTask.OnLoginStateListener() {
			@Override
			public void onStartLogin() {
				loginProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccessLogin() {
				loginProgress.setVisibility(View.GONE);
				showChat();
			}

			@Override
			public void onErrorLogin() {
				loginProgress.setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.chat_login_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 账号在其他设备登录（FensaNiaApp 发出 com.chat.conflict）：退出登录并提示
	 */
	private BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loginOut();
			Toast.makeText(context, R.string.chat_conflict, Toast.LENGTH_LONG).show();
		}
	};

	public class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		public void refresh() {
			messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			// 气泡成对：{收到的, 发出的}；没选时用第0对
			Surface paopao = FensaNiaApp.getInstance().getPaopaoSur();
			int[] bubble = AppConstant.SurfaseResource.PAOPAO[paopao == null ? 0 : paopao.getContentId()];
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setBackgroundResource(bubble[send ? 1 : 0]);
			content.setText(message.getType() == EMMessage.Type.TXT ? ((TextMessageBody) message.getBody()).getMessage() : "");
			((TextView) convertView.findViewById(R.id.tv_nick)).setText(message.getStringAttribute("nickName", message.getFrom()));
			Surface headSur = FensaNiaApp.getInstance().getHeadSur();
			ImageView cap = (ImageView) convertView.findViewById(R.id.iv_cap);
			cap.setVisibility(headSur == null ? View.GONE : View.VISIBLE);
			if (headSur != null) {
				cap.setImageResource(AppConstant.SurfaseResource.CAPS[headSur.getContentId()]);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			head.setImageResource(R.drawable.default_avatar);
			String headUrl = message.getStringAttribute("headUrl", "");
			if (!TextUtils.isEmpty(headUrl) && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(headUrl, head);
			}
			return convertView;
		}
	}
}
