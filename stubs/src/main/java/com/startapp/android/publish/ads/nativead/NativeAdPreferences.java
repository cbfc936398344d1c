// Stand-in for StartApp's NativeAdPreferences: chained settings that are ignored.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
	public NativeAdPreferences setAdsNumber(int n) {
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean b) {
		return this;
	}

	public NativeAdPreferences setPrimaryImageSize(int size) {
		return this;
	}
}
