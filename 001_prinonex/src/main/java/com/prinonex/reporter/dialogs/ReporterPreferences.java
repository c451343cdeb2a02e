/*
 * Keeps per-user reporter preferences in a properties file named after the user and the server
 * URL: the last directory, a vertical split position and remembered email addresses. getInstance
 * creates the single instance and loads it on first use. Callers then read and change it in
 * memory, and save writes the same three keys back to the same path.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.FileDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class ReporterPreferences extends FileDataSource {
	private int verticalSplitLocation = -1;
	/**
	 * Once loaded this is a TreeSet, so addresses stay sorted and each appears once.
	 */
	private Collection<String> emailList;

	private static ReporterPreferences instance;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances. load runs only
	 * once, with whichever user is signed in at that moment.
	 */
	public static synchronized ReporterPreferences getInstance() {
		if (instance == null) {
			instance = new ReporterPreferences();
			instance.load();
		}
		return instance;
	}

	public int getVerticalSplitLocation() {
		return verticalSplitLocation;
	}

	public void setVerticalSplitLocation(int value) {
		this.verticalSplitLocation = value;
	}

	/**
	 * Adding an address that is already present changes nothing, because the list is a set.
	 */
	public void addEmails(List<String> v) {
		emailList.addAll(v);
	}

	public Collection<String> getEmailList() {
		return emailList;
	}

	/**
	 * With no signed-in user, nothing is read and the method returns before setting any field.
	 */
	public void load() {
		try {
			Properties p = new Properties();
			String directory = SMDUtils.getSMDDirectory();
			String user = null;
			if (ApplicationContext.getInstance().getUserInfo() != null) {
				user = ApplicationContext.getInstance().getUserInfo()
						.getUserName().toUpperCase();
			}

			if (user == null)
				return;

			// The server URL is URL-encoded so its slashes and colons become legal file-name
			// characters, giving each user one file per server.
			String path = directory + "/Reporter_" + user + "_"
					+ URLEncoder.encode(ServerClient.getInstance()
							.getUrlString(), "UTF-8") + ".prefs";
			boolean exists = new File(path).exists();

			// A missing file is not an error: the defaults apply and emailList starts empty.
			if (exists) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(path);
					p.load(in);
				} finally {
					Utils.closeInputStream(in);
				}
			}

			String file = p.getProperty("LastDirectory");
			if (file != null) {
				setFile(new File(file));
			}
			String loc = p.getProperty("VerticalSplitLocation");
			if (loc != null) {
				verticalSplitLocation = Integer.parseInt(loc);
			}
			String emails = p.getProperty("EmailList");
			emailList = new TreeSet<String>();
			if (emails != null) {
				// The stored list is one string with addresses separated by ';'.
				emailList.addAll(Utils.getValueAsList(emails, ";"));
			}
			items = new LinkedList();
		} catch (IOException e) {
			ClientLogger.logException(e);
		}
	}

	/**
	 * Builds the same path as load from the signed-in user and server URL; write failures are
	 * logged and otherwise ignored.
	 */
	public void save() {
		try {            
            Properties p = new Properties();
			if (getFile() != null)
				p.put("LastDirectory", getFile().getAbsolutePath());
			p.put("VerticalSplitLocation",
					String.valueOf(getVerticalSplitLocation()));
			// Written in the set's sorted order with ';' separators, the same form load splits.
			p.put("EmailList", Utils.getTokenSeparatedString(
					new ArrayList<String>(emailList), ";"));
            
			String directory = SMDUtils.ensureSMDDirectory();
			String user = ApplicationContext.getInstance().getUserInfo()
					.getUserName().toUpperCase();
			String path = directory + "/Reporter_" + user + "_"
					+ URLEncoder.encode(ServerClient.getInstance()
							.getUrlString(), "UTF-8") + ".prefs";
			FileOutputStream stream = null;
            
			try {
				stream = new FileOutputStream(path);
				p.store(stream, "SeeMoreData Preferences");
			} finally {
				// Closed in finally, so the handle is released even when store fails.
				if (stream != null)
					stream.close();
			}
		} catch (IOException e) {
			ClientLogger.logException(e);
		}
	}
}
