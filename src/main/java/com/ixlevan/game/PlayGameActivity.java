/*
 * Parses the GameBean from the JSON string in the "data" extra with Gson, then loads its play URL
 * in a WebView with JavaScript enabled. The activity finishes at once when nothing could be
 * parsed.
 */
package com.ixlevan.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bmob.server.bean.GameBean;
import com.google.gson.Gson;
import com.ixlevan.animetaste.R;

/**
 * Plays the web game given under "data" (the GameBean as JSON) at its playUrl.
 */
public class PlayGameActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_game);
		GameBean gameBean = new Gson().fromJson(getIntent().getStringExtra("data"), GameBean.class);
		// Gson returns null for a null or empty string, so a missing extra closes the activity.
		if (gameBean == null) {
			finish();
			return;
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(gameBean.getPlayUrl());
	}
}
