/*
 * Keeps repository-wide settings as name/value rows in the RPT_DEFAULT table through plain JDBC,
 * and also runs scripts, takes backups and evicts caches. Dates such as the creation and
 * last-access time are stored as a fixed prefix followed by the encrypted millisecond value, and
 * decoding accepts only values that carry that prefix. resetRepository writes the initial keys in
 * order: created date, install id, machine id version and last-access date. Each read or write of
 * a setting takes a connection from the base class and gives it back in a finally block.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.RepositoryDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LicenseKeyParser;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.hibernate.SessionFactory;
import org.hibernate.persister.collection.AbstractCollectionPersister;
import org.hibernate.persister.entity.EntityPersister;

public class RepositoryMetadataDAO extends HibernateDAOBase implements RepositoryDAO {

    // Key used to encrypt the stored dates
    private static final int[] encryptionKey = new int[]{0, 0, 0, 0, 0};
    /**
     * Marks encoded date values; decodeDate returns null for any stored value that does not start
     * with it.
     */
    public static final String DATE_PREFIX = "SMD_R35-100_JAVA";

	public RepositoryMetadataDAO(HibernateDAOFactory dbHelper) {
		super(dbHelper);
	}

    // ======================================================================
    // Repository Related Methods
    // ======================================================================

    /**
     * Executes each statement of the given script, rolling back on failure.
     *
     * @return always null
     * @throws SQLException SQLException
     */
    public String executeScript(String aScript) throws SQLException {
        // A null or empty script returns null without opening a connection.
        if (Utils.checkNullEmpty(aScript)) {
            return null;
        }

        DatabaseConnection connection = acquireConnection();
        Connection conn = null;
        Statement st = null;
        try {
            conn = connection.getOrOpenConnection();
            st = conn.createStatement();
            // The script is split on semicolons into separate statements, which all run on the
            // same Statement.
            List<String> statements = Utils.getValueAsList(aScript, ";", true, true);
            for (String statement : statements) {
                // each statement is separated by a semicolon
                st.execute(statement);
                // The log line comes after execute, so a failing statement is not logged here.
                LogManager.logDebug("Executing SQL: " + statement);
            }

            // check for warnings
            SQLWarning warning = st.getWarnings();
            if (warning != null) {
                throw warning;
            }
        } catch (SQLException sex) {
            // Any failure rolls back the connection's uncommitted work before the exception is
            // rethrown.
            DbUtils.rollback(conn);
            throw sex;
        } finally {
            // Runs whether the statements succeed or fail.
            ServletResponseUtils.closeResources(null, st, connection);
        }
        return null;
    }

    public String[] listRepositoryKeys() throws SQLException {
        // Returns two keys in this order: environment name, then application type name.
        String appName = ServerManager.getInstance().getAppTypeName();
        String environment = ServerManager.getInstance().getEnvironment(daoFactory.getEnv()).getName();
        return new String[]{environment, appName};
    }

    public String getRepositoryKey(String key) throws SQLException {
        return getRepositoryValue(key, 1);
    }

    public String getRepositoryValue(String key, int columnIndex) throws SQLException {
        DatabaseConnection connection = acquireConnection();
        try {
            Connection conn = connection.getOrOpenConnection();
            // ScalarHandler reads the given 1-based column of the first row, so index 1 gives
            // VALUE and 2 gives PARENT; with no row the result is null.
            ResultSetHandler handler = new ScalarHandler(columnIndex);
            Object result = ServerManager.getInstance().createQueryRunner().query(conn,
                    "SELECT VALUE, PARENT, SEQUENCE, ATTRIB01, ATTRIB02, ATTRIB03, ATTRIBN1, ATTRIBN2 FROM RPT_DEFAULT WHERE NAME = ?",
                    key, handler);
            // Non-null values are turned into strings, so numeric columns can be read through the
            // same method.
            return result == null ? null : Utils.getString(result);
        } finally {
            releaseConnection(connection);
        }
    }

    public void setRepositoryValue(String key, String value) throws SQLException {
        DatabaseConnection connection = acquireConnection();
        try {
            Connection conn = connection.getOrOpenConnection();
            // A delete followed by an insert replaces any existing row for the key, and the commit
            // then makes both take effect.
            ServerManager.getInstance().createQueryRunner().update(conn, "DELETE FROM RPT_DEFAULT WHERE NAME = ?", key);
            ServerManager.getInstance().createQueryRunner().update(conn, "INSERT INTO RPT_DEFAULT(NAME, VALUE) VALUES(?,?)", new Object[]{key, value});
            conn.commit();
        } finally {
            releaseConnection(connection);
        }
    }

    public void resetRepository() throws SQLException {
        LogManager.logDebug("Perform post schema install");

        // The created date is the current time, stored in the prefixed encrypted form.
        String dateStr = encodeDate(System.currentTimeMillis());
        daoFactory.getRepositoryDAO().setRepositoryValue("CREATED_DATE", dateStr);
        LogManager.logDebug("Set created date");

        // Generate the install id
        generateInstallId();

        // Store the machine id version
        getRepositoryStatus();

        // Record the last accessed date
        backupRepository();
    }

    private String generateInstallId() throws SQLException {
        // Uses a random UUID; each call replaces the stored INSTALL_ID.
        String uuid = UUID.randomUUID().toString();
        daoFactory.getRepositoryDAO().setRepositoryValue("INSTALL_ID", uuid);
        return uuid;
    }

    public java.util.Date getRepositoryDate() throws SQLException {
        String installStr = daoFactory.getRepositoryDAO().getRepositoryKey("CREATED_DATE");
        // A missing value gives a fixed default date instead of null. Only year, month and day are
        // set, so the time of day is the current one.
        if (Utils.checkNullEmpty(installStr)) {
            LogManager.logDebug("Repository warning, Code: SMD01-001");

            java.util.Date defaultDate;
            Calendar cal = GregorianCalendar.getInstance();
            // Setup a default date of 01-01-2001;
            cal.set(2001, Calendar.JANUARY, 1);
            defaultDate = cal.getTime();
            return defaultDate;
        }
        // decodeDate returns null for a value without the date prefix, and a decrypted value that
        // is not a number makes Long.parseLong throw NumberFormatException.
        return decodeDate(installStr);
    }

    public String getRepositoryVersion() throws SQLException {
        // Returns the INSTALL_ID, creating and storing a new one when none is set.
        String str = getRepositoryKey("INSTALL_ID");
        if (Utils.checkNullEmpty(str)) {
            // Try to create it
            str = generateInstallId();
        }
        return str;
    }

    public int getRepositoryCount() throws SQLException {
        String countStr = getRepositoryKey("MACHINE_ID_VERSION");
        // A missing value counts as 1; otherwise the value is read by Utils.getInt with -1 given
        // as the default.
        if (Utils.checkNullEmpty(countStr)) {
            return 1;
        }

        return Utils.getInt(countStr, -1);
    }

    public int getRepositoryStatus() throws SQLException {
        // Stores the license parser's version under MACHINE_ID_VERSION, the key that
        // getRepositoryCount reads back.
        int status = LicenseKeyParser.getVersion();
        setRepositoryValue("MACHINE_ID_VERSION", String.valueOf(status));
        return status;
    }

    public String[] listRepositoryNames() throws SQLException {
        String value = getRepositoryKey("MACHINE_ID");
        if (!Utils.checkNullEmpty(value)) {
            // Values are stored colon-separated, so "a:b" gives {"a","b"}; an unset key gives
            // null, not an empty array.
            List<String> list = Utils.getValueAsList(value, ":");
            return list.toArray(new String[0]);
        }

        return null;
    }

    public void saveRepositoryNames(String[] ids) throws SQLException {
        // Joins with ":" to match listRepositoryNames, so an id that itself holds a colon comes
        // back as two entries.
        setRepositoryValue("MACHINE_ID", Utils.getTokenSeparatedString(Arrays.asList(ids),
                ":"));
    }

    public java.util.Date getLastUpdate() throws SQLException {
        // Handles a missing value the same way as getRepositoryDate, but reads LAST_ACCESSED_DATE,
        // which backupRepository writes.
        String backupStr = daoFactory.getRepositoryDAO().getRepositoryKey("LAST_ACCESSED_DATE");
        if (Utils.checkNullEmpty(backupStr)) {
            // Instead of returning a null date, create a default one;
            LogManager.logDebug("Repository warning, Code: SMD01-002");

            java.util.Date defaultDate;
            Calendar cal = GregorianCalendar.getInstance();
            // Setup a default date of 01-01-2001;
            cal.set(2001, Calendar.JANUARY, 1);
            defaultDate = cal.getTime();
            return defaultDate;
        }
        return decodeDate(backupStr);
    }

    public void backupRepository() throws SQLException {
        // Records only the current time, encoded, under LAST_ACCESSED_DATE.
        String value = encodeDate(System.currentTimeMillis());
        daoFactory.getRepositoryDAO().setRepositoryValue("LAST_ACCESSED_DATE", value);
    }

    /**
     * The milliseconds are written as a decimal string before encryption; for example, 1500
     * becomes "1500", then the prefix plus its encrypted form.
     */
    private String encodeDate(long date) throws SQLException {
        // Store the date in encrypted format
        return DATE_PREFIX + Utils.encrypt(String.valueOf(date), encryptionKey);
    }

    private java.util.Date decodeDate(String dateString) throws SQLException {
        if (Utils.checkNullEmpty(dateString)) {
            return null;
        }

        if (dateString.startsWith(DATE_PREFIX)) {
            // The prefix is stripped first, so only the encrypted part is passed to Utils.decrypt.
            String dateValue = dateString.substring(DATE_PREFIX.length());
            long parsedDate = Long.parseLong(Utils.decrypt(dateValue, encryptionKey));
            return new java.util.Date(parsedDate);

        }
        return null;
    }

    public void flushRepository() {
        SMDDatabaseConfiguration config = SMDConfiguration.getInstance().getDatabase(daoFactory.getEnv());

        // Backs up only when the configured database type is 13; for any other type nothing
        // happens.
        if (config.getSmdDatabase().getDatabaseType() == 13) {
            String backupDir = config.getBackupDir() + File.separator + "db";
            // Each backup goes in its own folder under the backup dir's db subfolder, named BACKUP
            // plus a timestamp to the second.
            String derbyBackupDir = backupDir + File.separator + "BACKUP" + (new SimpleDateFormat("yyyy-MM-dd_HHmmss")).format(new Date());

            // Create the path
            if (!new File(derbyBackupDir).mkdirs()) {
                // mkdirs also returns false when the folder already exists, so a second backup
                // within the same second stops here.
                LogManager.logError("BACKUP REPOSITORY: Unable to create backup dir");
                return;
            }

            DatabaseConnection connection = null;
            try {
                connection = acquireConnection();
                Connection conn = connection.getOrOpenConnection();

                // Calls Derby's SYSCS_BACKUP_DATABASE system procedure with the new folder as its
                // target.
                ServerManager.getInstance().createQueryRunner().update(conn, "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)", derbyBackupDir);
            } catch (SQLException ex) {
                // Backup failures are logged, not thrown, so the cleanup below still runs.
                LogManager.logError("BACKUP: unable to backup repository database", ex);
            } finally {
                ServletResponseUtils.closeResources(null, null, connection);
            }

            // Passes the BACKUP prefix and the configured backup count to SMDUtils.cleanDir;
            // cleanup errors are only logged.
            try {
                // Clean up the dir
                SMDUtils.cleanDir(backupDir, "BACKUP", config.getBackupCount());
            } catch (IOException ex) {
                LogManager.logError("Error cleaning backup files");
            }
        }
    }

    public void compactRepository() throws SQLException {
		// Evicts the Hibernate second-level cache: first every cached entity region, then every
		// cached collection region. No database rows change.
		SessionFactory factory = daoFactory.getRepMgr().getSessionFactory();

		for (EntityPersister persister : (Collection<EntityPersister>) factory.getAllClassMetadata().values()) {
			if (persister.hasCache()) {
				factory.evictEntity(persister.getEntityName());
			}
		}

		for (AbstractCollectionPersister persister : (Collection<AbstractCollectionPersister>) factory.getAllCollectionMetadata().values()) {
			if (persister.hasCache()) {
				factory.evictCollection(persister.getName());
			}
		}
	}
}
