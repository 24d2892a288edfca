/*
 * Checks that LocaleHelper.getLocaleArray splits a comma list into locales, reads a hyphen as the
 * language and country separator, and gives null for null input.
 */
package com.ws.utilities.wbem.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class LocaleHelperTest {

	@Test
	public void parsesCommaListOfLanguageAndCountryEntries() {
		assertArrayEquals(new Locale[] { new Locale("en", "US"), new Locale("fr"), new Locale("de", "CH") },
				LocaleHelper.getLocaleArray("en-US,fr,de-CH"));
		assertNull(LocaleHelper.getLocaleArray(null));
	}
}
