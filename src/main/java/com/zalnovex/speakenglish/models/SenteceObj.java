package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class SenteceObj implements Parcelable {
    public SenteceObj(Context context, String name, String sentence, boolean isSelected) {
		super();
		this.name = name;
		this.sentence = sentence;
		
		// Builds HTML with the speaker in bold. For example, "A" and "Hi" give "<b>A:</b> Hi".
		// Markup characters in name or sentence become part of the HTML.
		fullContent = "<b>"+name+":</b> "+sentence;

		this.isSelected = isSelected;
	}

	public String name, sentence, fullContent;
	public boolean isSelected = false;

	/**
	 * Leaves every text field null and isSelected false.
	 */
	public SenteceObj() {
		
	}
	
	/**
	 * isSelected is not parcelled, so it reads back as false. fullContent is restored as written,
	 * not rebuilt from name and sentence.
	 */
	public SenteceObj(Parcel in) {
		name = in.readString();
		sentence = in.readString();
		fullContent = in.readString();
	}

	@Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
    	dest.writeString(name);
    	dest.writeString(sentence);
    	dest.writeString(fullContent);
    }
    
    /**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<SenteceObj> CREATOR =
            new Parcelable.Creator<SenteceObj>() {
        public SenteceObj createFromParcel(Parcel in) {
            return new SenteceObj(in);
        }

        public SenteceObj[] newArray(int size) {
            return new SenteceObj[size];
        }
    };
    
    @Override
    public String toString() {
    	return name;
    }
}
