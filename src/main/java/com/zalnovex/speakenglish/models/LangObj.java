/*
 * Keeps the translation languages as one flat array of alternating names and codes and turns it
 * into LangObj entries on demand. getAllLang walks the array two slots at a time, so each call
 * builds a new list whose indexes match the IDs.
 */
package com.zalnovex.speakenglish.models;

import java.util.ArrayList;

/**
 * Translation language: ID is its position in getAllLang(), key its ISO code.
 */
public class LangObj {
	/**
	 * Equals the list index only for objects built by getAllLang.
	 */
	public int ID;
	public String name, key;

	public LangObj(int id, String name, String key) {
		this.ID = id;
		this.name = name;
		this.key = key;
	}

	// Alphabetical by name; the translate dialog's defaults are 21 (English) and 37 (Hindi).
	private static final String[] LANGS = {
			"Afrikaans", "af", "Albanian", "sq", "Amharic", "am", "Arabic", "ar", "Armenian", "hy",
			"Azerbaijani", "az", "Basque", "eu", "Belarusian", "be", "Bengali", "bn", "Bosnian", "bs",
			"Bulgarian", "bg", "Catalan", "ca", "Cebuano", "ceb", "Chichewa", "ny",
			"Chinese Simplified", "zh-CN", "Chinese Traditional", "zh-TW", "Corsican", "co",
			"Croatian", "hr", "Czech", "cs", "Danish", "da", "Dutch", "nl", "English", "en",
			"Esperanto", "eo", "Estonian", "et", "Filipino", "tl", "Finnish", "fi", "French", "fr",
			"Frisian", "fy", "Galician", "gl", "Georgian", "ka", "German", "de", "Greek", "el",
			"Gujarati", "gu", "Haitian Creole", "ht", "Hausa", "ha", "Hawaiian", "haw", "Hebrew", "he",
			"Hindi", "hi", "Hungarian", "hu", "Icelandic", "is", "Indonesian", "id", "Irish", "ga",
			"Italian", "it", "Japanese", "ja", "Korean", "ko", "Latin", "la", "Malay", "ms",
			"Norwegian", "no", "Persian", "fa", "Polish", "pl", "Portuguese", "pt", "Romanian", "ro",
			"Russian", "ru", "Serbian", "sr", "Slovak", "sk", "Spanish", "es", "Swahili", "sw",
			"Swedish", "sv", "Thai", "th", "Turkish", "tr", "Ukrainian", "uk", "Urdu", "ur",
			"Vietnamese", "vi"};

	public static ArrayList<LangObj> getAllLang() {
		ArrayList<LangObj> list = new ArrayList<LangObj>();
		// Slot i holds a name and slot i + 1 holds its code, giving ID i / 2: i = 42 gives ID 21,
		// English "en". The array length must stay even, or LANGS[i + 1] goes out of bounds, and
		// inserting a pair shifts every later ID, including the defaults 21 and 37.
		for (int i = 0; i < LANGS.length; i += 2) {
			list.add(new LangObj(i / 2, LANGS[i], LANGS[i + 1]));
		}
		return list;
	}
}
