package com.norretix.util;

/**
 * The language ids that travel in the MIS protocol and the app's settings, with their locale names:
 * 22 Japanese, 33 Traditional Chinese, 133 English, 134 English (United States).
 */
public class LanguageTable {
	private static final int[] IDS = { 22, 33, 133, 134 };
	private static final String[] NAMES = { "ja", "zh_TW", "en", "en_US" };

	/**
	 * Takes a locale name ("zh_TW") or a bare language ("zh"). A name that is not in the table
	 * gets the id of the first entry of the same language; -1 when the language is unknown.
	 */
	public static int getLanguageId(String aLocale) {
		if (aLocale == null) {
			return -1;
		}
		for (int idx = 0; idx < NAMES.length; idx++) {
			if (NAMES[idx].equalsIgnoreCase(aLocale)) {
				return IDS[idx];
			}
		}
		String language = languageOf(aLocale);
		for (int idx = 0; idx < NAMES.length; idx++) {
			if (languageOf(NAMES[idx]).equalsIgnoreCase(language)) {
				return IDS[idx];
			}
		}
		return -1;
	}

	/** Returns the locale name of the id, or null when the id is unknown. */
	public static String getLanguageName(int aLanguageId) {
		for (int idx = 0; idx < IDS.length; idx++) {
			if (IDS[idx] == aLanguageId) {
				return NAMES[idx];
			}
		}
		return null;
	}

	private static String languageOf(String aLocale) {
		int split_idx = aLocale.indexOf('_');
		return (split_idx < 0) ? aLocale : aLocale.substring(0, split_idx);
	}
}
