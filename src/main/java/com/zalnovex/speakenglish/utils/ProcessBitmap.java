/*
 * Bitmap helpers: downscaled decoding from a path or from streams, PNG conversion, rotation,
 * circular cropping with a colored ring, and file storage in one app folder. The static
 * LINK_FOLDER is shared state set by checkFolderMyPhoto, which picks external storage when it
 * exists and otherwise the app's files directory, then creates the folder. saveImage,
 * delLocalImage and checkImageOnLocal call it first, so the path is set before they build file
 * names. resizeBitmapWithSize passes two separate PNG streams of the same bitmap, because reading
 * the bounds consumes the first one.
 */
package com.zalnovex.speakenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;

import com.zalnovex.speakenglish.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessBitmap {

	public static String FOLDER_NAME = "/english01";
	public static String LINK_FOLDER;

	public Bitmap decodeBitmapViaPath(String path, int maxWidth, int maxHeight) {

		BitmapFactory.Options opts = new Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);
		// The ratios use integer division, so maxWidth and maxHeight must be non-zero; a 4000x3000
		// image with a 1000x1000 limit gives height 3 and width 4.
		int height = (int) Math.ceil(opts.outHeight / maxHeight);
		int width = (int) Math.ceil(opts.outWidth / maxWidth);

		// Sampling applies only when both ratios exceed 1, and the larger one wins, so 3 and 4 set
		// inSampleSize to 4; BitmapFactory may round a value down to a power of two.
		if (height > 1 && width > 1) {
			if (height > width) {
				opts.inSampleSize = height;
			} else {
				opts.inSampleSize = width;
			}
		}

		// Cleared so that the second decode returns pixels.
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap resizeBitmapWithSize(Bitmap bitmap, int sizeWidth, int sizeHeight) {
		// Each call compresses the bitmap again and yields an independent stream.
		Bitmap bm = decodeBitmapViaInputStream(convertBitmap2InputStream(bitmap), convertBitmap2InputStream(bitmap), sizeWidth, sizeHeight);
		return bm;
	}

	public static Bitmap decodeBitmapViaInputStream(InputStream is, InputStream is2, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, opts);
		int height = (int) Math.ceil(opts.outHeight / maxHeight);
		int width = (int) Math.ceil(opts.outWidth / maxWidth);

		if (height > 1 && width > 1) {
			if (height > width) {
				opts.inSampleSize = height;
			} else {
				opts.inSampleSize = width;
			}
		}

		opts.inJustDecodeBounds = false;
		// is2 must hold the same image as is, because the sample size was derived from is.
		return BitmapFactory.decodeStream(is2, null, opts);
	}

	public static InputStream convertBitmap2InputStream(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return new ByteArrayInputStream(stream.toByteArray());

	}

	public static byte[] convertBitmap2Byte(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();

	}

	public static Bitmap convertInputStream2Bitmap(InputStream is) {

		return BitmapFactory.decodeStream(is);

	}

	public Bitmap rolationDegree(int degreenumber, Bitmap old) {

		Matrix m = new Matrix();
		m.reset();
		m.setRotate(degreenumber);

		// With a matrix, createBitmap returns a new bitmap sized to the rotated bounds; filtering
		// smooths the resampled pixels.
		Bitmap d = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), m, true);
		return d;
	}

	public static boolean checkFolderMyPhoto(Context context) {
		try {
			if (Environment.getExternalStorageDirectory().exists()) {
				LINK_FOLDER = Environment.getExternalStorageDirectory().toString() + FOLDER_NAME;
			} else {
				LINK_FOLDER = context.getFilesDir().getAbsolutePath() + FOLDER_NAME;
			}
			File newFolder = new File(LINK_FOLDER);
			if (newFolder.exists()) {
				return true;
			} else {
				// Existence is checked again instead of using the return value of mkdirs.
				newFolder.mkdirs();
				if (newFolder.exists()) {
					return true;
				}
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static boolean deleteFolder(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();
			// listFiles returns null for a plain file
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// File.delete removes only empty directories, so subdirectories are
						// emptied first; inner delete results are ignored and only the final
						// delete is returned.
						deleteFolder(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		// Also handles a plain file or a missing path: the result is just whether this delete
		// succeeded.
		return (file.delete());
	}

	public boolean saveImage(Context context, String nameImage, Bitmap bitmap) {
		if (checkFolderMyPhoto(context)) {
			File path = new File(LINK_FOLDER + "/" + nameImage);

			try {

				FileOutputStream fo = new FileOutputStream(path);
				try {
					// The stream is closed in finally even if compress throws, and any exception
					// ends in false.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fo);
				} finally {
					fo.close();
				}
				return true;
			} catch (Exception e) {
				return false;
			}

		} else {
			return false;
		}
	}

	public void delLocalImage(Context context, String nameImagedel) {
		if (checkFolderMyPhoto(context)) {
			File pathdel = new File(LINK_FOLDER + "/" + nameImagedel);
			try {
				pathdel.delete();
			} catch (Exception e) {
			}
		}
	}

	public File checkImageOnLocal(Context context, String nameImage) {
		if (checkFolderMyPhoto(context)) {
			File pathimage = new File(LINK_FOLDER + "/" + nameImage);
			if (pathimage.exists()) {
				return pathimage;
			}
		}
		// null means either the folder could not be prepared or the image is not in it.
		return null;
	}

	public void saveReplacePhoto(Context context, byte[] data, Uri uri) {
		OutputStream outImage = null;
		try {
			// Writes the raw bytes to the Uri through the ContentResolver; a failure shows a toast
			// instead of throwing.
			outImage = context.getContentResolver().openOutputStream(uri);
			outImage.write(data);
			outImage.flush();
			outImage.close();

		} catch (Exception e) {
            new MessageUtil().showToast(context, "Image could not be replace.");
		} finally {
			try {
				outImage.close();
			} catch (Exception e) {
			}
		}

	}

    public static Bitmap addBorder(Context context, Bitmap bitmap, boolean itemSelected) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Set bitmap background and border
        int imageBorder = (int) AppConstants.convertDpToPixel(3, context);
        int half_heigth = h / 2;
        int half_width = w / 2;
        // The radius is half the shorter side, so a 200x120 bitmap gets a 60 px circle centred at
        // (100+border, 60+border).
        int rz = Math.min(half_heigth, half_width);
        // Create a circle
        Bitmap circleBitmap = Bitmap.createBitmap(w + imageBorder * 2, h + imageBorder * 2, Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Create a circle with colored background
        Canvas cans = new Canvas(circleBitmap);
        cans.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        cans.drawCircle(half_width + imageBorder, half_heigth + imageBorder, rz, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was filled, which crops the image
        // to a circle.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        cans.drawBitmap(bitmap, (float) imageBorder, (float) imageBorder, paint);

        // Create border for circle
        paint.setXfermode(null);
        paint.setStyle(Style.STROKE);
		if (itemSelected) {
			paint.setColor(context.getResources().getColor(R.color.colorGreen));
		} else {
			paint.setColor(context.getResources().getColor(R.color.colorHint));
		}
        // A stroke is centred on its path, so half the ring lies outside the radius, inside the
        // added margin.
        paint.setStrokeWidth(imageBorder);
        // Draw border
        cans.drawCircle(half_width + imageBorder, half_heigth + imageBorder, rz, paint);
        return circleBitmap;
    }

	public static float convertDipToPixel(float dip,int pixelDensity) {
		// Same formula as convertDpToPixel but with the density passed in: 10 dip at 240 gives 15.
		float value = (dip/160)*pixelDensity;
		return value;

	}
}
