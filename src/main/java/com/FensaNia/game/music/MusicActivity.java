/*
 * Hosts six billboard previews, each in its own container, plus an action bar with back and
 * search. On a fresh start it creates one FragmentBill for each BILLBOARDS entry. Each fragment
 * gets its code as the musicType argument and goes into fragment1 to fragment6 in order.
 */
package com.FensaNia.game.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.FensaNia.game.R;

@SuppressLint("NewApi")
public class MusicActivity extends ActionBarActivity {

	/**
	 * Each code becomes one fragment's musicType. The code at index i goes into container
	 * fragment(i+1), so "21" goes into fragment3.
	 */
	private final static String[] BILLBOARDS = { "1", "2", "21", "22", "24", "25" };

	FragmentBill fragmentBill1;
	FragmentBill fragmentBill2;
	FragmentBill fragmentBill3;
	FragmentBill fragmentBill4;
	FragmentBill fragmentBill5;
	FragmentBill fragmentBill6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		// restored fragments are back in their frames after a recreation
		if (savedInstanceState == null) {
			Bundle bundle1 = new Bundle();
			bundle1.putString("musicType", BILLBOARDS[0]);
			fragmentBill1 = FragmentBill.newInstance(bundle1);
			// Each fragment is added in its own transaction. commitAllowingStateLoss does not
			// throw if the state has already been saved, but that state may then be lost.
			getFragmentManager().beginTransaction().add(R.id.fragment1, fragmentBill1).commitAllowingStateLoss();

			Bundle bundle2 = new Bundle();
			bundle2.putString("musicType", BILLBOARDS[1]);
			fragmentBill2 = FragmentBill.newInstance(bundle2);
			getFragmentManager().beginTransaction().add(R.id.fragment2, fragmentBill2).commitAllowingStateLoss();

			Bundle bundle3 = new Bundle();
			bundle3.putString("musicType", BILLBOARDS[2]);
			fragmentBill3 = FragmentBill.newInstance(bundle3);
			getFragmentManager().beginTransaction().add(R.id.fragment3, fragmentBill3).commitAllowingStateLoss();

			Bundle bundle4 = new Bundle();
			bundle4.putString("musicType", BILLBOARDS[3]);
			fragmentBill4 = FragmentBill.newInstance(bundle4);
			getFragmentManager().beginTransaction().add(R.id.fragment4, fragmentBill4).commitAllowingStateLoss();

			Bundle bundle5 = new Bundle();
			bundle5.putString("musicType", BILLBOARDS[4]);
			fragmentBill5 = FragmentBill.newInstance(bundle5);
			getFragmentManager().beginTransaction().add(R.id.fragment5, fragmentBill5).commitAllowingStateLoss();

			Bundle bundle6 = new Bundle();
			bundle6.putString("musicType", BILLBOARDS[5]);
			fragmentBill6 = FragmentBill.newInstance(bundle6);
			getFragmentManager().beginTransaction().add(R.id.fragment6, fragmentBill6).commitAllowingStateLoss();
		}

		// The title is hidden and the up arrow is shown. The up arrow comes back as
		// android.R.id.home, which onOptionsItemSelected handles.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.musiclistmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Up closes this screen instead of navigating to a parent activity. Search opens
		// MusicSearchActivity on top of it.
		if (android.R.id.home == id) {
			finish();
		} else if (id == R.id.music_search) {
			startActivity(new Intent(this, MusicSearchActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

}
