package com.zalnovex.speakenglish.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

public class RadioObj implements Parcelable {
    public RadioObj(Integer ID, String name, String link, String image) {
		super();
		this.ID = ID;
		this.name = name;
		this.link = link;
		this.image = image;
	}
	public Integer ID;
    public String name, link, image;
    public int statusPlay = 0;
    public NativeAdDetails nativeAd = null;
    public Bitmap appIcon; 
	
    /**
     * Fields are read in the same order writeToParcel writes them. statusPlay comes back as 0, and
     * nativeAd and appIcon come back as null, because they are never written.
     */
    public RadioObj(Parcel in) {
		super();
		ID = in.readInt();
		name = in.readString();
		link = in.readString();
		image = in.readString();
	}

	@Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * writeInt unboxes ID, so ID must not be null when parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
    	dest.writeInt(ID);
    	dest.writeString(name);
    	dest.writeString(link);
    	dest.writeString(image);
    }
    
    
    /**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<RadioObj> CREATOR =
            new Parcelable.Creator<RadioObj>() {
        public RadioObj createFromParcel(Parcel in) {
            return new RadioObj(in);
        }

        public RadioObj[] newArray(int size) {
            return new RadioObj[size];
        }
    };
    
    @Override
    public String toString() {
    	return name;
    }
}
