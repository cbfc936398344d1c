package com.zalnovex.speakenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Crops a bitmap to a centred circle, the same way ProcessBitmap.addBorder does but without the
 * border. A null bitmap gives null.
 */
public class CircleImage {

	public CircleImage(Context context) {
	}

	public Bitmap transform(Bitmap src) {
		if (src == null)
			return null;
		int w = src.getWidth();
		int h = src.getHeight();
		int size = Math.min(w, h);
		Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas cans = new Canvas(circleBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		cans.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only inside the circle; the bitmap is centred on it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		cans.drawBitmap(src, (size - w) / 2f, (size - h) / 2f, paint);
		return circleBitmap;
	}
}
