// Stand-in for StartApp's StartAppNativeAd: its list stays empty and every load fails.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * loadAd ignores its preferences and posts only the failure callback to the main looper, where
 * StartApp would fetch ads.
 */
public class StartAppNativeAd extends Ad {
	private final ArrayList<NativeAdDetails> ads = new ArrayList<>();

	public StartAppNativeAd(Context context) {
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return ads;
	}

	public void loadAd(NativeAdPreferences prefs, AdEventListener l) {
		new Handler(Looper.getMainLooper()).post(() -> l.onFailedToReceiveAd(this));
	}
}
