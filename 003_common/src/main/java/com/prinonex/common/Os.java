package com.prinonex.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Facts about the operating system the program runs on.
 */
public final class Os {

	private Os() {
	}

	/**
	 * Returns the value of an environment variable, or null when it is not set.
	 */
	public static String getEnvironmentValue(String name) {
		return System.getenv(name);
	}

	/**
	 * Tells whether the operating system belongs to the given family, e.g. "windows": the family
	 * name is looked for in the os.name system property, ignoring case.
	 */
	public static boolean isFamily(String family) {
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.US);
		return osName.indexOf(family.toLowerCase(Locale.US)) >= 0;
	}

	/**
	 * Returns the serial number of the system drive as the Windows "vol" command prints it (the
	 * last word of its last line, e.g. "1A2B-3C4D"), or null when nothing was printed.
	 */
	public static String getVolumnSerialNumber() throws IOException {
		Process process = Runtime.getRuntime().exec(new String[] { "cmd", "/c", "vol", "C:" });
		String serial = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					serial = line.substring(line.lastIndexOf(' ') + 1);
				}
			}
		} finally {
			reader.close();
		}
		return serial;
	}
}
