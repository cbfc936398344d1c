/*
 * Stores quiz games as rows of the QuizGame table through ActiveAndroid and passes them between
 * components as Parcelables. Title, type and content are kept twice: the q_ columns hold encrypted
 * text, and title, type and content hold plain text. decodeContent fills the plain fields from the
 * columns, and encodeContent writes them back into the columns. The static queries and
 * updateCompleted read and write the table.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.zalnovex.speakenglish.utils.AES256Cipher;

import java.util.List;

@Table(name = "QuizGame")
public class QuizGameObj extends Model implements Parcelable {
	@Column(name = "Id")
	public int Id;
	@Column(name = "q_title")
	public String q_title;
	public String title;
	@Column(name = "q_type")
	public String q_type;
	public String type;
	@Column(name = "q_content")
	public String q_content;
	public String content;
	@Column(name = "q_num")
	public int q_num;
	@Column(name = "level")
	public String level;
	@Column(name = "desc")
	public String desc;
	@Column(name = "isCompleted")
	public int isCompleted;
	@Column(name = "num_result")
	public int num_result;
	@Column(name = "quiz_topic_id")
	public int quiz_topic_id;
	

	public QuizGameObj() {
		super();
	}
	public void decodeContent() {		
		this.title = AES256Cipher.AES_Decode(this.q_title,"AES256_SECRET_KEY_PLACEHOLDER");
		this.content = AES256Cipher.AES_Decode(this.q_content,"AES256_SECRET_KEY_PLACEHOLDER");
		this.type = AES256Cipher.AES_Decode(this.q_type,"AES256_SECRET_KEY_PLACEHOLDER");
		
	}

	public void encodeContent() {
		this.q_title = AES256Cipher.AES_Encode(this.title,"AES256_SECRET_KEY_PLACEHOLDER");
		this.q_content = AES256Cipher.AES_Encode(this.content,"AES256_SECRET_KEY_PLACEHOLDER");
		this.q_type = AES256Cipher.AES_Encode(this.type,"AES256_SECRET_KEY_PLACEHOLDER");		
	}
	/**
	 * Takes plain text and encodes it at once, so the object can be saved straight away.
	 */
	public QuizGameObj(int Id, String title, String type, String content,
			int q_num, String level, String desc,int isCompleted,int num_result,int quiz_topic_id) {
		super();
		this.Id = Id;
		this.title = title;
		this.content = content;
		this.type = type;
		this.q_num = q_num;
		this.level = level;
		this.desc = desc;
		this.isCompleted=isCompleted;
		this.num_result=num_result;
		this.quiz_topic_id=quiz_topic_id;
		encodeContent();
	}

	/**
	 * Reads fields in the exact order that writeToParcel writes them, and both sides must change
	 * together or every later field shifts. Both the encrypted and the plain forms travel, so the
	 * receiver needs no decodeContent.
	 */
	public QuizGameObj(Parcel source) {
		super();
		this.Id = source.readInt();
		this.q_title = source.readString();
		this.title = source.readString();
		this.q_type = source.readString();
		this.type = source.readString();
		this.q_content = source.readString();
		this.content = source.readString();
		this.q_num = source.readInt();
		this.level = source.readString();
		this.desc = source.readString();
		this.isCompleted = source.readInt();
		this.num_result = source.readInt();
		this.quiz_topic_id = source.readInt();
		

	}

	public static final Creator<QuizGameObj> CREATOR = new Creator<QuizGameObj>() {

		@Override
		public QuizGameObj createFromParcel(Parcel source) {
			return new QuizGameObj(source);
		}

		@Override
		public QuizGameObj[] newArray(int size) {
			return new QuizGameObj[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.Id);

		dest.writeString(this.q_title);
		dest.writeString(this.title);
		dest.writeString(this.q_type);
		dest.writeString(this.type);
		dest.writeString(this.q_content);
		dest.writeString(this.content);
		dest.writeInt(this.q_num);
		dest.writeString(this.level);
		dest.writeString(this.desc);
		dest.writeInt(this.isCompleted);
		dest.writeInt(this.num_result);
		dest.writeInt(this.quiz_topic_id);
		
	}

	public String toString() {
		return String.valueOf(this.Id);
	}

	/**
	 * Returns the quizzes of one topic in ascending Id order; the rows come back encrypted and
	 * need decodeContent.
	 */
	public static List<QuizGameObj> getAll(int quiz_topic_id) {
		return new Select().from(QuizGameObj.class)
				.where("quiz_topic_id="+quiz_topic_id)
				.orderBy("Id ASC").execute();
	}

	public static void addAllQuiz(List<QuizGameObj> entityList) {
		// All saves run in one transaction: if any save throws, endTransaction runs without
		// setTransactionSuccessful and none of the rows are kept.
		ActiveAndroid.beginTransaction();
		try {
			for (QuizGameObj item : entityList) {
				// Each quiz keeps the server's Id, which the tab sends back as last_index.
				item.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Returns 0 for an empty table.
	 */
	public static int getLastID() {

		// Sorting by Id descending with limit 1 picks the highest Id; for ids 3, 8 and 5 it
		// returns 8.
		int res = 0;
		List<QuizGameObj> quizzes = new Select().from(QuizGameObj.class)
				.orderBy("Id DESC").limit(1).execute();

		if (quizzes != null && quizzes.size() > 0) {
			res = quizzes.get(0).Id;
		}

		return res;

	}

	
	public void updateCompleted(Context ctx) {
		// Writes only isCompleted and num_result of the row whose Id column matches, so the
		// encrypted text stays unchanged.
		new Update(QuizGameObj.class).set("isCompleted="+this.isCompleted+",num_result="+this.num_result).where("Id=" + this.Id).execute();
	}

}
