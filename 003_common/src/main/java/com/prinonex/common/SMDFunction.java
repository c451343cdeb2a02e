package com.prinonex.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class SMDFunction {
	
	private SMDFunction() {
	}
	
	/**
	 * Parses with the default locale's number format, so grouping and decimal separators follow
	 * that locale. Any parse failure returns null instead of throwing.
	 */
	private static Number convertToNumber(String parsedValue) {
		try {
			return DecimalFormat.getInstance().parse(parsedValue);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Number getNumber(String value) {
		return getNumber(value, "$");
	}

	/**
	 * Converts a string currency value to its number equivalent, after removing
	 * whitespace, '+' signs and the currency symbol
	 * 
	 * @param value
	 * @param currencySymbol
	 * @return the parsed number, or null if the value can't be parsed
	 */
	public static Number getNumber(String value, String currencySymbol) {
		// A null symbol falls back to "$" rather than skipping removal.
		if (currencySymbol == null) {
			currencySymbol = "$";
		}
		
		if (value == null) {
			return null;
		}
		
		// Remove whitespace and plus signs
		value = value.replaceAll("[\\s\\+]", "");

		// For example "+ $1,234.50" becomes "1,234.50", which parses to 1234.5 when the locale
		// uses comma grouping.
		value = Utils.replace(value, currencySymbol, "");

		return convertToNumber(value);
	}

	/**
	 * Removes everything other than digits and '.' characters, using '.' as the decimal separator
	 */
	public static Number stripNonNumeric(String value) {
		return stripNonNumeric(value, ".");
	}

	/**
	 * Removes everything other than digits and '.' characters, after converting
	 * the given decimal separator to '.'
	 */
	public static Number stripNonNumeric(String value, String dot) {
		if (value == null) {
			return null;
		}
		if (dot == null) {
			dot = ".";
		}
		// A custom separator first drops every '.', treating it as grouping, then turns the
		// separator into '.'. With ",", "1.234,5" becomes "1234.5".
		if (!dot.equals(".")) {
			value = Utils.replace(value, ".", "");
			value = Utils.replace(value, dot, ".");
		}
		// Any other character is dropped, including a minus sign, so negative input yields a
		// positive number.
		value = value.replaceAll("[^\\d\\.]", "");
		try {
			return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).parse(value);
		} catch (Exception e) {
			return null;
		}
	}
}
