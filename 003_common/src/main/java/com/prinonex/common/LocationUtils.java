package com.prinonex.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists of places for address forms.
 */
public final class LocationUtils {

	private LocationUtils() {
	}

	/**
	 * Names of all ISO countries in the default locale's language, sorted by name.
	 */
	public static List<String> getCountries() {
		List<String> countries = new ArrayList<String>();
		for (String code : Locale.getISOCountries()) {
			countries.add(new Locale("", code).getDisplayCountry());
		}
		Collections.sort(countries);
		return countries;
	}
}
