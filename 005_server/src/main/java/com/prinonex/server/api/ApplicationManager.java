package com.prinonex.server.api;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.EncryptionContext;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.SourceInfo;
import com.prinonex.server.servlet.UserDetails;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * ApplicationManager is a singleton designed to provide an interface to the
 * inner workings of the server without having to necessarily change an app
 * level design.
 */
public final class ApplicationManager {

	/**
	 * The instance is created eagerly when the class loads, so getInstance never returns null and
	 * needs no locking.
	 */
	private static ApplicationManager instance = new ApplicationManager();

	/**
	 * Private constructor to prevent instantiation
	 */
	private ApplicationManager() {
	}

	/**
	 * Get ApplicationManager instance
	 * 
	 * @return
	 */
	public static ApplicationManager getInstance() {
		return instance;
	}

	/**
	 * Initialize the SMDConfiguration object.
	 * 
	 * @param context
	 * @throws IOException
	 */
	public void initAllConfiguration(ServletContext context) throws IOException {
		// Must run before any reload or environment lookup below, since those all go through
		// ServerManager state set up here.
		ServerManager.getInstance().initialize(context);
	}

	/**
	 * Fires a full reload event of all {@link ConfigReloadListener} registered
	 * events.
	 * 
	 * <p>
	 * Notifies the server and all {@link EnvironmentManager} that the
	 * configuration has changed.
	 * 
	 * @param source
	 *            the source of the reload
	 * @throws ServerException
	 *             if there is a problem reloading
	 * @throws IOException
	 *             if there is a problem reloading
	 */
	public void reloadConfiguration(Object source) throws ServerException, IOException {
		// Type 1 asks for a full reload; ReportScheduler treats type 1 as one of the events that
		// restart it.
		this.reloadConfiguration(source, 1);
	}

	/**
	 * Initiate a reload of the SMD Configuration. This is similar to
	 * {@link #reloadConfiguration(Object)} with the exception that you may
	 * specify what areas of the configuration should be reloaded.
	 * 
	 * @param source
	 *            the source of the reload
	 * @param type
	 *            the area you wish to reload
	 * 
	 * @see ConfigReloadEvent#getType()
	 * @throws ServerException
	 * @throws IOException
	 */
	public void reloadConfiguration(Object source, int type) throws ServerException, IOException {
		// The type is passed through unchecked; its meaning is decided by ServerManager and by
		// each listener.
		ServerManager.getInstance().reloadConfigurationOfType(source, type);
	}

	/**
	 * Notify the server of a configuration change
	 * 
	 * @param source
	 *            the source of the reload
	 * @param ref
	 *            a reference to the updated SMD Configuration
	 * @throws ServerException
	 * @throws IOException
	 */
	public void fireConfigurationChanged(Object source, SMDConfiguration ref) throws ServerException, IOException {
		// Type 1 marks the whole configuration as changed, the same as a full reload.
		this.fireConfigurationChanged(source, 1, ref);
	}

	/**
	 * Notify the server of a configuration change to a specific configuration
	 * set.
	 * 
	 * @param source
	 *            the source of the reload
	 * @param type
	 *            the area of the configuration which changed
	 * @param ref
	 *            a reference to the updated SMD Configuration
	 * @throws ServerException
	 * @throws IOException
	 */
	public void fireConfigurationChanged(Object source, int type, SMDConfiguration ref) throws ServerException,
			IOException {
		ServerManager.getInstance().applyConfigurationChange(source, type, ref);
	}

	/**
	 * Gets the current global configuration
	 * 
	 * @return
	 */
	public SMDConfiguration getConfiguration() {
		return SMDConfiguration.getInstance();
	}

	/**
	 * Add or update a license key for the specific database
	 * 
	 * @param databaseId
	 *            the id of the environment
	 * @param licenseKey
	 *            the plain text license key
	 * @param entityName
	 *            the entity name which the license holds
	 * @return the result of the license key update
	 * @throws ServerException
	 * @throws SQLException
	 */
	public String updateLicenseKey(String databaseId, String licenseKey, String entityName) throws SQLException,
			ServerException {
		// A null id falls back to the first configured database, and it is an error only when no
		// database is configured at all.
		String dbId = databaseId;
		if (dbId == null) {
			dbId = ServerManager.getInstance().getFirstDatabaseId();
			if (dbId == null) {
				throw new ServerException(
						SMDResourceBundle.getInstance().getServerString("ApplicationManager.NoEnvDefined.msg"));
			}
		}
		return ServerManager.getInstance().getEnvironment(dbId).getReportAdminService()
				.updateLicense(entityName, licenseKey);
	}

	/**
	 * Test the connection to the database
	 * 
	 * @param connectString
	 *            database connection string
	 * @param user
	 *            the user name
	 * @param password
	 *            the password
	 * @param dbType
	 *            the type of database
	 * @throws SQLException
	 */
	public void checkDatabaseConnection(String connectString, String user, String password, String dbType)
			throws SQLException {
		// The connection is opened only to prove the settings work and is closed at once; a
		// failure comes out as SQLException.
		DatabaseConnection.openConnection(1, connectString, user, password, dbType, null).close();
	}

	/**
	 * Get repository properties
	 * 
	 * @param databaseId
	 *            the id of the environment
	 * @return database properties from the repository
	 * @throws ServerException
	 * @throws SQLException
	 */
	public Properties getRepositoryProperties(String databaseId) throws ServerException, SQLException {
		String dbId = databaseId;
		if (dbId == null) {
			dbId = ServerManager.getInstance().getFirstDatabaseId();
			if (dbId == null) {
				throw new ServerException(
						SMDResourceBundle.getInstance().getServerString("ApplicationManager.NoEnvDefined.msg"));
			}
		}
		// Same null fallback as updateLicenseKey, so callers may omit the id when only one
		// environment exists.
		return ServerManager.getInstance().getEnvironment(dbId).getRepositoryProperties();
	}

	/**
	 * Look up a report by its unique identifier
	 * 
	 * @param uniqueIdentifier
	 * @return
	 * @throws SQLException
	 */
	public String getReportByUniqueIdentifier(String uniqueIdentifier) throws SQLException {
		return currentDatabase().getDaoFactory().getReportDAO().getReportOwner(uniqueIdentifier);
	}

	/**
	 * Get a report definition from the repository
	 * 
	 * @return the report details
	 * @throws ServerException
	 */
	public ReportDetails getReport(SourceInfo sourceInfo, UserDetails userDetails, String reportIdentifier,
			Map<String, Object> parameters) throws ServerException {
		// The request parameters go into the encryption context unchanged, and the second argument
		// is passed as null.
		EncryptionContext encContext = new EncryptionContext(parameters, null);
		return currentDatabase().runReport(sourceInfo, userDetails, reportIdentifier, encContext);
	}

	/**
	 * Performs a user synchronization with the provided list of users.
	 * 
	 * @param users
	 *            the users to inject into the repository
	 * @param databaseId
	 *            the id of the environment
	 * @throws SQLException
	 */
	public void syncUsers(Collection<ReportUser> users, String databaseId, String loginTemplateName)
			throws SQLException {
		// The repository comes from the first configured database, but databaseId is still passed
		// to syncUsers as given.
		currentDatabase().getReportAdminService().syncUsersAndGroups(users, databaseId, loginTemplateName);
	}

	/**
	 * Gets the environment of the first configured database.
	 * 
	 * @return the currently configured environment
	 */
	private EnvironmentManager currentDatabase() {
		// Always the first configured database; unlike the methods above, there is no check for
		// the case where none is configured.
		return ServerManager.getInstance().getEnvironment(ServerManager.getInstance().getFirstDatabaseId());
	}

}
