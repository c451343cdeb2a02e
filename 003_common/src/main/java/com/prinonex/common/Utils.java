/*
 * Static helpers shared by the program: splitting and joining delimited text, case-insensitive
 * search and replace, null-tolerant conversion and comparison, file, stream, Deflater and zip byte
 * handling, colour strings, a reversible base-36 string encoding and Java Beans XML. Most methods
 * build on a few core ones. getValueAsList does the splitting for decodeList, decodeMap and
 * getNameValuePairs, and getTokenSeparatedString does the joining for encodeList and encodeMap.
 * getString and checkNullEmpty set the null and empty rules that the comparison and number parsers
 * follow. The only shared mutable state is the lazily created SecureRandom and the per-thread date
 * format that logInfo uses to print progress to standard output.
 */
package com.prinonex.common;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Utils {
	// make it non instanciable
	private Utils() {
	}

	/**
	 * Each thread gets its own SimpleDateFormat, because that class keeps mutable formatting
	 * state; logInfo can then run on several threads without sharing one formatter.
	 */
	public static final ThreadLocal<DateFormat> LOG_DATE_FORMAT = new ThreadLocal<DateFormat>() {
		protected synchronized DateFormat initialValue() {
			return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss:SS");
		}
	};

	/**
	 * Row indexes into the two-row String[][] tables used by getDisplayString and
	 * getDatabaseString: row 0 holds display labels and row 1 stored values, paired by column.
	 */
	public static final int DISPLAY_INDEX = 0;
	public static final int DATABASE_INDEX = 1;

	public static List<String> getValueAsList(String text) {
		return getValueAsList(text, ",");
	}

	public static List<String> getValueAsList(String text, String separator) {
		return getValueAsList(text, separator, true);
	}

	public static List<String> getValueAsList(String text, String separator, boolean removeEmpty) {
		return getValueAsList(text, separator, removeEmpty, true);
	}

	/**
	 * Example with separator "," on " a, ,b,,": the defaults give [a, b], while removeEmpty=false
	 * and trimValue=false give [" a", " ", "b", "", ""]. Null text gives an empty list, not null.
	 */
	public static List<String> getValueAsList(String text, String separator, boolean removeEmpty, boolean trimValue) {
		int currentIndex = 0;
		List<String> valueList = new ArrayList<String>();
		if (text == null) {
			return valueList;
		}

		int nextIndex = -1;
		// Each pass cuts out the piece before the next separator and moves currentIndex past the
		// whole separator, so multi-character separators work.
		while ((nextIndex = text.indexOf(separator, currentIndex)) != -1) {
			String value = text.substring(currentIndex, nextIndex);
			currentIndex = nextIndex + separator.length();

			if (removeEmpty && value.trim().length() == 0)
				continue;

			if (trimValue)
				valueList.add(value.trim());
			else
				valueList.add(value);
		}
		// The text after the last separator is the final value; for empty text this is one empty
		// value, which removeEmpty drops.
		String value = text.substring(currentIndex);
		if (removeEmpty && value.trim().length() == 0)
			return valueList;

		if (trimValue)
			valueList.add(value.trim());
		else
			valueList.add(value);
		return valueList;
	}

	public static String getCommaSeparatedString(Collection<?> objects) {
		return getCommaSeparatedString(objects, false);
	}

	public static String getCommaSeparatedString(Collection<?> objects, boolean quoteString) {
		return getCommaSeparatedString(objects, quoteString, false);
	}

	/**
	 * Elements pass through getString, so null elements become empty strings. Escaping runs before
	 * quoting, so O'Brien becomes 'O''Brien' when both flags are set. A null or empty collection
	 * gives "", and no trailing comma is written.
	 */
	public static String getCommaSeparatedString(Collection<?> objects, boolean quoteString, boolean escapeSql) {
		StringBuilder sb = new StringBuilder("");
		if (objects != null) {
			int index = 0;
			for (Object obj : objects) {
				String objStr = getString(obj);
				if (escapeSql)
					objStr = escapeSql(objStr);
				if (quoteString)
					objStr = "'" + objStr + "'";
				if (index == 0)
					sb.append(objStr);
				else {
					sb.append(",");
					sb.append(objStr);
				}
				index++;
			}
		}
		return sb.toString();
	}

	/**
	 * The same joining as getCommaSeparatedString, without quoting or escaping; the separator goes
	 * only between elements.
	 */
	public static String getTokenSeparatedString(Collection<?> objects, String separator) {
		StringBuilder sb = new StringBuilder("");
		if (objects != null) {
			int index = 0;
			for (Object obj : objects) {
				if (index == 0)
					sb.append(getString(obj));
				else {
					sb.append(separator);
					sb.append(getString(obj));
				}
				index++;
			}
		}
		return sb.toString();
	}

	/**
	 * Pieces come from getValueAsList, so empty pieces are dropped and each piece is trimmed.
	 * Example with ";" and toUpper: "a=1; B = 2;c" gives {A=1, B=2, C=null}. Only the first '='
	 * splits, so "x=a=b" maps x to "a=b", and a later duplicate name overwrites an earlier one.
	 */
	public static Map<String, String> getNameValuePairs(String text, String delimiter, boolean toUpper) {
		List<String> nameValuePairs = getValueAsList(text, delimiter);
		Map<String, String> nvMap = new HashMap<String, String>();
		for (int i = 0; i < nameValuePairs.size(); i++) {
			String nvPair = nameValuePairs.get(i);
			int equal = nvPair.indexOf("=");
			String name = null;
			String value = null;
			if (equal == -1) {
				name = nvPair;
			} else {
				name = nvPair.substring(0, equal).trim();
				value = nvPair.substring(equal + 1).trim();
			}
			if (toUpper)
				name = name.toUpperCase();

			nvMap.put(name, value);
		}
		return nvMap;
	}

	/**
	 * Each inner list is joined with documentSep, then the rows are joined with rowSep;
	 * [[a,b],[c]] with "|" and ";" gives "a|b;c". A null input gives null.
	 */
	public static <T> String encodeList(List<List<T>> valueMultiList, String documentSep, String rowSep) {
		if (valueMultiList == null)
			return null;
		List<String> documentsList = new ArrayList<String>();
		for (int i = 0; i < valueMultiList.size(); i++) {
			List<T> valuesList = valueMultiList.get(i);
			String documentStr = getTokenSeparatedString(valuesList, documentSep);
			documentsList.add(documentStr);
		}
		return getTokenSeparatedString(documentsList, rowSep);
	}

	/**
	 * Splits on rowSep first and then on documentSep, which reverses encodeList. Values come back
	 * as trimmed strings with empty ones dropped, so the separators must not occur inside values.
	 */
	public static List<List<String>> decodeList(String encodedStr, String documentSep, String rowSep) {
		if (encodedStr == null)
			return null;
		List<String> documentsList = getValueAsList(encodedStr, rowSep);
		List<List<String>> valueMultiList = new ArrayList<List<String>>();
		for (int i = 0; i < documentsList.size(); i++) {
			String documentStr = documentsList.get(i);
			List<String> valuesList = getValueAsList(documentStr, documentSep);
			valueMultiList.add(valuesList);
		}
		return valueMultiList;
	}

	/**
	 * Copies into a new list typed by the wider element type; the cast only retypes each element.
	 */
	public static <T> List<T> convertListToObjectList(List<? extends T> list) {
		if (list == null)
			return null;
		List<T> objList = new ArrayList<T>(list.size());
		for (Object obj : list)
			objList.add((T) obj);
		return objList;
	}

	/**
	 * Applies convertListToObjectList to every row, producing new outer and inner lists.
	 */
	public static List<List<Object>> convertListOfListToObjectList(List<List<String>> list) {
		if (list == null)
			return null;
		List<List<Object>> objList = new ArrayList<List<Object>>(list.size());
		for (List<String> subList : list)
			objList.add(convertListToObjectList(subList));
		return objList;
	}

	public static int indexOfIgnoreCase(String text, String cmp) {
		return indexOfIgnoreCase(text, cmp, 0);
	}

	/**
	 * Follows String.indexOf for edge cases: a fromIndex at or past the end gives text.length()
	 * for an empty cmp and -1 otherwise, a negative fromIndex acts as 0, and an empty cmp matches
	 * at start. Null or empty text always gives -1.
	 */
	public static int indexOfIgnoreCase(String text, String cmp, final int fromIndex) {
		if (text == null || cmp == null || text.length() == 0)
			return -1;

		if (fromIndex >= text.length())
			return (cmp.length() == 0 ? text.length() : -1);
		int start = (fromIndex < 0 ? 0 : fromIndex);
		if (cmp.length() == 0)
			return start;

		char[] textChars = text.toCharArray();
		int max = text.length();
		// Each text character is compared with both the upper- and lower-case form of the cmp
		// character at the same position; max2 is the last start index where cmp still fits.
		char first[] = cmp.toUpperCase().toCharArray();
		char first_lower[] = cmp.toLowerCase().toCharArray();

		int searchlen = cmp.length();
		if (max < searchlen)
			return -1;

		int max2 = max - searchlen;

		for (int i = start; i <= max2; i++) {
			/* Look for first character. */
			if (textChars[i] != first[0] && textChars[i] != first_lower[0]) {
				// Skips forward to the next position holding either case of cmp's first character;
				// i can pass max2 here, which the next check catches.
				while (++i <= max2 && textChars[i] != first[0] && textChars[i] != first_lower[0])
					;
			}

			/* Found first character, now look at the rest of v2 */
			if (i <= max2) {
				int j = i + 1;
				int end = j + searchlen - 1;
				// j reaches end only when all searchlen-1 remaining characters match. Example:
				// text "xAbC", cmp "abc", i=1, j runs 2..4, end=4, so 1 is returned.
				for (int k = 1; j < end && (textChars[j] == first[k] || textChars[j] == first_lower[k]); j++, k++)
					;

				if (j == end) {
					/* Found whole string. */
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Copies the text between matches and appends target for each match, resuming after the match.
	 * Matches therefore never overlap and inserted text is never rescanned: "aAa" with "aa"→"b"
	 * gives "ba". Equal source and target return text unchanged.
	 */
	public static String replaceIgnoreCase(String text, String source, String target) {
		if (text == null || source == null || target == null || source.equals(target)) {
			return text;
		}
		StringBuilder buffer = new StringBuilder(text.length());
		int pos = 0;
		int index;
		while ((index = indexOfIgnoreCase(text, source, pos)) != -1) {
			buffer.append(text.substring(pos, index)).append(target);
			pos = index + source.length();
		}
		buffer.append(text.substring(pos));
		return buffer.toString();
	}

	/**
	 * The same loop as replaceIgnoreCase, using case-sensitive String.indexOf.
	 */
	public static String replace(String text, String source, String target) {
		if (text == null || source == null || target == null || source.equals(target)) {
			return text;
		}
		StringBuilder buffer = new StringBuilder(text.length());
		int pos = 0;
		int index;
		while ((index = text.indexOf(source, pos)) != -1) {
			buffer.append(text.substring(pos, index)).append(target);
			pos = index + source.length();
		}
		buffer.append(text.substring(pos));
		return buffer.toString();
	}

	/**
	 * Doubles every single quote, as SQL string literals require: it's becomes it''s. No other
	 * character is touched.
	 */
	public static String escapeSql(String text) {
		if (text == null)
			return null;
		return replace(text, "'", "''");
	}

	/**
	 * Compiles the pattern on every call and returns the start of the first match at or after off.
	 * Matcher.find(off) throws IndexOutOfBoundsException when off is negative or greater than the
	 * text length.
	 */
	public static int indexOf(String text, String regex, int off) {
		if (text == null || regex == null)
			return -1;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		if (m.find(off)) {
			return m.start();
		}
		return -1;
	}

	/**
	 * The name is resolved as a class-path resource relative to this class's package unless it
	 * starts with '/'. A missing resource gives null.
	 */
	public static Image getImage(String imageName) {
		Image im = null;

		URL imgURL = Utils.class.getResource(imageName);
		if (imgURL != null) {
			im = Toolkit.getDefaultToolkit().getImage(imgURL);
		}
		return im;
	}

	public static String getString(Object value) {
		return getString(value, null);
	}

	public static String getString(Object value, DateFormat dateFormat) {
		return getString(value, dateFormat, true);
	}

	public static String getString(Object value, boolean removeNull) {
		return getString(value, null, removeNull);
	}

	/**
	 * Null gives "" when removeNullString is true, which is the default in the shorter overloads,
	 * and null otherwise. A Date is formatted only when a format is passed; every other value uses
	 * toString.
	 */
	public static String getString(Object value, DateFormat dateFormat, boolean removeNullString) {
		if (value == null) {
			if (removeNullString)
				return "";
			else
				return null;

		}
		if (dateFormat != null && value instanceof Date)
			return dateFormat.format((Date) value);
		String returnString = value.toString();
		if (returnString == null && removeNullString)
			return "";
		return returnString;

	}

	/**
	 * Replaces any existing file content. The stream is closed in finally even if the write fails,
	 * and a close failure is logged rather than thrown.
	 */
	public static void saveAsFile(File file, byte[] data) throws IOException {
		FileOutputStream fOs = null;
		try {
			fOs = new FileOutputStream(file);
			fOs.write(data);
		} finally {
			closeOutputStream(fOs);
		}
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read call; readFile2 instead
	 * sizes it from the file length and loops until it is full.
	 */
	public static byte[] readFile(File file) throws IOException {
		FileInputStream fS = null;
		byte b[] = null;
		try {
			fS = new FileInputStream(file);
			b = new byte[fS.available()];
			fS.read(b);
		} finally {
			closeInputStream(fS);
		}
		return b;
	}

	// Read a byte array from file
	// Returns null for files larger than Integer.MAX_VALUE bytes
	public static byte[] readFile2(File file) throws IOException {
		InputStream fS = null;
		byte b[] = null;
		try {
			fS = new FileInputStream(file);
			long length = file.length();

			if (length > Integer.MAX_VALUE) {
				// File is too large to read
				return null;
			}

			// Create the byte array to hold the data
			b = new byte[(int) length];
			// read may return fewer bytes than requested, so offset advances until the buffer is
			// full or read returns -1. A short file ends the loop early, and the check below then
			// throws; an empty file exits at once with offset 0.
			int offset = 0;
			int numRead = fS.read(b, offset, b.length - offset);
			while (offset < b.length && (numRead >= 0)) {
				offset += numRead;
				numRead = fS.read(b, offset, b.length - offset);
			}

			if (offset < b.length) {
				throw new IOException("Could not completely read file " + file.getName());
			}

		} finally {
			closeInputStream(fS);
		}
		return b;
	}

	/**
	 * Replaces each character the pattern rejects with '_', so "my file.txt" becomes
	 * "my_file_txt". Names longer than 50 characters are cut to their first 49.
	 */
	public static String createSafeName(String name) {
		name = name.trim();
		name = name.replaceAll("[^a-zA-Z||^0-9]", "_");
		if (name.length() > 50)
			name = name.substring(0, 49);
		return name;
	}

	/**
	 * Finds dataString in the database row and returns the label in the same column;
	 * {{"Yes","No"},{"Y","N"}} with "N" gives "No". An unmatched value is returned as given.
	 */
	public static String getDisplayString(String[][] displayDataPair, String dataString) {
		// 0 Display
		// 1 Database
		String[] databaseValues = displayDataPair[DATABASE_INDEX];
		for (int i = 0; i < databaseValues.length; i++) {
			if (databaseValues[i].equals(dataString)) {
				return displayDataPair[DISPLAY_INDEX][i];
			}
		}
		return dataString;
	}

	/**
	 * The reverse lookup of getDisplayString: finds the label in the display row and returns the
	 * stored value in the same column, or the input when nothing matches.
	 */
	public static String getDatabaseString(String[][] displayDataPair, String displayString) {
		// 0 Display
		// 1 Database
		String[] displayValues = displayDataPair[DISPLAY_INDEX];
		for (int i = 0; i < displayValues.length; i++) {
			if (displayValues[i].equals(displayString)) {
				return displayDataPair[DATABASE_INDEX][i];
			}
		}
		return displayString;
	}

	/**
	 * Case is ignored only when both values are Strings; anything else uses equals. Null list
	 * entries are skipped, so searching for null always gives -1, as does a null list.
	 */
	public static int getIndexIgnoreCase(List<?> list, Object object) {
		if (list == null)
			return -1;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object source = list.get(i);
			if (source != null) {
				if (source instanceof String && object instanceof String) {
					if (((String) source).equalsIgnoreCase((String) object)) {
						return i;
					}
					continue;
				}
				if (source.equals(object))
					return i;
			}
		}
		return -1;
	}

	public static boolean containsIgnoreCase(List<?> list, Object object) {
		return getIndexIgnoreCase(list, object) != -1;
	}

	/**
	 * Splits like getValueAsList but treats both ',' and ';' as separators, trimming pieces and
	 * dropping blank ones: "a@x; ,b@y" gives [a@x, b@y].
	 */
	public static List<String> separateEmails(String emails) {
		List<String> emailsList = new ArrayList<String>();
		if (emails != null) {
			int currentIndex = 0;

			int nextIndex = -1;
			while ((nextIndex = Utils.getDelimIndex(emails, currentIndex)) != -1) {
				String value = emails.substring(currentIndex, nextIndex);
				currentIndex = nextIndex + 1;

				if (value.trim().length() == 0)
					continue;

				emailsList.add(value.trim());
			}

			String value = emails.substring(currentIndex);
			if (value.trim().length() != 0) {
				emailsList.add(value.trim());
			}
		}
		return emailsList;
	}

	/**
	 * Returns the index of the first comma or semicolon at or after fromIndex, or -1.
	 */
	public static int getDelimIndex(String email, int fromIndex) {
		// Check Comma and Semicolon
		for (int i = fromIndex; i < email.length(); i++) {
			char t = email.charAt(i);
			if (t == ',' || t == ';')
				return i;
		}
		return -1;
	}

	/**
	 * Scans backwards for the last comma or semicolon, or returns -1.
	 */
	public static int getLastDelimIndex(String email) {
		// Check Comma and Semicolon
		for (int i = email.length() - 1; i >= 0; i--) {
			char t = email.charAt(i);
			if (t == ',' || t == ';')
				return i;
		}
		return -1;
	}

	/**
	 * Counts occurrences that do not overlap, because each new search starts past the previous
	 * match: "aaa" with "aa" gives 1. Null text gives 0.
	 */
	public static int getDelimCount(String text, String delim) {
		int count = 0;
		if (text != null) {
			int start = -1;
			int end = -1;

			while ((end = text.indexOf(delim, (start == -1) ? 0 : start + delim.length())) != -1) {
				count++;
				start = end;
			}
		}
		return count;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
	 * without a dot gives null.
	 */
	public static String getFileExtension(String file) {
		int dotIndex = file.lastIndexOf('.');
		if (dotIndex != -1)
			return file.substring(dotIndex + 1);

		return null;
	}

	/**
	 * Null, an empty Collection, an empty Object[] and an empty Map count as empty. Any other
	 * value counts as empty only when its toString is "". Primitive arrays are not Object[] and so
	 * are never empty here.
	 */
	public static boolean checkNullEmpty(Object value) {
		if (value == null)
			return true;
		if (value instanceof Collection)
			return ((Collection<?>) value).isEmpty();
		if (value instanceof Object[])
			return ((Object[]) value).length == 0;
		if (value instanceof Map)
			return ((Map<?, ?>) value).isEmpty();
		return getString(value).length() == 0;
	}

	/**
	 * A null-safe equals in which two nulls are equal.
	 */
	public static boolean checkEquals(Object value1, Object value2) {
		if (value1 == null && value2 == null)
			return true;
		if (value1 == null && value2 != null)
			return false;
		if (value1 != null && value2 == null)
			return false;
		return value1.equals(value2);
	}

	/**
	 * Two null-or-empty values are equal, so null equals "" and an empty list. Collections are
	 * compared with equals; any other values are compared by their string forms, so Integer 5
	 * equals "5".
	 */
	public static boolean checkEqualsIgnoreNull(Object value1, Object value2) {
		if (checkNullEmpty(value1) && checkNullEmpty(value2))
			return true;
		boolean equals = false;
		if (value1 instanceof Collection || value2 instanceof Collection)
			equals = checkEquals(value1, value2);
		else
			equals = getString(value1).equals(getString(value2));
		return equals;
	}

	/**
	 * getString maps null to "", so null equals "" here, and case is ignored.
	 */
	public static boolean checkEqualsIgnoreNullAndCase(Object value1, Object value2) {
		String value1String = getString(value1);
		String value2String = getString(value2);
		return value1String.equalsIgnoreCase(value2String);
	}

	/**
	 * Two null-or-empty collections match. Otherwise both must be non-null with equal size, and
	 * col1 must contain every element of col2.
	 */
	public static boolean checkSameCollections(Collection<?> col1, Collection<?> col2) {
		if (checkNullEmpty(col1) && checkNullEmpty(col2))
			return true;
		if (col1 == null || col2 == null)
			return false;
		if (col1.size() != col2.size())
			return false;
		return col1.containsAll(col2);
	}

	/**
	 * Removes one pair of surrounding single quotes only when both ends have one: "'ab'" gives
	 * "ab", "'ab" is unchanged, and "''" gives "".
	 */
	public static String stripSingleQuote(String value) {
		if (value == null || value.length() < 2)
			return value;
		if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'') {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Each entry becomes a two-element row [key, value], in the map's iteration order. A null or
	 * empty map gives null.
	 */
	public static <K, V> List<List<Object>> getListFromMap(Map<K, V> aHashMap) {
		if (checkNullEmpty(aHashMap))
			return null;
		List<List<Object>> list = new ArrayList<List<Object>>();
		for (Map.Entry<K, V> thisEntry : aHashMap.entrySet()) {
			Object key = thisEntry.getKey();
			List<Object> docStr = new ArrayList<Object>();
			docStr.add(key);
			docStr.add(thisEntry.getValue());
			list.add(docStr);
		}
		return list;
	}

	/**
	 * The inverse of getListFromMap: element 0 of each row is the key and element 1 the value, and
	 * later elements are ignored. Each row needs at least two elements, and a repeated key keeps
	 * its last value. Null or empty input gives null.
	 */
	public static <T> Map<T, T> getMapFromList(List<List<T>> keyValueList) {
		Map<T, T> map = new HashMap<T, T>();
		if (checkNullEmpty(keyValueList))
			return null;
		for (int i = 0; i < keyValueList.size(); i++) {
			List<T> docEntryList = keyValueList.get(i);
			map.put(docEntryList.get(0), docEntryList.get(1));
		}
		return map;
	}

	/**
	 * Writes each entry as key + valueSep + value and joins the entries with keysep: {a=1,b=2}
	 * with "=" and "&" gives "a=1&b=2" in map iteration order. String concatenation writes null as
	 * "null".
	 */
	public static <K, V> String encodeMap(Map<K, V> aHashMap, String valueSep, String keysep) {
		if (checkNullEmpty(aHashMap))
			return null;
		List<String> docStrList = new ArrayList<String>();
		for (Map.Entry<K, V> thisEntry : aHashMap.entrySet()) {
			Object key = thisEntry.getKey();
			docStrList.add(key + valueSep + thisEntry.getValue());
		}
		return getTokenSeparatedString(docStrList, keysep);
	}

	/**
	 * Pieces and parts pass through getValueAsList, so they are trimmed and empty parts are
	 * dropped. "a=" therefore has one part and is skipped, and parts after the second are ignored.
	 * Null input gives an empty map.
	 */
	public static Map<String, String> decodeMap(String encodedStr, String valueSep, String keysep) {
		Map<String, String> map = new HashMap<String, String>();
		List<String> documentsList = getValueAsList(encodedStr, keysep);
		for (int i = 0; i < documentsList.size(); i++) {
			String documentStr = documentsList.get(i);
			List<String> valuesList = getValueAsList(documentStr, valueSep);
			if (valuesList.size() > 1) {
				map.put(valuesList.get(0), valuesList.get(1));
			}
		}
		return map;
	}

	/**
	 * A linear scan that returns the first entry whose key's string form equals key ignoring case;
	 * a null key matches a null or "" map key. When several keys match, the map's iteration order
	 * decides.
	 */
	public static <K, V> V getValueIgnoreCase(Map<K, V> map, String key) {
		for (Map.Entry<K, V> thisEntry : map.entrySet()) {
			Object mapKey = thisEntry.getKey();
			Object mapValue = thisEntry.getValue();
			if (checkEqualsIgnoreNullAndCase(mapKey, key)) {
				return (V) mapValue;
			}
		}
		return null;
	}

	public static double getDouble(Object val) {
		return getDouble(val, 0d);
	}

	/**
	 * Numbers convert directly. Anything else is parsed from its toString, and text that does not
	 * parse yields defaultval.
	 */
	public static double getDouble(Object val, double defaultval) {
		if (val == null)
			return defaultval;
		if (val instanceof Number) {
			if (val instanceof Integer)
				return ((Integer) val).intValue();
			return ((Number) val).doubleValue();
		}
		double returnval = defaultval;
		try {
			returnval = Double.parseDouble(val.toString());
		} catch (Exception e) {
			returnval = defaultval;
		}
		return returnval;
	}

	/**
	 * Non-numbers are parsed into a Double. Any failure, including the NullPointerException from a
	 * null value, is caught and gives null.
	 */
	public static Number getNumber(Object val) {
		if (val instanceof Number) {
			return (Number) val;
		}
		Double returnval = null;
		try {
			returnval = new Double(Double.parseDouble(val.toString()));
		} catch (Exception e) {
		}
		return returnval;
	}

	public static int getInt(String val) {
		return getInt(val, 0);
	}

	/**
	 * Null or "" gives defaultval, and so does any text parseInt rejects, such as " 5" or "1.5".
	 */
	public static int getInt(String val, int defaultval) {
		if (checkNullEmpty(val)) {
			return defaultval;
		}
		int returnval = defaultval;
		try {
			returnval = Integer.parseInt(val);
		} catch (Exception e) {
			returnval = defaultval;
		}
		return returnval;
	}

	public static long getLong(String val) {
		return getLong(val, 0L);
	}

	/**
	 * The same rules as getInt, using Long.parseLong.
	 */
	public static long getLong(String val, long defaultval) {
		if (checkNullEmpty(val)) {
			return defaultval;
		}
		long returnval = defaultval;
		try {
			returnval = Long.parseLong(val);
		} catch (Exception e) {
			returnval = defaultval;
		}
		return returnval;
	}

	/**
	 * True only for "true" in any case; null and anything else give false.
	 */
	public static boolean getBoolean(String val) {
		return Boolean.valueOf(val).booleanValue();
	}

	/**
	 * defaultval applies only to null or ""; any other text that is not "true" gives false.
	 */
	public static boolean getBoolean(String val, boolean defaultval) {
		if (checkNullEmpty(val)) {
			return defaultval;
		}
		return Boolean.valueOf(val).booleanValue();
	}

	/**
	 * Packs red, green and blue into 24 bits and writes them in hex without padding, so
	 * Color(0,0,255) gives "0xff". Alpha is dropped. decodeColor accepts this form.
	 */
	public static String encodeColor(Color color) {
		int rgb = color.getRed();
		rgb = (rgb << 8) + color.getGreen();
		rgb = (rgb << 8) + color.getBlue();
		return "0x" + Integer.toHexString(rgb);
	}

	/**
	 * Bare hex gets a '#' prefix, so "ff0000" decodes to red. Color.decode throws
	 * NumberFormatException on text it cannot parse.
	 */
	public static Color decodeColor(String nm) {
		if (checkNullEmpty(nm)) {
			return null;
		}
		if (nm.startsWith("#") || nm.toUpperCase().startsWith("0X"))
			return Color.decode(nm);
		return Color.decode("#" + nm);
	}

	/**
	 * Unlike encodeColor, this pads to six hex digits: Color(0,0,255) gives "#0000ff".
	 */
	public static String encodeHTML(Color color) {
		int rgb = color.getRed();
		rgb = (rgb << 8) + color.getGreen();
		rgb = (rgb << 8) + color.getBlue();
		String hexColorHTML = Integer.toHexString(rgb);
		int length = hexColorHTML.length();
		int remain = 6 - length;

		for (int i = 0; i < remain; i++)
			hexColorHTML = "0" + hexColorHTML;

		return "#" + hexColorHTML;
	}

	/**
	 * encrypt writes two numbers whose sum is this value, and decrypt rejects any input where they
	 * do not add up to it.
	 */
	private static int version = 4137;

	/**
	 * Each character is shifted by key[index % key.length] and written as two base-36 digits plus
	 * one random filler character from 35 to 124; 'A' (65) with key 1 becomes "1u". The character
	 * data is framed by a random r below 36*36 at the front and version - r at the end. The whole
	 * string is then reversed, giving 3n+5 characters.
	 */
	public static String encrypt(String orig, int key[]) {
		if (orig == null || orig.length() == 0)
			return orig;
		StringBuilder cryptedStr = new StringBuilder("");
		for (int index = 0; index < orig.length(); index++) {
			int origIntValue = orig.charAt(index);
			int encryptedI = origIntValue + key[index % key.length];
			String encrypteSingle = Integer.toString(encryptedI, 36);
			if (encrypteSingle.length() < 2)
				encrypteSingle = "0" + encrypteSingle;
			char spacingChar = (char) (35 + (Math.random() * 90));
			cryptedStr.append(encrypteSingle + Character.toString(spacingChar));
		}
		int randomValue = (int) (Math.random() * (36 * 36));
		String randomValueStr = Integer.toString(randomValue, 36);
		if (randomValueStr.length() < 2)
			randomValueStr = "0" + randomValueStr;
		// r is at most 1295, so version - r always needs exactly three base-36 digits, which
		// matches the three-character tail that decrypt reads.
		String staticValueStr = Integer.toString(version - randomValue, 36);
		if (staticValueStr.length() < 2)
			staticValueStr = "0" + staticValueStr;
		String encryptedStr = (randomValueStr + cryptedStr.toString() + staticValueStr);
		return new StringBuilder(encryptedStr).reverse().toString();
	}

	/**
	 * After reversing, the first two characters are r and the last three are version - r; if they
	 * do not sum to version, the input is returned unchanged. Every three-character group then
	 * yields its two digits minus the key entry, and the filler character is skipped. A group that
	 * is not base-36 makes the result null.
	 */
	public static String decrypt(String encrypted, int[] key) {
		if (encrypted == null || encrypted.length() < 5)
			return encrypted;

		String decrypted = "";
		String reverseVal = new StringBuilder(encrypted).reverse().toString();
		int first;
		int last;
		first = Integer.parseInt(reverseVal.substring(0, 2), 36);
		last = Integer.parseInt(reverseVal.substring(reverseVal.length() - 3), 36);
		if (first + last != version)
			return encrypted;
		reverseVal = reverseVal.substring(2, reverseVal.length() - 3);

		for (int index = 0; index < reverseVal.length(); index += 3) {
			String test = reverseVal.substring(index, index + 2);
			int k = 0;
			try {
				k = Integer.parseInt(test, 36);
			} catch (NumberFormatException e) {
				return null;
			}
			k -= key[(index / 3) % key.length];
			decrypted = decrypted + Character.toString((char) k);
		}

		return decrypted;
	}

	/**
	 * Inflates zlib data in 1 KB chunks into a growing buffer. On corrupt data the loop stops and
	 * whatever was inflated so far is returned.
	 */
	public static byte[] decompress(byte[] sourceByte) {
		if (sourceByte == null || sourceByte.length == 0)
			return sourceByte;
		logInfo("Start Decompress" + sourceByte.length);
		Inflater decompresser = new Inflater();
		decompresser.setInput(sourceByte);
		// Create an expandable byte array to hold the decompressed data
		ByteArrayOutputStream bos = new ByteArrayOutputStream(sourceByte.length);
		// Decompress the data
		byte[] buf = new byte[1024];
		while (!decompresser.finished()) {
			try {
				int count = decompresser.inflate(buf);
				// Stop on truncated input instead of looping forever
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					break;
				bos.write(buf, 0, count);
			} catch (DataFormatException e) {
				break;
			}
		}
		try {
			bos.close();
		} catch (IOException e) {
		}

		// Get the decompressed data
		byte[] destByte = bos.toByteArray();
		logInfo("End Decompress" + destByte.length);
		return destByte;
	}

	/**
	 * finish() marks the end of input, so deflate eventually reports finished and the loop ends.
	 * The output is zlib data at best compression, readable by decompress.
	 */
	public static byte[] compress(byte[] sourceByte) {
		if (sourceByte == null || sourceByte.length == 0)
			return sourceByte;
		logInfo("Start Compression Size: " + sourceByte.length);
		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(sourceByte);
		compresser.finish();

		// Create an expandable byte array to hold the compressed data
		ByteArrayOutputStream bos = new ByteArrayOutputStream(sourceByte.length);

		// Compress the data
		byte[] buf = new byte[1024];
		while (!compresser.finished()) {
			int count = compresser.deflate(buf);
			bos.write(buf, 0, count);
		}
		try {
			bos.close();
		} catch (IOException e) {
		}
		// Get the compressed data
		byte[] destByte = bos.toByteArray();
		logInfo("End Compression Size: " + destByte.length);
		return destByte;
	}

	/**
	 * Builds a one-entry zip archive in memory; close writes the archive's central directory, so
	 * the bytes are taken only after close.
	 */
	public static byte[] zipFile(String fileName, byte[] bytes) throws IOException {
		logInfo("Start zip Size: " + bytes.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		ZipEntry entry = new ZipEntry(fileName);
		zos.putNextEntry(entry);
		zos.write(bytes);
		zos.closeEntry();
		zos.flush();
		zos.close();
		byte[] destByte = baos.toByteArray();
		logInfo("End zip Size: " + destByte.length);
		return destByte;
	}

	/**
	 * Reads until read returns -1, then closes the stream it was given, so callers must not reuse
	 * it.
	 */
	public static byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] byteChunk = new byte[1024];
		ByteArrayOutputStream arrayOS = new ByteArrayOutputStream();
		int n = 0;
		while ((n = inputStream.read(byteChunk)) >= 0) {
			arrayOS.write(byteChunk, 0, n);
		}
		inputStream.close();
		arrayOS.close();
		return arrayOS.toByteArray();
	}

	// Return a byte array from an object
	public static byte[] writeObjectToBytes(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(obj);

		byte[] bytes = bos.toByteArray();
		out.flush();
		out.close();
		bos.close();
		return bytes;
	}

	/**
	 * Elements that are Lists become Vectors one level deep; other elements are copied as they
	 * are. A null list gives null.
	 */
	public static Vector<?> getVector(List<?> theContent) {
		if (theContent == null)
			return null;
		Vector<Object> contentRows = new Vector<Object>();
		for (int i = 0; i < theContent.size(); i++) {
			Object contentCols = theContent.get(i);
			if (contentCols instanceof List) {
				List<?> thisList = (List<?>) contentCols;
				Vector<Object> contentColsVector = new Vector<Object>();
				contentColsVector.addAll(thisList);
				contentRows.add(contentColsVector);
			} else {
				contentRows.add(contentCols);
			}
		}
		return contentRows;
	}

	/**
	 * Writes an Internet Shortcut text file named linkName.url into the Desktop folder under
	 * user.home, replacing any file already there.
	 */
	public static void createDesktopShortcut(String linkName, String url) throws IOException {
		String pathToLinkFile = System.getProperty("user.home") + "/" + "Desktop/" + linkName + ".url";
		PrintWriter writer = new PrintWriter(new FileWriter(pathToLinkFile));
		writer.println("[InternetShortcut]");
		writer.println("URL=" + url);
		writer.close();
	}

	/**
	 * Counts bits from the least significant end: isBitTrue(5, 2) is true because 5 is binary 101.
	 */
	public static boolean isBitTrue(int state, int bitIndex) {
		return (state >> bitIndex & 1) == 1;
	}

	/**
	 * Writes the bean as Java Beans XML. close flushes the buffered stream, so toString must come
	 * after it. Both this method and decode use the platform default charset.
	 */
	public static String encode(Object bean) {
		if (bean == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder e = new XMLEncoder(new BufferedOutputStream(out));
		e.writeObject(bean);
		e.close();
		return out.toString();
	}

	/**
	 * Reads only the first object in the XML and casts it to clazz; a type mismatch throws
	 * ClassCastException. Null or "" gives null.
	 */
	public static <T> T decode(String xmlStr, Class<T> clazz) {
		if (checkNullEmpty(xmlStr))
			return null;
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xmlStr.getBytes()));
		Object bean = decoder.readObject();
		decoder.close();
		return clazz.cast(bean);
	}

	/**
	 * Replaces the six characters < > & " ' and backslash with entities and copies all others:
	 * "a<b" becomes "a&lt;b".
	 */
	public static String escapeSpecialCharXML(String str) {
		StringBuilder eSchar = new StringBuilder();
		StringCharacterIterator itr = new StringCharacterIterator(str);
		char c = itr.current();
		while (c != StringCharacterIterator.DONE) {
			if (c == '<') {
				eSchar.append("&lt;");
			} else if (c == '>') {
				eSchar.append("&gt;");
			} else if (c == '&') {
				eSchar.append("&amp;");
			} else if (c == '"') {
				eSchar.append("&quot;");
			} else if (c == '\'') {
				eSchar.append("&#039;");
			} else if (c == '\\') {
				eSchar.append("&#092;");
			} else {
				eSchar.append(c);
			}
			c = itr.next();
		}
		return eSchar.toString();
	}

	/**
	 * Rows are [name, value] pairs matched by name ignoring case. The search returns null as soon
	 * as it reaches a null row or one shorter than two elements, even if a later row would match.
	 */
	public static String getFlagValue(List<List<String>> flag, String name) {
		if (flag == null || name == null)
			return null;
		for (int i = 0; i < flag.size(); i++) {
			List<String> flagList = flag.get(i);
			if (flagList == null || flagList.size() < 2)
				return null;
			if (checkEqualsIgnoreNullAndCase(flagList.get(0), name))
				return flagList.get(1);
		}
		return null;
	}

	/**
	 * Sets the value in every row whose name matches, not only the first. It stops at the first
	 * null or short row, like getFlagValue.
	 */
	public static <V> void replaceFlagValue(List<List<V>> flag, String name, V value) {
		if (flag == null || name == null)
			return;
		for (int i = 0; i < flag.size(); i++) {
			List<V> flagList = flag.get(i);
			if (flagList == null || flagList.size() < 2)
				return;
			if (checkEqualsIgnoreNullAndCase(flagList.get(0), name))
				flagList.set(1, value);
		}
	}

	/**
	 * Finds last index of searchWord that appears before beforeindex, if not
	 * found then return -1;
	 * 
	 * @param theCmd
	 * @param searchWord
	 * @param beforeindex
	 */
	public static int lastIndexOfBefore(String theCmd, String searchWord, int beforeindex) {
		// Searches forward from one past each match and keeps the last match that starts before
		// beforeindex, so overlapping matches count: "aaa", "aa", 3 gives 1.
		int lastMatchedIndex = -1;
		while (true) {
			int index = theCmd.indexOf(searchWord, lastMatchedIndex + 1);
			if (index == -1 || index >= beforeindex) {
				break;
			}
			lastMatchedIndex = index;
		}
		return lastMatchedIndex;
	}

	/**
	 * The first loop advances st past leading trim characters; the second moves len back past
	 * trailing ones but never below st. A string made only of trim characters gives "", and
	 * trim("--a-b--", {'-'}) gives "a-b".
	 */
	public static String trim(String stringToTrim, char[] trimChars) {
		int len = stringToTrim.length();
		int st = 0;

		while ((st < len)) {
			boolean stripChar = false;
			for (char ch : trimChars) {
				if (stringToTrim.charAt(st) == ch) {
					stripChar = true;
					break;
				}
			}
			if (!stripChar)
				break;

			st++;
		}
		while ((st < len) && (len > st)) {
			boolean stripChar = false;
			for (char ch : trimChars) {
				if (stringToTrim.charAt(len - 1) == ch) {
					stripChar = true;
					break;
				}
			}
			if (!stripChar)
				break;

			len--;
		}
		return stringToTrim.substring(st, len);
	}

	public static String replaceSpaceChar(String string) {
		// Removes every whitespace character, including those inside the text.
		return string.replaceAll("\\s", "");
	}

	/**
	 * Opens the URL's stream and reads it fully; readInputStream closes it.
	 */
	public static byte[] download(String urlString) throws IOException {
		URL url = new URL(urlString);
		InputStream in = url.openStream();
		return readInputStream(in);
	}

	/**
	 * Null is returned unchanged, and a value already ending in '/' gets no second slash.
	 */
	public static String ensureSlash(String value) {
		if (value != null && !value.endsWith("/")) {
			value = value + "/";
		}
		return value;
	}

	/**
	 * Returns a new modifiable ArrayList of the arguments in order.
	 */
	public static <T> List<T> createList(T... objects) {
		List<T> ret = new ArrayList<T>();
		for (Object object : objects)
			ret.add((T) object);
		return ret;
	}

	/**
	 * Keeps only rows that are non-empty and contain no null or empty value: [[a,b],[a,""],[]]
	 * gives [[a,b]].
	 */
	public static <T> List<List<T>> filterListAtleastOneEmpty(List<List<T>> list) {
		List<List<T>> filterList = new ArrayList<List<T>>();
		for (List<T> subList : list) {
			if (checkNullEmpty(subList))
				continue;
			boolean hasEmpty = false;
			for (Object value : subList) {
				if (checkNullEmpty(value)) {
					hasEmpty = true;
					break;
				}
			}
			if (!hasEmpty)
				filterList.add(subList);
		}
		return filterList;
	}

	/**
	 * Drops empty rows and rows whose values are all null or empty: [["",null],["",x]] gives
	 * [["",x]].
	 */
	public static <T> List<List<T>> filterListEmptyRow(List<List<T>> list) {
		List<List<T>> filterList = new ArrayList<List<T>>();
		for (List<T> subList : list) {
			if (checkNullEmpty(subList))
				continue;
			boolean allEmpty = true;
			for (Object value : subList) {
				if (!checkNullEmpty(value)) {
					allEmpty = false;
					break;
				}
			}
			if (!allEmpty)
				filterList.add(subList);
		}
		return filterList;
	}

	/**
	 * Returns true if the two collections/list have at least one common element
	 * in it
	 * 
	 * @param collection1
	 * @param collection2
	 */

	public static boolean isAnyCommon(Collection<?> collection1, Collection<?> collection2) {

		// A null or empty collection on either side gives false; otherwise Collections.disjoint
		// decides.
		if (checkNullEmpty(collection1) || checkNullEmpty(collection2))
			return false;
		return !Collections.disjoint(collection1, collection2);

	}

	/**
	 * Appends a minute-precision timestamp of 12 digits, using a new formatter on each call.
	 */
	public static String appendDateTime(String name) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		name += dateFormat.format(new Date());
		return name;
	}

	/**
	 * Created on the first call to getUniqueInternalId and reused afterwards.
	 */
	private static SecureRandom secureRandom = null;

	public static String getUniqueInternalId() {
		if (secureRandom == null)
			secureRandom = new SecureRandom();
		// The current time in hex, a colon, then a random 64-bit value in hex. Two calls in the
		// same millisecond differ only by their random part.
		return Long.toHexString(System.currentTimeMillis()) + ":" + Long.toHexString(secureRandom.nextLong());
	}

	public static void logInfo(String message) {
		System.out.println(LOG_DATE_FORMAT.get().format(new Date()) + " - " + message);
	}

	/**
	 * Prepends pad (length - str.length()) times, so lpad("7", 3, "0") gives "007". A
	 * multi-character pad makes the result longer than length, and a str already that long is
	 * returned unchanged.
	 */
	public static String lpad(String str, int length, String pad) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < (length - str.length()); i++) {
			builder.append(pad);
		}
		builder.append(str);
		return builder.toString();
	}

	public static String convertEmptyToNull(String value) {
		if (checkNullEmpty(value)) {
			return null;
		}
		return value;
	}

	/**
	 * Files are deleted. Subdirectories are emptied recursively only when forceClean is true;
	 * otherwise they stay, and the final delete of path fails. Each file that cannot be deleted is
	 * logged, and the result is that of deleting path itself.
	 */
	public static boolean deleteDirectory(File path, boolean forceClean) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					if (forceClean)
						deleteDirectory(files[i], forceClean);
				} else {
					boolean deleted = files[i].delete();
					if (!deleted) {
						logInfo("Failed to delete file: " + files[i].getPath());
					}

				}
			}
		}
		return (path.delete());
	}

	public static String createTempFile(String parent, String prefix, String suffix) throws IOException {
		// File.createTempFile rejects prefixes shorter than three characters, so such prefixes are
		// replaced, and prefixes over 50 characters are cut to 49.
		if (prefix == null || prefix.trim().length() == 0 || prefix.trim().length() < 3)
			prefix = "SMD";
		if (prefix.length() > 50)
			prefix = prefix.substring(0, 49);
		File tempFile = null;
		// A null parent uses the default temporary directory. The empty file is created on disk
		// and its absolute path is returned.
		if (parent != null)
			tempFile = File.createTempFile(prefix, suffix, new File(parent));
		else
			tempFile = File.createTempFile(prefix, suffix);
		return tempFile.getAbsolutePath();
	}

	public static String correctFileSeparator(String name) {
		if (checkNullEmpty(name))
			return name;
		// Both '/' and '\' are mapped to the platform separator; null or "" is returned unchanged.
		name = replace(name, "/", File.separator);
		name = replace(name, "\\", File.separator);
		return name;
	}

	/**
	 * Unlike closeOutputStream, a failure to close propagates to the caller.
	 */
	public static void closeInputStream(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
	}

	/**
	 * A close failure is logged and not thrown, so saveAsFile's finally block cannot hide an
	 * earlier exception.
	 */
	public static void closeOutputStream(OutputStream out) {
		if (out != null) {

			try {
				out.close();
			} catch (IOException e) {
				Utils.logInfo("Failed to close stream" + e.getMessage());
			}
		}
	}

	public static void main(String[] args) throws Exception {
	}

}
