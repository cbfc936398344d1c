package com.zalnovex.speakenglish.models;

import android.graphics.Bitmap;

/**
 * App entry from the server. appLinkIcon holds the fourth constructor argument: the icon URL in
 * the More apps list, the package name in the update check's shared apps.
 */
public class AppObj {
	public Integer appID;
	public String appName, appLink, appLinkIcon;
	public Bitmap appIcon;

	public AppObj(int id, String name, String link, String linkIcon) {
		this.appID = id;
		this.appName = name;
		this.appLink = link;
		this.appLinkIcon = linkIcon;
	}
}
