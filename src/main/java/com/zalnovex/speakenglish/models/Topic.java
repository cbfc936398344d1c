/*
 * Holds a topic row in the topic table through ActiveAndroid, with topic_id mapped to the Id
 * column, and passes it between components as a Parcelable. After loading, decodeContent makes
 * name readable, and loadTopicThumb uses that name to find a mipmap drawable for the thumbnail.
 * getAll lists topics ordered by the Id column.
 */
package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.common.internal.Asserts;
import com.zalnovex.speakenglish.utils.AES256Cipher;
import com.zalnovex.speakenglish.utils.CircleImage;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.util.List;

@Table(name = "topic")
public class Topic extends Model implements Parcelable {
    @Column(name = "Id")
    public int topic_id;
    @Column(name = "name")
    public String name;
    @Column(name = "ncount")
    public int ncount;
    
    public Bitmap bmThumb = null;
    public NativeAdDetails nItem = null;
    
    public Topic() {
        super();
    }
    
    public Topic(int topic_id, String name, int ncount) {
        super();
        
        this.topic_id = topic_id;
        this.name = name;
        this.ncount = ncount;
    }
    
    /**
     * Reads topic_id, name and ncount in the order writeToParcel writes them; bmThumb and nItem
     * are not parceled and stay null.
     */
    public Topic(Parcel in) {
		topic_id = in.readInt();
		name = in.readString();
		ncount = in.readInt();
	}
    
    /**
     * Overwrites name with its decoded form, so call it once and before loadTopicThumb.
     */
    public void decodeContent() {
    	this.name = AES256Cipher.AES_Decode(name, "YOUR_AES256_KEY");
    }
    
    /**
     * The resource name is the lower-cased topic name, so a topic called Travel looks up mipmap
     * travel; the null check skips CircleImage.transform when decoding yields no bitmap.
     */
    public void loadTopicThumb(Context context) {
    	CircleImage circleImage = new CircleImage(context);
    	bmThumb = BitmapFactory.decodeResource(context.getResources(), getDrawable(context, name.toLowerCase()));
    	if (bmThumb!=null)
    		bmThumb = circleImage.transform(bmThumb);
    }
    
    public static int getDrawable(final Context context, final String name) {
        Asserts.checkNotNull(context);
        Asserts.checkNotNull(name);
      
        // getIdentifier returns 0 when this package has no mipmap of that name.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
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
    	dest.writeInt(topic_id);
    	dest.writeString(name);
    	dest.writeInt(ncount);
    }
    
    
    /**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<Topic> CREATOR =
            new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
    
    @Override
    public String toString() {
        return String.valueOf(topic_id);
    }
    
    public static List<Topic> getAll() {
        return new Select().from(Topic.class).orderBy("Id ASC").execute();
    }
}
