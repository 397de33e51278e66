/*
 * Holds one animation's server fields plus the two local flags, builds lists of them from the
 * API's JSON array, and parcels them for intents. A parcel holds the id, then the ten strings as
 * one array, then both flags as a boolean array, and createFromParcel reads them back in that
 * order by index.
 */
package com.ixlevan.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One animation video. IsFav and IsWatched are kept on the device only, so the API's rows read as
 * false.
 */
public class Animation implements Parcelable {
	public int AnimationId;
	public String Name;
	public String OriginVideoUrl;
	public String Author;
	public String Year;
	public String Brief;
	public String HomePic;
	public String DetailPic;
	public String UHD;
	public String HD;
	public String SD;
	public boolean IsFav;
	public boolean IsWatched;

	public Animation(int animationId, String name, String originVideoUrl, String author,
			String year, String brief, String homePic, String detailPic, String uhd, String hd,
			String sd, boolean isFav, boolean isWatched) {
		AnimationId = animationId;
		Name = name;
		OriginVideoUrl = originVideoUrl;
		Author = author;
		Year = year;
		Brief = brief;
		HomePic = homePic;
		DetailPic = detailPic;
		UHD = uhd;
		HD = hd;
		SD = sd;
		IsFav = isFav;
		IsWatched = isWatched;
	}

	/** The API's anime array, one Animation a row. */
	public static ArrayList<Animation> build(JSONArray animes) throws JSONException {
		ArrayList<Animation> animations = new ArrayList<Animation>();
		for (int i = 0; i < animes.length(); i++) {
			JSONObject anime = animes.getJSONObject(i);
			animations.add(new Animation(anime.getInt("Id"), anime.optString("Name"),
					anime.optString("OriginVideoUrl"), anime.optString("Author"),
					anime.optString("Year"), anime.optString("Brief"),
					anime.optString("HomePic"), anime.optString("DetailPic"),
					anime.optString("UHD"), anime.optString("HD"), anime.optString("SD"),
					false, false));
		}
		return animations;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(AnimationId);
		dest.writeStringArray(new String[] { Name, OriginVideoUrl, Author, Year, Brief, HomePic,
				DetailPic, UHD, HD, SD });
		// The flags travel in the parcel, so an Animation passed to PlayActivity keeps IsFav and
		// IsWatched.
		dest.writeBooleanArray(new boolean[] { IsFav, IsWatched });
	}

	public static final Parcelable.Creator<Animation> CREATOR = new Parcelable.Creator<Animation>() {
		public Animation createFromParcel(Parcel in) {
			int id = in.readInt();
			String[] s = in.createStringArray();
			boolean[] b = in.createBooleanArray();
			// s and b are indexed in write order: s[7] is UHD, s[8] is HD and s[9] is SD, while
			// b[0] is IsFav and b[1] is IsWatched.
			return new Animation(id, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9],
					b[0], b[1]);
		}

		public Animation[] newArray(int size) {
			return new Animation[size];
		}
	};
}
