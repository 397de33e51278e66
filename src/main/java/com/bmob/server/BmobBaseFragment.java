/*
 * Every subclass must implement the three hooks; the title is null until setTitle is called.
 */
package com.bmob.server;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

/**
 * A tab or sub-tab of the main screen: told when it shows and hides, handed the screen's touches,
 * and titled for the tab strip.
 */
public abstract class BmobBaseFragment extends Fragment {
	private String title;

	public abstract void visibleInScreen();

	public abstract void goneFromScreen();

	/**
	 * Fragment has no dispatchTouchEvent of its own, so this is a new method, not an override of
	 * the Activity one.
	 */
	public abstract void dispatchTouchEvent(MotionEvent ev);

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
