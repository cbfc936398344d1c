/*
 * Holds one video channel's id, topic id, name and description, all set by the constructor.
 */
package com.zalnovex.speakenglish.models;

public class VideoChannelObj {
	public int Id;
	public int topic_id;
	public String name, desc;

	public VideoChannelObj(int id, int topicId, String name, String desc) {
		this.Id = id;
		this.topic_id = topicId;
		this.name = name;
		this.desc = desc;
	}
}
