/*
 * Abstract screen base with a first-load flag and hooks to save data and react to becoming
 * visible.
 */
package com.FensaNia.game.fragment;

import com.ixlevan.animetaste.BaseActivity;

public abstract class ItemActivity extends BaseActivity{
	public boolean isFirstLoad = true;
	public abstract void saveData();
	
	public abstract void visibleInScreen();
}
