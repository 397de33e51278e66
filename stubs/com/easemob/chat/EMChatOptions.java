// Stand-in for the chat SDK's options: how EMChatManager announces a new message, and its texts.
package com.easemob.chat;

public class EMChatOptions {
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	OnNotificationClickListener notificationClickListener;
	OnMessageNotifyListener notifyListener;

	/** No roster, invitations or voice here: these three change nothing. */
	public void setUseRoster(boolean useRoster) {
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
	}

	public void setUseSpeaker(boolean useSpeaker) {
	}

	/** Whether a new message is announced at all. */
	public void setNotifyBySoundAndVibrate(boolean notify) {
		this.notifyBySoundAndVibrate = notify;
	}

	public void setNoticeBySound(boolean sound) {
		this.noticeBySound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		this.noticedByVibrate = vibrate;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}
}
