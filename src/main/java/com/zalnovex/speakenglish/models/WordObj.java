/*
 * Holds one dictionary word, stored as an ActiveAndroid row in the Words table and passed between
 * Android components as a Parcelable. A word can be built from a JSON object, which also derives
 * its audio path from the British or American pronunciation file, or from explicit fields.
 * decodeContent turns the encrypted text fields into readable text in place. The static helpers
 * look up or delete a downloaded file under a SPEAK_EN folder, in external storage when its root
 * exists and otherwise in app storage.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.zalnovex.speakenglish.utils.AES256Cipher;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Words")
public class WordObj extends Model implements Parcelable {

	@Column(name = "Id")
	public int Id;
	@Column(name = "title")
	public String title;
	@Column(name = "title_audio")
	public String title_audio;
	@Column(name = "kype")
	public String kype; // danh tu, dong tu, tinh tu, trang tu...
	/**
	 * Not columns: code, bre and ame are neither stored nor parcelled, and only the JSON
	 * constructor fills them.
	 */
	public String code = "", bre = "", ame = "";
	@Column(name = "sumary")
	public String sumary;
	@Column(name = "sumary_audio")
	public String sumary_audio;
	@Column(name = "content")
	public String content;
	@Column(name = "isLiked")
	public int isLiked;// 0: false, 1: true
	@Column(name = "isCompleted")
	public int isCompleted;// 0: false, 1: true
	/**
	 * Neither stored nor parcelled, so every new instance starts at 0, including one read back
	 * from a Parcel.
	 */
	public int statusPlay = 0;// 0: stop, 1: loading, 2: playing

	/**
	 * Rebuilds instances through the Parcel constructor; Android uses it to unparcel WordObj
	 * values.
	 */
	public static final Parcelable.Creator<WordObj> CREATOR = new Parcelable.Creator<WordObj>() {
		public WordObj createFromParcel(Parcel _in) {
			return new WordObj(_in);
		}

		public WordObj[] newArray(int size) {
			return new WordObj[size];
		}
	};

	public WordObj() {
		super();
		code = "";
		bre = "";
		ame = "";
	}

	/**
	 * Every key is optional. A JSONException ends parsing at that point and keeps the fields
	 * already set, and isLiked and isCompleted are set to 0 either way.
	 */
	public WordObj(JSONObject parse_data) {
		// item : "{"id":"612","code":"abandon","word":"abandon","type":"verb","bre":"abandon_ve_01_ld1.mp3","ame":"abandon_ve_02_ld3.mp3"}
		super();
		bre = "";
		ame = "";
		try {

			// The id arrives as a JSON string and is converted to an int here.
			if (parse_data.has("id")) {
				this.Id = Integer.parseInt(parse_data.getString("id"));
			}

			if (parse_data.has("code")) {
				this.code = parse_data.getString("code");
			}

			if (parse_data.has("word")) {
				this.title = parse_data.getString("word");
			}

			if (parse_data.has("type")) {
				this.kype = parse_data.getString("type");
			}

			if (parse_data.has("bre") && !parse_data.isNull("bre")) {
				this.bre = parse_data.getString("bre");
			}

			if (parse_data.has("ame") && !parse_data.isNull("ame")) {
				this.ame = parse_data.getString("ame");
			}	
			this.content = "";
			if (parse_data.has("content") && !parse_data.isNull("content")) {
				this.content = parse_data.getString("content");
			}
			
			// bre wins over ame. With bre "abandon_ve_01_ld1.mp3", title_audio becomes
			// "MobilePhL/Dictionary/LongmanDict/media/mp3/abandon_ve_01_ld1.mp3", and ame is
			// ignored; if both are empty, title_audio stays "".
			this.title_audio = "";
			if (this.bre != null && this.bre.length() > 0) {
				this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/"
						+ this.bre;
			} else if (this.ame != null && this.ame.length() > 0) {
				this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/"
						+ this.ame;
			}
		} catch (JSONException e) {

		}
		this.isLiked = 0;
		this.isCompleted = 0;
	}

	public WordObj(int id, String title, String title_audio, String kype,
			String sumary, String sumary_audio, String content) {
		super();
		Id = id;
		this.title = title;
		this.title_audio = title_audio;
		this.kype = kype;
		this.sumary = sumary;
		this.sumary_audio = sumary_audio;
		this.content = content;
		this.isLiked = 0;
		this.isCompleted = 0;
	}

	public WordObj(int id, String title, String title_audio, String kype,
			String sumary, String sumary_audio, String content, int isLiked,
			int isCompleted) {
		super();
		Id = id;
		this.title = title;
		this.title_audio = title_audio;
		this.kype = kype;
		this.sumary = sumary;
		this.sumary_audio = sumary_audio;
		this.content = content;
		this.isLiked = isLiked;
		this.isCompleted = isCompleted;
	}

	/**
	 * Decodes title, title_audio, sumary, sumary_audio and content with one fixed key and
	 * overwrites each field with the result, leaving kype and isLiked and isCompleted untouched. A
	 * second call would run the decoder on text that is already plain.
	 */
	public void decodeContent() {
		this.title = AES256Cipher.AES_Decode(this.title,
				"YOUR_AES_256_KEY_32_CHARS_HERE!!");
		this.title_audio = AES256Cipher.AES_Decode(this.title_audio,
				"YOUR_AES_256_KEY_32_CHARS_HERE!!");
		this.sumary = AES256Cipher.AES_Decode(this.sumary,
				"YOUR_AES_256_KEY_32_CHARS_HERE!!");
		this.sumary_audio = AES256Cipher.AES_Decode(this.sumary_audio,
				"YOUR_AES_256_KEY_32_CHARS_HERE!!");
		this.content = AES256Cipher.AES_Decode(this.content,
				"YOUR_AES_256_KEY_32_CHARS_HERE!!");
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, or values shift into the
	 * wrong fields.
	 */
	public WordObj(Parcel in) {
		Id = in.readInt();
		title = in.readString();
		title_audio = in.readString();
		kype = in.readString();
		sumary = in.readString();
		sumary_audio = in.readString();
		content = in.readString();
		isLiked = in.readInt();
		isCompleted = in.readInt();
	}

	/**
	 * The write order here must match the Parcel constructor's read order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(title);
		dest.writeString(title_audio);
		dest.writeString(kype);
		dest.writeString(sumary);
		dest.writeString(sumary_audio);
		dest.writeString(content);
		dest.writeInt(isLiked);
		dest.writeInt(isCompleted);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// String.valueOf yields "null" for a null title instead of throwing.
		return String.valueOf(title);
	}

	/**
	 * Looks in external storage when its root exists and otherwise in app files; there is no
	 * fallback between the two. For example, path "a.mp3" checks <external>/SPEAK_EN/a.mp3 and
	 * returns that File only if it exists, and returns null for a missing file or a null or empty
	 * path.
	 */
	public static File checkLocalFile(Context context, String path_file) {
		File sdCard = Environment.getExternalStorageDirectory();
		if (path_file != null && path_file.length() > 0) {
			if (sdCard.exists()) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/SPEAK_EN/" + path_file);
				if (file.exists()) {
					return file;
				}
			} else {
				if (context.getFilesDir().getAbsoluteFile().exists()) {
					File file = new File(context.getFilesDir()
							.getAbsolutePath() + "/SPEAK_EN/" + path_file);
					if (file.exists()) {
						return file;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Chooses the same location as checkLocalFile and deletes the file if it is there; it returns
	 * nothing, so callers cannot tell whether anything was removed.
	 */
	public static void delLocalFile(Context context, String path_file) {
		File sdCard = Environment.getExternalStorageDirectory();
		if (path_file != null && path_file.length() > 0) {
			if (sdCard.exists()) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/SPEAK_EN/" + path_file);
				if (file.exists()) {
					file.delete();
				}
			} else {
				if (context.getFilesDir().getAbsoluteFile().exists()) {
					File file = new File(context.getFilesDir()
							.getAbsolutePath() + "/SPEAK_EN/" + path_file);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	public static List<WordObj> getAll() {
		// Loads every Words row, ordered by the Id column ascending.
		return new Select().from(WordObj.class).orderBy("Id ASC").execute();
	}
}
