/*
 * Groups public constants: two string keys and one int value.
 */
package com.ixlevan.config;

public class SocialLoginConfig {

	public static final String WeiboAppKey = "YOUR_WEIBO_APP_KEY";
	public static final String BaiduAppKey = "YOUR_BAIDU_APP_KEY";

	public final static int CLICKADD=27;

}
