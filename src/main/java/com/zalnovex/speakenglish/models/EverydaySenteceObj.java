package com.zalnovex.speakenglish.models;

import android.content.Context;
import android.os.Environment;

import com.zalnovex.speakenglish.utils.StringUtil;

import java.io.File;

/**
 * One row of an everyday lesson: ID 100 is the whole conversation, otherwise the sentence's
 * position. name is HTML. The local copy of audio is resolved at construction as
 * LessonObj.getLocalFile does, and an empty audio stays empty.
 */
public class EverydaySenteceObj {
	public int ID;
	public String name, audio;
	public boolean isloading = false;

	public String fileNameMp3;
	public boolean isMp3Downloaded = false;
	public File filePathmp3 = null;

	public EverydaySenteceObj(Context ctx, int id, String name, String audio) {
		this.ID = id;
		this.name = name;
		this.audio = audio;
		if (audio != null && audio.length() > 0) {
			fileNameMp3 = StringUtil.split(audio, "/").lastElement();
			File root = Environment.getExternalStorageDirectory();
			File filePath = new File((root.exists() ? root : ctx.getFilesDir()) + "/SPEAK_EN/" + fileNameMp3);
			if (filePath.exists()) {
				filePathmp3 = filePath;
				isMp3Downloaded = true;
			}
			if (!audio.startsWith("http://")) {
				this.audio = "http://content.example/" + audio;
			}
		}
	}

	public void removeFileMp3() {
		if (filePathmp3 != null && filePathmp3.exists()) {
			filePathmp3.delete();
		}
	}
}
