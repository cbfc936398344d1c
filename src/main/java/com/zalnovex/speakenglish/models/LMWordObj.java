/*
 * Holds one dictionary word with its audio paths, summary, content and like and completion flags.
 * An instance is built from plain fields, from a Parcel or from a JSON record. The JSON
 * constructor also fills code, bre and ame and derives title_audio from them. The Parcel form
 * carries only Id, six text fields and the two flags, so code, bre, ame and statusPlay do not
 * survive parcelling. The static helpers find or delete a named file under a SPEAK_EN folder, in
 * external storage when that directory exists and otherwise in app-private storage.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovex.speakenglish.utils.AES256Cipher;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LMWordObj implements Parcelable {
    public int Id;
    public String title,title_audio, kype, sumary,sumary_audio, content;
    public String code = "";
    public String bre = "", ame = ""; //British Pronunciation & American Pronunciation
    public int isLiked, isCompleted;
    /**
     * Playback state read by LMWordAdapter: 0 idle, 1 loading, 2 playing. It is not parcelled, so
     * an object rebuilt from a Parcel starts at 0.
     */
    public int statusPlay=0;

    public LMWordObj() {
    }
    public LMWordObj(int Id, String title,String title_audio, String kype, String sumary, String sumary_audio, String content) {
        this.Id = Id;
        this.title = title;
        this.title_audio = title_audio;
        this.kype = kype;
        this.sumary = sumary;
        this.sumary_audio = sumary_audio;
        this.content = content;
        this.isLiked = 0;
        this.isCompleted = 0;
    }
    public LMWordObj(int Id, String title, String title_audio, String kype, String sumary, String sumary_audio, String content, int isLiked, int isCompleted) {
        this.Id = Id;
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
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on one side
     * alone shifts every later value.
     */
    public LMWordObj(Parcel in) {
        this.Id = in.readInt();
        this.title = in.readString();
        this.title_audio = in.readString();
        this.kype = in.readString();
        this.sumary = in.readString();
        this.sumary_audio = in.readString();
        this.content = in.readString();
        this.isLiked = in.readInt();
        this.isCompleted = in.readInt();
    }

    /**
     * Missing keys leave their fields at defaults. A JSONException stops parsing at the failing
     * field, and later fields keep their defaults. A non-numeric "id" makes parseInt throw
     * NumberFormatException, which is not a JSONException, so it propagates out of the
     * constructor.
     */
    public LMWordObj(JSONObject json) {
        try {
            if (json.has("id"))
                this.Id = Integer.parseInt(json.getString("id"));

            if (json.has("code"))
                this.code = json.getString("code");

            if (json.has("word"))
                this.title = json.getString("word");

            // kype, bre, ame, content and title_audio become empty strings, never null, when their
            // key is missing or holds JSON null.
            this.kype = "";
            if (json.has("type") && !json.isNull("type"))
                this.kype = json.getString("type");

            this.bre = "";
            if (json.has("bre") && !json.isNull("bre")) {
                this.bre = json.getString("bre");
            }

            this.ame = "";
            if (json.has("ame") && !json.isNull("ame")) {
                this.ame = json.getString("ame");
            }

            this.content = "";
            if (json.has("content") && !json.isNull("content")) {
                this.content = json.getString("content");
            }

            // bre is preferred over ame. With bre "a.mp3" and ame "b.mp3", the path ends in
            // "/a.mp3". If bre is empty, ame is used. If both are empty, title_audio stays "".
            this.title_audio = "";
            if (bre != null && bre.length() > 0) {
                this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/" + bre;
            } else if (ame != null && ame.length() > 0) {
                this.title_audio = "MobilePhL/Dictionary/LongmanDict/media/mp3/" + ame;
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Replaces title, title_audio, sumary, sumary_audio and content in place with
     * AES256Cipher.AES_Decode results. kype, code, bre and ame are left as they are.
     */
    public void decodeContent(){
        title = AES256Cipher.AES_Decode(title, "YOUR_AES_KEY");
        title_audio = AES256Cipher.AES_Decode(title_audio, "YOUR_AES_KEY");
        sumary = AES256Cipher.AES_Decode(sumary, "YOUR_AES_KEY");
        sumary_audio = AES256Cipher.AES_Decode(sumary_audio, "YOUR_AES_KEY");
        content = AES256Cipher.AES_Decode(content, "YOUR_AES_KEY");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeInt(this.Id);
        dest.writeString(title);
        dest.writeString(title_audio);
        dest.writeString(kype);
        dest.writeString(sumary);
        dest.writeString(sumary_audio);
        dest.writeString(content);
        dest.writeInt(this.isLiked);
        dest.writeInt(this.isCompleted);
    }
    public static final Parcelable.Creator<LMWordObj> CREATOR = new Parcelable.Creator<LMWordObj>() {
        @Override
        public LMWordObj createFromParcel(Parcel source) {
            return new LMWordObj(source);
        }

        @Override
        public LMWordObj[] newArray(int size) {
            return new LMWordObj[size];
        }
    };

    @Override
    public String toString() {
        // String.valueOf returns "null" for a null title rather than throwing.
        return String.valueOf(this.title);
    }

    /**
     * Checks SPEAK_EN/strName under the external storage root when that root exists, and otherwise
     * under the app's files directory. Only the chosen location is checked. Returns null for a
     * null or empty name, or when the file is not there.
     */
    public static File checkLocalFile(Context act, String strName) {
        File local = null;
        File fileSD = Environment.getExternalStorageDirectory();
        if (strName != null && strName.length() > 0) {
            if (fileSD.exists()) {
                local = new File(Environment.getExternalStorageDirectory() + "/SPEAK_EN/" + strName);
                if (local.exists())
                    return local;
            }else {
                if (act.getFilesDir().getAbsoluteFile().exists()) {
                    local = new File(act.getFilesDir().getAbsolutePath() + "/SPEAK_EN/" + strName);
                    if (local.exists())
                        return local;
                }
            }
        }
        return null;
    }

    /**
     * Picks the location exactly as checkLocalFile does and deletes the file only if it exists
     * there. The method returns nothing, so callers get no result from it.
     */
    public static void delLocalFile(Context act, String strName) {
        File local = null;
        File fileSD = Environment.getExternalStorageDirectory();
        if (strName != null && strName.length() > 0) {
            if (fileSD.exists()) {
                local = new File(Environment.getExternalStorageDirectory() + "/SPEAK_EN/" + strName);
                if (local.exists())
                    local.delete();
            }else{
                if (act.getFilesDir().getAbsoluteFile().exists()) {
                    local = new File(act.getFilesDir().getAbsolutePath() + "/SPEAK_EN/" + strName);
                    if (local.exists())
                        local.delete();
                }
            }
        }
    }
}
