/*
 * Builds account-server URLs and performs blocking form-encoded POSTs through Apache HttpClient.
 * getUrlFromPath concatenates the scheme, the server prefix and an endpoint path, and
 * getCaptchaUrl supplies the captcha endpoint to CaptchaTool. httpPost creates a fresh client for
 * each call with 30000 ms connect and read timeouts. It returns the body text on success, a JSON
 * error on the caught network exceptions, and null otherwise.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class HttpUtil {
	static private final String TAG = "HttpUtil";
	private static CommonLog mLog = new CommonLog(TAG, true);
	private static final String SERVER_IP = "account.example/commonAccount";
	/**
	 * Both values are in milliseconds and public, so CaptchaTool applies the same timeouts.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int SOCKET_TIMEOUT = 30000;

	private static final String HTTP_TYPE = "https://";
	private static final String HTTP_PATH_GET_CAPTCHA = "/getRandCode";

	/**
	 * The private constructor prevents instances; all members are static.
	 */
	private HttpUtil() {

	}

	/**
	 * Posts the form pairs to the url. Returns the body on HTTP 200, an error
	 * result as JSON on protocol or timeout errors, otherwise null.
	 */
	static String httpPost(Context context, List<NameValuePair> argument,
			String path) {
		String ret = null;
		HttpPost httpRequest = null;
		// The path argument is used unchanged as the full URL, so callers pass a complete URL such
		// as one from getUrlFromPath.
		String url = path;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				SOCKET_TIMEOUT);

		try {
			httpRequest = new HttpPost(url);
			HttpEntity entity = new UrlEncodedFormEntity(argument, HTTP.UTF_8);
			httpRequest.setEntity(entity);
			HttpResponse response = httpClient.execute(httpRequest);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ret = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				// On a non-200 status the code and body are only logged, and ret stays null.
				mLog.d("code :" + response.getStatusLine().getStatusCode());
				mLog.d("status :" + EntityUtils.toString(response.getEntity(), "UTF-8"));
			}

		} catch (ClientProtocolException httpPostException) {
			// Each exception type yields its own code and message in the JSON result, and the
			// connection manager is shut down before returning.
			mLog.e("clinet protocol exception");
			httpClient.getConnectionManager().shutdown();
			
			ret = new Gson().toJson(new BaseResultInfo(102801, "\u94fe\u63a5\u5f02\u5e38\u8d85\u65f6"));
			
		} catch (SocketTimeoutException httpPostException) {
			mLog.e("socket timeout");
			httpClient.getConnectionManager().shutdown();
			
			ret = new Gson().toJson(new BaseResultInfo(1010051, "\u8bfb\u53d6\u8d85\u65f6"));
			
		} catch (ConnectTimeoutException httpPostException) {
			mLog.e("connection timeout");
			httpClient.getConnectionManager().shutdown();
			
			ret = new Gson().toJson(new BaseResultInfo(101005, "\u94fe\u63a5\u8d85\u65f6"));
			
		}catch (Exception e) {
			// Any other exception is only printed, so the method returns null.
			httpClient.getConnectionManager().shutdown();
			e.printStackTrace();
		} finally {
			// Aborting on every path releases the connection.
			if (null != httpRequest) {
				httpRequest.abort();
			}
		}
		return ret;
		
	}

	static String getCaptchaUrl() {
		return getUrlFromPath(HTTP_PATH_GET_CAPTCHA);
	}

	static String getUrlFromPath(String path) {
		// SERVER_IP has no trailing slash, so the path must begin with "/".
		return HTTP_TYPE + SERVER_IP + path;
	}
	
}
