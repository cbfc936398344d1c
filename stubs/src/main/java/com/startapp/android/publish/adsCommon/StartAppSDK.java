// Stand-in for StartApp's StartAppSDK: setup calls that do nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String devId, String appId, boolean returnAds) {
	}

	public static void enableReturnAds(boolean enable) {
	}
}
