/*
 * Wraps one loopj AsyncHttpClient in a lazily created singleton and sends GET requests for list
 * pages, category pages, recommendations and the start bundle. Each request address is the base
 * address plus a path, with query parameters. getPrepareIntent is the start-up path: it parses the
 * bundle, merges the local flags from the cached animations, rewrites all four caches, and hands
 * an intent to the handler. Any network or parse failure falls back to those caches.
 */
package com.ixlevan.data;

import android.content.Context;
import android.content.Intent;

import com.define.android.http.JsonHttpResponseHandler;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anime API. Every answer is {"data":{"list":{...}}}; the pages put their animations under
 * "anime". The base address is the system property anime.api, read at each request.
 */
public class ApiConnector {
	public enum RequestType {
		ALL, CATEGORY
	}

	/**
	 * Receives the start-data intent. Both methods get an intent that the caller reads the same
	 * way, keyed by "Success" or "NoNetWork".
	 */
	public interface OnPrepareIntentHandler {
		void onSuccess(Intent intent);

		void onFailure(Intent intent);
	}

	/** Animations a page of the newest list. The start data holds its first two pages. */
	private static final int LIST_COUNT = 10;
	/**
	 * The number of recommendations requested in the start data.
	 */
	private static final int RECOMMEND_COUNT = 4;

	private static ApiConnector instance;

	/**
	 * One client serves every request, so the retry setting made in instance applies to all of
	 * them.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized ApiConnector instance() {
		if (instance == null) {
			instance = new ApiConnector();
			// One retry after a second: with loopj's five, a server that can't be reached holds
			// the load for about forty seconds before the cache is used.
			instance.client.setMaxRetriesAndTimeout(1, 1000);
		}
		return instance;
	}

	private void get(Context context, String path, RequestParams params,
			AsyncHttpResponseHandler handler) {
		// The fallback applies only when the property is unset. The base must end with a slash,
		// because the path is appended to it directly.
		String base = System.getProperty("anime.api", "http://localhost:8701/");
		client.get(context, base + path, params, handler);
	}

	public void getList(Context context, int page, AsyncHttpResponseHandler handler) {
		get(context, "anime", new RequestParams("page", page, "count", LIST_COUNT), handler);
	}

	public void getCategory(Context context, int cid, int page, int count,
			AsyncHttpResponseHandler handler) {
		get(context, "anime", new RequestParams("cid", cid, "page", page, "count", count), handler);
	}

	public void getAllRecommend(Context context, int count, AsyncHttpResponseHandler handler) {
		get(context, "recommend", new RequestParams("count", count), handler);
	}

	public void getCategoryRecommend(Context context, int cid, int count,
			AsyncHttpResponseHandler handler) {
		get(context, "recommend", new RequestParams("cid", cid, "count", count), handler);
	}

	/**
	 * Loads the start data: the newest animations, recommendations, adverts and categories. A good
	 * load is cached, keeping the cached favourites and watched marks, and handed to onSuccess.
	 * Otherwise onFailure gets the cached lists, or "NoNetWork" when nothing is cached.
	 */
	public void getPrepareIntent(final Context context, final OnPrepareIntentHandler handler) {
		// LIST_COUNT * 2 requests 20 animations, which are the first two pages of 10.
		RequestParams params = new RequestParams("anime", LIST_COUNT * 2, "recommend",
				RECOMMEND_COUNT);
		get(context, "start", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject list = response.getJSONObject("data").getJSONObject("list");
					// getJSONArray throws JSONException when a key is missing, and the catch turns
					// that into the cached fallback.
					ArrayList<Animation> animations = Animation.build(list.getJSONArray("anime"));
					ArrayList<Animation> recommends = Animation.build(list.getJSONArray("recommend"));
					ArrayList<Advertise> advertises = new ArrayList<Advertise>();
					JSONArray array = list.getJSONArray("advert");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						// Each advert must have an "Id". Its text fields default to "" when
						// absent.
						advertises.add(new Advertise(o.getInt("Id"), o.optString("Name"),
								o.optString("Device"), o.optString("Brief"), o.optString("Link"),
								o.optString("DetailPic")));
					}
					ArrayList<Category> categories = new ArrayList<Category>();
					array = list.getJSONArray("category");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						// Each category must have a "cid". "Count" defaults to 0 when absent.
						categories.add(new Category(o.getInt("cid"), o.optString("Name"),
								o.optInt("Count")));
					}
					// The cached favourites and watched marks carry over; favourites off this page stay.
					ArrayList<Animation> cache = new ArrayList<Animation>(animations);
					// For example, take cached rows 5 and 9, both favourites, and a new page
					// holding 5 and 7. Row 5 gets its old flags, 7 keeps false, and 9 is appended,
					// so 5, 7 and 9 are saved.
					for (Animation old : AnimationDao.getInstance(context).getAllAnimations()) {
						boolean onPage = false;
						for (Animation animation : animations) {
							if (animation.AnimationId == old.AnimationId) {
								animation.IsFav = old.IsFav;
								animation.IsWatched = old.IsWatched;
								onPage = true;
							}
						}
						if (!onPage && old.IsFav) {
							cache.add(old);
						}
					}
					AnimationDao.getInstance(context).saveAllAnimations(cache);
					RecommendsDao.getInstance(context).saveAllAnimations(recommends);
					AdvertiseDao.getInstance(context).saveAllAdvertises(advertises);
					CategoryDao.getInstance(context).saveAllCategories(categories);
					// The intent carries animations rather than cache, so old favourites that are
					// off the page reach the UI only through the table.
					handler.onSuccess(successIntent(animations, recommends, advertises, categories));
				} catch (JSONException e) {
					// A malformed answer goes through the same fallback as a network failure.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// An empty animation cache is taken to mean nothing was ever loaded, whatever the
				// other tables hold.
				ArrayList<Animation> animations = AnimationDao.getInstance(context).getAllAnimations();
				if (animations.isEmpty()) {
					handler.onFailure(new Intent().putExtra("NoNetWork", true));
				} else {
					// The cached lists use the same "Success" layout as a good load, but they
					// arrive through onFailure.
					handler.onFailure(successIntent(animations,
							RecommendsDao.getInstance(context).getAllAnimations(),
							AdvertiseDao.getInstance(context).getAllAdvertises(),
							CategoryDao.getInstance(context).getAllCategories()));
				}
			}
		});
	}

	/**
	 * The lists are parcelled, so each model's createFromParcel must read its fields back in the
	 * order writeToParcel wrote them.
	 */
	private static Intent successIntent(ArrayList<Animation> animations,
			ArrayList<Animation> recommends, ArrayList<Advertise> advertises,
			ArrayList<Category> categories) {
		Intent intent = new Intent();
		intent.putExtra("Success", true);
		intent.putParcelableArrayListExtra("Animations", animations);
		intent.putParcelableArrayListExtra("Recommends", recommends);
		intent.putParcelableArrayListExtra("Advertises", advertises);
		intent.putParcelableArrayListExtra("Categories", categories);
		return intent;
	}
}
