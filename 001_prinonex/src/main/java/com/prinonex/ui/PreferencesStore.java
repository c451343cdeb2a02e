/*
 * Keeps one user's preferences for one application as string properties in a file named
 * appName_user.prefs under the SMD directory. The constructor loads the file at once. Get and set
 * work only on the in-memory Properties, and nothing is written until save. I/O errors are logged
 * and not thrown, so a failed load leaves an empty store.
 */
package com.prinonex.ui;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Class that stores preferences in local file.
 */
public class PreferencesStore {
	public static final String LAST_USER = "LAST_USER";

	private Properties properties;
	private String appName;
	private String userName;

	public PreferencesStore(String userName, String appName) {
		this.userName = userName;
		this.appName = appName;
		load();
	}

	public void load() {
		FileInputStream fis = null;
		try {
			properties = new Properties();
			// The user name is URL-encoded as UTF-8, so "j doe" becomes "j+doe" and a '/' cannot
			// add path segments.
			String path = SMDUtils.getSMDDirectory() + "/" + appName + "_"
					+ URLEncoder.encode(userName, "UTF-8") + ".prefs";
			File f = new File(path);
			// A missing file is not an error; the properties just stay empty.
			if (f.exists()) {
				fis = new FileInputStream(path);

				properties.load(fis); // load the file

				fis.close();
			}
		} catch (IOException ex) {
			ClientLogger.logException(ex);
		} finally {
			try {
				Utils.closeInputStream(fis);
			} catch (IOException e) {
				ClientLogger.logException(e);
			}
		}
	}

	public void save() {
		FileOutputStream fos = null;
		try {
			String path = SMDUtils.ensureSMDDirectory() + "/" + appName + "_"
					+ URLEncoder.encode(userName, "UTF-8") + ".prefs";
			fos = new FileOutputStream(path);
			// Rewrites the whole file with every current property.
			properties.store(fos, "Acme Preferences");
		} catch (IOException ex) {
			ClientLogger.logException(ex);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				ClientLogger.logException(e);
			}
		}
	}

	public String getPreference(String key) {
		return properties.getProperty(key);
	}

	public void setPreference(String key, String value) {
		// A null value removes the key, so a later getPreference for it returns null.
		if (value != null) {
			properties.setProperty(key, value);
		} else {
			properties.remove(key);
		}
	}
}
