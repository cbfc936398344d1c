package com.zalnovex.speakenglish.utils;

/**
 * The app's hiding of its own content is not rebuilt here: content is stored as it is shown, so
 * both methods return the text unchanged and ignore the key.
 */
public class AES256Cipher {

	public static String AES_Decode(String text, String key) {
		return text;
	}

	public static String AES_Encode(String text, String key) {
		return text;
	}
}
