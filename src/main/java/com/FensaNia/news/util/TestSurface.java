/*
 * Persists three integer content ids in a private SharedPreferences file named "TestSurface", one
 * key per id; each getter reads its key and each setter writes it back.
 */
package com.FensaNia.news.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TestSurface {
	private static final String PAOPAO = "paopao";
	private static final String CHATBG = "chatbg";
	private static final String HEADSUR = "headsur";
	private SharedPreferences mSharedPreferences;

	public TestSurface(Context context) {
		mSharedPreferences = context.getSharedPreferences("TestSurface", Context.MODE_PRIVATE);
	}

	public int getPaoPaoContentid() {
		// Returns 0 when nothing is stored, while the other two getters return -1.
		return mSharedPreferences.getInt(PAOPAO, 0);
	}

	public int getChatBgContentid() {
		return mSharedPreferences.getInt(CHATBG, -1);
	}
	
	public int getHeadSurContentid() {
		return mSharedPreferences.getInt(HEADSUR, -1);
	}
	
	
	public TestSurface setChatBgContentid(int id) {
		// commit writes synchronously on the calling thread, and returning this lets setter calls
		// be chained.
		mSharedPreferences.edit().putInt(CHATBG, id).commit();
		return this;
	}

	public TestSurface setHeadSurContentid(int id) {
		mSharedPreferences.edit().putInt(HEADSUR, id).commit();
		return this;
	}
	public TestSurface setPaoPaoContentid(int id) {
		mSharedPreferences.edit().putInt(PAOPAO, id).commit();
		return this;
	}
}
