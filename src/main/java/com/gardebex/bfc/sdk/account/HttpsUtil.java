/*
 * Posts form parameters to an HTTPS endpoint with HttpsURLConnection. httpsPost URL-encodes the
 * pairs with convertParamList and passes them to sslHttpPost. sslHttpPost writes them as the POST
 * body and reads the whole response into a string via convertStreamToString. The retrying overload
 * repeats sslHttpPost while the result is empty. Exceptions are turned into a JSON-serialized
 * BaseResultInfo returned in place of the body, so callers always get a string unless the input
 * stream is null.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpsUtil {

    static private final String TAG = "HttpsUtil";
    private static CommonLog mLog = new CommonLog(TAG, true);
    private static final String SERVER_IP = "account.example/commonAccount";
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int SOCKET_TIMEOUT = 30000;

    private static final String HTTP_TYPE = "https://";
    private static final String HTTP_PATH_GET_CAPTCHA = "/getRandCode";

    private HttpsUtil() {

    }

    /**
     * Makes a single attempt and returns whatever sslHttpPost returns.
     */
    public static String httpsPost(Context context, String httpUrl, List<NameValuePair> params) {
        String paramS = convertParamList(params);
        mLog.d("url:" + httpUrl);
        mLog.d("paramS:" + paramS);
        return sslHttpPost(httpUrl, paramS);
    }

    /**
     * Posts like {@link #httpsPost(Context, String, List)}, trying up to
     * {@code retry} times while the response is empty.
     */
    public static String httpsPost(Context context, String httpUrl, List<NameValuePair> params, int retry) {
        String ret = null;
        String paramS = convertParamList(params);
        mLog.d("url:" + httpUrl);
        mLog.d("paramS:" + paramS);
        // The do-while always makes at least one attempt, even when retry is 0 or negative. With
        // retry 3, attempts happen while --retry gives 2 and then 1, for at most three. Exceptions
        // return non-empty JSON, so only a null or empty body triggers another attempt.
        do {
            ret = sslHttpPost(httpUrl, paramS);
        } while (TextUtils.isEmpty(ret) && (--retry > 0));

        return ret;
    }

    /**
     * Posts the encoded parameters over HTTPS and returns the response body,
     * or an error result as JSON when the request fails.
     */
    private static String sslHttpPost(String httpUrl, String param) {

        String resp = null;
        HttpsURLConnection con = null;
        try {
            // Passing null key and trust managers to init uses the platform defaults, with a fresh
            // SecureRandom; the resulting socket factory is set on the connection below.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            URL url = new URL(httpUrl);
            // The cast requires an https URL; any other scheme throws a ClassCastException, which
            // the generic catch turns into the 102801 JSON.
            con = (HttpsURLConnection)url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(SOCKET_TIMEOUT);
            con.setSSLSocketFactory(sc.getSocketFactory());
            con.setRequestMethod("POST");
            // setDoOutput must be true before getOutputStream can send a body, and connect must
            // precede writing.
            con.setDoOutput(true);
            con.connect();

            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            // The parameters were already percent-encoded by convertParamList, so the bytes are
            // ASCII whatever the default charset is.
            out.write(param.getBytes());
            out.flush();
            out.close();
            // For an error status, HttpURLConnection throws here, and the generic catch below
            // handles it.
            InputStream is = con.getInputStream();

            if (is != null) {
                resp = convertStreamToString(is);
            } else {
                Log.e(TAG, "\u8bf7\u6c42\u5931\u8d25");
            }

        } catch (ClientProtocolException httpPostException) {
            con.disconnect();
            mLog.e("clinet protocol exception");
            resp = new Gson().toJson(new BaseResultInfo(101005, "\u94fe\u63a5\u5f02\u5e38\u8d85\u65f6"));

        } catch (SocketTimeoutException httpPostException) {
            con.disconnect();
            mLog.e("socket timeout");
            resp = new Gson().toJson(new BaseResultInfo(101005, "\u94fe\u63a5\u8d85\u65f6"));

        } catch (ConnectTimeoutException httpPostException) {
            con.disconnect();
            mLog.e("connection timeout");
            resp = new Gson().toJson(new BaseResultInfo(101005, "\u94fe\u63a5\u8d85\u65f6"));

        }catch (Exception e){
            // con is null-checked because the exception may come before openConnection assigns it.
            if (con != null) {
                con.disconnect();
            }
            Log.v("HttpsUtil", "http Exception e");
            e.printStackTrace();
            resp = new Gson().toJson(new BaseResultInfo(102801, "HTTP\u8bf7\u6c42\u5f02\u5e38"));
        }
        return resp;
    }

    /**
     * Joins pairs as name=value separated by "&", each name and value URL-encoded (UTF-8). For
     * example, [a=1, b=2] gives "a=1&b=2" once the trailing "&" is cut. An empty list gives "".
     */
    private static String convertParamList(List<NameValuePair> params) {
        StringBuffer paramString = new StringBuffer();
        for (NameValuePair np : params) {
            // Uri.encode percent-encodes reserved characters, and a space becomes "%20", not "+".
            paramString.append(Uri.encode(np.getName()));
            paramString.append("=");
            paramString.append(Uri.encode(np.getValue()));
            paramString.append("&");
        }
        if (paramString.length() > 1) {
            return paramString.substring(0, paramString.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Behaves like CaptchaTool.convertStreamToString: each line ends with "\n", the stream is
     * always closed, the default charset is used, and after a read error the text read so far is
     * returned.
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

    static String getCaptchaUrl() {
        return getUrlFromPath(HTTP_PATH_GET_CAPTCHA);
    }

    static String getUrlFromPath(String path) {
        // The path must begin with "/", because SERVER_IP has no trailing slash.
        return HTTP_TYPE + SERVER_IP + path;
    }
}
