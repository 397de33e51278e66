/*
 * String keys for the new-friends and group list items, plus a voice-call message attribute.
 */
package com.FensaNia.news.util;

public class Constant {
	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";

	// 正在拨打电话的标识
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
