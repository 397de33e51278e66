/*
 * Returns the current time in milliseconds, either from the local clock or from the Date header of
 * an HTTP response. Any failure of the network path falls back to the local clock.
 */
package com.FensaNia.news.netutil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TimeUtil {

	private TimeUtil() {
	}

	public static long currentTimeMillis(boolean isGet) {
		long time;
		if (!isGet) {
			time = System.currentTimeMillis();
		} else {

			try {
				time = syncCurrentTime();
			} catch (Exception e) {
				// 毫秒级别
				time = System.currentTimeMillis();
			}
		}
		return time;
	}

	/**
	 * @return 单位为ms
	 */
	public static long syncCurrentTime() throws Exception {
		// 取得资源对象
		URL url = new URL("http://www.bjtime.cn");
		// 生成连接对象
		URLConnection uc = url.openConnection();
		// Connect and read can each wait up to 10 s, so one sync can block about 20 s. Call it
		// only off the main thread.
		uc.setConnectTimeout(10000);
		uc.setReadTimeout(10000);
		// 发出连接
		uc.connect();
		// 读取网站日期时间；没有日期头时算作失败，回退到本地时间
		long date = uc.getDate();
		((HttpURLConnection) uc).disconnect();
		if (date == 0) {
			throw new IOException("no date header");
		}
		return date;

	}

}
