/*
 * Shows the activity_list_music layout and wires no views or listeners.
 */
package com.FensaNia.game.music;

import android.app.Activity;
import android.os.Bundle;

import com.FensaNia.game.R;

public class RecomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_music);
		
	}
}
