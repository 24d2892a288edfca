package com.ws.utilities.wbem.client;

import java.util.Locale;

public class LocaleHelper {

	/**
	 * Builds a Locale[] from a comma delimited String of locales such as
	 * "en-US,fr".
	 * 
	 * @param localeSTRcsv
	 *            comma delimited String of locale
	 * @return a Locale array, or null if the String is null
	 */
	public static Locale[] getLocaleArray(String localeSTRcsv) {
		String[] stringLocalesArray;
		Locale[] locales;
		if (localeSTRcsv != null) {
			// One Locale slot is made per comma-separated entry, in input order.
			stringLocalesArray = localeSTRcsv.split(",");
			locales = new Locale[stringLocalesArray.length];

			for (int i = 0; i < stringLocalesArray.length; i++) {
				// The entry is split on '-', so "en-US" gives language "en" with country "US", and
				// "fr" gives a language-only Locale. More parts, such as "zh-Hans-CN", are read as a
				// language tag.
				String[] localePieces = stringLocalesArray[i].split("-");
				if (localePieces.length == 1)
					locales[i] = new Locale(localePieces[0]);
				else if (localePieces.length == 2)
					locales[i] = new Locale(localePieces[0], localePieces[1]);
				else
					locales[i] = Locale.forLanguageTag(stringLocalesArray[i]);
			}

			return locales;
		} else {
			return null;
		}
	}
}
