/*
 * Connects report requests to an SAP backend through the JCo client library. Each data source is
 * mapped to a named JCo connection pool, remote function modules are called through that pool, and
 * their tables and structures are turned into ReportData, column and table metadata. Pool names
 * are derived and cached per environment and source credentials, and each pool is registered once
 * and recorded in openPoolNames. fetchReports, getParameterMetadata, runReport, runOpenSql,
 * getTables and getColumns first run configureConnection, then borrow a pooled client and release
 * it in a finally block. A single eagerly created instance holds the shared state in synchronized
 * collections.
 */
package com.prinonex.server.servlet;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SAPRangeValue;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;

import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstracts the interface to SAP.
 */
public final class SapDataManager {
    /**
     * Eagerly created singleton returned by getInstance; the constructor is private and this
     * static initializer is the only place an instance is created.
     */
    private static SapDataManager instance;
    private String repositoryName;
    /**
     * Built in the constructor from the construction time in milliseconds, and used as the first
     * part of every pool name getPoolName generates.
     */
    private String aliasPrefix = null;
    /**
     * Pool names already passed to JCO.addClientPool. configureConnection checks it so each pool
     * is added once, and closePools walks it.
     */
    private List<String> openPoolNames;
    /**
     * Handshake tokens already seen by getAuthParameters, in arrival order and capped at 10000
     * entries, so a token is refused while it is still in the list.
     */
    private List<String> runningKeys;
    private String messageTemplate;
    /**
     * Maps a key built from environment, URL, user and password to the generated pool name. It is
     * only read and written inside the synchronized block in getPoolName.
     */
    private Hashtable<String, String> poolNameCache;
    private static final String DELIMITER = ":~!&`";
    /**
     * Sequence for pool ids. It starts at 1 and is only incremented while the poolNameCache lock
     * is held.
     */
    private static long poolCounter;

    static {
        // The constructor does not touch poolCounter, so setting it to 1 after construction still
        // makes the first generated pool id 1.
        SapDataManager.instance = new SapDataManager();
        SapDataManager.poolCounter = 1L;
    }

    private SapDataManager() {
        this.poolNameCache = new Hashtable<String, String>();
        this.aliasPrefix = "SMD" + System.currentTimeMillis();
        this.repositoryName = "SMDRepository";
        LogManager.logDebug("SAP Alias Prefix: " + this.aliasPrefix);
        this.openPoolNames = new Vector<String>();
        try {
            // getAuthParameters locks on this list object, which is the same monitor the
            // synchronized wrapper uses internally, so its check-then-add cannot interleave with
            // other list calls.
            this.runningKeys = Collections.synchronizedList(new LinkedList<String>());
        } catch (Throwable e) {
            LogManager.logFatal("SAP_DATAMANAGER: Error synch keys\n" + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
        }
        // Reply layout filled by formatMessage. {0} is the status text, {1} the delimiter, {2} the
        // title, {3} the column specs and {4} the data, each preceded by its own fixed marker.
        this.messageTemplate = "<<XREPS_MSG>>{0}<<XREPS_DELIM>>{1}<<XREPS_TITLE>>{2}<<XREPS_COLUMNS>>{3}<<XREPS_DATA>>{4}";
    }

    public static SapDataManager getInstance() {
        return SapDataManager.instance;
    }

    /**
     * Returns the repository for the connection pool of the given data source.
     */
    private IRepository getRepository(final String environment, final DataSource source) {
        // The name matches the one configureConnection registers, so the repository reads function
        // metadata over that pool. Callers run configureConnection first so the pool exists.
        final String poolNameToUse = this.getPoolName(environment, source);
        return this.createRepository(poolNameToUse);
    }

    private IRepository createRepository(final String poolNameToUse) {
        // Every repository is created under repositoryName; only the pool behind it varies per
        // data source.
        return JCO.createRepository(this.repositoryName, poolNameToUse);
    }

    /**
     * Opens a test connection to the SAP system, or registers a connection
     * pool for the data source if none exists yet.
     */
    public boolean configureConnection(final String environment, final DataSource source, String language, final boolean testOnly) throws ServerException {
        // The pool name is computed even for testOnly calls, so a test still reserves a cached
        // name without registering a pool.
        final String poolName = this.getPoolName(environment, source);
        // The URL is read as host:instance:client split on colons. For example, parts h, 00 and
        // 100 give host h, instance 00 and client 100; any parts after the third are ignored.
        final List valueAsList = Utils.getValueAsList(source.getUrl(), ":");
        // Fewer than three parts cannot supply host, instance and client, so the call fails with
        // error type 5 before any connection attempt.
        if (valueAsList.size() < 3) {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.AllConfigurationParametersNotDefined.msg"), 5);
        }
        final String host = (String) valueAsList.get(0);
        final String instance = (String) valueAsList.get(1);
        final String client = (String) valueAsList.get(2);
        // A null language falls back to en. The lower-cased code is then mapped to the ISO
        // language passed to JCo, and an unmapped code leaves iso null.
        if (language == null) {
            language = "en";
        }
        final String iso = SMDConfiguration.getInstance().getXRepsLangMap().get(language.toLowerCase());
        try {
            // testOnly opens a standalone client, connects to prove that the host and credentials
            // work, and resets it. No pool is created or recorded.
            if (testOnly) {
                final JCO.Client c = JCO.createClient(client, source.getUser(), source.getPassword(), iso, host, instance);
                c.connect();
                c.reset();
            } else if (!this.openPoolNames.contains(poolName)) {
                LogManager.logDebug("Adding new SAP Connection Pool: URL:" + source.getUrl() + " , USER:" + source.getUser() + "");
                JCO.addClientPool(poolName, SMDConfiguration.getInstance().getDatabase(environment).getXrepsMaxConnections(), client, source.getUser(), source.getPassword(), iso, host, instance);
                this.openPoolNames.add(poolName);
            }
        } catch (JCO.Exception e) {
            // JCo errors reach the caller as a ServerException that carries the SAP text.
            throw createException(e.getMessage());
        } catch (Throwable e) {
            // Other failures are only logged. Returning false makes fetchReports, runReport and
            // runOpenSql return null, and getTables, getColumns and getParameterMetadata return an
            // empty list.
            LogManager.logFatal("Error creating SAP connection\n" + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
            return false;
        }
        return true;
    }

    /**
     * Exchanges a one-time token for login details. It records the token, resolves the user's
     * datasource and groups, calls the handshake function, and returns a map with keys login,
     * language, FORMAT and groups, plus each returned PASS_PARM under its upper-cased name.
     * Throwables that are not Exceptions are logged and produce an empty map.
     */
    public Map<String, Object> getAuthParameters(final String environment, final String user, final String token) throws ServerException, SQLException {
        synchronized (this.runningKeys) {
            // Check and add run under the list's own lock, so two concurrent requests with the
            // same token cannot both pass.
            if (this.runningKeys.contains(token)) {
                throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.KeyAlreadyProcessed.msg"), 5);
            }
            // The token is recorded before the handshake, so it is used up even when the later SAP
            // call fails.
            this.runningKeys.add(token);
            // Once more than 10000 tokens are held, the oldest is dropped. A token therefore
            // becomes acceptable again after 10000 newer ones have arrived.
            if (this.runningKeys.size() > 10000) {
                // drop the oldest key to bound the list
                this.runningKeys.remove(0);
            }
        }
        // The user name doubles as the datasource name unless a non-blank user-to-datasource
        // mapping overrides it.
        String dsName = user;
        final String mapDs = SMDDefaults.getInstance().getXReportsUserDatasourceMappings().get(user);
        if (!Utils.checkNullEmpty(mapDs)) {
            LogManager.logDebug("SAP_DATAMANAGER: Mapped datasource " + mapDs + " found for user: " + user);
            dsName = mapDs;
        }
        final DataSource source = ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getDatasourceDAO().getDataSource(dsName);
        // A missing datasource fails with its name substituted into the localized message.
        if (source == null) {
            throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.DataSourceNotFound.msg")).format(new String[] { dsName }), 5);
        }
        final ReportUser reportUser = ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getUserDAO().getById(user);
        // A user unknown to the user DAO sends no groups instead of failing.
        List groups = new ArrayList();
        if (reportUser != null) {
            groups = reportUser.getGroups();
        }
        JCO.Client c = null;
        try {
            // The language is fixed to EN for the handshake, which configureConnection lower-cases
            // to en for the ISO lookup.
            this.configureConnection(environment, source, "EN", false);
            final IRepository repo = this.getRepository(environment, source);
            // The client is taken from the pool only after configureConnection has registered it,
            // and the finally block releases it.
            c = JCO.getClient(this.getPoolName(environment, source));
            final String functionName = "/XREPS/CE_HANDSHAKE";
            final IFunctionTemplate template = repo.getFunctionTemplate(functionName);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { functionName }), 5);
            }
            final JCO.Function function = template.getFunction();
            // The token goes to PWI_KEY, and each group name becomes one LINE row of
            // PTI_GROUPS_IN, in the order the user DAO returned them.
            function.getImportParameterList().setValue(token, "PWI_KEY");
            final JCO.Table t = function.getTableParameterList().getTable("PTI_GROUPS_IN");
            for (int i = 0; i < groups.size(); ++i) {
                t.appendRow();
                t.setValue((String) groups.get(i), "LINE");
            }
            c.execute(function);
            final Map<String, Object> m = new HashMap<String, Object>();
            JCO.Structure s = null;
            // PSE_PASS carries the SAP user name, the ISO language and the format setting returned
            // by the handshake.
            s = function.getExportParameterList().getStructure("PSE_PASS");
            m.put("login", s.getString("UNAME"));
            m.put("language", s.getString("LANGISO"));
            m.put("FORMAT", s.getString("FORMAT"));
            final List groupOutList = new ArrayList();
            JCO.Table groupTable = null;
            groupTable = function.getTableParameterList().getTable("PTE_GROUPS_OUT");
            // The isEmpty guard keeps the do/while from reading a row of an empty table; nextRow
            // returning false ends the loop after the last row.
            if (!groupTable.isEmpty()) {
                do {
                    groupOutList.add(groupTable.getString("LINE"));
                } while (groupTable.nextRow());
            }
            m.put("groups", groupOutList);
            JCO.Table parmTable = null;
            parmTable = function.getTableParameterList().getTable("PTE_PARMLIST");
            if (!parmTable.isEmpty()) {
                do {
                    // Upper-casing means a returned PASS_PARM named FORMAT or GROUPS overwrites
                    // that entry, while lower-case keys such as login and groups cannot be hit.
                    m.put(parmTable.getString("PASS_PARM").toUpperCase(), parmTable.getString("PASS_VALUE"));
                } while (parmTable.nextRow());
            }
            LogManager.logDebug("XREPS: Parameters:" + m);
            return m;
        } catch (JCO.Exception e) {
            String sapMessage = e.getMessage();
            // NOT_FOUND is replaced by the localized auth-code-not-found message; other JCo errors
            // keep their SAP text. Both use error type 5.
            if ("NOT_FOUND".equals(e.getKey())) {
                sapMessage = SMDResourceBundle.getInstance().getServerString("XReps.AuthCodeNotFound.msg");
            }
            throw new ServerException(sapMessage, 5);
        } catch (Exception e) {
            // Other exceptions are rewrapped with the localized SAP error template.
            throw createException(e.getMessage());
        } catch (Throwable e) {
            // Throwables that are not Exceptions are only logged; the method then falls through to
            // return an empty map after the client is released.
            LogManager.logFatal("Error Performing auth\n" + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        return new HashMap<String, Object>();
    }

    /**
     * Configures the pool for the source, then delegates to fetchReportDataByFunction with the
     * resulting pool name. A failed configuration yields null.
     */
    public List<ReportData> fetchReports(final String environment, final String user, final DataSource source, final String language, final List<String> reportNames, final Map<String, Object> parameters, final int maxRows) throws ServerException {
        if (!this.configureConnection(environment, source, language, false)) {
            return null;
        }
        return this.fetchReportDataByFunction(this.getPoolName(environment, source), user, reportNames, parameters, maxRows);
    }

    /**
     * Calls the function named by the SAP_FUNCTION parameter and returns one ReportData per
     * requested name, in the order of tableNames. Inputs are looked up in parameters by name: NAME
     * for scalar imports, STRUCT.FIELD for import-structure fields and TABLE.FIELD for table
     * fields, which matches the names getParameterMetadata produces. The pool must already be
     * registered, since nothing here configures it.
     */
    public List<ReportData> fetchReportDataByFunction(final String poolName, final String user, final List<String> tableNames, final Map<String, Object> parameters, final int maxRows) throws ServerException {
        JCO.Client c = null;
        List<ReportData> reports = null;
        try {
            final IRepository repo = this.createRepository(poolName);
            String functionName = Utils.getString(parameters.get("SAP_FUNCTION"));
            // A missing or blank function name fails before any client is taken, so nothing needs
            // releasing.
            if (functionName == null || functionName.trim().length() == 0) {
                throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.NoSAPFunctionDefined.msg"), 5);
            }
            IFunctionTemplate template = repo.getFunctionTemplate(functionName);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { functionName }), 5);
            }
            final JCO.Function function = template.getFunction();
            // The client is borrowed only after the template lookup succeeds; the finally block
            // releases it.
            c = JCO.getClient(poolName);
            final JCO.ParameterList importParams = function.getImportParameterList();
            if (importParams != null) {
                final JCO.FieldIterator iter = importParams.fields();
                while (iter.hasMoreElements()) {
                    final JCO.Field f = iter.nextField();
                    // Structure imports are filled field by field. For example, key I_HEAD.BUKRS
                    // with value 1000 sets field BUKRS of structure I_HEAD. Null or blank values
                    // are skipped, so the field keeps its default.
                    if (f.isStructure()) {
                        final JCO.Structure importStructure = f.getStructure();
                        final JCO.FieldIterator iter2 = importStructure.fields();
                        while (iter2.hasMoreElements()) {
                            final JCO.Field f2 = iter2.nextField();
                            final Object value = parameters.get(f.getName() + "." + f2.getName());
                            if (value != null && Utils.getString(value).trim().length() != 0) {
                                importStructure.setValue(Utils.getString(value), f2.getName());
                            }
                        }
                    } else {
                        // Scalar imports use the bare field name as key; values are converted with
                        // Utils.getString before being set.
                        final Object value = parameters.get(f.getName());
                        if (value != null && Utils.getString(value).trim().length() != 0) {
                            importParams.setValue(Utils.getString(value), f.getName());
                        }
                    }
                }
            }
            // Each table gets at most one input row. The row is appended on the first non-blank
            // TABLE.FIELD value, and later fields of the same table fill that same row. For
            // example, IT_SEL.MATNR = 100 and IT_SEL.WERKS = 1 produce one row with both fields
            // set; a table with no matching values is sent empty.
            final JCO.ParameterList tables = function.getTableParameterList();
            if (tables != null) {
                final JCO.FieldIterator iter = tables.fields();
                while (iter.hasMoreElements()) {
                    final JCO.Field field = iter.nextField();
                    final JCO.Table t = field.getTable();
                    boolean firstRow = true;
                    final JCO.FieldIterator iter3 = t.fields();
                    while (iter3.hasMoreElements()) {
                        final JCO.Field f3 = iter3.nextField();
                        final Object value = parameters.get(field.getName() + "." + f3.getName());
                        if (value != null && Utils.getString(value).trim().length() != 0) {
                            if (firstRow) {
                                t.appendRow();
                                firstRow = false;
                            }
                            t.setValue(Utils.getString(value), f3.getName());
                        }
                    }
                }
            }
            // After execution, every table parameter and every structure export is collected under
            // its upper-cased name. Exports are added second, so an export structure sharing a
            // table's name replaces the table. Scalar exports are not collected.
            c.execute(function);
            final Map<String, JCO.Record> m = new HashMap<String, JCO.Record>();
            final JCO.ParameterList tableParams = function.getTableParameterList();
            if (tableParams != null) {
                final JCO.FieldIterator iter = tableParams.fields();
                while (iter.hasMoreElements()) {
                    final JCO.Field field = iter.nextField();
                    if (field.isTable()) {
                        final JCO.Table table = field.getTable();
                        m.put(field.getName().toUpperCase(), table);
                    }
                }
            }
            final JCO.ParameterList exports = function.getExportParameterList();
            if (exports != null) {
                final JCO.FieldIterator iter = exports.fields();
                while (iter.hasMoreElements()) {
                    final JCO.Field field = iter.nextField();
                    if (field.isStructure()) {
                        final JCO.Structure s = field.getStructure();
                        m.put(field.getName().toUpperCase(), s);
                    }
                }
            }
            reports = new ArrayList<ReportData>();
            for (int i = 0; i < tableNames.size(); ++i) {
                // Requested names are matched case-insensitively by upper-casing, and an unknown
                // name fails with a plain ServerException that names it.
                final JCO.Record tl = m.get(Utils.getString(tableNames.get(i)).toUpperCase());
                if (tl == null) {
                    throw new ServerException("Table / Structure " + Utils.getString(tableNames.get(i)).toUpperCase() + " not found");
                }
                ReportData reportData = null;
                if (tl instanceof JCO.Table) {
                    final JCO.Table table = (JCO.Table)tl;
                    // An empty table aborts the whole call with the no-data message unless
                    // SMD_SHOW_EMPTY is true in any letter case; in that case it yields a
                    // ReportData with no columns set.
                    if (table.getNumRows() == 0 && !"true".equalsIgnoreCase(Utils.getString(parameters.get("SMD_SHOW_EMPTY")))) {
                        throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.NoDataFound.msg"), 5);
                    }
                    reportData = tableToReportData((JCO.Table)tl);
                } else if (tl instanceof JCO.Structure) {
                    final JCO.Structure structure = (JCO.Structure)tl;
                    reportData = structureToReportData(structure);
                }
                reports.add(reportData);
            }
        } catch (JCO.Exception e) {
            // JCo failures become ServerExceptions and ServerExceptions pass through unchanged.
            // Any other throwable is logged, and the method returns null.
            throw createException(e.getMessage());
        } catch (Throwable e) {
            if (!(e instanceof ServerException)) {
                LogManager.logError("Exception:" + e);
                LogManager.logFatal("SAP_DATAMANAGER Error", e);
                return null;
            }
            throw (ServerException)e;
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        return reports;
    }

    /**
     * Converts a JCo table into ReportData. Each row becomes a list of field values in field
     * order, and the columns are built once on the first pass. For example, a 3-row table with
     * fields A and B gives 3 rows of 2 values and 2 columns. A table with no rows returns a
     * ReportData whose columns and data were never set.
     */
    private static ReportData tableToReportData(final JCO.Table table) {
        final ReportData data = new ReportData();
        final List<ColumnData> columns = new ArrayList<ColumnData>();
        final List<List<Object>> datarows = new ArrayList<List<Object>>();
        List<Object> row = null;
        boolean firstPass = true;
        // Rows are read starting at the table's current cursor position and advanced with nextRow.
        if (table.getNumRows() > 0) {
            do {
                row = new ArrayList<Object>();
                for (JCO.FieldIterator iterator = table.fields(); iterator.hasMoreElements();) {
                    row.add(iterator.nextField().getValue());
                }
                // Column metadata depends only on the field definitions, so it is built once on
                // the first row.
                if (firstPass) {
                    for (JCO.FieldIterator iterator = table.fields(); iterator.hasMoreElements();) {
                        final JCO.Field field = iterator.nextField();
                        final ColumnData c = new ColumnData(field.getName(), field.getName());
                        final int fieldType = field.getType();
                        // The six JCo type codes listed here are shown as Number, the two in the
                        // next test as Date, and every other type as String; structureToReportData
                        // applies the same mapping.
                        if (fieldType == 6 || fieldType == 8 || fieldType == 10 || fieldType == 9 || fieldType == 7 || fieldType == 2) {
                            c.setColumnClass(Number.class);
                        } else if (fieldType == 1 || fieldType == 3) {
                            c.setColumnClass(Date.class);
                        } else {
                            c.setColumnClass(String.class);
                        }
                        columns.add(c);
                    }
                    firstPass = false;
                }
                datarows.add(row);
            } while (table.nextRow());
            data.setColumns(columns);
            data.setData(datarows);
            return data;
        }
        return data;
    }

    /**
     * Turns an export structure into a one-row ReportData. One pass collects the field values, and
     * a second builds the columns with the same type mapping as tableToReportData.
     */
    private static ReportData structureToReportData(final JCO.Structure structure) {
        final ReportData data = new ReportData();
        final List<ColumnData> columns = new ArrayList<ColumnData>();
        final List<List<Object>> datarows = new ArrayList<List<Object>>();
        final List<Object> row = new ArrayList<Object>();
        for (JCO.FieldIterator iterator = structure.fields(); iterator.hasMoreElements();) {
            row.add(iterator.nextField().getValue());
        }
        for (JCO.FieldIterator iterator = structure.fields(); iterator.hasMoreElements();) {
            final JCO.Field field = iterator.nextField();
            final ColumnData c = new ColumnData(field.getName(), field.getName());
            final int fieldType = field.getType();
            if (fieldType == 6 || fieldType == 8 || fieldType == 10 || fieldType == 9 || fieldType == 7 || fieldType == 2) {
                c.setColumnClass(Number.class);
            } else if (fieldType == 1 || fieldType == 3) {
                c.setColumnClass(Date.class);
            } else {
                c.setColumnClass(String.class);
            }
            columns.add(c);
        }
        datarows.add(row);
        data.setColumns(columns);
        data.setData(datarows);
        return data;
    }

    /**
     * Describes the inputs of the named functions or report. It returns a six-element list: plain
     * parameters, table parameter names, a map from table name to its field parameters, export
     * structure names, import structure names, and a map from import structure name to its field
     * parameters. If configureConnection fails, the bare empty parameter list is returned instead
     * of the six-element list.
     */
    public List<Object> getParameterMetadata(final String environment, final String user, final String language, final DataSource source, final List<String> reportNames) throws ServerException {
        final List<Parameter> normalParams = new ArrayList<Parameter>();
        final List<String> tableParams = new ArrayList<String>();
        final Map<String, List<Parameter>> tables = new HashMap<String, List<Parameter>>();
        final List<String> structParams = new ArrayList<String>();
        final List<String> structImportParams = new ArrayList<String>();
        final Map<String, List<Parameter>> structs = new HashMap<String, List<Parameter>>();
        JCO.Client c = null;
        if (!this.configureConnection(environment, source, language, false)) {
            return (List) normalParams;
        }
        try {
            // The client is borrowed before branching because the type-4 branch executes a
            // function. The finally block releases it, and there is no catch, so exceptions reach
            // the caller as thrown.
            c = JCO.getClient(this.getPoolName(environment, source));
            final IRepository repo = this.getRepository(environment, source);
            // For source type 2, every report name is a function module. Each function's imports,
            // tables and exports are described, and results from several functions accumulate in
            // the same lists and maps.
            if (source.getType() == 2) {
                for (int i = 0; i < reportNames.size(); ++i) {
                    final String functionName = Utils.getString(reportNames.get(i));
                    final IFunctionTemplate template = repo.getFunctionTemplate(functionName);
                    if (template == null) {
                        throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { functionName }), 5);
                    }
                    final JCO.Function function = template.getFunction();
                    final JCO.ParameterList importParams = function.getImportParameterList();
                    if (importParams != null) {
                        final JCO.FieldIterator iterator = importParams.fields();
                        while (iterator.hasMoreElements()) {
                            final JCO.Field field = iterator.nextField();
                            // Each import structure becomes one text parameter per field, named
                            // STRUCT.FIELD with the bare field name as prompt. This is the key
                            // form fetchReportDataByFunction reads back.
                            if (field.isStructure()) {
                                final List<Parameter> fieldList = new ArrayList<Parameter>();
                                structImportParams.add(field.getName());
                                structs.put(field.getName(), fieldList);
                                for (JCO.FieldIterator fieldIterator = field.getStructure().fields(); fieldIterator.hasMoreElements();) {
                                    final String fieldName = fieldIterator.nextField().getName();
                                    final Parameter p = new Parameter();
                                    p.setName(field.getName() + "." + fieldName);
                                    p.setType("text");
                                    p.setPrompt(fieldName);
                                    fieldList.add(p);
                                }
                            } else {
                                // Scalar imports become text parameters, named and prompted by the
                                // field name.
                                final String name = field.getName();
                                final Parameter p = new Parameter();
                                p.setName(name);
                                p.setType("text");
                                p.setPrompt(name);
                                normalParams.add(p);
                            }
                        }
                    }
                    final JCO.ParameterList tableParameters = function.getTableParameterList();
                    if (tableParameters != null) {
                        final JCO.FieldIterator iterator = tableParameters.fields();
                        while (iterator.hasMoreElements()) {
                            // Every table parameter is listed, with one TABLE.FIELD text parameter
                            // per column. A later function with the same table name replaces the
                            // map entry but adds the name to tableParams again.
                            final List<Parameter> fieldList = new ArrayList<Parameter>();
                            final JCO.Field field = iterator.nextField();
                            final JCO.Table t = field.getTable();
                            tableParams.add(field.getName());
                            tables.put(field.getName(), fieldList);
                            for (JCO.FieldIterator fieldIterator = t.fields(); fieldIterator.hasMoreElements();) {
                                final String fieldName = fieldIterator.nextField().getName();
                                final Parameter p = new Parameter();
                                p.setName(field.getName() + "." + fieldName);
                                p.setType("text");
                                p.setPrompt(fieldName);
                                fieldList.add(p);
                            }
                        }
                    }
                    // Only structure-typed exports are recorded; scalar exports are not described.
                    final JCO.ParameterList exportParams = function.getExportParameterList();
                    if (exportParams == null) {
                        continue;
                    }
                    for (JCO.FieldIterator iterator = exportParams.fields(); iterator.hasMoreElements();) {
                        final JCO.Field field = iterator.nextField();
                        if (field.isStructure()) {
                            structParams.add(field.getName());
                        }
                    }
                }
            } else if (source.getType() == 4) {
                // For source type 4, only the first entry of reportNames is used. The report
                // function returns current selection values in PTI_PARMLIST and parameter
                // definitions in PTE_PARMLIST.
                final String functionName = "/XREPS/CE_REPORT";
                final IFunctionTemplate template = repo.getFunctionTemplate(functionName);
                if (template == null) {
                    throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { functionName }), 5);
                }
                final JCO.Function function = template.getFunction();
                final JCO.ParameterList importParams = function.getImportParameterList();
                importParams.setValue(Utils.getString(reportNames.get(0)), "PWI_REPORT");
                // PWI_RUN is set to blank here; runReport does not set it.
                importParams.setValue("", "PWI_RUN");
                c.execute(function);
                final Map<String, String> defaultParamMap = new HashMap<String, String>();
                final JCO.Table selectionTable = function.getTableParameterList().getTable("PTI_PARMLIST");
                // Defaults are rebuilt from the returned selection rows. A KIND of P keeps LOW;
                // any other kind appends SIGN,OPTION,LOW,HIGH, and repeated names are joined with
                // semicolons. For example, rows I/BT/1/5 and I/EQ/7/7 for one name give
                // I,BT,1,5;I,EQ,7,7, which is the shape runReport splits back into range rows.
                if (!selectionTable.isEmpty()) {
                    do {
                        final String parmName = selectionTable.getString("SELNAME");
                        String parmValue = null;
                        if ("P".equals(selectionTable.getString("KIND"))) {
                            parmValue = selectionTable.getString("LOW");
                        } else {
                            final String cur = defaultParamMap.get(parmName);
                            final String newValue = selectionTable.getString("SIGN") + "," + selectionTable.getString("OPTION") + "," + selectionTable.getString("LOW") + "," + selectionTable.getString("HIGH");
                            if (cur != null) {
                                parmValue = cur + ";" + newValue;
                            } else {
                                parmValue = newValue;
                            }
                        }
                        if (parmValue != null) {
                            defaultParamMap.put(parmName, parmValue);
                        }
                    } while (selectionTable.nextRow());
                }
                // Each PTE_PARMLIST row becomes a parameter. KIND S gives a range type (sap-d-r
                // when TYPE is D, else sap-r). Otherwise, TYPE D gives sap-date, DISPLAY_TYPE C a
                // boolean with value X, DISPLAY_TYPE A the same boolean renamed
                // GROUP.<group>.<name>, and anything else gives text.
                final JCO.Table parmTable = function.getTableParameterList().getTable("PTE_PARMLIST");
                if (!parmTable.isEmpty()) {
                    do {
                        final String parmName = parmTable.getString("NAME");
                        final String parmLabel = parmTable.getString("TEXT");
                        final Parameter p = new Parameter();
                        p.setName(parmName);
                        final String kind = parmTable.getString("KIND");
                        if ("S".equals(kind)) {
                            if ("D".equals(parmTable.getString("TYPE"))) {
                                p.setType("sap-d-r");
                            } else {
                                p.setType("sap-r");
                            }
                        } else if ("D".equals(parmTable.getString("TYPE"))) {
                            p.setType("sap-date");
                        } else if ("C".equals(parmTable.getString("DISPLAY_TYPE"))) {
                            p.setType("boolean");
                            p.setValue("X");
                        } else if ("A".equals(parmTable.getString("DISPLAY_TYPE"))) {
                            p.setType("boolean");
                            p.setValue("X");
                            // runReport undoes this renaming by keeping only the text after the
                            // last dot when it builds selections.
                            p.setName("GROUP." + parmTable.getString("DISPLAY_GROUP") + "." + parmName);
                        } else {
                            p.setType("text");
                        }
                        // A blank TEXT label falls back to the parameter name as the prompt.
                        if (parmLabel != null && parmLabel.trim().length() != 0) {
                            p.setPrompt(parmLabel);
                        } else {
                            p.setPrompt(parmName);
                        }
                        // The default is looked up by the original parameter name, even for
                        // grouped parameters renamed above. Names with no selection row get null.
                        p.setDefaultValue(defaultParamMap.get(parmName));
                        normalParams.add(p);
                    } while (parmTable.nextRow());
                }
            }
            // runReport relies on this fixed order and reads element 0 as the plain parameter
            // list.
            final List<Object> result = new ArrayList<Object>();
            result.add(normalParams);
            result.add(tableParams);
            result.add(tables);
            result.add(structParams);
            result.add(structImportParams);
            result.add(structs);
            return result;
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
    }

    /**
     * Runs a report through the report function. Each plain parameter described by
     * getParameterMetadata is looked up in reportNameAndParameters and sent as selection rows, and
     * then the function is executed. The output is parsed as field-catalog data when PWE_SEPERATOR
     * is set, or returned as raw text lines otherwise. SAP_REPORT must name the report.
     */
    public ReportData runReport(final String environment, final String user, final DataSource source, final String language, final Map<String, Object> reportNameAndParameters, final int maxRows) throws ServerException {
        if (!this.configureConnection(environment, source, language, false)) {
            return null;
        }
        JCO.Client c = null;
        try {
            final IRepository repo = this.getRepository(environment, source);
            final String reportFn = "/XREPS/CE_REPORT";
            final IFunctionTemplate template = repo.getFunctionTemplate(reportFn);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { reportFn }), 5);
            }
            final String reportName = Utils.getString(reportNameAndParameters.get("SAP_REPORT"));
            if (reportName == null || reportName.trim().length() == 0) {
                throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.NoReportNameDefined.msg"), 5);
            }
            final JCO.Function function = template.getFunction();
            c = JCO.getClient(this.getPoolName(environment, source));
            final JCO.ParameterList importParams = function.getImportParameterList();
            importParams.setValue(reportName, "PWI_REPORT");
            // The user is sent upper-cased; a null user is passed as null.
            importParams.setValue((user == null) ? null : user.toUpperCase(), "PWI_USER");
            final JCO.ParameterList tableParameters = function.getTableParameterList();
            final JCO.Table selectionTable = tableParameters.getTable("PTI_PARMLIST");
            final List<String> reportList = new ArrayList<String>();
            reportList.add(reportName);
            // Metadata is fetched while the client above is still held, and getParameterMetadata
            // borrows a second client from the same pool, so two pooled connections are in use at
            // once.
            final List<Object> metadata = this.getParameterMetadata(environment, user, language, source, reportList);
            final List<Parameter> normalParams = (List<Parameter>) metadata.get(0);
            if (normalParams != null) {
                for (int size = normalParams.size(), i = 0; i < size; ++i) {
                    // Lookup keys are the upper-cased parameter names. Grouped names such as
                    // GROUP.G1.P_FLAG are cut to P_FLAG, so callers supply grouped values under
                    // the bare name.
                    String parameterName = normalParams.get(i).getName().toUpperCase();
                    if (parameterName.startsWith("GROUP.")) {
                        parameterName = parameterName.substring(parameterName.lastIndexOf(".") + 1);
                    }
                    final Object rawValue = reportNameAndParameters.get(parameterName);
                    final String input = Utils.getString(rawValue);
                    // Null or blank inputs add no selection rows, leaving the report's own default
                    // in effect.
                    if (input != null && input.trim().length() != 0) {
                        final List rangeList = new ArrayList();
                        // Only values of type SAPRangeValue are sent with KIND S; everything else
                        // is sent with KIND P, even a multi-part range string.
                        final boolean range = rawValue instanceof SAPRangeValue;
                        final List valueAsList = Utils.getValueAsList(input, ";", false);
                        // A single value without commas becomes one row with sign I: CP when it
                        // contains * or +, EQ otherwise. For example, AB* gives I,CP,AB* and 42
                        // gives I,EQ,42.
                        if (valueAsList.size() == 1 && Utils.getValueAsList((String) valueAsList.get(0), ",", false).size() == 1) {
                            final List singleWildCardValueList = new ArrayList();
                            singleWildCardValueList.add("I");
                            singleWildCardValueList.add((Utils.getString(valueAsList.get(0)).indexOf("*") != -1 || Utils.getString(valueAsList.get(0)).indexOf("+") != -1) ? "CP" : "EQ");
                            singleWildCardValueList.add(valueAsList.get(0));
                            rangeList.add(singleWildCardValueList);
                        } else {
                            // Otherwise, each semicolon-separated part is split on commas into
                            // positional SIGN, OPTION, LOW and HIGH; a single part such as I,EQ,5
                            // also takes this path. For example, I,BT,1,5;E,EQ,3 yields two rows,
                            // the second without HIGH. Positions after the fourth are ignored
                            // below.
                            for (int j = 0; j < valueAsList.size(); ++j) {
                                final List rowList = Utils.getValueAsList((String) valueAsList.get(j), ",", false);
                                rangeList.add(Utils.convertListToObjectList(rowList));
                            }
                        }
                        LogManager.logDebug("Parameter List: " + rangeList);
                        for (int k = 0; k < rangeList.size(); ++k) {
                            final List row = (List) rangeList.get(k);
                            // Each range row appends a new selection row, tagged with the
                            // parameter name and kind, before its positional fields are set.
                            selectionTable.appendRow();
                            selectionTable.setValue(parameterName, "SELNAME");
                            selectionTable.setValue(range ? "S" : "P", "KIND");
                            for (int l = 0; l < row.size(); ++l) {
                                final String value = (String) row.get(l);
                                if (l == 0) {
                                    selectionTable.setValue(value, "SIGN");
                                } else if (l == 1) {
                                    selectionTable.setValue(value, "OPTION");
                                } else if (l == 2) {
                                    selectionTable.setValue(value, "LOW");
                                } else if (l == 3) {
                                    selectionTable.setValue(value, "HIGH");
                                }
                            }
                        }
                    }
                }
            }
            c.execute(function);
            LogManager.logDebug("XREPORTS: got result back");
            // A non-blank message line from the function is treated as failure and raised with
            // error type 5 before any output is parsed.
            final String errorMessage = function.getExportParameterList().getStructure("PWE_MESSAGE").getString("LINE");
            if (errorMessage != null && errorMessage.trim().length() != 0) {
                throw createException(errorMessage, 5);
            }
            final String lineSeparator = function.getExportParameterList().getStructure("PWE_SEPERATOR").getString("LINE");
            ReportData reportData = null;
            // A non-blank separator means the output is delimited cell data described by a field
            // catalog; otherwise the raw content lines are returned as text.
            if (lineSeparator != null && lineSeparator.trim().length() != 0) {
                LogManager.logDebug("Open SQL Type Report");
                reportData = functionToReportData(function, false);
            } else {
                LogManager.logDebug("SAP Report Type Report");
                reportData = functionToReportData(function);
            }
            LogManager.logDebug("XREPORTS: Report Data done");
            return reportData;
        } catch (JCO.Exception e) {
            LogManager.logError("Exception:", e);
            throw createException(e.getMessage());
        } catch (Throwable e) {
            if (e instanceof ServerException) {
                throw (ServerException)e;
            }
            LogManager.logFatal("Critical Error check syserr\n" + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        // Reached only after an unexpected throwable. The no-data error is raised unless
        // SMD_SHOW_EMPTY is true, in which case null is returned.
        if (!"true".equalsIgnoreCase(Utils.getString(reportNameAndParameters.get("SMD_SHOW_EMPTY")))) {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.NoDataFound.msg"), 5);
        }
        return null;
    }

    /**
     * Packs the raw PTE_CONTENT lines into a single DATA column. Each line is right-padded with
     * spaces to 255 characters (longer lines stay whole), and every 10 lines are joined into one
     * cell. For example, 23 lines give 3 rows holding 10, 10 and 3 padded lines, so the first two
     * cells are 2550 characters long. An empty table gives no columns and no rows.
     */
    protected ReportData functionToReportData(final JCO.Function function) throws Exception {
        final ReportData data = new ReportData();
        final List<List<StringBuffer>> datarows = new ArrayList<List<StringBuffer>>();
        final List<String> columns = new ArrayList<String>();
        JCO.Table rawContent = null;
        rawContent = function.getTableParameterList().getTable("PTE_CONTENT");
        if (!rawContent.isEmpty()) {
            List<StringBuffer> r = new ArrayList<StringBuffer>();
            StringBuffer rs = new StringBuffer();
            int j = 0;
            do {
                ++j;
                final StringBuffer s = new StringBuffer(rawContent.getString("LINE"));
                int def = 255;
                if (s != null) {
                    def -= s.length();
                }
                for (int k = 0; k < def; ++k) {
                    s.append(' ');
                }
                rs.append(s);
                // Every tenth line closes the current cell and starts a new row.
                if (j % 10 == 0) {
                    r.add(rs);
                    datarows.add(r);
                    r = new ArrayList<StringBuffer>();
                    rs = new StringBuffer();
                }
            } while (rawContent.nextRow());
            // A final partial group is added here. When the line count is a multiple of 10, the
            // last group was already added inside the loop.
            if (j % 10 != 0) {
                r.add(rs);
                datarows.add(r);
            }
            columns.add("DATA");
        }
        LogManager.logInfo("XREPORTS: Report Data Column Count: " + columns.size() + ", Row Count: " + datarows.size());
        final List cols = new ArrayList();
        for (int i = 0; i < columns.size(); ++i) {
            cols.add(new ColumnData(columns.get(i), columns.get(i)));
        }
        data.setColumns(cols);
        data.setData((List) datarows);
        return data;
    }

    /**
     * Runs a query through the open-SQL function. The trimmed query is sent one line per
     * PTI_SQL_INPUT row, with an optional row limit, and the delimited result in PWE_STRINGOUT is
     * parsed with the returned field catalog. Failure handling matches runReport, including the
     * SMD_SHOW_EMPTY flag.
     */
    public ReportData runOpenSql(final String environment, final String user, final DataSource source, final String language, final String sqlQuery, final Map<String, Object> parameters, final int maxRows) throws ServerException {
        if (!this.configureConnection(environment, source, language, false)) {
            return null;
        }
        JCO.Client c = null;
        try {
            List sqlQueryList = null;
            String sqlQuery2 = sqlQuery;
            if (sqlQuery2 != null) {
                sqlQuery2 = sqlQuery2.trim();
            }
            // Splitting on newlines puts each query line in its own LINE row of the input table.
            sqlQueryList = Utils.getValueAsList(sqlQuery2, "\n");
            final IRepository repo = this.getRepository(environment, source);
            final String reportFn = "/XREPS/CE_OPENSQL_EXE";
            final IFunctionTemplate template = repo.getFunctionTemplate(reportFn);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { reportFn }), 5);
            }
            final JCO.Function function = template.getFunction();
            // PWI_FORMAT is fixed to S for every query.
            function.getImportParameterList().setValue("S", "PWI_FORMAT");
            c = JCO.getClient(this.getPoolName(environment, source));
            LogManager.logInfo("XREPORTS: Calling SQL: " + sqlQuery2);
            final JCO.ParameterList importParams = function.getImportParameterList();
            importParams.setValue((user == null) ? null : user.toUpperCase(), "PWI_USER");
            // A maxRows of -1 means no limit, and PWI_MAX_ROWS is then left unset.
            if (maxRows != -1) {
                importParams.setValue(maxRows, "PWI_MAX_ROWS");
            }
            final JCO.ParameterList tableParameters = function.getTableParameterList();
            final JCO.Table sqlTable = tableParameters.getTable("PTI_SQL_INPUT");
            for (int size = sqlQueryList.size(), i = 0; i < size; ++i) {
                sqlTable.appendRow();
                sqlTable.setValue((String) sqlQueryList.get(i), "LINE");
            }
            LogManager.logDebug("XREPORTS: calling sap module");
            c.execute(function);
            LogManager.logDebug("XREPORTS: got result back");
            // A non-blank PWE_MESSAGE line is raised as error type 5 before the output is parsed.
            final String errorMessage = function.getExportParameterList().getStructure("PWE_MESSAGE").getString("LINE");
            if (errorMessage != null && errorMessage.trim().length() != 0) {
                throw createException(errorMessage, 5);
            }
            return functionToReportData(function, true);
        } catch (JCO.Exception e) {
            LogManager.logError("Exception:", e);
            throw createException(e.getMessage());
        } catch (Throwable e) {
            if (e instanceof ServerException) {
                throw (ServerException)e;
            }
            LogManager.logFatal("XREPORTS: Get Report Data Failed with error:\n " + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        // Reached only after an unexpected throwable; parameters supplies the SMD_SHOW_EMPTY flag
        // that decides between the no-data error and null.
        if (!"true".equalsIgnoreCase(Utils.getString(parameters.get("SMD_SHOW_EMPTY")))) {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.NoDataFound.msg"), 5);
        }
        return null;
    }

    /**
     * Builds typed rows from delimited output. The field catalog PTE_FIELD_CAT defines the columns
     * in order. The cell string comes from PWE_STRINGOUT for open SQL, or from the concatenated
     * PTE_SQL_OUTPUT lines otherwise. It is split on the PWE_SEPERATOR value and cut into rows of
     * one cell per catalog entry.
     */
    protected ReportData functionToReportData(final JCO.Function function, final boolean isOpenSql) throws Exception {
        final ReportData data = new ReportData();
        final List<ColumnData> columns = new ArrayList<ColumnData>();
        List<Object> r = new ArrayList<Object>();
        JCO.Table rawCatalog = null;
        rawCatalog = function.getTableParameterList().getTable("PTE_FIELD_CAT");
        final List<Class> columnTypes = new ArrayList<Class>();
        if (!rawCatalog.isEmpty()) {
            do {
                final String fld = rawCatalog.getString("FIELDNAME");
                final String type = rawCatalog.getString("INTTYPE");
                final int length = rawCatalog.getInt("OUTPUTLEN");
                final ColumnData c = new ColumnData(fld, fld);
                // Internal types I, b and s become Integer cells, P and F become Double cells, D
                // becomes dates, and everything else stays a string. String columns get no
                // explicit column class.
                if ("I".equals(type) || "b".equals(type) || "s".equals(type)) {
                    columnTypes.add(Integer.class);
                    c.setColumnClass(Number.class);
                } else if ("P".equals(type) || "F".equals(type)) {
                    columnTypes.add(Double.class);
                    c.setColumnClass(Number.class);
                } else if ("D".equals(type)) {
                    columnTypes.add(Date.class);
                    c.setColumnClass(Date.class);
                } else {
                    columnTypes.add(String.class);
                }
                c.setSize(length);
                columns.add(c);
            } while (rawCatalog.nextRow());
        }
        // Per-column conversion codes used in the cell loop: 1 Integer, 2 Double, 3 date, and 0
        // (the array default) for plain strings.
        final int[] cTypes = new int[columnTypes.size()];
        for (int i = 0; i < columnTypes.size(); ++i) {
            if (Integer.class.equals(columnTypes.get(i))) {
                cTypes[i] = 1;
            } else if (Double.class.equals(columnTypes.get(i))) {
                cTypes[i] = 2;
            } else if (Date.class.equals(columnTypes.get(i))) {
                cTypes[i] = 3;
            }
        }
        final int firstLength = columns.size();
        JCO.Table x = null;
        String sqlString = null;
        if (isOpenSql) {
            sqlString = function.getExportParameterList().getString("PWE_STRINGOUT");
        } else {
            x = function.getTableParameterList().getTable("PTE_SQL_OUTPUT");
            x = function.getTableParameterList().getTable("PTE_SQL_OUTPUT");
            // Output lines are concatenated with nothing in between, so a cell may span two LINE
            // rows. Nothing is read when either the catalog or the output is empty.
            if (firstLength != 0 && !x.isEmpty()) {
                final StringBuffer sb = new StringBuffer("");
                int count = 0;
                do {
                    ++count;
                    sb.append(x.getString("LINE"));
                } while (x.nextRow());
                sqlString = sb.toString();
            }
        }
        final List<List<Object>> rawrows = new ArrayList<List<Object>>();
        final String separator = function.getExportParameterList().getStructure("PWE_SEPERATOR").getString("LINE");
        List<String> rows = new ArrayList<String>();
        // The last separator-length characters are cut off before splitting, which drops a
        // trailing separator. For example, with separator | the string A|1,234.5-|B|2| becomes the
        // cells A, 1,234.5-, B and 2.
        if (!Utils.checkNullEmpty(sqlString)) {
            rows = Utils.getValueAsList(sqlString.substring(0, sqlString.length() - separator.length()), separator, false);
        }
        LogManager.logInfo("XREPORTS: Report Data Column Count: " + firstLength + ", Row Count: " + rows.size() / firstLength);
        int z = 0;
        for (int l = 0, size = rows.size(); l < size; ++l) {
            // Every firstLength cells start a new row and reset the column index. With two catalog
            // fields, the second typed P, the cells above give rows [A, -1234.5] and [B, 2.0].
            if (l % firstLength == 0) {
                r = new ArrayList<Object>();
                rawrows.add(r);
                z = 0;
            }
            String cell = rows.get(l);
            if (cTypes[z] == 1) {
                // A trailing minus sign is moved to the front and commas are removed, so 1,234-
                // becomes the text -1234 before conversion.
                if (cell.endsWith("-")) {
                    cell = "-" + cell.substring(0, cell.length() - 1);
                }
                r.add(Integer.valueOf(Utils.getInt(cell.replaceAll(",", ""))));
            } else if (cTypes[z] == 2) {
                if (cell.endsWith("-")) {
                    cell = "-" + cell.substring(0, cell.length() - 1);
                }
                String dv = cell.replaceAll(",", "").trim();
                // A blank numeric cell becomes 0 instead of failing.
                if (dv.length() == 0) {
                    dv = "0";
                }
                r.add(new Double(Utils.getDouble(dv)));
            } else if (cTypes[z] == 3) {
                // An all-zero date becomes null. Cells of at least 8 characters are parsed as
                // yyyyMMdd into java.sql.Date, and shorter ones stay strings. A cell that does not
                // parse throws ParseException, which the calling method handles as an unexpected
                // failure.
                if ("00000000".equals(cell)) {
                    r.add(null);
                } else {
                    r.add((cell != null && cell.length() >= 8) ? new java.sql.Date(new SimpleDateFormat("yyyyMMdd").parse(cell).getTime()) : cell);
                }
            } else {
                r.add(cell);
            }
            ++z;
        }
        data.setColumns(columns);
        data.setData(rawrows);
        LogManager.logDebug("XREPORTS: Report Data done");
        return data;
    }

    /**
     * Runs a stored report for an authenticated user and returns it as one formatted message
     * string. Access is checked against the groups entry in parameters, the key getAuthParameters
     * fills. The report then runs through the environment, and the formatted cells and column
     * specs are joined with the delimiter literal. A ServerException or SQLException comes back as
     * a message whose status holds the error text and whose other fields are empty.
     */
    public String getFormattedReport(final String environment, final String user, final String language, final String sessionId, final String reportName, final Map<String, Object> parameters) {
        String columnNameFormatted = "";
        try {
            final List userGroups = (List) parameters.get("groups");
            if (!ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getReportDAO().checkReportAccess(reportName, userGroups)) {
                throw new ServerException(SMDResourceBundle.getInstance().getServerString("XReps.ReportNotAuth.msg"));
            }
            final SourceInfo sourceInfo = new SourceInfo("XREPORTS");
            final UserDetails ud = ServerManager.getInstance().getEnvironment(environment).createUserDetails(user, language, language, null, null);
            final ReportDetails report = ServerManager.getInstance().getEnvironment(environment).runReport(sourceInfo, ud, reportName, new EncryptionContext(parameters, null), 2, true, true);
            final String title = report.getName();
            final ReportData data = report.getReportData();
            final StringBuffer columnTypes = new StringBuffer("");
            final StringBuffer cs = new StringBuffer("");
            if (data != null) {
                final List columnNames = FormatMaskUtils.getFormattedColumnNames(report);
                final List rowData = FormatMaskUtils.getFormattedData(report, false);
                final int[] colWidths = new int[columnNames.size()];
                // All cells of all rows are joined row after row into one string, with the
                // delimiter between every two cells and none after the last, so rows can only be
                // split again by column count. For example, rows [a, bb] and [ccc, d] give a, bb,
                // ccc, d with column widths 3 and 2.
                for (int i = 0; i < rowData.size(); ++i) {
                    final List dataRow = (List) rowData.get(i);
                    for (int j = 0; j < dataRow.size(); ++j) {
                        final String currentData = SMDUtils.getFormattedString(dataRow.get(j));
                        cs.append(currentData);
                        if (i != rowData.size() - 1 || j != dataRow.size() - 1) {
                            cs.append(":~!&`");
                        }
                        // Each column's width is the length of its longest formatted cell, in
                        // characters.
                        if (currentData.length() > colWidths[j]) {
                            colWidths[j] = currentData.length();
                        }
                    }
                }
                // Each column is described as STRING:<width>:<name>, for example STRING:3:N1, with
                // the delimiter between descriptions.
                for (int k = 0; k < columnNames.size(); ++k) {
                    columnTypes.append("STRING:");
                    columnTypes.append(colWidths[k]);
                    columnTypes.append(":");
                    columnTypes.append((String) columnNames.get(k));
                    if (k != columnNames.size() - 1) {
                        columnTypes.append(":~!&`");
                    }
                }
            }
            // On success the status slot is empty, because columnNameFormatted still holds its
            // initial empty string here.
            columnNameFormatted = this.formatMessage(columnNameFormatted, title, columnTypes.toString(), cs.toString());
        } catch (ServerException e) {
            LogManager.logError("XREPORTS: Failed to get report", e);
            columnNameFormatted = this.formatMessage(e.getMessage(), "", "", "");
        } catch (SQLException e) {
            LogManager.logError("XREPORTS: Failed to get report", e);
            columnNameFormatted = this.formatMessage(e.getMessage(), "", "", "");
        }
        return columnNameFormatted;
    }

    /**
     * Lists the dictionary tables and views visible to the user through the table-list function.
     * Each TABNAME, DDTEXT and TABCLASS row becomes a TableData, marked VIEW when TABCLASS is V in
     * any case and TABLE otherwise. A failed configuration returns an empty list; an unexpected
     * throwable is logged and returns whatever was collected.
     */
    public List<TableData> getTables(final String environment, final String user, final String language, final DataSource source) throws ServerException {
        LogManager.logTest("Table Starts");
        final List<TableData> result = new ArrayList<TableData>();
        JCO.Client c = null;
        if (!this.configureConnection(environment, source, language, false)) {
            return result;
        }
        try {
            c = JCO.getClient(this.getPoolName(environment, source));
            // Throughput counting is attached so that the number of received bytes can be logged
            // after the call.
            c.setThroughput(new JCO.Throughput());
            final IRepository repo = this.getRepository(environment, source);
            final String tableFn = "/XREPS/CE_DICT_GET_TABLES";
            final IFunctionTemplate template = repo.getFunctionTemplate(tableFn);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { tableFn }), 5);
            }
            final JCO.Function function = template.getFunction();
            // The user is passed as given here, not upper-cased as in runReport and runOpenSql.
            function.getImportParameterList().setValue(user, "PWI_USER");
            c.execute(function);
            final List<String[]> rows = getTableRows(function.getTableParameterList().getTable("PTE_TABLES"), new String[] { "TABNAME", "DDTEXT", "TABCLASS" });
            for (int i = 0; rows != null && i < rows.size(); ++i) {
                final String[] row = rows.get(i);
                final TableData t = new TableData(row[0]);
                t.setDesc(row[1]);
                if (Utils.checkEqualsIgnoreNullAndCase("V", row[2])) {
                    t.setType("VIEW");
                } else {
                    t.setType("TABLE");
                }
                result.add(t);
            }
            LogManager.logTest("Bytes Received: " + c.getThroughput().getNumReceivedBytes());
            LogManager.logTest("Table end");
            return result;
        } catch (JCO.Exception e) {
            LogManager.logError("Exception:", e);
            throw createException(e.getMessage());
        } catch (Throwable e) {
            if (e instanceof ServerException) {
                throw (ServerException)e;
            }
            LogManager.logFatal("XREPORTS: Get Report Data Failed with error:\n " + e.toString());
            LogManager.logFatal("SAP_DATAMANAGER Error", e);
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        return result;
    }

    /**
     * Describes the columns of one dictionary table through the column function, skipping fields
     * whose DATATYPE is CLNT. Each remaining field gets its medium description, a column class and
     * JDBC type from INTTYPE, OUTPUTLEN as size, and key, check-table and text-table details.
     * Unexpected throwables are logged at error level, and the list collected so far is returned.
     */
    public List<ColumnData> getColumns(final String environment, final String user, final String language, final DataSource source, final String tableName) throws ServerException {
        LogManager.logTest("Table columns Starts");
        final List<ColumnData> result = new ArrayList<ColumnData>();
        JCO.Client c = null;
        if (!this.configureConnection(environment, source, language, false)) {
            return result;
        }
        try {
            c = JCO.getClient(this.getPoolName(environment, source));
            final IRepository repo = this.getRepository(environment, source);
            final String reportFn = "/XREPS/CE_DICT_GET_COLUMNS";
            final IFunctionTemplate template = repo.getFunctionTemplate(reportFn);
            if (template == null) {
                throw new ServerException(new MessageFormat(SMDResourceBundle.getInstance().getServerString("XReps.FunctionNotFound.msg")).format(new String[] { reportFn }), 5);
            }
            final JCO.Function function = template.getFunction();
            function.getImportParameterList().setValue(tableName, "PWI_TABLE");
            c.execute(function);
            final JCO.Table columns = function.getTableParameterList().getTable("PTE_COLUMNS");
            if (!columns.isEmpty()) {
                do {
                    final String type = columns.getString("DATATYPE");
                    if (!Utils.checkEqualsIgnoreNull(type, "CLNT")) {
                        final ColumnData column = new ColumnData(columns.getString("FIELDNAME"));
                        column.setDesc(columns.getString("SCRTEXT_M"));
                        final String colType = columns.getString("INTTYPE");
                        // INTTYPE maps to java.sql.Types codes: I, b and s to INTEGER (4), P and F
                        // to NUMERIC, D to TIMESTAMP (93), and anything else to VARCHAR (12). The
                        // raw DATATYPE is kept as the type name.
                        if ("I".equals(colType) || "b".equals(colType) || "s".equals(colType)) {
                            column.setColumnClass(Number.class);
                            column.setDatabaseDataType(4);
                        } else if ("P".equals(colType) || "F".equals(colType)) {
                            column.setColumnClass(Number.class);
                            column.setDatabaseDataType(Types.NUMERIC);
                        } else if ("D".equals(colType)) {
                            column.setColumnClass(Date.class);
                            column.setDatabaseDataType(93);
                        } else {
                            column.setColumnClass(String.class);
                            column.setDatabaseDataType(12);
                        }
                        column.setDatabaseDataTypeName(type);
                        column.setSize(columns.getInt("OUTPUTLEN"));
                        // Any non-blank KEYFLAG marks the column as part of the primary key.
                        if (!Utils.checkNullEmpty(columns.getString("KEYFLAG"))) {
                            column.setPrimaryKey(true);
                        }
                        // A foreign key is recorded only when both the check table and the check
                        // field are present, as a two-element array.
                        if (!Utils.checkNullEmpty(columns.getString("CHECKTABLE")) && !Utils.checkNullEmpty(columns.getString("CHECKFIELD"))) {
                            column.setForeignKey(new String[] { columns.getString("CHECKTABLE"), columns.getString("CHECKFIELD") });
                        }
                        final String cellDescTable = columns.getString("TEXT_TABLE");
                        // A text table equal to the queried table itself is not recorded.
                        if (!Utils.checkNullEmpty(cellDescTable) && !Utils.checkEqualsIgnoreNull(cellDescTable, tableName)) {
                            column.setTextTable(new String[] { cellDescTable });
                        }
                        result.add(column);
                    }
                } while (columns.nextRow());
            }
            LogManager.logTest("Table columns end");
            return result;
        } catch (JCO.Exception e) {
            LogManager.logError("Exception:", e);
            throw createException(e.getMessage());
        } catch (Throwable e) {
            if (e instanceof ServerException) {
                throw (ServerException)e;
            }
            LogManager.logError("XREPORTS: Get Report Data Failed with error:\n " + e.toString());
            LogManager.logError("SAP_DATAMANAGER Error", e);
        } finally {
            if (c != null) {
                JCO.releaseClient(c);
            }
        }
        return result;
    }

    /**
     * Reads the named columns of each row, starting from the table's current position, as strings
     * in the given column order, one array per row. An empty table gives an empty list.
     */
    protected List<String[]> getTableRows(final JCO.Table table, final String[] columns) throws Exception {
        final List<String[]> result = new ArrayList<String[]>();
        if (!table.isEmpty()) {
            do {
                final String[] col = new String[columns.length];
                for (int i = 0; i < columns.length; ++i) {
                    col[i] = table.getString(columns[i]);
                }
                result.add(col);
            } while (table.nextRow());
        }
        return result;
    }

    /**
     * Fills the reply template in order: status, the delimiter literal, title, column specs and
     * data. The argument strings are inserted unchanged.
     */
    public String formatMessage(final String status, final String title, final String columns, final String data) {
        return MessageFormat.format(this.messageTemplate, status, ":~!&`", title, columns, data);
    }

    /**
     * Returns one pool name per combination of environment, URL, user and password, creating it on
     * first use as the alias prefix plus .SAP. and the next counter value. For example, the first
     * new combination gets <prefix>.SAP.1, and later calls with the same combination reuse that
     * name. The same source in two environments gets two names and so two pools.
     */
    public String getPoolName(final String environment, final DataSource source) {
        final String key = environment + "." + "SAP" + "." + source.getUrl() + ":~" + source.getUser() + ":~" + source.getPassword();
        // Lookup, counter increment and insert run under one lock, so two threads cannot assign
        // different names to the same key.
        synchronized (this.poolNameCache) {
            String poolName = this.poolNameCache.get(key);
            if (poolName == null) {
                final String id = "SAP" + "." + SapDataManager.poolCounter++;
                poolName = this.aliasPrefix + "." + id;
                this.poolNameCache.put(key, poolName);
            }
            return poolName;
        }
    }

    /**
     * Removes each JCo pool recorded by configureConnection. A pool that fails to close is logged,
     * and the remaining pools are still attempted.
     */
    public void closePools() {
        for (int i = 0; i < this.openPoolNames.size(); ++i) {
            try {
                JCO.removeClientPool(this.openPoolNames.get(i));
            } catch (Exception e) {
                LogManager.logError("XREPORTS: unable to close pool", e);
            }
        }
    }

    /**
     * Wraps an SAP message in the localized SAPException.msg text, without an error type.
     */
    public static ServerException createException(final String message) {
        return new ServerException(SMDResourceBundle.getInstance().getServerString("SAPException.msg", message));
    }

    /**
     * Same wrapping with an explicit error type; runReport and runOpenSql pass 5 for function
     * error messages.
     */
    public static ServerException createException(final String message, final int errorType) {
        return new ServerException(SMDResourceBundle.getInstance().getServerString("SAPException.msg", message), errorType);
    }
}
