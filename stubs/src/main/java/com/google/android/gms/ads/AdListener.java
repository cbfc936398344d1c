// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad that never loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	// Reports a failed load (no fill) on the main looper.
	void fail() {
		new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad(3));
	}
}
