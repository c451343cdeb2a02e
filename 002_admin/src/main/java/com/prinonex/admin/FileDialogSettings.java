/*
 * Holds the admin client's UI preferences (split and SQL helper positions, the help-loaded and
 * helper-description flags, the last directory) as one lazily created shared object, saved in a
 * properties file per user and server. getInstance creates and loads the object once. Callers
 * change values through the setters and call savePreferences to write them back. Both load and
 * save build the file name from the SMD directory, the upper-cased user name from AdminContext and
 * the URL-encoded server URL, so they address the same file only for the same user and server. I/O
 * failures are logged rather than thrown.
 */
package com.prinonex.admin;

import com.prinonex.backup.ServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogSettingsBase;
import com.prinonex.ui.RecentReportItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**  Object to hold various preference settings in the client.
 */
public class FileDialogSettings extends DialogSettingsBase {

	/**
	 * -1 stays in place when the file has no saved value, and savePreferences writes -1 back as
	 * "-1".
	 */
	private int verticalSplitLocation = -1;
	private int sqlHelperTableLocation = -1;
	private int sqlHelperColumnLocation = -1;
	private boolean helpLoaded;
	private boolean showSqlHelperDesc;
	

	/**
	 * Shared object, assigned only inside the synchronized getInstance.
	 */
	private static FileDialogSettings instance;
	

	/**  Initialize the instance by loading saved preferences
	 */
	public synchronized static FileDialogSettings getInstance() {
		// The file is read only on the first call, and later calls return the same object without
		// rereading it. loadPreferences reads the user name from AdminContext, so user info must
		// be available before the first call.
		if (instance == null) {
			instance = new FileDialogSettings();
			instance.loadPreferences();
		}
		return instance;
	}


	public int getVerticalSplitLocation() {
		return verticalSplitLocation;
	}


	public void setVerticalSplitLocation(int verticalSplitLocation) {
		this.verticalSplitLocation = verticalSplitLocation;
	}

	public int getSqlHelperTableLocation() {
		return sqlHelperTableLocation;
	}


	public void setSqlHelperTableLocation(int sqlHelperTableLocation) {
		this.sqlHelperTableLocation = sqlHelperTableLocation;
	}


	public int getSqlHelperColumnLocation() {
		return sqlHelperColumnLocation;
	}


	public void setSqlHelperColumnLocation(int sqlHelperColumnLocation) {
		this.sqlHelperColumnLocation = sqlHelperColumnLocation;
	}


	/**
	 * @param helperItems the helperItems to set
	 */
	public void setHelperItems(List<RecentReportItem> helperItems) {
		// helperItems is declared in DialogSettingsBase. savePreferences never writes it, and
		// loadPreferences replaces it with an empty list.
		this.helperItems = helperItems;
	}


	public boolean isShowSqlHelperDesc() {
		return showSqlHelperDesc;
	}


	public void setShowSqlHelperDesc(boolean showSqlHelperDesc) {
		this.showSqlHelperDesc = showSqlHelperDesc;
	}


	public List<RecentReportItem> getHelperItems() {
		return helperItems;
	}
	
	public void setHelpLoaded(boolean helpLoaded) {
		this.helpLoaded = helpLoaded;
	}


	public boolean isHelpLoaded() {
		return helpLoaded;
	}


	/**  Load preferences from the file system.
	 */
	public void loadPreferences() {
		try {
			Properties props = new Properties();
			String dir = SMDUtils.getSMDDirectory();
			// Upper-casing means user names that differ only in case share one preferences file.
			String user = 	AdminContext.getInstance().getUserInfo().getUserName().toUpperCase();
			String server = URLEncoder.encode(ServerClient.getInstance().getUrlString(), "UTF-8");
			String filename = dir + "/Admin_" + user + "_" + server + ".prefs";
			// With no file, props stays empty. Every numeric location and the last directory keep
			// their current values, while both flags become false.
			if (new File(filename).exists()) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(filename);
					props.load(is);
				}
				finally {
					Utils.closeInputStream(is);
				}
			}

			String lastDirectory = props.getProperty("LastDirectory");
			if (lastDirectory != null) {
				setLastDirectory(new File(lastDirectory));
			}
			String verticalSplitLocation = props.getProperty("VerticalSplitLocation");
			if (verticalSplitLocation != null) {
				this.verticalSplitLocation = Integer.parseInt(verticalSplitLocation);
			}
			String sqlHelperTableLocation = props.getProperty("SQLHelperTableLocation");
			if (sqlHelperTableLocation != null) {
				this.sqlHelperTableLocation = Integer.parseInt(sqlHelperTableLocation);
			}
			String sqlHelperColumnLocation = props.getProperty("SQLHelperColumnLocation");
			if (sqlHelperColumnLocation != null) {
				this.sqlHelperColumnLocation = Integer.parseInt(sqlHelperColumnLocation);
			}
			// Boolean.valueOf(String) gives true only for "true" in any case. A missing key or any
			// other text gives false.
			setHelpLoaded(Boolean.valueOf(props.getProperty("HelpLoaded")));
			setShowSqlHelperDesc(Boolean.valueOf(props.getProperty("ShowSQLHelperDesc")));

			// Helper items are not read from the file, so each load starts an empty list.
			helperItems = new LinkedList<RecentReportItem>();
		}
		catch (IOException e) {
			ClientLogger.logException(e);
		}
	}
	
	/**  Save preferences to the file system.
	 */
	public void savePreferences() {
		try {
			Properties props = new Properties();
			// LastDirectory is written only when set, so a later load leaves the directory
			// untouched when the key is absent.
			if (getLastDirectory() != null) {
				props.put("LastDirectory", getLastDirectory().getAbsolutePath());
			}
			props.put("VerticalSplitLocation", String.valueOf(getVerticalSplitLocation()));	
			props.put("SQLHelperTableLocation", String.valueOf(getSqlHelperTableLocation()));	
			props.put("SQLHelperColumnLocation", String.valueOf(getSqlHelperColumnLocation()));	
			props.put("HelpLoaded", String.valueOf(isHelpLoaded()));
			props.put("ShowSQLHelperDesc", String.valueOf(isShowSqlHelperDesc()));	
 
			String dir = SMDUtils.ensureSMDDirectory();
			String user = 	AdminContext.getInstance().getUserInfo().getUserName().toUpperCase();
			String server = URLEncoder.encode(ServerClient.getInstance().getUrlString(), "UTF-8");
			// Must match the name built in loadPreferences, or saved settings will not be found on
			// the next load.
			String filename = dir + "/Admin_" + user + "_" + server + ".prefs";
			FileOutputStream os = null;
			try {
				// FileOutputStream truncates an existing file, so the file then holds only the
				// keys written above.
				os = new FileOutputStream(filename);
				props.store(os, "SeeMoreData Preferences");
			}
			finally {
				// os is null when the stream could not be opened. A failure in close is caught by
				// the outer IOException handler and logged.
				if (os != null) {
					os.close();
				}
			}
		}
		catch (IOException e) {
			ClientLogger.logException(e);
		}
	}

}
