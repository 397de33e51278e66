/*
 * Hosts a GameFragment on its own in this activity's game container and tells it right away that
 * it is on screen.
 */
package com.FensaNia.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixlevan.animetaste.R;
import com.ixlevan.game.GameFragment;

/**
 * The games grid alone, for the regions that SplashActivity doesn't show the main screen to.
 */
public class TestGameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_game);
		GameFragment fragment = GameFragment.newInstance(new Bundle());
		getSupportFragmentManager().beginTransaction().add(R.id.game_container, fragment).commit();
		// Runs the add now rather than later, so the fragment is already attached when
		// visibleInScreen is called on the next line.
		getSupportFragmentManager().executePendingTransactions();
		fragment.visibleInScreen();
	}
}
