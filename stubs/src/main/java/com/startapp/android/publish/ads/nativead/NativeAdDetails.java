// Stand-in for StartApp's NativeAdDetails: the fields the app reads from a native ad.
package com.startapp.android.publish.ads.nativead;

import android.graphics.Bitmap;

public interface NativeAdDetails {
	String getTitle();

	String getInstalls();

	String getImageUrl();

	Bitmap getImageBitmap();
}
