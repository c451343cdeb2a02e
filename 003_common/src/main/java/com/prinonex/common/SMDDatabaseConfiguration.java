/*
 * Holds one installation's settings as a serializable, cloneable bean. These include
 * database-type, repository-type and install-type codes, directory paths in both resolved and
 * {{INSTALL-HOME}} template form, report-delivery switches, backup policy, and the nested
 * connection, login, broadcasting, scheduler, email and SMS configurations. Apart from the
 * constructor, clone, equals and hashCode, the members are plain accessors, so state changes only
 * through setters. clone returns a copy whose nested configurations are cloned rather than shared.
 * equals and hashCode compare the same subset of fields, which leaves out the resolved directories
 * and the two int type codes.
 */
package com.prinonex.common;

import java.io.File;
import java.io.Serializable;

public class SMDDatabaseConfiguration implements Serializable, Cloneable {
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible;
	 * changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -7032298989115442230L;
	
	/**
	 * Database-type codes 0 to 13 for callers; nothing in this class reads them, and UNDEFINED (0)
	 * matches the default of an unset int.
	 */
	public final static int UNDEFINED		= 0;
	public final static int ORACLE			= 1;
	public final static int SQL_SERVER		= 2;
	public final static int TCACCESS		= 3;
	public final static int ACCESS			= 4;
	public final static int MYSQL			= 5;
	public final static int EXCEL			= 6;
	public final static int REMOTE_SERVER	= 7;
	public final static int CSV				= 8;
	public final static int SAP_DATASOURCE	= 9;
	public final static int DB2				= 10;
	public final static int SYBASE			= 11;
	public final static int HSQLDB_DATABASE	= 12;
	public final static int DERBY_DATABSE	= 13;

	/**
	 * Codes meant for repositoryType; the constructor picks REPOSITORY_TYPE_NATIVE (1), and
	 * setRepositoryType stores any int without checking it against these.
	 */
	public final static int REPOSITORY_TYPE_NATIVE	= 1;
	public final static int REPOSITORY_TYPE_JPA		= 2;

	/**
	 * Codes meant for installType; the constructor picks DATA (1). DATA, SMD and HSQLDB are 1, 2
	 * and 4 while DATASOURCE is -1, and setInstallType does not check values against any of them.
	 */
	public static final int DATASOURCE	= -1;
	public static final int DATA	= 1;
	public static final int SMD		= 2;
	public static final int HSQLDB	= 4;
	
	/**
	 * Kept apart from installTypeText, and no code here keeps the two in step; only
	 * installTypeText takes part in equals and hashCode.
	 */
	private int installType;
	private String id;
	private String displayName;
	
	/**
	 * Resolved directory paths, null until set because neither the constructor nor an initializer
	 * fills them; equals and hashCode ignore them and compare the Text templates instead.
	 */
	private String reportCacheDirectory, etlDir, backupDir, repositoryDirectory;
	/**
	 * Template forms of the directories, each starting with the {{INSTALL-HOME}} placeholder; the
	 * first three use '/', while repositoryDirectoryText is joined with File.separator, so on
	 * Windows it reads {{INSTALL-HOME}}\sys\repository.
	 */
	private String reportCacheDirectoryText = "{{INSTALL-HOME}}/sys/cache";
	private String etlDirText = "{{INSTALL-HOME}}/sys/etl";
	private String backupDirText = "{{INSTALL-HOME}}/backup";
	private String repositoryDirectoryText = "{{INSTALL-HOME}}" + File.separator + "sys" + File.separator + "repository";

	/**
	 * Nested configurations, all null until set; clone replaces each non-null one with its own
	 * clone, so the copy can be edited without touching the source.
	 */
	private SMDDBConnectionConfiguration smdDatabase, dataDatabase;
	private SMDLoginConfiguration loginConfiguration;
	private SMDBroadCastingConfiguration broadCastingConfiguration;
	private SMDSchedulerConfiguration schedulerConfiguration;
	private EmailConfiguration emailConfiguration;
	private SMSConfiguration smsConfiguration;

	/**
	 * The constructor turns on all four report switches and leaves production false;
	 * openReportSecurityEnabled stays false until it is set.
	 */
	private boolean production, openReportEnabled, emailReportEnabled, staticReportEnabled, xmlReportEnabled;
	private boolean openReportSecurityEnabled;
	private int xrepsMaxConnections;
	/**
	 * Set by the field initializer rather than the constructor, and it is included in equals and
	 * hashCode.
	 */
	private int openReportTimeoutInterval = 15;
	private String openReportSecurityCode;
	
	private String uidPrefix, defaultPrivGroup;
	private boolean autoBackupEnabled;
	private int backupCount;
	private String autoBackupUser;

	/**
	 * As with installType, the int code stays outside equals and hashCode while repositoryTypeText
	 * is inside, so two configurations that differ only in repositoryType compare equal.
	 */
	private int repositoryType;
	private String repositoryTypeText;
	
	private String installTypeText;
	
	/**
	 * Sets the defaults: 10 for xrepsMaxConnections, DATA as install type, every report kind
	 * enabled, not production, prefix "UID", group "ALL USERS", auto backup on with backupCount 15
	 * and user "SMDADMIN", and the native repository type.
	 */
	public SMDDatabaseConfiguration() {
		xrepsMaxConnections = 10;
		installType = DATA;
		production = false;
		emailReportEnabled = openReportEnabled = staticReportEnabled = xmlReportEnabled = true;
		uidPrefix = "UID";
		defaultPrivGroup = "ALL USERS";
		autoBackupEnabled = true;
		backupCount = 15;
		autoBackupUser = "SMDADMIN";
		repositoryType = REPOSITORY_TYPE_NATIVE;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getInstallType() {
		return installType;
	}
	public void setInstallType(int installType) {
		this.installType = installType;
	}
	public String getInstallTypeText() {
		return installTypeText;
	}
	public void setInstallTypeText(String installTypeText) {
		this.installTypeText = installTypeText;
	}
	public SMDDBConnectionConfiguration getDataDatabase() {
		return dataDatabase;
	}
	public void setDataDatabase(SMDDBConnectionConfiguration dataDatabase) {
		this.dataDatabase = dataDatabase;
	}
	public SMDSchedulerConfiguration getSchedulerConfiguration() {
		return schedulerConfiguration;
	}
	public void setSchedulerConfiguration(
			SMDSchedulerConfiguration schedulerConfiguration) {
		this.schedulerConfiguration = schedulerConfiguration;
	}
	public SMDLoginConfiguration getLoginConfiguration() {
		return loginConfiguration;
	}
	public void setLoginConfiguration(SMDLoginConfiguration loginConfiguration) {
		this.loginConfiguration = loginConfiguration;
	}
	public SMDBroadCastingConfiguration getBroadCastingConfiguration() {
		return broadCastingConfiguration;
	}
	public void setBroadCastingConfiguration(
			SMDBroadCastingConfiguration broadCastingConfiguration) {
		this.broadCastingConfiguration = broadCastingConfiguration;
	}
	public String getReportCacheDirectory() {
		return reportCacheDirectory;
	}
	public void setReportCacheDirectory(String reportCacheDirectory) {
		this.reportCacheDirectory = reportCacheDirectory;
	}
	public String getReportCacheDirectoryText() {
		return reportCacheDirectoryText;
	}
	public void setReportCacheDirectoryText(String reportCacheDirectoryText) {
		this.reportCacheDirectoryText = reportCacheDirectoryText;
	}
	/**
	 * getETLDir/setETLDir and getEtlDir/setEtlDir read and write the same etlDir field, so either
	 * spelling gives the same result.
	 */
	public String getETLDir() {
		return etlDir;
	}
	public void setETLDir(String etlDir) {
		this.etlDir = etlDir;
	}
	public String getEtlDirText() {
		return etlDirText;
	}
	public void setEtlDirText(String etlDirText) {
		this.etlDirText = etlDirText;
	}
	public String getBackupDirText() {
		return backupDirText;
	}
	public void setBackupDirText(String backupDirText) {
		this.backupDirText = backupDirText;
	}
	public String getBackupDir() {
		return backupDir;
	}
	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}
	public boolean isOpenReportSecurityEnabled() {
		return openReportSecurityEnabled;
	}
	public void setOpenReportSecurityEnabled(boolean openReportSecurityEnabled) {
		this.openReportSecurityEnabled = openReportSecurityEnabled;
	}
	public int getOpenReportTimeoutInterval() {
		return openReportTimeoutInterval;
	}
	public void setOpenReportTimeoutInterval(int openReportTimeoutInterval) {
		this.openReportTimeoutInterval = openReportTimeoutInterval;
	}

	/**
	 * Static, so it exposes the class-wide serialization constant rather than any per-instance
	 * value.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getXrepsMaxConnections() {
		return xrepsMaxConnections;
	}
	public void setXrepsMaxConnections(int xrepsMaxConnections) {
		this.xrepsMaxConnections = xrepsMaxConnections;
	}
	public boolean isProduction() {
		return production;
	}
	/**
	 * Second accessor pair for etlDir, equivalent to getETLDir and setETLDir.
	 */
	public String getEtlDir() {
		return etlDir;
	}
	public void setEtlDir(String etlDir) {
		this.etlDir = etlDir;
	}
	public SMDDBConnectionConfiguration getSmdDatabase() {
		return smdDatabase;
	}
	public void setSmdDatabase(SMDDBConnectionConfiguration smdDatabase) {
		this.smdDatabase = smdDatabase;
	}
	public boolean isXmlReportEnabled() {
		return xmlReportEnabled;
	}
	public void setXmlReportEnabled(boolean xmlReportEnabled) {
		this.xmlReportEnabled = xmlReportEnabled;
	}
	public String getUidPrefix() {
		return uidPrefix;
	}
	public void setUidPrefix(String uidPrefix) {
		this.uidPrefix = uidPrefix;
	}
	public void setProduction(boolean production) {
		this.production = production;
	}
	public void setEmailReportEnabled(boolean emailReportEnabled) {
		this.emailReportEnabled = emailReportEnabled;
	}
	public void setOpenReportEnabled(boolean openReportEnabled) {
		this.openReportEnabled = openReportEnabled;
	}
	public void setStaticReportEnabled(boolean staticReportEnabled) {
		this.staticReportEnabled = staticReportEnabled;
	}
	public void setDefaultPrivGroup(String defaultPrivGroup) {
		this.defaultPrivGroup = defaultPrivGroup;
	}
	public void setAutoBackupEnabled(boolean autoBackupEnabled) {
		this.autoBackupEnabled = autoBackupEnabled;
	}
	
	public void setAutoBackupUser(String autoBackupUser) {
		this.autoBackupUser = autoBackupUser;
	}
	public boolean isEmailReportEnabled() {
		return emailReportEnabled;
	}
	public boolean isOpenReportEnabled() {
		return openReportEnabled;
	}
	public boolean isStaticReportEnabled() {
		return staticReportEnabled;
	}
	/**
	 * Returns the same field as getUidPrefix; setUidPrefix is the only writer of uidPrefix.
	 */
	public String getUIDPrefix() {
		return uidPrefix;
	}
	public String getDefaultPrivGroup() {
		return defaultPrivGroup;
	}
	public EmailConfiguration getEmailConfiguration() {
		return emailConfiguration;
	}
	public SMSConfiguration getSmsConfiguration() {
		return smsConfiguration;
	}
	public void setSmsConfiguration(SMSConfiguration smsConfiguration) {
		this.smsConfiguration = smsConfiguration;
	}
	public void setEmailConfiguration(EmailConfiguration emailConfiguration) {
		this.emailConfiguration = emailConfiguration;
	}
	public boolean isAutoBackupEnabled() {
		return autoBackupEnabled;
	}
	public String getAutoBackupUser() {
		return autoBackupUser;
	}

	public int getBackupCount() {
		return backupCount;
	}

	public void setBackupCount(int backupCount) {
		this.backupCount = backupCount;
	}
	

	public String getOpenReportSecurityCode() {
		return openReportSecurityCode;
	}
	
	public void setOpenReportSecurityCode(String openReportSecurityCode) {
		this.openReportSecurityCode = openReportSecurityCode;
	}

	public int getRepositoryType() {
		return repositoryType;
	}

	public void setRepositoryType(int repositoryType) {
		this.repositoryType = repositoryType;
	}

	public String getRepositoryDirectory() {
		return repositoryDirectory;
	}

	public void setRepositoryDirectory(String repositoryDirectory) {
		this.repositoryDirectory = repositoryDirectory;
	}

	public String getRepositoryDirectoryText() {
		return repositoryDirectoryText;
	}

	public void setRepositoryDirectoryText(String repositoryDirectoryText) {
		this.repositoryDirectoryText = repositoryDirectoryText;
	}

	public String getRepositoryTypeText() {
		return repositoryTypeText;
	}

	public void setRepositoryTypeText(String repositoryTypeText) {
		this.repositoryTypeText = repositoryTypeText;
	}

	/**
	 * Object.clone first copies every field as is, so strings, flags and ints carry over directly.
	 * Each non-null nested configuration is then replaced with its own clone, while a null one
	 * stays null in the copy.
	 */
	@Override
	public SMDDatabaseConfiguration clone() throws CloneNotSupportedException {
		SMDDatabaseConfiguration configuration = (SMDDatabaseConfiguration) super.clone();
		
		if (smdDatabase != null) {
			configuration.setSmdDatabase(smdDatabase.clone());
		}
		if (dataDatabase != null) {
			configuration.setDataDatabase(dataDatabase.clone());
		}
		if (loginConfiguration != null) {
			configuration.setLoginConfiguration(loginConfiguration.clone());
		}
		
		if (broadCastingConfiguration != null) {
			configuration.setBroadCastingConfiguration(broadCastingConfiguration.clone());
		}
		
		if (schedulerConfiguration != null) {
			configuration.setSchedulerConfiguration(schedulerConfiguration.clone());
		}
		
		if (emailConfiguration != null) {
			configuration.setEmailConfiguration(emailConfiguration.clone());
		}

		if (smsConfiguration != null) {
			configuration.setSmsConfiguration(smsConfiguration.clone());
		}
		return configuration;
	}
	
	/**
	 * Folds the same fields that equals compares into result = 31 * result + fieldHash, in a fixed
	 * order, and lets int arithmetic wrap on overflow. Nulls add 0, and booleans add 1231 for true
	 * or 1237 for false. For example, with autoBackupEnabled true the first step gives 31 * 1 +
	 * 1231 = 1262. A field added to equals has to be added here too, or equal objects could hash
	 * differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (autoBackupEnabled ? 1231 : 1237);
		result = prime * result
				+ ((autoBackupUser == null) ? 0 : autoBackupUser.hashCode());
		result = prime * result + backupCount;
		result = prime * result
				+ ((backupDirText == null) ? 0 : backupDirText.hashCode());
		result = prime
				* result
				+ ((broadCastingConfiguration == null) ? 0
						: broadCastingConfiguration.hashCode());
		result = prime * result
				+ ((dataDatabase == null) ? 0 : dataDatabase.hashCode());
		result = prime
				* result
				+ ((defaultPrivGroup == null) ? 0 : defaultPrivGroup.hashCode());
		result = prime * result
				+ ((displayName == null) ? 0 : displayName.hashCode());
		result = prime
				* result
				+ ((emailConfiguration == null) ? 0 : emailConfiguration
						.hashCode());
		result = prime * result + (emailReportEnabled ? 1231 : 1237);
		result = prime * result
				+ ((etlDirText == null) ? 0 : etlDirText.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime
				* result
				+ ((installTypeText == null) ? 0 : installTypeText.hashCode());
		result = prime
				* result
				+ ((loginConfiguration == null) ? 0 : loginConfiguration
						.hashCode());
		result = prime * result + (openReportEnabled ? 1231 : 1237);
		result = prime
				* result
				+ ((openReportSecurityCode == null) ? 0
						: openReportSecurityCode.hashCode());
		result = prime * result + (openReportSecurityEnabled ? 1231 : 1237);
		result = prime * result + openReportTimeoutInterval;
		result = prime * result + (production ? 1231 : 1237);
		result = prime
				* result
				+ ((reportCacheDirectoryText == null) ? 0
						: reportCacheDirectoryText.hashCode());
		result = prime
				* result
				+ ((repositoryDirectoryText == null) ? 0
						: repositoryDirectoryText.hashCode());
		result = prime
				* result
				+ ((repositoryTypeText == null) ? 0 : repositoryTypeText
						.hashCode());
		result = prime
				* result
				+ ((schedulerConfiguration == null) ? 0
						: schedulerConfiguration.hashCode());
		result = prime * result
				+ ((smdDatabase == null) ? 0 : smdDatabase.hashCode());
		result = prime
				* result
				+ ((smsConfiguration == null) ? 0 : smsConfiguration.hashCode());
		result = prime * result + (staticReportEnabled ? 1231 : 1237);
		result = prime * result + ((uidPrefix == null) ? 0 : uidPrefix.hashCode());
		result = prime * result + (xmlReportEnabled ? 1231 : 1237);
		result = prime * result + xrepsMaxConnections;
		return result;
	}

	/**
	 * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
	 * SMDDatabaseConfiguration; the method returns false at the first differing field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		SMDDatabaseConfiguration other = (SMDDatabaseConfiguration) obj;
		if (autoBackupEnabled != other.autoBackupEnabled)
			return false;

		// The twelve string fields go through Utils.checkEqualsIgnoreNull, so its null handling
		// decides whether a null string matches a non-null one.
		if (!Utils.checkEqualsIgnoreNull(autoBackupUser, other.autoBackupUser)
				|| !Utils.checkEqualsIgnoreNull(backupDirText, other.backupDirText)
				|| !Utils.checkEqualsIgnoreNull(defaultPrivGroup, other.defaultPrivGroup)
				|| !Utils.checkEqualsIgnoreNull(displayName, other.displayName)
				|| !Utils.checkEqualsIgnoreNull(etlDirText, other.etlDirText)
				|| !Utils.checkEqualsIgnoreNull(id, other.id)
				|| !Utils.checkEqualsIgnoreNull(installTypeText, other.installTypeText)
				|| !Utils.checkEqualsIgnoreNull(openReportSecurityCode, other.openReportSecurityCode)
				|| !Utils.checkEqualsIgnoreNull(reportCacheDirectoryText, other.reportCacheDirectoryText)
				|| !Utils.checkEqualsIgnoreNull(repositoryDirectoryText, other.repositoryDirectoryText)
				|| !Utils.checkEqualsIgnoreNull(repositoryTypeText, other.repositoryTypeText)
				|| !Utils.checkEqualsIgnoreNull(uidPrefix, other.uidPrefix)) {
			return false;
		}
		
		if (backupCount != other.backupCount)
			return false;
		
		// Each nested configuration is compared with its own equals, and null is equal only to
		// null.
		if (broadCastingConfiguration == null) {
			if (other.broadCastingConfiguration != null)
				return false;
		} else if (!broadCastingConfiguration
				.equals(other.broadCastingConfiguration))
			return false;
		
		if (dataDatabase == null) {
			if (other.dataDatabase != null)
				return false;
		} else if (!dataDatabase.equals(other.dataDatabase))
			return false;

		if (emailConfiguration == null) {
			if (other.emailConfiguration != null)
				return false;
		} else if (!emailConfiguration.equals(other.emailConfiguration))
			return false;

		if (emailReportEnabled != other.emailReportEnabled)
			return false;

		if (loginConfiguration == null) {
			if (other.loginConfiguration != null)
				return false;
		} else if (!loginConfiguration.equals(other.loginConfiguration))
			return false;
		
		if (openReportEnabled != other.openReportEnabled)
			return false;
		if (openReportSecurityEnabled != other.openReportSecurityEnabled)
			return false;
		if (openReportTimeoutInterval != other.openReportTimeoutInterval)
			return false;
		if (production != other.production)
			return false;

		if (schedulerConfiguration == null) {
			if (other.schedulerConfiguration != null)
				return false;
		} else if (!schedulerConfiguration.equals(other.schedulerConfiguration))
			return false;

		if (smdDatabase == null) {
			if (other.smdDatabase != null)
				return false;
		} else if (!smdDatabase.equals(other.smdDatabase))
			return false;

		if (smsConfiguration == null) {
			if (other.smsConfiguration != null)
				return false;
		} else if (!smsConfiguration.equals(other.smsConfiguration))
			return false;
		
		if (staticReportEnabled != other.staticReportEnabled)
			return false;
		if (xmlReportEnabled != other.xmlReportEnabled)
			return false;
		if (xrepsMaxConnections != other.xrepsMaxConnections)
			return false;
		// Reached only when every compared field matched.
		return true;
	}
}
