// Stand-in for the chat SDK's manager and its server, kept in this process: accounts, login, conversations,
// delivery of new messages to listeners, connection events, message notifications, a blacklist; postAs lets a run post
// to a group as another member, loginFromOtherDevice and callAs play that member's other moves.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
	public static final int ERROR_LOGIN = 202;
	public static final int ERROR_SEND = 300;
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL = "chat";
	private static EMChatManager instance;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	private final List<OnNewMessageListener> messageListeners = new ArrayList<OnNewMessageListener>();
	private final Set<String> notifiedFrom = new HashSet<String>();
	private final Set<String> blackList = new HashSet<String>();
	private final EMChatOptions options = new EMChatOptions();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile String currentUser;
	private int notifiedCount;

	/** Told on the main thread of each message another member sends to a group the user is in. */
	public interface OnNewMessageListener {
		void onNewMessage(EMMessage message);
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void addMessageListener(OnNewMessageListener listener) {
		if (!messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	public synchronized void removeMessageListener(OnNewMessageListener listener) {
		messageListeners.remove(listener);
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "easemob.incomingcall.FensaNia";
	}

	public synchronized EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	public void clearConversation(String id) {
		getConversation(id).clear();
	}

	public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
		if (accounts.containsKey(user)) {
			throw new EaseMobException("conflict: user " + user + " already exists");
		}
		accounts.put(user, password);
	}

	/**
	 * Runs on the caller's thread and calls back before it returns, where the chat SDK logs in
	 * over the network and calls back later from its own thread.
	 */
	public void login(String user, String password, EMCallBack callBack) {
		List<ConnectionListener> listeners;
		synchronized (this) {
			if (password == null || !password.equals(accounts.get(user))) {
				callBack.onError(ERROR_LOGIN, "invalid user or password");
				return;
			}
			currentUser = user;
			listeners = new ArrayList<ConnectionListener>(connectionListeners);
		}
		for (ConnectionListener listener : listeners) {
			listener.onConnected();
		}
		callBack.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void logout() {
		currentUser = null;
	}

	/** Keeps the message in its group's conversation, then tells whether the server took it. */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		// The result is settled on the caller's thread before this returns, where the chat SDK
		// sends in the background and reports to the callback later.
		String user = currentUser;
		message.from = user;
		getConversation(message.getTo()).addMessage(message, false);
		if (user != null && EMGroupManager.getInstance().isMember(message.getTo(), user)) {
			message.status = EMMessage.Status.SUCCESS;
			callBack.onSuccess();
		} else {
			message.status = EMMessage.Status.FAIL;
			callBack.onError(ERROR_SEND, "not a member of group " + message.getTo());
		}
	}

	/** Messages from user no longer reach this device. */
	public synchronized void addUserToBlackList(String user) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		blackList.add(user);
	}

	/** The user is back on screen: the message notification and its counts start over. */
	public synchronized void activityResumed() {
		notifiedCount = 0;
		notifiedFrom.clear();
		Context context = EMChat.getInstance().getContext();
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}

	/** For runs and tests: user (registered and joined to the group when new) posts text to the group. */
	public EMMessage postAs(String user, String nickName, String groupId, String text) throws EaseMobException {
		synchronized (this) {
			if (!accounts.containsKey(user)) {
				accounts.put(user, user);
			}
		}
		EMGroupManager.getInstance().addMember(groupId, user);
		final EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT, user);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(groupId);
		message.setAttribute("nickName", nickName);
		String me = currentUser;
		if (me != null && EMGroupManager.getInstance().isMember(groupId, me) && !isBlackListed(user)) {
			getConversation(groupId).addMessage(message, true);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					List<OnNewMessageListener> listeners;
					synchronized (EMChatManager.this) {
						listeners = new ArrayList<OnNewMessageListener>(messageListeners);
					}
					for (OnNewMessageListener listener : listeners) {
						listener.onNewMessage(message);
					}
					announce(message);
				}
			});
		}
		return message;
	}

	/** For runs and tests: the current account signs in on another device, which drops it here. */
	public void loginFromOtherDevice() {
		List<ConnectionListener> listeners;
		synchronized (this) {
			currentUser = null;
			listeners = new ArrayList<ConnectionListener>(connectionListeners);
		}
		for (ConnectionListener listener : listeners) {
			listener.onDisConnected("conflict");
		}
	}

	/** For runs and tests: user makes a voice call to the current user. */
	public void callAs(String user) {
		Context context = EMChat.getInstance().getContext();
		if (context != null && currentUser != null) {
			context.sendBroadcast(new Intent(getIncomingVoiceCallBroadcastAction()).putExtra("from", user)
					.putExtra("type", "voice"));
		}
	}

	private synchronized boolean isBlackListed(String user) {
		return blackList.contains(user);
	}

	private synchronized void announce(EMMessage message) {
		Context context = EMChat.getInstance().getContext();
		OnMessageNotifyListener texts = options.notifyListener;
		if (context == null || texts == null || !options.notifyBySoundAndVibrate) {
			return;
		}
		notifiedCount++;
		notifiedFrom.add(message.getFrom());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "chat", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = texts.onSetSmallIcon(message);
		int defaults = (options.noticeBySound ? Notification.DEFAULT_SOUND : 0)
				| (options.noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0);
		Notification.Builder builder = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(icon == 0 ? android.R.drawable.stat_notify_chat : icon)
				.setTicker(texts.onNewMessageNotify(message))
				.setContentTitle(texts.onSetNotificationTitle(message))
				.setContentText(texts.onLatestMessageNotify(message, notifiedFrom.size(), notifiedCount))
				.setDefaults(defaults).setAutoCancel(true);
		if (options.notificationClickListener != null) {
			Intent intent = options.notificationClickListener.onNotificationClick(message);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
