/*
 * Holds a lesson subcategory stored in the SubCategory table through ActiveAndroid and passed
 * between components as a Parcelable. getSubCat reads rows by topic and category, and AddAllLesson
 * writes them in bulk. After loading, decodeContent turns the stored name and image into readable
 * values, and loadSubCatThumb then uses image to load a thumbnail from assets. bmThumb and nItem
 * are neither columns nor parceled, so they are null again after a reload or unparcel.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.utils.AES256Cipher;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.util.List;

@Table(name = "SubCategory")
public class SubCatObj extends Model implements Parcelable {
    @Column(name = "Id")
    public int Id;
    @Column(name = "topic_id")
    public int topic_id;
    @Column(name = "cat_id")
    public int cat_id;
    @Column(name = "name")
    public String name;
    @Column(name = "image")
    public String image;
    @Column(name = "num_lesson")
    public String num_lesson;
    
    public Bitmap bmThumb = null;
    public NativeAdDetails nItem = null;

    public SubCatObj() {
        super();
    }
    
    public SubCatObj(int Id, int topic_id, int cat_id, String name, String image, String num_lesson) {
        super();
        
        this.Id = Id;
        this.topic_id = topic_id;
        this.cat_id = cat_id;
        this.name = name;
        this.image = image;
        this.num_lesson = num_lesson;
    }
    
    /**
     * Must read in the same order writeToParcel writes; reordering only one side would misread
     * every field after the change.
     */
    public SubCatObj(Parcel in) {
    	Id = in.readInt();
    	topic_id = in.readInt();
    	cat_id = in.readInt();
		name = in.readString();
		image = in.readString();
		num_lesson = in.readString();
	}
    
    /**
     * Replaces name and image with what AES_Decode returns, so it expects them still in stored
     * form; a second call would feed decoded text back in.
     */
    public void decodeContent() {
    	this.name = AES256Cipher.AES_Decode(this.name, "YOUR_AES256_KEY");
    	this.image = AES256Cipher.AES_Decode(this.image, "YOUR_AES256_KEY");
    }
    
    /**
     * Builds the asset path from "thumb/" plus the last piece of image split on "/", so it should
     * run after decodeContent when image is stored encoded.
     */
    public void loadSubCatThumb(Context context) {
    	bmThumb = BaseActivity.getBitmapFromAssets(context.getAssets(), "thumb/"+StringUtil.split(image, "/").lastElement());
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
    	dest.writeInt(Id);
    	dest.writeInt(topic_id);
    	dest.writeInt(cat_id);
    	dest.writeString(name);
    	dest.writeString(image);
    	dest.writeString(num_lesson);
    }
    
    
    /**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<SubCatObj> CREATOR =
            new Parcelable.Creator<SubCatObj>() {
        public SubCatObj createFromParcel(Parcel in) {
            return new SubCatObj(in);
        }

        public SubCatObj[] newArray(int size) {
            return new SubCatObj[size];
        }
    };
    
    @Override
    public String toString() {
        return String.valueOf(Id);
    }
    
    public static List<SubCatObj> getSubCat(int topic_id, int cat_id) {
        // The WHERE clause is built from the two int arguments, and rows come back ordered by Id
        // ascending.
        return new Select().from(SubCatObj.class).where("topic_id=" + topic_id + " AND cat_id=" + cat_id).orderBy("Id ASC").execute();
    }

    public static void AddAllLesson(List<SubCatObj> array){
        // All saves share one transaction that is marked successful only after every save returns;
        // if any save throws, the finally block ends it unmarked and none of the batch is
        // committed.
        ActiveAndroid.beginTransaction();
        try {
        	
            for (SubCatObj obj :array) {
                obj.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
