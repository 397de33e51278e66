/*
 * Posts URL-encoded form fields over HttpURLConnection and turns the server's JSON reply into a
 * ResultVo of AppAdsClient with Gson. post gives null for any status other than 200 or any I/O
 * failure, so callers must treat null as a failed request.
 */
package com.jalrera.manger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	// 以表单方式提交参数，返回200时的响应内容，否则返回null
	public static String post(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Joins pairs as k1=v1&k2=v2. Example: a value "x y" is sent as x+y, because
				// URLEncoder turns spaces into plus signs.
				if (form.length() > 0)
					form.append('&');
				// A null key or value makes URLEncoder throw NullPointerException. The IOException
				// catch does not handle it, so it reaches the caller.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				body.write(buffer, 0, len);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static ResultVo<AppAdsClient> convertGsonOject(String json) {
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds AppAdsClient
		// objects for data instead of plain maps.
		return new Gson().fromJson(json, new TypeToken<ResultVo<AppAdsClient>>() {
		}.getType());
	}
}
