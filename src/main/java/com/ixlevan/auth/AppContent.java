/*
 * Public string constants grouped in one class so that other code can refer to the same literal
 * values.
 */
package com.ixlevan.auth;

public class AppContent {
	public static final String Baidu_App_ID = "YOUR_BAIDU_APP_ID";

	public static final String OPENID = "openId";

	public static final String UPDATETIME = "updateTime";
	public static final String NICKNAME = "nickName";

	public static final String HEADPIC = "headPic";

	public static final String CONTENT = "content";
}
