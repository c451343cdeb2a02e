/*
 * Holds one application-wide set of configuration values as a serializable, cloneable bean, plus a
 * static slot for the shared current set. Most settings are plain fields with defaults in their
 * initializers and getter/setter pairs. Date patterns are kept twice: as the pattern text and as a
 * SimpleDateFormat built from it. Several lists are also kept twice: as the source string and as
 * the list that Utils.getValueAsList parsed from it. Feature settings sit in three maps that can
 * also be filled from string-valued maps. clone gives the copy its own maps, and equals and
 * hashCode cover every instance field except connectionTimeout.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains configuration values.
 */
public class SMDDefaults implements Serializable, Cloneable {
	/**
	 * Fixes the serialization stream version, so saved objects stay readable for as long as this
	 * value is unchanged.
	 */
	private static final long serialVersionUID = -3583195561981344745l;

	/**
	 * Shared configuration for the whole process; null until setInstance runs. Because it is
	 * static, it takes no part in serialization, clone, equals or hashCode.
	 */
	private static SMDDefaults instance;

	/**
	 * Each SimpleDateFormat here except sapDateFormat is null until its setter runs. The setter
	 * always assigns the format and its pattern string together, so the two describe the same
	 * pattern.
	 */
	private SimpleDateFormat reportDateFormat;
	private SimpleDateFormat smdDateFormat;
	private SimpleDateFormat smdFunctionDateFormat;
	private String smdFunctionDateFormatString;
	/**
	 * Built in the constructor with the pattern "yyyyMMdd": eight digits of year, month and day
	 * with no separators. No setter replaces it.
	 */
	private SimpleDateFormat sapDateFormat;

	private String smdDateFormatString;
	private String reportDateFormatString;
	private int businessWeekStart;
	private int runReportClickCount = 2;

	private double dbOffset;
	private boolean dbTime;
	/**
	 * Rows of strings. The accessors copy only the outer array, so the row arrays themselves are
	 * shared with callers.
	 */
	private String[][] languages;

	private int internalDatabase = 1;
	private boolean showLangSelection;
	private boolean passwordCaseSensitive;
	private boolean showEnvSelection;
	private boolean autoLoadSQLHelper = true;
	private boolean compressionEnabled;
	private long maxCompressionDataSize;
	/**
	 * Boolean switches keyed by name. Setters replace the whole map, and clone copies it.
	 */
	private Map<String, Boolean> reporterFeaturesMap;
	/**
	 * Integer-valued feature settings keyed by name. Filled directly or converted from strings by
	 * setAdminFeaturesMapStr.
	 */
	private Map<String, Integer> adminFeaturesMap;

	/**
	 * Held as a String, so it may be longer than one character or null, whatever setWildCard is
	 * given.
	 */
	private String wildCardChar = "*";
	private char groupSeparator = ',';
	private char decimalSeparator = '.';
	private int startYear = 2;
	private int endYear = 1;

	private String imageBase = "images";
	private int cacheMemorySize = 10;
	private int cacheExpireTime = 60;
	private boolean showJavaHelp;
	private int maxInactiveTime = 30;
	private int maxActiveTime = 360;
	private int connectionTimeout = 10;
	private int cleanFrequncy = 15;
	/**
	 * Name-to-value defaults exposed as the "default features" map. getDefaltValue reads entries
	 * from it as Strings.
	 */
	private Map<String, Object> defaultsMap;
	private int maxRowsToClient = 10000;
	private int chartMaxRows = 50;
	/**
	 * Parsed allowed-SQL list. It stays null until setAllowedSQL runs or getAllowedSQL fills in
	 * its fallback.
	 */
	private List<String> sqlAllowed;
	private String sqlAllowedText; //used to persist the original SQL Allowed list
	/**
	 * Holds exactly what Utils.getValueAsList returned, which this class stores even when it is
	 * null.
	 */
	private List<String> hyperlinkOverrides;
	private String hyperlinkOverridesString; //used to persist the original HyperLinkOverrides
	private int reportHistoryMaxReports = 10;
	private int reportHistoryMaxIdleTime = 10;
	private int reportHistoryRunFrequency = 2;
	private int chartSeriesColorCount = 10;
	private boolean importReportHierarchy;
	private boolean checkDataObjectSecurity = true;
	private boolean keepAlive;
	private int keepAliveFrequency = 30;
	private int keepAliveMaxTime = 600;
	private int adminSqlColorThresold = 2000;
	private String defaultExportToken = "|";

	private Map<String, String> xReportsUserDatasourceMappings;
	private boolean exportPasswordsRepositoryBackup = false;
	//advanced
	private boolean encryptionEnabled;
	/**
	 * Default algorithm name. setEncryptionAlgo stores any string without checking it.
	 */
	private String encryptionAlgo = "DES";
	private int keySize = -1;
	private int jnlpMemorySize = 256;
	private int jnlpWindowWidth = 900;
	private int jnlpWindowHeight = 700;
	private String lookAndFeel;
	private boolean runReportInNewTab = true;
	private boolean showReporterUserMenu = true;
	private boolean showReportTimer;
	private boolean writebackReportEnabled;
	/**
	 * Parsed from unsafeExtensionsString in setUnsafeExtensions. It may be null, because the parse
	 * result is stored as is.
	 */
	private List<String> unsafeExtensions;
	private String unsafeExtensionsString; //used to persist the original unsafe extensions list
	/**
	 * Parsed from datasourceSqlAllowedString. Unlike sqlAllowed, it has no fallback list.
	 */
	private List<String> datasourceSqlAllowed;
	private String datasourceSqlAllowedString; //used to persist the original datasource SQL allowed list

	/**
	 * Setting names exposed as string constants. No method in this class reads them.
	 */
	public final static String DEMO_FILE_URL = "demo-file-url";
	public final static String ADMIN_DEMO_FILE_URL = "admin-demo-file-url";
	public final static String SHOW_LOADER = "show-loader";
	public final static String STANDARD_LF_CLASS = "standard-look-and-feel-class";
	public final static String PIVOT_POPUP_TIMEOUT = "pivot-popup-timeout";
	public final static String SHOW_SAP_DATASOURCE = "show-sap-datasources";
	public final static String TREE_SORT_ORDER = "tree-sort-order";

	/**
	 * Starts the three maps as empty HashMaps rather than null, so their getters return a usable,
	 * mutable map on a fresh object. The other date formats and all lists stay null until their
	 * setters run.
	 */
	public SMDDefaults() {
		adminFeaturesMap = new HashMap<String, Integer>();
		reporterFeaturesMap = new HashMap<String, Boolean>();
		defaultsMap = new HashMap<String, Object>();
		// The only format this class fixes itself. Its pattern cannot be changed through any
		// method here.
		sapDateFormat = new SimpleDateFormat("yyyyMMdd");
	}

	/**
	 * Replaces the shared object. Callers that already fetched the old one keep using it, and
	 * passing null clears the slot.
	 */
	public static void setInstance(SMDDefaults smdDefaults) {
		instance = smdDefaults;
	}

	/**
	 * Returns whatever setInstance stored last, or null if it was never called.
	 */
	public static SMDDefaults getInstance() {
		return instance;
	}

	/**
	 * Reads the same field as getSmdDateFormat, so both methods return the identical object.
	 */
	public SimpleDateFormat getSMDDateFormat() {
		return smdDateFormat;
	}

	public SimpleDateFormat getReportDateFormat() {
		return reportDateFormat;
	}

	/**
	 * Stores the pattern text first, then builds a new format from it. A null pattern makes the
	 * SimpleDateFormat constructor throw NullPointerException, and an invalid pattern makes it
	 * throw IllegalArgumentException.
	 */
	public void setReportDateFormat(String reportDateFormatString) {
		this.reportDateFormatString = reportDateFormatString;
		this.reportDateFormat = new SimpleDateFormat(reportDateFormatString);
	}

	public SimpleDateFormat getSMDFunctionDateFormat() {
		return smdFunctionDateFormat;
	}

	/**
	 * Same pairing as setReportDateFormat: the text goes to smdFunctionDateFormatString and the
	 * parsed format to smdFunctionDateFormat.
	 */
	public void setSMDFunctionDateFormat(String smdFunctionDateFormat) {
		this.smdFunctionDateFormatString = smdFunctionDateFormat;
		this.smdFunctionDateFormat = new SimpleDateFormat(smdFunctionDateFormat);
	}

	/**
	 * Returns the text last given to setSMDFunctionDateFormat, or null before any call.
	 */
	public String getSMDFunctionDateFormatString() {
		return smdFunctionDateFormatString;
	}

	public int getBusinessWeekStart() {
		return businessWeekStart;
	}

	public boolean getDbTime() {
		return dbTime;
	}

	public void setDbTime(boolean dbTime) {
		this.dbTime = dbTime;
	}

	public double getDbOffset() {
		return dbOffset;
	}

	public void setDbOffset(double dbOffset) {
		this.dbOffset = dbOffset;
	}

	public int getInternalDatabase() {
		return internalDatabase;
	}

	public void setInternalDatabase(int internalDatabase) {
		this.internalDatabase = internalDatabase;
	}

	public String getLookAndFeel() {
		return lookAndFeel;
	}

	public void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}

	public SimpleDateFormat getSmdDateFormat() {
		return smdDateFormat;
	}

	/**
	 * Fills both smdDateFormatString and smdDateFormat, which getSMDDateFormat and
	 * getSmdDateFormat then share.
	 */
	public void setSmdDateFormat(String smdDateFormat) {
		this.smdDateFormatString = smdDateFormat;
		this.smdDateFormat = new SimpleDateFormat(smdDateFormat);
	}

	public String getSmdDateFormatString() {
		return smdDateFormatString;
	}

	public String getReportDateFormatString() {
		return reportDateFormatString;
	}

	/**
	 * Returns the single format object created in the constructor. Every caller receives the same
	 * instance.
	 */
	public SimpleDateFormat getSAPDateFormat() {
		return sapDateFormat;
	}

	/**
	 * Stored with no range check. The field starts at 0.
	 */
	public void setBusinessWeekStart(int businessWeekStart) {
		this.businessWeekStart = businessWeekStart;
	}

	public boolean isShowLangSelection() {
		return showLangSelection;
	}

	public void setShowLangSelection(boolean showLangSelection) {
		this.showLangSelection = showLangSelection;
	}

	public boolean isPasswordCaseSensitive() {
		return passwordCaseSensitive;
	}

	public void setPasswordCaseSensitive(boolean passwordCaseSensitive) {
		this.passwordCaseSensitive = passwordCaseSensitive;
	}

	public boolean isShowEnvSelection() {
		return showEnvSelection;
	}

	public void setShowEnvSelection(boolean showEnvSelection) {
		this.showEnvSelection = showEnvSelection;
	}

	/**
	 * Returns the live map rather than a copy. Changes made by the caller show up in this object's
	 * equals and hashCode.
	 */
	public Map<String, Integer> getAdminFeaturesMap() {
		return adminFeaturesMap;
	}

	public Map<String, Boolean> getReporterFeaturesMap() {
		return reporterFeaturesMap;
	}

	/**
	 * Stores the caller's map itself, not a copy. Null is accepted, and the null branches in
	 * clone, equals and hashCode handle it.
	 */
	public void setReporterFeaturesMap(Map<String, Boolean> reporterFeaturesMap) {
		this.reporterFeaturesMap = reporterFeaturesMap;
	}

	public void setAdminFeaturesMap(Map<String, Integer> adminFeaturesMap) {
		this.adminFeaturesMap = adminFeaturesMap;
	}

	// builds the admin features map from string values
	public void setAdminFeaturesMapStr(Map<String, String> adminFeaturesMap) {
		// Snapshots the keys, converts each value with Utils.getInt and collects the results in a
		// fresh map. Keys are stored through toString. A null argument throws NullPointerException
		// at keySet.
		Object[] keys = adminFeaturesMap.keySet().toArray();
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < keys.length; i++) {
			int val = Utils.getInt(adminFeaturesMap.get(keys[i]));
			map.put(keys[i].toString(), val);
		}
		// The new map replaces the field only after every entry has converted. If a conversion
		// throws, the old map stays. Anyone holding the old map from getAdminFeaturesMap keeps the
		// old object.
		this.adminFeaturesMap = map;
	}

	// builds the reporter features map from string values
	public void setReporterFeaturesMapStr(Map<String, String> reporterFeaturesMap) {
		// Same scheme as setAdminFeaturesMapStr, but each value goes through Utils.getBoolean into
		// a new Boolean map.
		Object[] keys = reporterFeaturesMap.keySet().toArray();
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		for (int i = 0; i < keys.length; i++) {
			boolean val = Utils.getBoolean(reporterFeaturesMap.get(keys[i]));
			map.put(keys[i].toString(), val);
		}
		// Swapped in whole after the loop, so a failure partway leaves the previous map in place.
		this.reporterFeaturesMap = map;
	}

	/**
	 * The "default features" accessors read and write defaultsMap, the same map getDefaltValue
	 * looks up.
	 */
	public Map<String, Object> getDefaultFeaturesMap() {
		return defaultsMap;
	}

	public void setDefaultFeaturesMap(Map<String, Object> defaultFeaturesMap) {
		this.defaultsMap = defaultFeaturesMap;
	}

	public boolean isAutoLoadSQLHelper() {
		return autoLoadSQLHelper;
	}

	public void setAutoLoadSQLHelper(boolean autoLoadSQLHelper) {
		this.autoLoadSQLHelper = autoLoadSQLHelper;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public long getMaxCompressionDataSize() {
		return maxCompressionDataSize;
	}

	public void setMaxCompressionDataSize(long maxCompressionDataSize) {
		this.maxCompressionDataSize = maxCompressionDataSize;
	}

	public String getWildCardChar() {
		return wildCardChar;
	}

	/**
	 * Stores the argument as given. The field default is "*".
	 */
	public void setWildCard(String wildCardChar) {
		this.wildCardChar = wildCardChar;
	}

	public int getRunReportClickCount() {
		return runReportClickCount;
	}

	public void setRunReportClickCount(int runReportClickCount) {
		this.runReportClickCount = runReportClickCount;
	}

	public char getGroupSeparator() {
		return groupSeparator;
	}

	public void setGroupSeparator(char groupSeparator) {
		this.groupSeparator = groupSeparator;
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public String getImageBase() {
		return imageBase;
	}

	public void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}

	public int getCacheMemorySize() {
		return cacheMemorySize;
	}

	public void setCacheMemorySize(int cacheMemorySize) {
		this.cacheMemorySize = cacheMemorySize;
	}

	public int getCacheExpireTime() {
		return cacheExpireTime;
	}

	public void setCacheExpireTime(int cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	public boolean isShowJavaHelp() {
		return showJavaHelp;
	}

	public void setShowJavaHelp(boolean showJavaHelp) {
		this.showJavaHelp = showJavaHelp;
	}

	public int getMaxInactiveTime() {
		return maxInactiveTime;
	}

	public void setMaxInactiveTime(int maxInactiveTime) {
		this.maxInactiveTime = maxInactiveTime;
	}

	public int getMaxActiveTime() {
		return maxActiveTime;
	}

	public void setMaxActiveTime(int maxActiveTime) {
		this.maxActiveTime = maxActiveTime;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Reads the cleanFrequncy field, which defaults to 15.
	 */
	public int getCleanFrequency() {
		return cleanFrequncy;
	}

	public void setCleanFrequency(int freq) {
		this.cleanFrequncy = freq;
	}

	/**
	 * Looks the name up in defaultsMap and casts the result to String. A missing name or a null
	 * value gives null, and a non-String value throws ClassCastException.
	 */
	public String getDefaltValue(String name) {
		return (String) defaultsMap.get(name);
	}

	public int getMaxRowsToClient() {
		return maxRowsToClient;
	}

	/**
	 * Writes maxRowsToClient, which defaults to 10000. No bound is checked.
	 */
	public void setMAxRowsToClient(int maxRows) {
		this.maxRowsToClient = maxRows;
	}

	public int getChartMaxRows() {
		return chartMaxRows;
	}

	public void setChartMaxRows(int chartMaxRows) {
		this.chartMaxRows = chartMaxRows;
	}

	/**
	 * When nothing has been set, builds the one-element list ["SELECT"] and keeps it in the field.
	 * Later calls return that same list, so a caller's additions to it persist. sqlAllowedText
	 * stays null in this case.
	 */
	public List<String> getAllowedSQL() {
		if (sqlAllowed == null) {
			sqlAllowed = new ArrayList<String>();
			sqlAllowed.add("SELECT");
		}
		return sqlAllowed;
	}

	/**
	 * The raw text is kept for persistence even when parsing fails.
	 */
	public void setAllowedSQL(String sqllist) {
		List<String> list = Utils.getValueAsList(sqllist);
		this.sqlAllowedText = sqllist;
		// A null parse result falls back to ["SELECT"], so after this method sqlAllowed is never
		// null.
		if (list == null) {
			list = new ArrayList<String>();
			list.add("SELECT");
		}
		this.sqlAllowed = list;
	}

	public String getAllowedSQLText() {
		return sqlAllowedText;
	}

	public List<String> getHyperlinkOverrides() {
		return hyperlinkOverrides;
	}

	/**
	 * Unlike setAllowedSQL, this stores a null parse result as is, so getHyperlinkOverrides can
	 * return null.
	 */
	public void setHyperLinkOverrides(String hlString) {
		this.hyperlinkOverridesString = hlString;
		this.hyperlinkOverrides = Utils.getValueAsList(hlString);
	}

	public String getHyperLinkOverridesString() {
		return hyperlinkOverridesString;
	}

	public boolean isImportReportHierarchy() {
		return importReportHierarchy;
	}

	public void setImportReportHierarchy(boolean importReportHierarchy) {
		this.importReportHierarchy = importReportHierarchy;
	}

	public int getAdminSqlColorThresold() {
		return adminSqlColorThresold;
	}

	public void setAdminSqlColorThresold(int adminSqlColorThresold) {
		this.adminSqlColorThresold = adminSqlColorThresold;
	}

	public String getDefaultExportToken() {
		return defaultExportToken;
	}

	public void setDefaultExportToken(String defaultExportToken) {
		this.defaultExportToken = defaultExportToken;
	}

	public boolean isCheckDataObjectSecurity() {
		return checkDataObjectSecurity;
	}

	public void setCheckDataObjectSecurity(boolean checkDataObjectSecurity) {
		this.checkDataObjectSecurity = checkDataObjectSecurity;
	}

	public Map<String, String> getXReportsUserDatasourceMappings() {
		return xReportsUserDatasourceMappings;
	}

	public void setXReportsUserDatasourceMappings(Map<String, String> xReportsUserDatasourceMappings) {
		this.xReportsUserDatasourceMappings = xReportsUserDatasourceMappings;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public boolean isExportPasswordsRepositoryBackup() {
		return exportPasswordsRepositoryBackup;
	}

	public void setExportPasswordsRepositoryBackup(boolean exportPasswordsRepositoryBackup) {
		this.exportPasswordsRepositoryBackup = exportPasswordsRepositoryBackup;
	}

	public int getChartSeriesColorCount() {
		return chartSeriesColorCount;
	}

	public void setChartSeriesColorCount(int chartSeriesColorCount) {
		this.chartSeriesColorCount = chartSeriesColorCount;
	}

	public int getJnlpMemorySize() {
		return jnlpMemorySize;
	}

	public void setJnlpMemorySize(int jnlpMemorySize) {
		this.jnlpMemorySize = jnlpMemorySize;
	}

	public List<String> getUnsafeExtensions() {
		return unsafeExtensions;
	}

	/**
	 * Keeps the raw string and the parsed list side by side. The list is null whenever the parse
	 * returns null.
	 */
	public void setUnsafeExtensions(String extStr) {
		this.unsafeExtensionsString = extStr;
		this.unsafeExtensions = Utils.getValueAsList(extStr);
	}

	public boolean isEncryptionEnabled() {
		return encryptionEnabled;
	}

	public void setEncryptionEnabled(boolean encryptionEnabled) {
		this.encryptionEnabled = encryptionEnabled;
	}

	public String getEncryptionAlgo() {
		return encryptionAlgo;
	}

	public void setEncryptionAlgo(String encryptionAlgo) {
		this.encryptionAlgo = encryptionAlgo;
	}

	/**
	 * Starts at -1. The setter stores any int.
	 */
	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public boolean isRunReportInNewTab() {
		return runReportInNewTab;
	}

	public void setRunReportInNewTab(boolean runReportInNewTab) {
		this.runReportInNewTab = runReportInNewTab;
	}

	public boolean isShowReporterUserMenu() {
		return showReporterUserMenu;
	}

	public void setShowReporterUserMenu(boolean showReporterUserMenu) {
		this.showReporterUserMenu = showReporterUserMenu;
	}

	public int getJnlpWindowWidth() {
		return jnlpWindowWidth;
	}

	public void setJnlpWindowWidth(int jnlpWindowWidth) {
		this.jnlpWindowWidth = jnlpWindowWidth;
	}

	public int getJnlpWindowHeight() {
		return jnlpWindowHeight;
	}

	public void setJnlpWindowHeight(int jnlpWindowHeight) {
		this.jnlpWindowHeight = jnlpWindowHeight;
	}

	public boolean isShowReportTimer() {
		return showReportTimer;
	}

	public void setShowReportTimer(boolean showReportTimer) {
		this.showReportTimer = showReportTimer;
	}

	public boolean isWritebackReportEnabled() {
		return writebackReportEnabled;
	}

	public void setWritebackReportEnabled(boolean writebackReportEnabled) {
		this.writebackReportEnabled = writebackReportEnabled;
	}

	public List<String> getDatasourceSqlAllowed() {
		return datasourceSqlAllowed;
	}

	/**
	 * Same text-plus-list pairing as setUnsafeExtensions, with no fallback list.
	 */
	public void setDatasourceSqlAllowed(String sqlAllowed) {
		this.datasourceSqlAllowedString = sqlAllowed;
		this.datasourceSqlAllowed = Utils.getValueAsList(sqlAllowed);
	}

	public String getDatasourceSqlAllowedString() {
		return datasourceSqlAllowedString;
	}

	/**
	 * @return the languages
	 */
	public String[][] getLanguages() {
		// Returns a copy of the outer array only. Each row is the stored row array, so writing
		// into a row changes this object's languages.
		return languages == null ? null : languages.clone();
	}

	/**
	 * @param languages the languages to set
	 */
	public void setLanguages(String[][] languages) {
		// Copies the outer array but keeps the caller's row arrays. Later edits to those rows by
		// the caller show up here.
		this.languages = languages == null ? null : languages.clone();
	}

	public int getReportHistoryMaxReports() {
		return reportHistoryMaxReports;
	}

	public void setReportHistoryMaxReports(int reportHistoryMaxReports) {
		this.reportHistoryMaxReports = reportHistoryMaxReports;
	}

	public int getReportHistoryMaxIdleTime() {
		return reportHistoryMaxIdleTime;
	}

	public void setReportHistoryMaxIdleTime(int reportHistoryMaxIdleTime) {
		this.reportHistoryMaxIdleTime = reportHistoryMaxIdleTime;
	}

	public int getReportHistoryRunFrequency() {
		return reportHistoryRunFrequency;
	}

	public void setReportHistoryRunFrequency(int reportHistoryRunFrequency) {
		this.reportHistoryRunFrequency = reportHistoryRunFrequency;
	}

	public int getKeepAliveFrequency() {
		return keepAliveFrequency;
	}

	public void setKeepAliveFrequency(int keepAliveFrequency) {
		this.keepAliveFrequency = keepAliveFrequency;
	}

	public int getKeepAliveMaxTime() {
		return keepAliveMaxTime;
	}

	public void setKeepAliveMaxTime(int keepAliveMaxTime) {
		this.keepAliveMaxTime = keepAliveMaxTime;
	}

	/**
	 * Starts from Object.clone, which copies every field shallowly. It then gives the copy its own
	 * HashMap copies of defaultsMap, reporterFeaturesMap and adminFeaturesMap. The lists, the
	 * languages array and the SimpleDateFormat objects stay shared with the original. Because the
	 * class implements Cloneable, super.clone does not throw here, and the result equals the
	 * original until either one changes.
	 */
	@Override
	public SMDDefaults clone() throws CloneNotSupportedException {
		SMDDefaults clone = (SMDDefaults) super.clone();
		// A null map is left null in the copy, since super.clone already copied the null.
		if (defaultsMap != null) {
			// The map copy is one level deep: the Object values inside are the same objects in
			// both maps.
			clone.setDefaultFeaturesMap(new HashMap<String, Object>(defaultsMap));
		}

		if (reporterFeaturesMap != null) {
			clone.setReporterFeaturesMap(new HashMap<String, Boolean>(reporterFeaturesMap));
		}

		if (adminFeaturesMap != null) {
			clone.setAdminFeaturesMap(new HashMap<String, Integer>(adminFeaturesMap));
		}

		return clone;
	}

	/**
	 * Combines the same fields equals compares, using the usual multiply-by-31 scheme, so equal
	 * objects get equal hashes. Example: with adminFeaturesMap null, result goes from 1 to 31*1+0
	 * = 31. With adminSqlColorThresold at 2000 it becomes 31*31+2000 = 2961. Overflow wraps
	 * silently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adminFeaturesMap == null) ? 0 : adminFeaturesMap.hashCode());
		result = prime * result + adminSqlColorThresold;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (autoLoadSQLHelper ? 1231 : 1237);
		result = prime * result + businessWeekStart;
		result = prime * result + cacheExpireTime;
		result = prime * result + cacheMemorySize;
		result = prime * result + chartMaxRows;
		result = prime * result + chartSeriesColorCount;
		result = prime * result + (checkDataObjectSecurity ? 1231 : 1237);
		result = prime * result + cleanFrequncy;
		result = prime * result + (compressionEnabled ? 1231 : 1237);
		result = prime * result + ((datasourceSqlAllowed == null) ? 0 : datasourceSqlAllowed.hashCode());
		result = prime * result + ((datasourceSqlAllowedString == null) ? 0 : datasourceSqlAllowedString.hashCode());
		long temp;
		// Folds the double's 64 bits into an int the way Double.hashCode does, matching the bit
		// comparison in equals.
		temp = Double.doubleToLongBits(dbOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (dbTime ? 1231 : 1237);
		// A char adds its UTF-16 code, so the default '.' adds 46.
		result = prime * result + decimalSeparator;
		result = prime * result + ((defaultExportToken == null) ? 0 : defaultExportToken.hashCode());
		result = prime * result + ((defaultsMap == null) ? 0 : defaultsMap.hashCode());
		result = prime * result + ((encryptionAlgo == null) ? 0 : encryptionAlgo.hashCode());
		result = prime * result + (encryptionEnabled ? 1231 : 1237);
		result = prime * result + endYear;
		result = prime * result + (exportPasswordsRepositoryBackup ? 1231 : 1237);
		result = prime * result + groupSeparator;
		result = prime * result + ((hyperlinkOverrides == null) ? 0 : hyperlinkOverrides.hashCode());
		result = prime * result + ((hyperlinkOverridesString == null) ? 0 : hyperlinkOverridesString.hashCode());
		result = prime * result + ((imageBase == null) ? 0 : imageBase.hashCode());
		result = prime * result + (importReportHierarchy ? 1231 : 1237);
		result = prime * result + internalDatabase;
		result = prime * result + jnlpMemorySize;
		result = prime * result + jnlpWindowHeight;
		result = prime * result + jnlpWindowWidth;
		result = prime * result + (keepAlive ? 1231 : 1237);
		result = prime * result + keepAliveFrequency;
		result = prime * result + keepAliveMaxTime;
		result = prime * result + keySize;
		// Arrays.hashCode hashes each row array by identity, not content, which fits the
		// Arrays.equals check in equals.
		result = prime * result + Arrays.hashCode(languages);
		result = prime * result + ((lookAndFeel == null) ? 0 : lookAndFeel.hashCode());
		// Folds the long into an int the same way Long.hashCode does.
		result = prime * result + (int) (maxCompressionDataSize ^ (maxCompressionDataSize >>> 32));
		result = prime * result + maxInactiveTime;
		result = prime * result + maxActiveTime;
		result = prime * result + maxRowsToClient;
		result = prime * result + (passwordCaseSensitive ? 1231 : 1237);
		// A SimpleDateFormat hash depends on its pattern, so formats built from equal patterns
		// hash alike.
		result = prime * result + ((reportDateFormat == null) ? 0 : reportDateFormat.hashCode());
		result = prime * result + ((reportDateFormatString == null) ? 0 : reportDateFormatString.hashCode());
		result = prime * result + reportHistoryMaxIdleTime;
		result = prime * result + reportHistoryMaxReports;
		result = prime * result + reportHistoryRunFrequency;
		result = prime * result + ((reporterFeaturesMap == null) ? 0 : reporterFeaturesMap.hashCode());
		result = prime * result + runReportClickCount;
		result = prime * result + (runReportInNewTab ? 1231 : 1237);
		result = prime * result + ((sapDateFormat == null) ? 0 : sapDateFormat.hashCode());
		result = prime * result + (showEnvSelection ? 1231 : 1237);
		result = prime * result + (showJavaHelp ? 1231 : 1237);
		result = prime * result + (showLangSelection ? 1231 : 1237);
		result = prime * result + (showReportTimer ? 1231 : 1237);
		result = prime * result + (showReporterUserMenu ? 1231 : 1237);
		result = prime * result + ((smdDateFormat == null) ? 0 : smdDateFormat.hashCode());
		result = prime * result + ((smdDateFormatString == null) ? 0 : smdDateFormatString.hashCode());
		result = prime * result + ((smdFunctionDateFormat == null) ? 0 : smdFunctionDateFormat.hashCode());
		result = prime * result + ((smdFunctionDateFormatString == null) ? 0 : smdFunctionDateFormatString.hashCode());
		result = prime * result + ((sqlAllowed == null) ? 0 : sqlAllowed.hashCode());
		result = prime * result + ((sqlAllowedText == null) ? 0 : sqlAllowedText.hashCode());
		result = prime * result + startYear;
		result = prime * result + ((unsafeExtensions == null) ? 0 : unsafeExtensions.hashCode());
		result = prime * result + ((unsafeExtensionsString == null) ? 0 : unsafeExtensionsString.hashCode());
		result = prime * result + ((wildCardChar == null) ? 0 : wildCardChar.hashCode());
		result = prime * result + (writebackReportEnabled ? 1231 : 1237);
		result = prime * result + ((xReportsUserDatasourceMappings == null) ? 0 : xReportsUserDatasourceMappings.hashCode());
		return result;
	}

	/**
	 * Returns false for null and for any other runtime class, subclasses included. It then
	 * compares field by field and stops at the first difference. Fields that allow null count as
	 * equal when both are null. Each parsed list and its source string are compared separately.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SMDDefaults other = (SMDDefaults) obj;
		if (adminFeaturesMap == null) {
			if (other.adminFeaturesMap != null) {
				return false;
			}
		} else if (!adminFeaturesMap.equals(other.adminFeaturesMap)) {
			return false;
		}
		if (adminSqlColorThresold != other.adminSqlColorThresold) {
			return false;
		}
		if (autoLoadSQLHelper != other.autoLoadSQLHelper) {
			return false;
		}
		if (businessWeekStart != other.businessWeekStart) {
			return false;
		}
		if (cacheExpireTime != other.cacheExpireTime) {
			return false;
		}
		if (cacheMemorySize != other.cacheMemorySize) {
			return false;
		}
		if (chartMaxRows != other.chartMaxRows) {
			return false;
		}
		if (chartSeriesColorCount != other.chartSeriesColorCount) {
			return false;
		}
		if (checkDataObjectSecurity != other.checkDataObjectSecurity) {
			return false;
		}
		if (cleanFrequncy != other.cleanFrequncy) {
			return false;
		}
		if (compressionEnabled != other.compressionEnabled) {
			return false;
		}
		if (datasourceSqlAllowed == null) {
			if (other.datasourceSqlAllowed != null) {
				return false;
			}
		} else if (!datasourceSqlAllowed.equals(other.datasourceSqlAllowed)) {
			return false;
		}
		if (datasourceSqlAllowedString == null) {
			if (other.datasourceSqlAllowedString != null) {
				return false;
			}
		} else if (!datasourceSqlAllowedString.equals(other.datasourceSqlAllowedString)) {
			return false;
		}
		// Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, matching
		// hashCode.
		if (Double.doubleToLongBits(dbOffset) != Double.doubleToLongBits(other.dbOffset)) {
			return false;
		}
		if (dbTime != other.dbTime) {
			return false;
		}
		if (decimalSeparator != other.decimalSeparator) {
			return false;
		}
		if (defaultExportToken == null) {
			if (other.defaultExportToken != null) {
				return false;
			}
		} else if (!defaultExportToken.equals(other.defaultExportToken)) {
			return false;
		}
		if (defaultsMap == null) {
			if (other.defaultsMap != null) {
				return false;
			}
		} else if (!defaultsMap.equals(other.defaultsMap)) {
			return false;
		}
		if (encryptionAlgo == null) {
			if (other.encryptionAlgo != null) {
				return false;
			}
		} else if (!encryptionAlgo.equals(other.encryptionAlgo)) {
			return false;
		}
		if (encryptionEnabled != other.encryptionEnabled) {
			return false;
		}
		if (endYear != other.endYear) {
			return false;
		}
		if (exportPasswordsRepositoryBackup != other.exportPasswordsRepositoryBackup) {
			return false;
		}
		if (groupSeparator != other.groupSeparator) {
			return false;
		}
		if (hyperlinkOverrides == null) {
			if (other.hyperlinkOverrides != null) {
				return false;
			}
		} else if (!hyperlinkOverrides.equals(other.hyperlinkOverrides)) {
			return false;
		}
		if (hyperlinkOverridesString == null) {
			if (other.hyperlinkOverridesString != null) {
				return false;
			}
		} else if (!hyperlinkOverridesString.equals(other.hyperlinkOverridesString)) {
			return false;
		}
		if (imageBase == null) {
			if (other.imageBase != null) {
				return false;
			}
		} else if (!imageBase.equals(other.imageBase)) {
			return false;
		}
		if (importReportHierarchy != other.importReportHierarchy) {
			return false;
		}
		if (internalDatabase != other.internalDatabase) {
			return false;
		}
		if (jnlpMemorySize != other.jnlpMemorySize) {
			return false;
		}
		if (jnlpWindowHeight != other.jnlpWindowHeight) {
			return false;
		}
		if (jnlpWindowWidth != other.jnlpWindowWidth) {
			return false;
		}
		if (keepAlive != other.keepAlive) {
			return false;
		}
		if (keepAliveFrequency != other.keepAliveFrequency) {
			return false;
		}
		if (keepAliveMaxTime != other.keepAliveMaxTime) {
			return false;
		}
		if (keySize != other.keySize) {
			return false;
		}
		// Arrays.equals compares rows with Object.equals, which is identity for arrays. So this
		// check passes only when both sides hold the same row arrays, as a clone and its original
		// do, or when both are null.
		if (!Arrays.equals(languages, other.languages)) {
			return false;
		}
		if (lookAndFeel == null) {
			if (other.lookAndFeel != null) {
				return false;
			}
		} else if (!lookAndFeel.equals(other.lookAndFeel)) {
			return false;
		}
		if (maxCompressionDataSize != other.maxCompressionDataSize) {
			return false;
		}
		if (maxInactiveTime != other.maxInactiveTime) {
			return false;
		}
		if (maxActiveTime != other.maxActiveTime) {
			return false;
		}
		if (maxRowsToClient != other.maxRowsToClient) {
			return false;
		}
		if (passwordCaseSensitive != other.passwordCaseSensitive) {
			return false;
		}
		// SimpleDateFormat.equals compares content rather than identity, so separately built
		// formats with the same pattern and settings match.
		if (reportDateFormat == null) {
			if (other.reportDateFormat != null) {
				return false;
			}
		} else if (!reportDateFormat.equals(other.reportDateFormat)) {
			return false;
		}
		if (reportDateFormatString == null) {
			if (other.reportDateFormatString != null) {
				return false;
			}
		} else if (!reportDateFormatString.equals(other.reportDateFormatString)) {
			return false;
		}
		if (reportHistoryMaxIdleTime != other.reportHistoryMaxIdleTime) {
			return false;
		}
		if (reportHistoryMaxReports != other.reportHistoryMaxReports) {
			return false;
		}
		if (reportHistoryRunFrequency != other.reportHistoryRunFrequency) {
			return false;
		}
		if (reporterFeaturesMap == null) {
			if (other.reporterFeaturesMap != null) {
				return false;
			}
		} else if (!reporterFeaturesMap.equals(other.reporterFeaturesMap)) {
			return false;
		}
		if (runReportClickCount != other.runReportClickCount) {
			return false;
		}
		if (runReportInNewTab != other.runReportInNewTab) {
			return false;
		}
		if (sapDateFormat == null) {
			if (other.sapDateFormat != null) {
				return false;
			}
		} else if (!sapDateFormat.equals(other.sapDateFormat)) {
			return false;
		}
		if (showEnvSelection != other.showEnvSelection) {
			return false;
		}
		if (showJavaHelp != other.showJavaHelp) {
			return false;
		}
		if (showLangSelection != other.showLangSelection) {
			return false;
		}
		if (showReportTimer != other.showReportTimer) {
			return false;
		}
		if (showReporterUserMenu != other.showReporterUserMenu) {
			return false;
		}
		if (smdDateFormat == null) {
			if (other.smdDateFormat != null) {
				return false;
			}
		} else if (!smdDateFormat.equals(other.smdDateFormat)) {
			return false;
		}
		if (smdDateFormatString == null) {
			if (other.smdDateFormatString != null) {
				return false;
			}
		} else if (!smdDateFormatString.equals(other.smdDateFormatString)) {
			return false;
		}
		if (smdFunctionDateFormat == null) {
			if (other.smdFunctionDateFormat != null) {
				return false;
			}
		} else if (!smdFunctionDateFormat.equals(other.smdFunctionDateFormat)) {
			return false;
		}
		if (smdFunctionDateFormatString == null) {
			if (other.smdFunctionDateFormatString != null) {
				return false;
			}
		} else if (!smdFunctionDateFormatString.equals(other.smdFunctionDateFormatString)) {
			return false;
		}
		// sqlAllowed can differ between objects only by whether getAllowedSQL has already filled
		// in its fallback list.
		if (sqlAllowed == null) {
			if (other.sqlAllowed != null) {
				return false;
			}
		} else if (!sqlAllowed.equals(other.sqlAllowed)) {
			return false;
		}
		if (sqlAllowedText == null) {
			if (other.sqlAllowedText != null) {
				return false;
			}
		} else if (!sqlAllowedText.equals(other.sqlAllowedText)) {
			return false;
		}
		if (startYear != other.startYear) {
			return false;
		}
		if (unsafeExtensions == null) {
			if (other.unsafeExtensions != null) {
				return false;
			}
		} else if (!unsafeExtensions.equals(other.unsafeExtensions)) {
			return false;
		}
		if (unsafeExtensionsString == null) {
			if (other.unsafeExtensionsString != null) {
				return false;
			}
		} else if (!unsafeExtensionsString.equals(other.unsafeExtensionsString)) {
			return false;
		}
		if (wildCardChar == null) {
			if (other.wildCardChar != null) {
				return false;
			}
		} else if (!wildCardChar.equals(other.wildCardChar)) {
			return false;
		}
		if (writebackReportEnabled != other.writebackReportEnabled) {
			return false;
		}
		if (xReportsUserDatasourceMappings == null) {
			if (other.xReportsUserDatasourceMappings != null) {
				return false;
			}
		} else if (!xReportsUserDatasourceMappings.equals(other.xReportsUserDatasourceMappings)) {
			return false;
		}
		// Reached only when every compared field matched.
		return true;
	}
}
