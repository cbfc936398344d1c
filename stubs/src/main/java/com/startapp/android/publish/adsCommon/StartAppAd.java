// Stand-in for StartApp's interstitial StartAppAd: never ready, shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
	public enum AdMode {
		AUTOMATIC
	}

	public StartAppAd(Context context) {
	}

	public static void disableSplash() {
	}

	public static void showAd(Context context) {
	}

	public void loadAd(AdMode mode) {
	}

	public boolean isReady() {
		return false;
	}

	public boolean showAd() {
		return false;
	}
}
