/*
 * Makes a new SimpleDateFormat on each call, in the default time zone, so no formatter is shared
 * between threads.
 */
package com.jalrera.manger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	// 当前时间，格式为 yyyy-MM-dd HH:mm:ss
	public static String getCurrentTimeInString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
