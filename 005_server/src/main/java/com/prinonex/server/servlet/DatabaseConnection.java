/*
 * Opens and describes one JDBC connection for either a numbered configured database or a named
 * data source within an environment. Each constructor resolves driver, URL, credentials and
 * properties, calls the static connect routine, and stores the resulting connection and optional
 * JNDI DataSource pair through setConnectionAndSource. Along the way it reads per-source SMD
 * settings (pooling, auto-commit, connection limit) and records a numeric database type taken from
 * the product name. Several defaults, such as pooling and auto-commit, are derived from that type
 * code when no setting is given.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.StringValue;
import com.prinonex.common.Utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.olap4j.OlapConnection;

public final class DatabaseConnection {
    
    /**
     * UNKNOWN_TYPE.
     */
    public static final int UNKNOWN_TYPE = -1;
    
    /**
     * ORACLE_TYPE constant.
     */
    public static final int ORACLE_TYPE = 1;

    /**
     * SQLSERVER_TYPE constant.
     */
    public static final int SQLSERVER_TYPE = 2;
    
    /**
     * ACCESS_TYPE constant.
     */
    public static final int ACCESS_TYPE = 4;
    
    /**
     * Compared case-insensitively in detectDatabaseType against the driver's product name or the
     * SMD DATABASE-NAME property to pick a type code.
     */
    public static final String SQLSERVER_PRODUCT = "Microsoft SQL Server";
    public static final String ORACLE_PRODUCT = "Oracle";
    public static final String TCACCESS_PRODUCT = "tcACCESS";
    public static final String ACCESS_PRODUCT = "ACCESS";
    public static final String MYSQL_PRODUCT = "MySQL";
    public static final String EXCEL_PRODUCT = "EXCEL";
    public static final String SMD_REMOTE_PRODUCT = "SMD_REMOTE_SERVER";
    public static final String TEXT_PRODUCT = "TEXT";
    public static final String ASA_PRODUCT = "Adaptive Server Anywhere";
    public static final String HSQL_PRODUCT = "HSQL Database Engine";
    public static final String DERBY_PRODUCT = "Apache Derby";
    public static final String DB2_PRODUCT = "DB2";
    
    /**
     * Shared by all instances and read only through the synchronized nextInstanceId, so ids stay
     * unique across threads and start at 1.
     */
    private static int instanceCounter = 1;
    private long startTime;
    /**
     * Set just before the driver is asked for a connection, so it marks when connecting began, not
     * when the object was built.
     */
    private long connectStart;
    
    /**
     * Identifies this connection, e.g. "repo.2" from the numbered constructor or "sales.SMDprod"
     * from the data source constructor.
     */
    private String key;
     
    private long instanceId;
    private DataSource dataSource;
    private Connection connection;
    private String dbName;
    private com.prinonex.common.DataSource configSource;
    
    /**
     * The numbered constructor stores the caller's code here; the data source constructor always
     * leaves it at UNKNOWN_TYPE.
     */
    private int connectionType = UNKNOWN_TYPE;
    /**
     * Holds the database type code from detectDatabaseType, or 9 for some non-database sources.
     */
    private int databaseType;
    
    private boolean cacheEnabled = true; // allow use of prepared statements
    private boolean enabled = true;
    private boolean readOnly;
    /**
     * Stays -1 unless an SMD MAX-CONNECTIONS or MAX_CONNECTIONS property gives a value.
     */
    private int maxConnections = -1;
    /**
     * Null means no POOLING setting was found, and isPooled then decides from the database type
     * code.
     */
    private Boolean pooled;
    /**
     * Null means no AUTO-COMMIT setting; connect then derives the mode, and the getters treat null
     * as false.
     */
    private Boolean autoCommit;
    /**
     * True when the configured source has type 8, which selects a close without rollback in
     * closeConnection.
     */
    private boolean textSource;
       
    private static final String HSQL_DRIVER = "org.hsqldb.jdbcDriver";
    private static final String HSQL_URL = "jdbc:hsqldb:.";
    private static final String HSQL_USER = "sa";
    private static final String EMPTY_PASSWORD = "";

    /**
     * Initialize connection data and setup appropriate driver.
     * 
     * @param dn name of application database
     * @param ct type of connection
     * @throws SQLException if database error occurs
     */
    public DatabaseConnection(String dn, int ct) throws SQLException {
        super();
        // The id is drawn first so even a failed connect consumes one.
        this.instanceId = nextInstanceId();
        this.connectionType = ct;
        this.dbName = dn;
        // The key is built before connecting, so it is already set if openConfiguredConnection
        // throws.
        this.key = dn + "." + ct;
        try {
            setConnectionAndSource(openConfiguredConnection(dn, ct)); 
        } catch (SQLException ex) {
            // Only the repository connection type raises an admin notification; every other
            // failure is simply rethrown.
            if (ct == SQLSERVER_TYPE) {
                LogManager.notifyAdmin(dn, "INTERNAL_DB_CONNECTION.".concat(String.valueOf(ct)),
                        "Connection to repository failed");
            }
            throw ex;
        }
        // Elapsed time is measured from the end of a successful connect, not from construction.
        resetStartTime();
    }

    public DatabaseConnection(String ds, String env, EncryptionContext ec) throws SQLException {
        super();
        this.instanceId = nextInstanceId();
        this.dbName = ds;
        this.connectionType = -1;
        // E.g. data source "sales" in environment "prod" gives "sales.SMDprod".
        this.key = ds + ".SMD" + env;

        // A null result from resolveConnection, which non-database sources produce, clears both
        // connection and DataSource.
        setConnectionAndSource(resolveConnection(ds, env, ec));
        resetStartTime();
    }

    /**
     * @return the instanceId
     */
    public long getInstanceId() {
        return instanceId;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Called after connecting and available to callers to restart the clock that getElapsedTime
     * measures against.
     */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }
    
    public long getConnectStart() {
        return connectStart;
    }
    
    public long getStartTime() {return startTime;
    }
    
    public void setEnabled(boolean state) {
        enabled = state;
    }

    /**
     * Returns false without touching the connection when disabled or when the driver rejects the
     * call; with no connection held it reports success, and a null autoCommit is applied as false.
     */
    public boolean applyAutoCommit() {
        if (!enabled) {
            return false;
        }
        try {
            if (connection == null) {
                return true;
            }
            connection.setAutoCommit(autoCommit == null ? false : autoCommit.booleanValue());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return the readOnly
     */
    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * @param readOnly the readOnly to set
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return the connection
     */
    public Connection getOrOpenConnection() throws SQLException  {
        // Only when a DataSource is held but no connection is stored does this hand out a fresh
        // connection from the DataSource on every call, and that connection is not stored here;
        // otherwise the stored connection, possibly null, is returned.
        if (dataSource != null && connection == null) {
            return dataSource.getConnection();
        }
        return connection;
    }

    public Connection getConnection() {
        return connection;
    }
    
    /**
     * @param objectArray the connection and data source to set
     */
    public void setConnectionAndSource(Object[] objectArray) {
        // Element 0 must be the Connection and element 1 the DataSource, the layout connect
        // returns; a null array clears both.
        if (objectArray == null) {
            dataSource = null;
            connection = null;
        } else {
            connection = (Connection) objectArray[0];
            dataSource = (DataSource) objectArray[1];
        }
    }
    
    /**
     * @return the dataSource
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * @return the connectionType
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * @param connectionType the connectionType to set
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * @return the dbName
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * @return the databaseType
     */
    public int getDatabaseType() {
        return databaseType;
    }

    /**
     * @param databaseType the databaseType to set
     */
    public void setDatabaseType(int databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * @return the cacheEnabled
     */
    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * @param cacheEnabled the cacheEnabled to set
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * @return the configSource
     */
    public com.prinonex.common.DataSource getConfigSource() {
        return configSource;
    }

    /**
     * @param configSource the configSource to set
     */
    public void setConfigSource(com.prinonex.common.DataSource configSource) {
        this.configSource = configSource;
    }

    /**
     * @return the maxConnections
     */
    public int getMaxConnections() {
        return maxConnections;
    }
    
    /**
     * @return the pooled
     */
    public boolean isPooled() {
        // With no POOLING setting, pooling is off for type codes 6 (Excel), 4 (Access), 8 (text),
        // 2 (SQL Server) and 7 (SMD remote), and on for every other code.
        if (pooled == null) {
            return getDatabaseType() != 6 
                   && getDatabaseType() != 4 
            && getDatabaseType() != 8 
                   && getDatabaseType() != 2 
                   && getDatabaseType() != 7;
        }
        return pooled;
    }
    
    public boolean getAutoCommit() {
        // Reports only the configured value; when it was null, the mode connect derived on the
        // live connection is not reflected here.
        return autoCommit == null ? false : autoCommit.booleanValue();
    }
    
    /**
     * @return the textSource
     */
    public boolean isTextSource() {
        return textSource;
    }
    
    public static boolean isFileBased(int ct) {
        // True for the Excel, Access and text codes that detectDatabaseType returns; connect uses
        // this to switch auto-commit on for those sources.
        return ct == 6 || ct == 4
            || ct == 8;
    }
    
    public void closeConnection() {
        if (this.connection != null) {
            // Text sources are closed quietly without a rollback; all others have uncommitted work
            // rolled back before the quiet close.
            if (this.textSource) {
                DbUtils.closeQuietly(this.connection);
            } else {
                DbUtils.rollbackAndCloseQuietly(this.connection);
            }
        }
    }
    
    /**
     * Resolve connection parameters.
     * 
     * @param env name of environment
     * @param id name of datasource
     * @param ec encryption context
     * @return connection objects (2 objects)
     * @throws SQLException if database error occurs
     */
    private Object[] resolveConnection(String env, String id, EncryptionContext ec) throws SQLException {
        // Looks up the data source in the environment and fills in built-in sources or substitutes
        // parameter tokens, then applies SMD settings and connects. Non-database sources other
        // than types 0 and 8 return null before any connect.
        com.prinonex.common.DataSource src = ServerManager.getInstance().getEnvironment(env).getDataSource(id);
        // Type 0 marks built-in sources whose connection details come from fixed settings rather
        // than from the data source record.
        if (src.getType() == 0) {
            // Ids "-1" and "-3" take the repository database settings from the SMD configuration
            // for this environment.
            if (Utils.checkEquals(src.getId(), "-1") || Utils.checkEquals(src.getId(), "-3")) {
                // System/Repository data source
                SMDDatabaseConfiguration dbConfig = SMDConfiguration.getInstance().getDatabase(env);
                src.setDriver(dbConfig.getSmdDatabase().getDriver());
                src.setUrl(dbConfig.getSmdDatabase().getConnectionURL());
                src.setUser(dbConfig.getSmdDatabase().getUser());
                src.setPassword(dbConfig.getSmdDatabase().getPassword());
            } else if (Utils.checkEquals(src.getId(), "-2")) {
                // Embedded HSQLDB
                src.setDriver(HSQL_DRIVER);
                src.setUrl(HSQL_URL);
                src.setUser(HSQL_USER);
                src.setPassword(EMPTY_PASSWORD);
            } else if (Utils.checkEquals(src.getId(), "-4")) {
                // left as configured
            }
        } else {
            // resolve parameter tokens
            Object[] params = resolveParameters(src, ec);
            // The returned source is a clone whenever a token was substituted, so the shared
            // environment entry keeps its tokens.
            src = (com.prinonex.common.DataSource) params[0];
            // A substituted connection cannot be pooled with others, so pooling is turned off
            // here; a POOLING property read later in applyDataSourceSettings still overrides this.
            if (((Boolean) params[1]).booleanValue()) {
                pooled = Boolean.FALSE;
            }
        }
        setConfigSource(src);
        textSource = src.getType() == 8;
        // Copies the source's prepared-statement preference into cacheEnabled.
        setCacheEnabled(src.isUsePreparedStatementAndBindVariable());
        applyDataSourceSettings(src);
        // Set here as well as inside connect's caller order, so the timestamp excludes token
        // resolution and settings parsing.
        connectStart = System.currentTimeMillis();
        // Source types 3, 2 and 4 that are not database sources are tagged with type code 9; any
        // other non-database type keeps its current code, and none of them gets a connection.
        if (!src.isDatabaseType() && src.getType() != 0
                && src.getType() != 8) {
            if (src.getType() == 3
                    || src.getType() == 2
                    || src.getType() == 4) {
                setDatabaseType(9);
            }
            return null;
        }
        // The source type is passed as the connection type, so a type 8 source skips driver
        // registration and auto-commit handling in connect.
        Object[] arr = connect(
                src,
                src.getDriver(), 
                src.getUrl(), 
                src.getUser(),
                src.getPassword(), 
                src.getType(), 
                src.getProperties(), 
                autoCommit);
        if (arr != null) {
            // A type 8 source yields an OlapConnection, which takes its catalog name from the
            // source instead of a detected database type.
            if (src.getType() == 8) {
                if (!Utils.checkNullEmpty(src.getCatalogName())) {
                    OlapConnection cc = (OlapConnection) arr[0];
                    cc.setCatalog(src.getCatalogName());
                }
            } else {
                setDatabaseType(detectDatabaseType(src, (Connection) arr[0]));
            }
        }
        return arr;
    }
    
    /**
     * Open connection to SMD metadata database.
     * 
     * @param dbName name of metadata database
     * @param ct connection type
     * @return connection objects (2 objects)
     * @throws SQLException if database error occurs
     */
    private Object[] openConfiguredConnection(String dbName, int ct) 
                            throws SQLException {
        // Chooses connection details by code: 2 takes the repository database, 1 the default data
        // database and 4 the embedded HSQLDB; any other code leaves all details null.
        SMDDatabaseConfiguration dbConfig = SMDConfiguration.getInstance().getDatabase(dbName);
        String driver = null;
        String url = null;
        String user = null;
        String password = null;
        List<List<String>> properties = null;
        if (ct == 2) {
            // System/Repository data source
            driver = dbConfig.getSmdDatabase().getDriver();
            url = dbConfig.getSmdDatabase().getConnectionURL();
            user = dbConfig.getSmdDatabase().getUser();
            password = dbConfig.getSmdDatabase().getPassword();
            // Type 13 is the Derby code from detectDatabaseType; Derby reads these system
            // properties, so they are set before the driver connects.
            if (dbConfig.getSmdDatabase().getDatabaseType() == 13) {
                System.setProperty("derby.system.home", dbConfig.getRepositoryDirectory());
                System.setProperty("derby.infolog.append", "false");
            }
        } else if (ct == 1) {
            // Without a data database entry there is nothing to connect to, so this fails before
            // any driver is loaded.
            if (dbConfig.getDataDatabase() == null) {
                throw new SQLException("No default datasource defined in config file");
            }
            driver = dbConfig.getDataDatabase().getDriver();
            url = dbConfig.getDataDatabase().getConnectionURL();
            user = dbConfig.getDataDatabase().getUser();
            password = dbConfig.getDataDatabase().getPassword();
        } else if (ct == 4) {
            // embedded HSQLDB
            LogManager.logTest("Making HSQLDB Connection");
            driver = HSQL_DRIVER;
            url = HSQL_URL;
            user = HSQL_USER;
            password = EMPTY_PASSWORD;
        }
        connectStart = System.currentTimeMillis();
        // Connection type 0 and null properties mean connect does no driver-property setup and
        // runs no session or SQL rows.
        Object[] objectArray = connect(configSource, driver,
                url, user, password, 0, properties, autoCommit);
        if (objectArray == null) {
            return null;
        } else {
            Connection con = (Connection) objectArray[0];
            // Only a repository connection through either Oracle driver class gets the session
            // cursor cache statement, and the statement is closed even if it fails.
            if (ct == 2 && 
                    (dbConfig.getSmdDatabase().getDriver()
                            .equals("oracle.jdbc.driver.OracleDriver")
                            || dbConfig.getSmdDatabase().getDriver()
                                    .equals("oracle.jdbc.OracleDriver"))) {
                PreparedStatement pstmt = null;
                try {
                    pstmt = con.prepareStatement(SESSION_CACHE_SQL);
                    pstmt.execute();
                } finally {
                    DbUtils.closeQuietly(pstmt);
                }
            }
            // The type is detected on the opened connection, with any SMD DATABASE-NAME override
            // from configSource when one is set.
            setDatabaseType(detectDatabaseType(configSource, con));
            return objectArray;
        }
    }

    /**
     * Open connection to driver.
     *
     * @param ct connection type
     * @param driver driver class
     * @param url connection URL
     * @param user user name
     * @param password user password
     * @param parameters connection parameters (properties)
     * @return connection
     * @throws SQLException if database error occurs
     */
    public static Connection openConnection(int ct, String driver, String url,
            String user, String password, List<List<String>> parameters)
            throws SQLException {
        // Returns only the Connection from connect's pair and drops any JNDI DataSource; with no
        // data source record, connect derives auto-commit from the product name alone.
        Object[] objectArray;
        Connection connection;
        objectArray = connect(null, driver,
                url, user, password, ct, parameters, null);
        if (objectArray != null) {
            connection = (Connection) objectArray[0];
            return connection;
        }
        return null;
    }
    
    /**
     * Connect to database.
     * 
     * @param dataSource data source
     * @param driver driver class
     * @param url connection URL
     * @param user user name
     * @param password user password
     * @param ct connection type
     * @param p properties
     * @param autoCommit auto-commit flag
     * @return connection objects
     * @throws SQLException if database error occurs
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE", justification = "SQL is checked before executed.")
    public static Object[] connect(com.prinonex.common.DataSource dataSource, String driver, String url, String user,
            String password, int ct, List<List<String>> p, Boolean autoCommit) throws SQLException {
        Connection con;
        DataSource rds = null;
        // A driver value of "java:/comp/env" switches to a JNDI lookup where the URL is the JNDI
        // name, and the found DataSource is returned alongside the connection.
        if (Utils.checkEqualsIgnoreNull(driver, "java:/comp/env")) {
            try {
                InitialContext ic = new InitialContext();
                rds = (DataSource) ic.lookup(url);
                con = rds.getConnection();
            } catch (NamingException ex) {
                LogManager.logError("Error creating JNDI Datasource", ex);
                throw new SQLException(ex.getMessage());
            }
        } else {
            try {
                // Loading the class by name lets a driver that registers itself do so; for types
                // other than 8 an instance is also registered, and a failure there is only logged
                // at debug level.
                Class<?> cls = Class.forName(driver);
                if (ct != 8) {
                    try {
                        DriverManager.registerDriver((Driver) cls.newInstance());
                    } catch (Throwable e) {
                        LogManager.logDebug("Error Registering driver.\n" + e);
                    }
                }
            } catch (ClassNotFoundException ce) {
                LogManager.logError("Error while creating connection: ", ce);
                throw new SQLException("Class Not Found: " + driver);
            } catch (Exception e) {
                LogManager.logError("Error while creating connection: ", e);
                throw new SQLException(SMDResourceBundle.getInstance().getServerString("DatabaseException.msg",
                        e.getMessage()));
            } catch (Throwable t) {
                LogManager.logFatal(("Critical error while connecting to driver\n" + t));
                LogManager.logFatal("Critical Error", t);
                throw new SQLException("Critical Error");
            }

            // Checked to see if we're Derby embedded.
            boolean eDerby = false;
            // Embedded Derby is flagged so the install-home placeholder in the URL is replaced in
            // the form that driver needs.
            if (Utils.checkEquals("org.apache.derby.jdbc.EmbeddedDriver", driver)) {
                eDerby = true;
            }

            // Replaces the install home placeholder in the URL
            url = SMDConfiguration.getInstance().replaceInstallHome(url, eDerby);

            // Without properties, only user and password are passed and the driver is looked up by
            // URL.
            if (p == null || p.size() == 0) {
                try {
                    Properties info = new Properties();
                    if (user != null) {
                        info.put("user", user);
                    }
                    if (password != null) {
                        info.put("password", password);
                    }
                    // Goes through findDriver and Driver.connect rather than
                    // DriverManager.getConnection, so a driver that returns null still produces a
                    // "No suitable driver" error.
                    con = connectWithDriver(url, info);
                } catch (Exception ce) {
                    LogManager.logError("Error making connection", ce);
                    throw new SQLException(
                            SMDResourceBundle.getInstance().getServerString("DatasourceConError.msg")
                                    + SMDResourceBundle.getInstance().getServerString("DatabaseException.msg",
                                            ce.getMessage()));
                }
            } else {
                LogManager.logDebug("Properties: " + p);
                Properties info = new Properties();
                if (user != null) {
                    info.put("user", user);
                }
                if (password != null) {
                    info.put("password", password);
                }
                List<String> property = null;
                // Each property row is [kind, name, value]; only "Driver" rows with non-null name
                // and value become driver properties, and a later row with the same name replaces
                // an earlier one.
                for (int i = 0; i < p.size(); i++) {
                    property = p.get(i);
                    if (Utils.getString(property.get(0)).equals("Driver") && property.get(1) != null
                            && property.get(2) != null) {
                        info.put(property.get(1), property.get(2));
                    }
                }
                try {
                    con = DriverManager.getConnection(url, info);
                } catch (Exception ce) {
                    LogManager.logError("Error making connection with props", ce);
                    throw new SQLException(
                            SMDResourceBundle.getInstance().getServerString("DatabaseException.msg",
                                    ce.getMessage()));
                }
            }
        }
        // Type 8 connections skip warning logging and auto-commit handling entirely.
        if (ct != 8) {
            for (SQLWarning ex = con.getWarnings(); ex != null; ex = ex.getNextWarning()) {
                // Warnings with SQLState 01J01 are not logged; all others are logged with their
                // state.
                if (!Utils.checkEqualsIgnoreNullAndCase(ex.getSQLState(), "01J01")) {
                    LogManager.logInfo(ex.getMessage() + " SQLState: " + ex.getSQLState());
                }
            }
            Boolean ac = autoCommit;

            // when not configured, derive the auto-commit mode from the database type
            if (ac == null) {
                // Excel, Access and text sources get auto-commit on; every other detected type,
                // including unknown code 0, gets it off.
                ac = isFileBased(detectDatabaseType(dataSource, con)) ? true : false;
            }

            LogManager.logDebug("Auto Commit Mode :".concat(String.valueOf(ac)));
            try {
                // A driver that rejects the auto-commit change leaves the connection in its
                // default mode without failing the connect.
                con.setAutoCommit(ac == null ? false : ac.booleanValue());
            } catch (Exception e) {
                // ignored
            }
        }
        // Session and SQL rows run in list order on the new connection, after auto-commit is set,
        // and any failure propagates as an SQLException.
        if (p != null) {
            String sess = null;
            for (int i = 0; i < p.size(); i++) {
                List<String> property = p.get(i);
                // A "SESSION" row with name NLS_DATE_FORMAT and value YYYY-MM-DD becomes ALTER
                // SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD'.
                if (Utils.getString(property.get(0)).equals("SESSION")) {
                    sess = Utils.replace( "ALTER SESSION SET {{NAME}} = {{VALUE}}","{{NAME}}", Utils.getString(property.get(1)));
                    boolean isNumber = false;
                    try {
                        // Values that parse as a double, such as "10", are inserted bare; anything
                        // else is wrapped in single quotes.
                        java.lang.Double.parseDouble(Utils.getString(property.get(2)));
                        isNumber = true;
                    } catch (Exception _eee) {
                    }
                    if (isNumber) {
                        sess = Utils.replace(sess, "{{VALUE}}", Utils.getString(property.get(2)));
                    } else {
                        sess = Utils.replace(sess, "{{VALUE}}", "'" + Utils.getString(property.get(2)) + "'");
                    }
                    LogManager.logDebug("Executing: ".concat(String.valueOf(sess)));
                    Statement st = null;
                    try {
                        st = con.createStatement();
                        st.execute(sess);
                    } finally {
                        DbUtils.closeQuietly(st);
                    }
                } else if (Utils.getString(property.get(0)).equals("SQL")) {
                    // An "SQL" row runs its name column as a statement when non-empty, after
                    // validation.
                    sess = Utils.getString(property.get(1));
                    if (!Utils.checkNullEmpty(sess)) {
                        // A non-null message from the validator stops the connect with that
                        // message.
                        String errMessage = SMDUtils.validateDatasourceConnectionSQL(sess);
                        if (errMessage != null) {
                            LogManager.logWarning("Invalid SQL found: " + sess);
                            throw new SQLException(errMessage);
                        }
                        LogManager.logDebug("Executing: ".concat(String.valueOf(sess)));
                        Statement st = null;
                        try {
                            st = con.createStatement();
                            st.execute(sess);
                        } finally {
                            DbUtils.closeQuietly(st);
                        }
                    }
                }
            }
        }
        // The DataSource element is null unless the JNDI path was taken.
        return new Object[] { con, rds };
    }

    private static Connection connectWithDriver(String url, Properties info) throws SQLException {
        Driver driver;
        // SQLState 08001 is the standard class for being unable to establish a connection.
        if (url == null) {
            throw new SQLException("The url cannot be null", "08001");
        }
        if ((driver = findDriver(url)) != null) {
            Connection con = null;
            con = driver.connect(url, info);
            if (con != null) {
                return con;
            }
        }
        throw new SQLException("No suitable driver", "08001");
    }

    /**
     * Synchronized so driver lookups from concurrent connects run one at a time.
     */
    private static synchronized Driver findDriver(String url) throws SQLException {
        return DriverManager.getDriver(url);
    }

    /**
     * Cache database information.
     * 
     * @param ds data source
     */
    private void applyDataSourceSettings(com.prinonex.common.DataSource ds) {
        // Reads only "SMD" rows; setting names match without regard to case, rows with empty
        // values are skipped, and a later row overrides an earlier one.
        if (ds == null) {
            return;
        }
        List<List<String>> properties = ds.getProperties();
        List<String> prop = null;
        for (int i = 0; properties != null && i < properties.size(); i++) {
            prop = properties.get(i);
            if (Utils.getString(prop.get(0)).equals("SMD")) {
                if ((Utils.checkEqualsIgnoreNullAndCase(prop.get(1), "MAX-CONNECTIONS") 
                        || Utils.checkEqualsIgnoreNullAndCase(prop.get(1), "MAX_CONNECTIONS")) 
                        && !Utils.checkNullEmpty(prop.get(2))) {
                    // An unparsable value falls back to the -1 passed as default, the same as no
                    // limit being set.
                    maxConnections = Utils.getInt(prop.get(2), -1);
                } else if (Utils.checkEqualsIgnoreNullAndCase(prop.get(1), "POOLING") 
                                && !Utils.checkNullEmpty(prop.get(2))) {
                    // Pooling and auto-commit are stored as Boolean objects so that null still
                    // means not configured.
                    pooled = (Utils.getBoolean(prop.get(2)) ? Boolean.TRUE : Boolean.FALSE);
                    LogManager.logDebug("DataSource: " + key + ", Connection Pooling :" + pooled);
                } else if (Utils.checkEqualsIgnoreNullAndCase(prop.get(1), "AUTO-COMMIT") 
                               && !Utils.checkNullEmpty(prop.get(2))) {
                    autoCommit = (Utils.getBoolean(prop.get(2)) ? Boolean.TRUE : Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Sent only to an Oracle repository connection in openConfiguredConnection.
     */
    private static final String SESSION_CACHE_SQL = "ALTER SESSION SET SESSION_CACHED_CURSORS = 1000";
    private static final String SET_SESSION_SQL = "ALTER SESSION SET {{NAME}} = {{VALUE}}";

    private static int detectDatabaseType(com.prinonex.common.DataSource dataSource, Connection connection)
            throws SQLException {
        // The product name reported by the driver is the default, and a non-empty SMD
        // DATABASE-NAME property replaces it, which lets a source claim a type its driver does not
        // report.
        String dbn = connection.getMetaData().getDatabaseProductName();
        if (dataSource != null) {
            String dbName = dataSource.getProperty("SMD", "DATABASE-NAME");
            if (!Utils.checkNullEmpty(dbName)) {
                dbn = dbName;
            }
        }
        LogManager.logTest("Database Name: " + dbn);
        // Names that match none of the products give 0; code 9 is never returned here and is only
        // set by resolveConnection.
        int fs = 0;
        if (ORACLE_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 1;
        } else if (SQLSERVER_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 2;
        } else if (MYSQL_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 5;
        } else if (TCACCESS_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 3;
        } else if (ACCESS_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 4;
        } else if (EXCEL_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 6;
        } else if (SMD_REMOTE_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 7;
        } else if (TEXT_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 8;
        } else if (ASA_PRODUCT.equalsIgnoreCase(dbn)
                || Utils.getString(dbn).toUpperCase().indexOf("SYBASE") != -1) {
            fs = 11;
        } else if (DB2_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 10;
        } else if (HSQL_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 12;
        } else if (DERBY_PRODUCT.equalsIgnoreCase(dbn)) {
            fs = 13;
        }
        // E.g. "Sybase SQL Server" contains SYBASE and gives 11, while "microsoft sql server"
        // matches case-insensitively and gives 2.
        return fs;
    }

    public static Object[] resolveParameters(com.prinonex.common.DataSource ts, EncryptionContext ec) {
        // Replaces parameter tokens in URL, driver, user, password and properties, using "Default"
        // rows as default parameter values, and returns the possibly cloned source with a Boolean
        // telling whether any substitution happened.
        com.prinonex.common.DataSource ds = ts;
        boolean creatingClone = false;
        List<List<String>> pp = ds.getProperties();
        Map<String, Object> parameters = new HashMap<String, Object>();
        List<String> property = null;
        for (int i = 0; pp != null && i < pp.size(); i++) {
            property = pp.get(i);
            // Only "Default" rows with both a name and a value count; names are upper-cased, so
            // "region" and "REGION" map to the same parameter.
            if (!Utils.getString(property.get(0)).equals("Default")
                    || Utils.checkNullEmpty(property.get(1))
                    || Utils.checkNullEmpty(property.get(2))) {
                continue;
            }
            parameters.put(Utils.getString(property.get(1)).toUpperCase(),
                    new StringValue(Utils.getString(property.get(2))));
        }

        // does anything need to be cloned?
        String parm = ds.getUrl();
        // Each of the four fields is tested on its own, and an untouched field keeps its original
        // value.
        if (SMDUtils.hasParameterToken(parm)) {
            parm = ServerManager.getInstance().replaceTokensWithParams(parm,
                    ec, parameters);
            creatingClone = true;
        }
        String url = parm;
        parm = ds.getDriver();
        if (SMDUtils.hasParameterToken(parm)) {
            parm = ServerManager.getInstance().replaceTokensWithParams(parm,
                    ec, parameters);
            creatingClone = true;
        }
        String driver = parm;
        parm = ds.getUser();
        if (SMDUtils.hasParameterToken(parm)) {
            parm = ServerManager.getInstance().replaceTokensWithParams(parm,
                    ec, parameters);
            creatingClone = true;
        }
        String user = parm;
        parm = ds.getPassword();
        if (SMDUtils.hasParameterToken(parm)) {
            parm = ServerManager.getInstance().replaceTokensWithParams(parm,
                    ec, parameters);
            creatingClone = true;
        }
        String password = parm;
        pp = ds.getProperties();
        // The whole property list is encoded into one string so a single check decides whether any
        // cell has a token.
        boolean hasParameters = SMDUtils.hasParameterToken(Utils.encodeList(pp, "^>", "^^"));
        if (hasParameters) {
            creatingClone = true;
            // When any cell has a token, every cell of every row goes through replacement, and the
            // result is built as a new list.
            List<List<String>> newPp = new ArrayList<List<String>>();
            List<String> property2 = null;
            for (int i = 0; pp != null && i < pp.size(); i++) {
                property2 = pp.get(i);
                List<String> newProperty = new ArrayList<String>();
                for (int j = 0; j < property2.size(); j++) {
                    newProperty.add(ServerManager.getInstance()
                            .replaceTokensWithParams(property2.get(j),
                                    ec, parameters));
                }
                newPp.add(newProperty);
            }
            pp = newPp;
        }

        // check to see if we need to create a clone
        if (creatingClone) {
            // The clone receives the substituted values, leaving the source passed in with its
            // tokens.
            try {
                ds = (com.prinonex.common.DataSource) ds.clone();
            } catch (CloneNotSupportedException ex) {
            }
            ds.setUrl(url);
            ds.setDriver(driver);
            ds.setUser(user);
            ds.setPassword(password);
            ds.setProperties(pp);
        }
        // Element 0 is the source to use and element 1 is the Boolean substitution flag that
        // resolveConnection reads.
        return new Object[] { ds, creatingClone };
    }

    /**
     * Shutdown embedded Apache Derby database.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ODR_OPEN_DATABASE_RESOURCE", justification = "Does not create a connection, just shuts down the database")
    public static void shutdownEmbeddedDerby() {
        try {
            // inform DB
            LogManager.logDebug("Shutdown database");
            // Derby signals a successful system-wide shutdown by throwing an SQLException with
            // SQLState XJ015.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Only errors other than the normal shutdown state are logged.
            if (!Utils.checkEqualsIgnoreNullAndCase(e.getSQLState(), "XJ015")) {
                LogManager.logDebug("Error closing database", e);
            }
        } catch (Throwable th) {
            LogManager.logError("Error closing database", th);
        }
    }

    /**
     * Returns the current count and then increments it, so the first id is 1.
     */
    private static synchronized long nextInstanceId() {
        return instanceCounter++;
    }
}
