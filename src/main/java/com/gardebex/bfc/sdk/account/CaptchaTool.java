/*
 * Fetches a captcha image from the account server and returns it with its id and a status code.
 * captchaGet sends a form-encoded POST of the requested width and height to the URL from
 * HttpUtil.getCaptchaUrl. It then decodes the response body into a Bitmap with bytes2Bitmap and
 * takes the id from the first codeKey response header. The result is reported through the returned
 * Captcha object rather than by throwing, so callers read picture, id and retCode together.
 * Connect and read timeouts come from HttpUtil's constants.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CaptchaTool {
    private static final String TAG = "CaptchaTool";

    private static CommonLog mLog = new CommonLog(TAG, true);

    /**
     * The context is not stored and the instance holds no state, so any instance can serve
     * captchaGet.
     */
    public CaptchaTool(Context context) {
    }

    /**
     * Blocks the calling thread until a response arrives or a 30000 ms timeout fires; a new client
     * is created for each call.
     */
    public Captcha captchaGet(int width, int height) {
        Captcha captcha = new Captcha();
        final String url = HttpUtil.getCaptchaUrl();
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sizes are sent as decimal strings, so width 120 and height 40 produce the body
        // "height=40&width=120".
        params.add(new BasicNameValuePair("height", height + ""));
        params.add(new BasicNameValuePair("width", width + ""));
        Log.d(TAG, "url:" + url);
        HttpClient httpClient = new DefaultHttpClient();
        printArgument(params);
        HttpPost httpRequest = new HttpPost(url);
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpRequest.setEntity(entity);
            // Timeouts must be set on the client params before execute; both are 30000 ms.
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    HttpUtil.CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    HttpUtil.SOCKET_TIMEOUT);
            HttpResponse response = httpClient.execute(httpRequest);
            if (response != null) {
                // Only HTTP 200 produces a picture; every other status goes to the JSON error
                // branch below.
                if (HttpStatus.SC_OK == response.getStatusLine()
                        .getStatusCode()) {
                    Log.v(TAG, "HttpStatus.SC_OK");
                    HttpEntity responseEntity = response.getEntity();
                    // bytes2Bitmap yields null for an empty body or undecodable bytes, yet retCode
                    // is still set to success, so callers should also check mPicture.
                    captcha.mPicture = bytes2Bitmap(EntityUtils
                            .toByteArray(responseEntity));
                    captcha.retCode = "RESPONSETCODE_SUCCESS";

                    // Only the first codeKey header is used; if none is present, mId stays null.
                    Header[] headers = response.getHeaders("codeKey");
                    Log.v(TAG, "Header[] headers = response.getHeaders");
                    if ((headers != null) && (headers.length > 0)) {
                        captcha.mId = headers[0].getValue();
                        Log.v(TAG, "captcha.mId  :" + captcha.mId);
                    }

                    Log.v(TAG, "get response is \u4e0dnull ");

                } else {
                    Log.d(TAG,
                            "Response StatusCode:"
                                    + response.getStatusLine().getStatusCode());
                    // For a non-200 status, retCode holds a JSON-serialized BaseResultInfo
                    // carrying the HTTP status code instead of one of the fixed code strings.
                    captcha.retCode = new Gson().toJson(new BaseResultInfo(
                            response.getStatusLine().getStatusCode(), "\u94fe\u63a5\u5f02\u5e38\u8d85\u65f6"));

                }
            } else {
                Log.d(TAG, "get response is null.");
                captcha.retCode = "SERVER_RETNULL_ERROR";
            }
        } catch (ClientProtocolException httpPostException) {
            // A protocol error, a read timeout and a connect timeout all map to the same "TIMEOUT"
            // code, and the client's connection manager is shut down.
            mLog.e("clinet protocol exception");
            httpClient.getConnectionManager().shutdown();
            captcha.retCode = "TIMEOUT";
        } catch (SocketTimeoutException httpPostException) {
            mLog.e("socket timeout");
            httpClient.getConnectionManager().shutdown();
            captcha.retCode = "TIMEOUT";
        } catch (ConnectTimeoutException httpPostException) {
            mLog.e("connection timeout");
            httpClient.getConnectionManager().shutdown();
            captcha.retCode = "TIMEOUT";
        } catch (IOException e) {
            // Other I/O errors only print the stack trace, leaving retCode null.
            httpClient.getConnectionManager().shutdown();
            e.printStackTrace();
        } finally {
            // Runs on every path, so the request is aborted after success as well as after
            // failure.
            if (null != httpRequest) {
                httpRequest.abort();
            }
        }
        return captcha;
    }

    /**
     * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". The
     * stream is closed in every case, and after a read error the text read so far is returned. The
     * platform default charset is used.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static Bitmap bytes2Bitmap(byte[] b) {
        // Returns null before calling the decoder when the byte array is null or empty.
        if ((b == null) || (b.length == 0)) {
            return null;
        }
        return BitmapFactory
                .decodeByteArray(b, 0, b.length);
    }

    /**
     * Logs each pair as name=value under the HTTP_REQUEST tag, in list order.
     */
    private void printArgument(List<NameValuePair> argument) {
        Iterator<NameValuePair> iterator = argument.iterator();
        while (iterator.hasNext()) {
            NameValuePair nvPair = iterator.next();
            Log.d("HTTP_REQUEST",
                    (nvPair.getName() + "=" + nvPair.getValue()));
        }
    }
    /**
     * Mutable result holder filled field by field by captchaGet; unset fields stay null.
     */
    public static class Captcha {

        public Bitmap mPicture;
        public String mId;

        /**
         * Holds "RESPONSETCODE_SUCCESS", "SERVER_RETNULL_ERROR", "TIMEOUT", a JSON error for a
         * non-200 status, or null after another I/O error.
         */
        public String retCode;
    }

}
