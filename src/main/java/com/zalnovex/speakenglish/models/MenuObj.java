/*
 * Holds one menu entry: a numeric id, a label and an icon bitmap. Only ID and name go into a
 * Parcel, so an unparceled entry has a null bitmap.
 */
package com.zalnovex.speakenglish.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MenuObj implements Parcelable {
	/**
	 * MenuAdapter draws an entry with ID -1 as a separator and uses ID as the row id.
	 */
	public int ID;
	public Bitmap bitmap;
	public String name;

	public MenuObj() {
		super();
	}

	public MenuObj(int id, String str_name, Bitmap bmCover) {
		super();
		ID = id;
		this.name = str_name;
		this.bitmap = bmCover;
	}

	public MenuObj(Parcel in){
		ID = in.readInt();
		name = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(ID);
		parcel.writeString(name);
	}

	public static final Parcelable.Creator<MenuObj> CREATOR = new Parcelable.Creator<MenuObj>() {
		@Override
		public MenuObj createFromParcel(Parcel in) {
			return new MenuObj(in);
		}

		@Override
		public MenuObj[] newArray(int size) {
			return new MenuObj[size];
		}		
	};

	/**
	 * Returns the label, so adapters that fall back to toString show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
