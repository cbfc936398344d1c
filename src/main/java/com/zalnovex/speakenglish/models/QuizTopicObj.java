/*
 * Stores quiz topics in the QuizTopic table through ActiveAndroid. Unlike QuizGameObj, name and
 * desc are single fields. They hold encrypted text while stored and plain text after
 * decodeContent, so each call of encodeContent or decodeContent flips their meaning.
 */
package com.zalnovex.speakenglish.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.zalnovex.speakenglish.utils.AES256Cipher;

import java.util.List;

@Table(name = "QuizTopic")
public class QuizTopicObj extends Model implements Parcelable{
	@Column(name = "Id")
	public int Id;
	@Column(name = "name")
	public String name;	
	@Column(name = "desc")
	public String desc;
	/**
	 * Not a column and not written to the Parcel; the value constructor sets it to 0, and the
	 * Parcel constructor leaves Java's default of 0.
	 */
	public int last_index;

	
	public QuizTopicObj() {
		super();
	}

	public void decodeContent() {		
		// Empty strings skip decoding and stay empty; a null name or desc throws.
		if(this.name.length()>0)
			this.name = AES256Cipher.AES_Decode(this.name,"AES256_SECRET_KEY_PLACEHOLDER");
		if(this.desc.length()>0)
			this.desc = AES256Cipher.AES_Decode(this.desc,"AES256_SECRET_KEY_PLACEHOLDER");
	}

	public void encodeContent() {
		if(this.name.length()>0)
			this.name = AES256Cipher.AES_Encode(this.name,"AES256_SECRET_KEY_PLACEHOLDER");
		if(this.desc.length()>0)
			this.desc = AES256Cipher.AES_Encode(this.desc,"AES256_SECRET_KEY_PLACEHOLDER");		
	}
	
	public QuizTopicObj(int Id, String name,String desc) {
		super();
		this.Id = Id;
		this.name = name;
		this.desc = desc;
		this.last_index=0;
		encodeContent();
	}

	/**
	 * Reads Id, name and desc in the order that writeToParcel writes them.
	 */
	public QuizTopicObj(Parcel source) {
		super();
		this.Id = source.readInt();
		this.name = source.readString();
		this.desc = source.readString();		
	}

	public static final Creator<QuizTopicObj> CREATOR = new Creator<QuizTopicObj>() {

		@Override
		public QuizTopicObj createFromParcel(Parcel source) {
			return new QuizTopicObj(source);
		}

		@Override
		public QuizTopicObj[] newArray(int size) {
			return new QuizTopicObj[size];
		}
	};

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.Id);
		dest.writeString(this.name);
		dest.writeString(this.desc);
		
		

	}

	public String toString() {
		return String.valueOf(this.Id);
	}

	/**
	 * Newest topic first, by descending Id.
	 */
	public static List<QuizTopicObj> getAll() {
		return new Select().from(QuizTopicObj.class)
				.orderBy("Id DESC").execute();
	}

	public static void AddAllLesson(List<QuizTopicObj> entityList) {
		ActiveAndroid.beginTransaction();
		try {
			for (QuizTopicObj item : entityList) {
				// Ids are saved as given, as in QuizGameObj.addAllQuiz.
				item.save();
			}			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	
}
