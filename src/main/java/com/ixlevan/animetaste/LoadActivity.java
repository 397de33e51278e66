/*
 * Starts the start-data load in onCreate and waits for ApiConnector to call one of the two handler
 * methods. Both pass the prepared intent to back, which finishes the activity with it.
 */
package com.ixlevan.animetaste;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlevan.data.ApiConnector;

/**
 * Shows a progress spinner while the start data loads, then hands the prepared intent back with
 * RESULT_OK ("Success" with the lists, or "NoNetWork").
 */
public class LoadActivity extends Activity implements ApiConnector.OnPrepareIntentHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		// Passes this activity both as the context for the request and as the handler for its
		// outcome.
		ApiConnector.instance().getPrepareIntent(this, this);
	}

	public void onSuccess(Intent intent) {
		back(intent);
	}

	/** The cached lists, or "NoNetWork": also RESULT_OK. */
	public void onFailure(Intent intent) {
		back(intent);
	}

	private void back(Intent intent) {
		// After the back key the result stays RESULT_CANCELED.
		if (!isFinishing()) {
			// Both outcomes use RESULT_OK. The caller tells them apart by the "Success" or
			// "NoNetWork" extra.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
