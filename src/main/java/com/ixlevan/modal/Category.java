/*
 * Lets a category travel between Android components as a Parcelable: writeToParcel flattens its
 * three fields and CREATOR rebuilds a Category from them.
 */
package com.ixlevan.modal;

import android.os.Parcel;
import android.os.Parcelable;

/** One category tab: its id, its name and how many animations it holds. */
public class Category implements Parcelable {
	public int cid;
	public String Name;
	public int Count;

	public Category(int cid, String name, int count) {
		this.cid = cid;
		Name = name;
		Count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order cid, Name, Count must match createFromParcel, whose constructor
		// arguments are read left to right in that same order.
		dest.writeInt(cid);
		dest.writeString(Name);
		dest.writeInt(Count);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in.readInt(), in.readString(), in.readInt());
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
