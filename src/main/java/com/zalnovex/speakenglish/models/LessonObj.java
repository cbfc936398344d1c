/*
 * Maps one lesson row of the ActiveAndroid "Lesson" table and carries it between Android
 * components as a Parcelable. Text columns are kept encrypted: decodeContent decrypts every
 * non-empty one in place with AES256Cipher, then calls getLocalFile, which reads the decrypted mp3
 * and mp4 paths to find already downloaded media in a SPEAK_EN folder and turns relative paths
 * into full web addresses. The derived fields (file names, File handles, download flags, bmThumb)
 * are set only by getLocalFile and loadThumb, and removeFileMp3/removeFileMp4 act only on what
 * getLocalFile found. Static queries select lessons by topic, category and sub ids or by the liked
 * and completed flags, and the update methods write those flags back by Id.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.utils.AES256Cipher;
import com.zalnovex.speakenglish.utils.StringUtil;

import java.io.File;
import java.util.List;

@Table(name = "Lesson")
public class LessonObj extends Model implements Parcelable {
    /**
     * Lesson key used by the updates' WHERE clause, by the ordering in every query, by loadThumb
     * and by toString.
     */
    @Column(name = "Id")
    public int Id;
    @Column(name = "topic_id")
    public int topic_id;
    @Column(name = "cat_id")
    public int cat_id;
    @Column(name = "sub_id")
    public int sub_id;
    @Column(name = "title")
    public String title;
    @Column(name = "content")
    public String content;
    @Column(name = "mp3")
    public String mp3;
    @Column(name = "mp3_cache")
    public String mp3_cache;
    @Column(name = "mp4")
    public String mp4;
    @Column(name = "youtube")
    public String youtube;
    @Column(name = "image")
    public String image;
    @Column(name = "arr_audio")
    public String arr_audio;
    @Column(name = "question_title")
    public String question_title;
    @Column(name = "question_number")
    public int question_number;
    @Column(name = "question_content")
    public String question_content;
    /**
     * Read as flags: the queries and updateCompleted treat 1 as set, and updateLiked writes
     * whatever isLiked holds.
     */
    @Column(name = "isCompleted")
    public int isCompleted;
    @Column(name = "isLiked")
    public int isLiked;


    /**
     * Instances built from query results go through this constructor, so all column fields start
     * at Java defaults until the row is loaded.
     */
    public LessonObj() {
        super();
    }

    public LessonObj(int id, int topic_id, int cat_id, int sub_id,
                     String title, String content, String mp3, String mp3_cache,
                     String mp4, String youtube, String image,
                     String arr_audio, String question_title,
                     int question_number, String question_content,
                     int isCompleted, int isLiked) {
        super();
        Id = id;
        this.topic_id = topic_id;
        this.cat_id = cat_id;
        this.sub_id = sub_id;
        this.title = title;
        this.content = content;
        this.mp3 = mp3;
        this.mp3_cache = mp3_cache;
        this.mp4 = mp4;
        this.youtube = youtube;
        this.image = image;
        this.arr_audio = arr_audio;
        this.question_title = question_title;
        this.question_number = question_number;
        this.question_content = question_content;
        this.isCompleted = isCompleted;
        this.isLiked = isLiked;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * be added at the same spot in the other, or every later value shifts. Derived fields are not
     * in the parcel, so call getLocalFile or loadThumb again after unparceling.
     */
    public LessonObj(Parcel in) {
        Id = in.readInt();
        topic_id = in.readInt();
        cat_id = in.readInt();
        sub_id = in.readInt();
        title = in.readString();
        content = in.readString();
        mp3 = in.readString();
        mp3_cache = in.readString();
        mp4 = in.readString();
        youtube = in.readString();
        image = in.readString();
        arr_audio = in.readString();
        question_title = in.readString();
        question_number = in.readInt();
        question_content = in.readString();
        isCompleted = in.readInt();
        isLiked = in.readInt();
    }

    /**
     * Copies only the column fields; bmThumb, the file names, File handles and download flags of
     * the copy keep their defaults.
     */
    public LessonObj(LessonObj obj) {
        super();
        Id = obj.Id;
        topic_id = obj.topic_id;
        cat_id = obj.cat_id;
        sub_id = obj.sub_id;
        title = obj.title;
        content = obj.content;
        mp3 = obj.mp3;
        mp3_cache = obj.mp3_cache;
        mp4 = obj.mp4;
        youtube = obj.youtube;
        image = obj.image;
        arr_audio = obj.arr_audio;
        question_title = obj.question_title;
        question_number = obj.question_number;
        question_content = obj.question_content;
        isCompleted = obj.isCompleted;
        isLiked = obj.isLiked;
    }

    /**
     * Filled by loadThumb; stays null until it is called.
     */
    public Bitmap bmThumb = null;

    /**
     * Decrypts in place, so calling it a second time would decrypt already decrypted text; call it
     * once on each freshly loaded row. Empty fields are skipped and stay empty.
     */
    public void decodeContent(Context ctx) {
        String key = "AES_KEY_PLACEHOLDER";

        if (title.length() > 0) {
            title = AES256Cipher.AES_Decode(title, key);
        }

        if (content.length() > 0) {
            content = AES256Cipher.AES_Decode(content, key);
        }

        if (mp3.length() > 0) {
            mp3 = AES256Cipher.AES_Decode(mp3, key);
        }

        if (mp3_cache.length() > 0) {
            mp3_cache = AES256Cipher.AES_Decode(mp3_cache, key);
        }

        if (mp4.length() > 0) {
            mp4 = AES256Cipher.AES_Decode(mp4, key);
        }

        if (youtube.length() > 0) {
            youtube = AES256Cipher.AES_Decode(youtube, key);
        }

        if (image.length() > 0) {
            image = AES256Cipher.AES_Decode(image, key);
        }

        if (arr_audio.length() > 0) {
            arr_audio = AES256Cipher.AES_Decode(arr_audio, key);
        }

        if (question_title.length() > 0) {
            question_title = AES256Cipher.AES_Decode(question_title, key);
        }

        if (question_content.length() > 0) {
            question_content = AES256Cipher.AES_Decode(question_content, key);
        }

        // Runs last because it parses the decrypted mp3 and mp4 values; before decryption they
        // hold cipher text.
        getLocalFile(ctx);
    }

    /**
     * Mirror of decodeContent with the same key and the same skip rule for empty fields. If
     * getLocalFile has run, mp3 and mp4 already carry the base-address prefix and are encrypted
     * with it.
     */
    public void encodeContent(Context ctx) {
        String key = "AES_KEY_PLACEHOLDER";

        if (title.length() > 0) {
            title = AES256Cipher.AES_Encode(title, key);
        }

        if (content.length() > 0) {
            content = AES256Cipher.AES_Encode(content, key);
        }

        if (mp3.length() > 0) {
            mp3 = AES256Cipher.AES_Encode(mp3, key);
        }

        if (mp3_cache.length() > 0) {
            mp3_cache = AES256Cipher.AES_Encode(mp3_cache, key);
        }

        if (mp4.length() > 0) {
            mp4 = AES256Cipher.AES_Encode(mp4, key);
        }

        if (youtube.length() > 0) {
            youtube = AES256Cipher.AES_Encode(youtube, key);
        }

        if (image.length() > 0) {
            image = AES256Cipher.AES_Encode(image, key);
        }

        if (arr_audio.length() > 0) {
            arr_audio = AES256Cipher.AES_Encode(arr_audio, key);
        }

        if (question_title.length() > 0) {
            question_title = AES256Cipher.AES_Encode(question_title, key);
        }

        if (question_content.length() > 0) {
            question_content = AES256Cipher.AES_Encode(question_content, key);
        }
    }

    /**
     * Does nothing unless getLocalFile found the file; isMp3Downloaded and filePathmp3 are left
     * unchanged after the delete.
     */
    public void removeFileMp3() {
        if (filePathmp3 != null && filePathmp3.exists()) {
            filePathmp3.delete();
        }
    }

    public void removeFileMp4() {
        if (filePathmp4 != null && filePathmp4.exists()) {
            filePathmp4.delete();
        }
    }

    /**
     * Last segment of the mp3/mp4 path, set by getLocalFile and used as the name looked up under
     * SPEAK_EN.
     */
    public String fileNameMp3;
    public String fileNameMp4;

    /**
     * Set to true only by getLocalFile when the file exists; nothing in this class sets them back
     * to false.
     */
    public boolean isMp3Downloaded = false;
    public boolean isMp4Downloaded = false;

    public File filePathmp3 = null;
    public File filePathmp4 = null;

    public void getLocalFile(Context ctx) {
        File sdCard = Environment.getExternalStorageDirectory();

        if (mp3 != null && mp3.length() > 0) {
            // The file name is the last piece after splitting on "/", so a bare name with no slash
            // is used as it is.
            fileNameMp3 = StringUtil.split(mp3, "/").lastElement();
            // When the external storage root exists, only it is searched; the app's files
            // directory is checked only when it does not.
            if (sdCard.exists()) {
                File filePath = null;
                if (mp3 != null && mp3.length() > 0) {
                    filePath = new File(Environment.getExternalStorageDirectory()
                            + "/SPEAK_EN/"
                            + fileNameMp3);
                } else {
                    filePath = null;
                }

                if (filePath != null && filePath.exists()) {
                    filePathmp3 = filePath;
                    isMp3Downloaded = true;
                }
            } else {
                File filesDir = ctx.getFilesDir().getAbsoluteFile();
                if (filesDir.exists()) {
                    File filePath = null;

                    if (mp3 != null && mp3.length() > 0) {
                        filePath = new File(
                                ctx.getFilesDir().getAbsolutePath() + "/SPEAK_EN/"
                                        + fileNameMp3);
                    } else {
                        filePath = null;
                    }

                    if (filePath != null && filePath.exists()) {
                        filePathmp3 = filePath;
                        isMp3Downloaded = true;
                    }
                }
            }

            if (!mp3.startsWith("http://")) {
                mp3 = "http://content.example/" + mp3;
            }
        }

        // Same lookup and prefixing as for mp3, filling fileNameMp4, filePathmp4 and
        // isMp4Downloaded.
        if (mp4 != null && mp4.length() > 0) {
            fileNameMp4 = StringUtil.split(mp4, "/").lastElement();
            if (sdCard.exists()) {
                File filePath = null;
                if (mp4 != null && mp4.length() > 0) {
                    filePath = new File(Environment.getExternalStorageDirectory()
                            + "/SPEAK_EN/"
                            + fileNameMp4);

                } else {
                    filePath = null;
                }

                if (filePath != null && filePath.exists()) {
                    filePathmp4 = filePath;
                    isMp4Downloaded = true;
                }
            } else {
                File filesDir = ctx.getFilesDir().getAbsoluteFile();
                if (filesDir.exists()) {
                    File filePath = null;
                    if (mp4 != null && mp4.length() > 0) {
                        filePath = new File(
                                ctx.getFilesDir().getAbsolutePath() + "/SPEAK_EN/"
                                        + fileNameMp4);
                    } else {
                        filePath = null;
                    }

                    if (filePath != null && filePath.exists()) {
                        filePathmp4 = filePath;
                        isMp4Downloaded = true;
                    }
                }
            }

            if (!mp4.startsWith("http://")) {
                mp4 = "http://content.example/" + mp4;
            }
        }
    }

    /**
     * Chooses one of four background images from Id % 4; Id 6 gives 2 and bg_lesson2. A negative
     * Id gives a negative remainder that matches no case, so bg_lesson0 is kept.
     */
    public void loadThumb(Context ctx){
        int index = Id % 4;
        int imgResID = R.mipmap.bg_lesson0;
        switch (index){
            case 0:
                imgResID = R.mipmap.bg_lesson0;
                break;
            case 1:
                imgResID = R.mipmap.bg_lesson1;
                break;
            case 2:
                imgResID = R.mipmap.bg_lesson2;
                break;
            case 3:
                imgResID = R.mipmap.bg_lesson3;
                break;
        }
        // Decodes a new Bitmap on every call and replaces the previous bmThumb.
        bmThumb = BitmapFactory.decodeResource(ctx.getResources(),imgResID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(Id);
        parcel.writeInt(topic_id);
        parcel.writeInt(cat_id);
        parcel.writeInt(sub_id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(mp3);
        parcel.writeString(mp3_cache);
        parcel.writeString(mp4);
        parcel.writeString(youtube);
        parcel.writeString(image);
        parcel.writeString(arr_audio);
        parcel.writeString(question_title);
        parcel.writeInt(question_number);
        parcel.writeString(question_content);
        parcel.writeInt(isCompleted);
        parcel.writeInt(isLiked);
    }

    /**
     * Returns only the Id, so anything shown through toString displays the number rather than the
     * title.
     */
    @Override
    public String toString() {
        return String.valueOf(Id);
    }

    /**
     * Android looks up this static field by name to rebuild LessonObj instances from a Parcel.
     */
    public static final Parcelable.Creator<LessonObj> CREATOR = new Parcelable.Creator<LessonObj>() {
        @Override
        public LessonObj createFromParcel(Parcel in) {
            return new LessonObj(in);
        }

        @Override
        public LessonObj[] newArray(int size) {
            return new LessonObj[size];
        }
    };


    /**
     * The mp3 parameter is a file name that hides the field of the same name. Returns the existing
     * file under SPEAK_EN, using the same storage choice as getLocalFile, or null when the name is
     * empty or the file is absent.
     */
    public File checkLocalFile(Context ctx, String mp3) {
        File sdCard = Environment.getExternalStorageDirectory();
        File filePath = null;
        if (mp3 != null && mp3.length() > 0) {
            if (sdCard.exists()) {
                filePath = new File(Environment.getExternalStorageDirectory()
                        + "/SPEAK_EN/"
                        + mp3);
                if (filePath != null && filePath.exists()) {
                    return filePath;
                }
            } else {
                File filesDir = ctx.getFilesDir().getAbsoluteFile();
                if (filesDir.exists()) {
                    filePath = new File(
                            ctx.getFilesDir().getAbsolutePath() + "/SPEAK_EN/"
                                    + mp3);
                    if (filePath != null && filePath.exists()) {
                        return filePath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same path resolution as checkLocalFile; deletes the file if it exists and does nothing
     * otherwise.
     */
    public void delLocalFile(Context ctx, String mp3) {
        File sdCard = Environment.getExternalStorageDirectory();
        File filePath = null;
        if (mp3 != null && mp3.length() > 0) {
            if (sdCard.exists()) {
                filePath = new File(Environment.getExternalStorageDirectory()
                        + "/SPEAK_EN/"
                        + mp3);
                if (filePath != null && filePath.exists()) {
                    filePath.delete();
                }
            } else {
                File filesDir = ctx.getFilesDir()
                        .getAbsoluteFile();
                if (filesDir.exists()) {
                    filePath = new File(ctx.getFilesDir()
                            .getAbsolutePath()
                            + "/SPEAK_EN/"
                            + mp3);
                    if (filePath != null && filePath.exists()) {
                        filePath.delete();
                    }
                }
            }
        }
    }

       /**
        * All lessons with the given topic, category and sub ids, ascending by Id; rows come back
        * still encrypted until decodeContent is called.
        */
       public static List<LessonObj> getAll(int topic_id, int cat_id, int sub_id) {
        return new Select().from(LessonObj.class).where("topic_id="+topic_id+" AND cat_id="+cat_id+" AND sub_id="+sub_id).orderBy("Id ASC").execute();
    }

    /**
     * Lessons whose isLiked column equals 1, ascending by Id.
     */
    public static List<LessonObj> getLiked() {
        return new Select().from(LessonObj.class).where("isLiked=1").orderBy("Id ASC").execute();
    }

    public static List<LessonObj> getCompleted() {
        return new Select().from(LessonObj.class).where("isCompleted=1").orderBy("Id ASC").execute();
    }

    /**
     * Writes 1 to the row with this Id directly in the table; the in-memory isCompleted field is
     * not changed.
     */
    public void updateCompleted(Context ctx){
        new Update(LessonObj.class).set("isCompleted=1").where("Id="+Id).execute();
    }

    /**
     * Stores the current in-memory isLiked, so set the field before calling this.
     */
    public void updateLiked(Context ctx){
        new Update(LessonObj.class).set("isLiked="+isLiked).where("Id="+Id).execute();
    }
}
