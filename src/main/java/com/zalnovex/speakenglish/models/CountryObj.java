package com.zalnovex.speakenglish.models;

import android.graphics.Bitmap;

/**
 * Radio country. ID -1 marks an area header whose name is the area name.
 */
public class CountryObj {
	public Integer ID;
	public String name, areaName, image;
	public int areaID;
	public Bitmap appIcon;

	public CountryObj(int id, String name, int areaId, String areaName, String image) {
		this.ID = id;
		this.name = name;
		this.areaID = areaId;
		this.areaName = areaName;
		this.image = image;
	}
}
