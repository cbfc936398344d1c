package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.utils.ProcessBitmap;
import com.zalnovex.speakenglish.utils.StringUtil;

import java.io.File;

/**
 * One speaker of a practice lesson. audio becomes a URL (relative names get the content host, as
 * in LessonObj.getLocalFile), nameAudio is its file name and fileAudio its downloaded copy or null.
 */
public class AudioObj {
	public String name, icon, audio, nameAudio;
	public File fileAudio;
	public Bitmap imgThumb, imgThumbFocus;

	public AudioObj(Context ctx, String name, String icon, String audio, int catId) {
		this.name = name;
		this.icon = icon;
		this.audio = audio.startsWith("http://") ? audio : "http://content.example/" + audio;
		nameAudio = StringUtil.split(audio, "/").lastElement();
		fileAudio = checkLocalFile(ctx, nameAudio);
	}

	/**
	 * Picks one of the four lesson backgrounds from the icon name and category, and makes the
	 * normal (hint border) and focus (green border) circles from it.
	 */
	public void loadThumb(Context ctx, int catId) {
		int[] ids = {R.mipmap.bg_lesson0, R.mipmap.bg_lesson1, R.mipmap.bg_lesson2, R.mipmap.bg_lesson3};
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), ids[(catId + icon.hashCode()) & 3]);
		if (bm != null) {
			imgThumb = ProcessBitmap.addBorder(ctx, bm, false);
			imgThumbFocus = ProcessBitmap.addBorder(ctx, bm, true);
		}
	}

	/**
	 * Same lookup as LessonObj.checkLocalFile: SPEAK_EN on external storage if its root exists,
	 * else under the files directory. Null when the name is empty or the file is absent.
	 */
	public File checkLocalFile(Context ctx, String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;
		File root = Environment.getExternalStorageDirectory();
		File filePath = new File((root.exists() ? root : ctx.getFilesDir()) + "/SPEAK_EN/" + fileName);
		return filePath.exists() ? filePath : null;
	}
}
