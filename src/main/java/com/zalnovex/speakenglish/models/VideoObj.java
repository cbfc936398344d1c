package com.zalnovex.speakenglish.models;

import android.graphics.Bitmap;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

/**
 * Video from the server. time is in seconds. isLiked and isCompleted hold 1 or 0; they, isDownloaded,
 * videoThumb and startAds (an ad shown in the row) are set by the screen.
 */
public class VideoObj {
	public int Id, channel_id, topic_id, time, num_view, num_like;
	public String title, sub_title, image, mp3, mp4, vkey;
	public int isLiked = 0, isCompleted = 0;
	public boolean isDownloaded = false;
	public Bitmap videoThumb;
	public NativeAdDetails startAds = null;

	public VideoObj(int id, int channelId, int topicId, String title, String subTitle, String image,
			String mp3, String mp4, String vkey, int time, int view, int like) {
		this.Id = id;
		this.channel_id = channelId;
		this.topic_id = topicId;
		this.title = title;
		this.sub_title = subTitle;
		this.image = image;
		this.mp3 = mp3;
		this.mp4 = mp4;
		this.vkey = vkey;
		this.time = time;
		this.num_view = view;
		this.num_like = like;
	}
}
