/*
 * Holds one idiom with liked and completed flags and moves it between components as a Parcelable.
 * decodeContent replaces title and content in place with AES256Cipher output.
 */
package com.zalnovex.speakenglish.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovex.speakenglish.utils.AES256Cipher;

public class IdiomObj implements Parcelable 
{
	public int Id;
	public String title;
	public String content;
	public int isLiked;
	public int isCompleted;
	
	public IdiomObj(){
	}

	public IdiomObj (int _id, String _name, String _content, int _isliked, int _completed) {
		this.Id = _id;
		this.title    = _name;
		this.content  = _content;
		this.isLiked  = _isliked;
		this.isCompleted = _completed;
	}

	public IdiomObj (int _id, String _name, String _content) {
		this.Id = _id;
		this.title    = _name;
		this.content  = _content;
		this.isLiked  = 0;
		this.isCompleted = 0;
	}

	/**
	 * Overwrites both fields with the decoded result, so a second call would feed already-decoded
	 * text back into AES_Decode.
	 */
	public void decodeContent () {
		title = AES256Cipher.AES_Decode(this.title, "AES_KEY_PLACEHOLDER");
		content = AES256Cipher.AES_Decode(this.content, "AES_KEY_PLACEHOLDER");
	}

	@Override
	public int describeContents () {
		return 0;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one order without the
	 * other mixes up the fields.
	 */
	public IdiomObj (Parcel in) {
		this.Id = in.readInt ();
		this.title = in.readString ();
		this.content = in.readString ();
		this.isLiked = in.readInt ();
		this.isCompleted = in.readInt ();
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeInt (this.Id);
		dest.writeString (this.title);
		dest.writeString (this.content);
		dest.writeInt (this.isLiked);
		dest.writeInt (this.isCompleted);
	}

	public static final Parcelable.Creator<IdiomObj> CREATOR
		= new Parcelable.Creator<IdiomObj> () {
		@Override
		public IdiomObj createFromParcel (Parcel in) {
			return new IdiomObj (in);
		}
		
		@Override
		public IdiomObj[] newArray (int size) {
			return new IdiomObj[size];
		}
	};

	@Override
	public String toString() 
	{
		// String.valueOf makes a null title print as "null" rather than throw.
		return String.valueOf(this.title);
	}
}
