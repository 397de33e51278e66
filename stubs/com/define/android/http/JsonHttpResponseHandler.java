// Stands for the app's com.define copy of loopj's handler: it hands on to android-async-http 1.4.4's class.
package com.define.android.http;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
