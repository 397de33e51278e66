/*
 * Carries one advert's server id and text fields between components as a Parcelable. The id is
 * written as an int and the five strings as one array in a fixed order, which createFromParcel
 * reads back by index.
 */
package com.ixlevan.modal;

import android.os.Parcel;
import android.os.Parcelable;

/** One advert page of the recommend gallery: a picture that opens its link. */
public class Advertise implements Parcelable {
	public int Id;
	public String Name;
	public String Device;
	public String Brief;
	public String Link;
	public String DetailPic;

	public Advertise(int id, String name, String device, String brief, String link,
			String detailPic) {
		Id = id;
		Name = name;
		Device = device;
		Brief = brief;
		Link = link;
		DetailPic = detailPic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		// This order must match the indexes used in createFromParcel, so adding a field means
		// changing both.
		dest.writeStringArray(new String[] { Name, Device, Brief, Link, DetailPic });
	}

	public static final Parcelable.Creator<Advertise> CREATOR = new Parcelable.Creator<Advertise>() {
		public Advertise createFromParcel(Parcel in) {
			int id = in.readInt();
			String[] s = in.createStringArray();
			return new Advertise(id, s[0], s[1], s[2], s[3], s[4]);
		}

		public Advertise[] newArray(int size) {
			return new Advertise[size];
		}
	};
}
