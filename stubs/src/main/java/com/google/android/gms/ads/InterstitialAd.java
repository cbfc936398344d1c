// Stand-in for Google Mobile Ads' InterstitialAd: never loaded, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.fail();
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
