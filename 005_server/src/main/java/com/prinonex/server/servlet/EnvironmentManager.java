package com.prinonex.server.servlet;

import com.prinonex.common.AuditLogRecord;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataAccessInterface;
import com.prinonex.common.DataSource;
import com.prinonex.common.FormatMask;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.LicenseInformation;
import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.LicenseRestrictions;
import com.prinonex.common.MasterKey;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.server.admin.ReportAdminService;
import com.prinonex.server.etl.EtlManager;
import com.prinonex.server.etl.EtlProcess;
import com.prinonex.server.fredi.FrediSynchroniser;
import com.prinonex.server.olap.OlapReportBuilder;
import com.prinonex.server.repository.base.DAOFactory;
import com.prinonex.server.repository.hibernate.HibernateDAOFactory;
import com.prinonex.server.repository.oracle.OracleDAOFactory;
import com.prinonex.server.stats.StatsService;
import com.prinonex.server.system.HostIdProvider;
import com.prinonex.server.system.MachineIdProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.olap4j.OlapStatement;

/**
 * One environment (one configured repository database) of the server: its DAO factory, chosen by
 * the configured repository type (1 native: Oracle, 2 jpa: Hibernate), its data sources, licence
 * restrictions and sub-managers, and the running of reports: a report's SQL, with its parameters
 * substituted, runs over JDBC on the report's data source and the result set becomes a ReportData.
 */
public class EnvironmentManager implements ConfigReloadListener, DataAccessInterface {

    private final String id;
    private DAOFactory daoFactory;
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();
    private LicenseRestrictions licenseRestrictions;

    private PatchManager optionsManager;
    private MailManager mailManager;
    private StatsService statsService;
    private FrediSynchroniser frediSynchroniser;
    private OlapReportBuilder olapReportBuilder;
    private EtlManager etlManager;
    private ReportAdminService reportAdminService;
    private final MachineIdManager machineIdManager = new MachineIdManager();
    private final DailyMaintenance dailyMaintenance = new DailyMaintenance();

    public EnvironmentManager(String id) {
        this.id = id;
    }

    /**
     * Creates the DAO factory for the configured repository type and the sub-managers, and starts
     * the daily admin tasks and the update-service synchronisation (which fails softly when the
     * service cannot be reached).
     */
    public void initialise() {
        SMDDatabaseConfiguration config = getDatabaseConfiguration();
        if (config.getRepositoryType() == 2) {
            daoFactory = new HibernateDAOFactory();
        } else {
            daoFactory = new OracleDAOFactory();
        }
        daoFactory.setEnv(id);
        daoFactory.initialise();
        LogManager.logInfo("Environment " + id + " uses repository type " + config.getRepositoryType());

        optionsManager = new PatchManager(id);
        mailManager = new MailManager(config);
        statsService = new StatsService(id);
        frediSynchroniser = new FrediSynchroniser(id);
        olapReportBuilder = new OlapReportBuilder(id);
        etlManager = new EtlManager(id);
        reportAdminService = new ReportAdminService(id);

        reportAdminService.startDailyTasks();
        frediSynchroniser.startSync();
    }

    public void shutdown() {
        if (reportAdminService != null) {
            reportAdminService.stopDailyTasks();
        }
        if (frediSynchroniser != null) {
            frediSynchroniser.stopSync();
        }
        if (daoFactory != null) {
            daoFactory.close();
        }
    }

    public void onConfigReload(ConfigReloadEvent event) throws ServerException {
        if (event.getType() == 1) {
            SMDDatabaseConfiguration config = getDatabaseConfiguration();
            if (config == null) {
                return;
            }
            mailManager.reload(config, event);
            optionsManager.onConfigReload(event);
            reportAdminService.reconfigure(config, event);
            reloadDataSources(true);
        }
        if (event.getType() == 1 || event.getType() == 5) {
            refreshLicenseRestrictions();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        SMDDatabaseConfiguration config = getDatabaseConfiguration();
        return config == null ? id : config.getDisplayName();
    }

    public SMDDatabaseConfiguration getDatabaseConfiguration() {
        return SMDConfiguration.getInstance().getDatabase(id);
    }

    public DAOFactory getDaoFactory() {
        return daoFactory;
    }

    public DAOFactory getDAOFactory() {
        return daoFactory;
    }

    // ---------------------------------------------------------------- sub-managers

    public PatchManager getOptionsManager() {
        return optionsManager;
    }

    public MailManager getConfigCache() {
        return mailManager;
    }

    public StatsService getStatsCollector() {
        return statsService;
    }

    public FrediSynchroniser getFrediSynchroniser() {
        return frediSynchroniser;
    }

    public OlapReportBuilder getFileManager() {
        return olapReportBuilder;
    }

    public EtlManager getETLProcessManager() {
        return etlManager;
    }

    public ReportAdminService getReportAdminService() {
        return reportAdminService;
    }

    public MachineIdManager getMachineIdManager() {
        return machineIdManager;
    }

    public DailyMaintenance getDailyMaintenance() {
        return dailyMaintenance;
    }

    public void backupRepository() {
        reportAdminService.backupRepository();
    }

    // ---------------------------------------------------------------- repository objects

    /**
     * The data source of the given id, read once from the repository and then kept; a copy is
     * returned, since connections fill in its driver details. The ids -1..-4 are the built-in
     * sources (repository database, embedded HSQLDB...), which are not stored.
     */
    public DataSource getDataSource(String dataSourceId) throws SQLException {
        DataSource ds = dataSources.get(dataSourceId);
        if (ds == null) {
            if (Utils.getInt(dataSourceId, 0) < 0) {
                ds = new DataSource();
                ds.setId(dataSourceId);
                ds.setType(DataSource.INTERNAL_TYPE);
            } else {
                ds = daoFactory.getDatasourceDAO().getById(dataSourceId);
                if (ds == null) {
                    throw new SQLException("Data source not found: " + dataSourceId);
                }
            }
            dataSources.put(dataSourceId, ds);
        }
        try {
            return (DataSource) ds.clone();
        } catch (CloneNotSupportedException e) {
            return ds;
        }
    }

    public void reloadDataSources(boolean closeConnections) {
        dataSources.clear();
        if (closeConnections) {
            for (DatabaseConnection dc : new ArrayList<DatabaseConnection>(ConnectionPool.getInstance().getConnectionsForEnv(id))) {
                ConnectionPool.getInstance().closeConnection(dc, false);
            }
        }
    }

    public ReportTheme getTheme(String themeId) throws SQLException {
        return daoFactory.getThemeDAO().getById(themeId);
    }

    public ReportTheme getReportTheme(String themeId) throws SQLException {
        return getTheme(themeId);
    }

    public ReportTemplate getTemplate(String templateId) throws SQLException {
        return daoFactory.getTemplateDAO().getTemplate(templateId, true);
    }

    public ReportTemplate getReportTemplate(String templateId) throws SQLException {
        return getTemplate(templateId);
    }

    public List<FormatMask> getMasterFormatMasks(List<?> masters) throws SQLException {
        List<FormatMask> masks = new ArrayList<FormatMask>();
        for (Object master : masters) {
            List<FormatMask> found = daoFactory.getFormatMaskDAO().listFormatMasksByType(Utils.getString(master));
            if (found != null) {
                masks.addAll(found);
            }
        }
        return masks;
    }

    /**
     * Stored texts of type "S" are kept compressed and Base64 encoded.
     */
    public String decrypt(String text, String type) {
        if ("S".equals(type)) {
            return ServerManager.decodeCompressedBase64(text);
        }
        return text;
    }

    /**
     * What identifies the repository: its environment and application names, install id and
     * install date.
     */
    public Properties getRepositoryProperties() throws SQLException {
        Properties props = new Properties();
        String[] names = daoFactory.getRepositoryDAO().listRepositoryKeys();
        props.setProperty("ENVIRONMENT", Utils.getString(names[0]));
        props.setProperty("APPLICATION", Utils.getString(names[1]));
        props.setProperty("INSTALL_ID", Utils.getString(daoFactory.getRepositoryDAO().getRepositoryVersion()));
        props.setProperty("INSTALL_DATE", Utils.getString(daoFactory.getRepositoryDAO().getRepositoryDate()));
        return props;
    }

    /**
     * The server-wide settings kept in the repository: the global expressions.
     */
    public List<GlobalExpression> getServerSettings() throws SQLException {
        return daoFactory.getGlobalExpressionDAO().listAll();
    }

    public boolean isRepositoryLocked() {
        try {
            return "true".equalsIgnoreCase(daoFactory.getRepositoryDAO().getRepositoryKey("REPOSITORY_LOCKED"));
        } catch (SQLException e) {
            LogManager.logError("Repository lock status not read", e);
            return false;
        }
    }

    public List<List<String>> getOpenReports(Map<String, String> levels, String userName) throws SQLException {
        // the callers (112, static reports) take each match as a row: report id, report name
        List<List<String>> rows = new ArrayList<List<String>>();
        for (String reportId : daoFactory.getOpenReportDAO().findOpenReportNames(levels)) {
            ReportDetails details = daoFactory.getReportDAO().getReportDetails(userName, reportId);
            rows.add(Arrays.asList(reportId, details == null ? reportId : details.getName()));
        }
        return rows;
    }

    /**
     * A stored property of the report ("1": the parent the report is filed under).
     */
    public String getVersionId(String reportId, String property) throws SQLException {
        return daoFactory.getReportDAO().getReportLabel(reportId, property);
    }

    // ---------------------------------------------------------------- users and audit

    public UserDetails createUserDetails(String language, String userName, String loginId, String positionCode, String profile) {
        return new UserDetails(language, userName, loginId, positionCode, profile);
    }

    public UserDetails getUserDetails(String language, String userName, String loginId, String positionCode, String profile) {
        return createUserDetails(language, userName, loginId, positionCode, profile);
    }

    /**
     * All users of the repository, or only their login ids when namesOnly.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List getUsers(boolean fullRows, boolean namesOnly) throws SQLException {
        List<Object> users = new ArrayList<Object>();
        for (ReportUser user : daoFactory.getUserDAO().listAll()) {
            users.add(namesOnly ? user.getLoginId() : user);
        }
        return users;
    }

    /**
     * User counts: all users, then admin, developer, reporter, power and remote users (a user can
     * hold several roles).
     */
    public int[] countUsersByRole() throws SQLException {
        int[] counts = new int[6];
        for (ReportUser user : daoFactory.getUserDAO().listAll()) {
            counts[0]++;
            counts[1] += user.isAdminUser() ? 1 : 0;
            counts[2] += user.isDevUser() ? 1 : 0;
            counts[3] += user.isReporterUser() ? 1 : 0;
            counts[4] += user.isPowerUser() ? 1 : 0;
            counts[5] += user.isRemoteUser() ? 1 : 0;
        }
        return counts;
    }

    /**
     * Reads ("ReadControlType"), adds ("InsertControlType": returns the new id), changes
     * ("UpdateControlType", "ChangePassowrdControlType") or removes ("DeleteControlType") a user.
     */
    public Object applyUserControl(String adminUser, String userName, String operation, ReportUser reportUser) throws SQLException {
        if ("ReadControlType".equals(operation)) {
            return daoFactory.getUserDAO().getById(userName);
        }
        LogManager.logDebug("User " + adminUser + " applies " + operation + " to user " + userName);
        Object result = null;
        if ("InsertControlType".equals(operation)) {
            result = daoFactory.getUserDAO().saveItem(reportUser);
        } else if ("UpdateControlType".equals(operation) || "ChangePassowrdControlType".equals(operation)) {
            daoFactory.getUserDAO().updateItem(reportUser);
        } else if ("DeleteControlType".equals(operation)) {
            daoFactory.getUserDAO().deleteById(userName);
        }
        createAuditRecord(adminUser, null, "USER_UPDATE", userName, null, null, operation);
        return result;
    }

    /**
     * Writes an audit record (user, record id, audit type, report id, report name, client, details)
     * to the repository's log and returns it.
     */
    public AuditLogRecord createAuditRecord(String user, String recordId, String type, String reportId, String reportName,
            String client, String details) {
        AuditLogRecord record = new AuditLogRecord(type, reportId, reportName, user, details, client);
        try {
            String newId = daoFactory.getLogDAO().recordAccess(user, recordId, type, reportId, reportName, details, client);
            record.setId(Utils.getInt(newId));
        } catch (SQLException e) {
            LogManager.logError("Audit record not written: " + type, e);
        }
        return record;
    }

    public AuditLogRecord auditUserAction(UserInfo userInfo, String recordId, String type, String reportId, String details) {
        return createAuditRecord(userInfo.getUserName(), recordId, type, reportId, null, null, details);
    }

    // ---------------------------------------------------------------- licence

    public void refreshLicenseRestrictions() {
        LicenseKeyDetails keyDetails = null;
        try {
            keyDetails = daoFactory.getLicenseDAO().getLicenseDetails(true);
        } catch (Exception e) {
            LogManager.logError("Licence key not read for environment " + id, e);
        }
        LicenseInformation info = ServerManager.getInstance().getLicenseInformation();
        // with neither a key nor a licence file (the type-3 fallback), the code's no-licence rule applies
        boolean noLicence = keyDetails == null && info != null && info.getLicenseType() == 3;
        licenseRestrictions = LicenseRestrictions.createLicenseRestrictions(noLicence ? null : info, keyDetails);
    }

    /**
     * Takes the given licence key details as the environment's licence: the restrictions are
     * rebuilt from them.
     */
    public void saveDetails(LicenseKeyDetails keyDetails) {
        licenseRestrictions = LicenseRestrictions.createLicenseRestrictions(ServerManager.getInstance().getLicenseInformation(), keyDetails);
    }

    public void reloadLicense() throws SQLException {
        daoFactory.getLicenseDAO().refreshLicense();
        refreshLicenseRestrictions();
    }

    public void applyLicense() {
        refreshLicenseRestrictions();
    }

    public LicenseRestrictions getLicenseRestrictions() {
        if (licenseRestrictions == null) {
            refreshLicenseRestrictions();
        }
        return licenseRestrictions;
    }

    /**
     * True when the environment runs under licence restrictions (always once they are loaded).
     */
    public boolean isLicensed() {
        return getLicenseRestrictions() != null;
    }

    public boolean isLicenseLimited() {
        int type = getLicenseRestrictions().getLicenseType();
        return type == 3 || type == 4;
    }

    /**
     * Null when the environment can be used, else the message that says why not.
     */
    public String getLicenseStatus(boolean forClient) {
        if (daoFactory == null) {
            return SMDResourceBundle.getInstance().getServerString("EnvironmentNotAvailable.msg", id);
        }
        if (getLicenseRestrictions() == null) {
            return SMDResourceBundle.getInstance().getMessage("LicenseKeyError");
        }
        return null;
    }

    /**
     * Data sources per licence category (database, SAP function, SAP open SQL, SAP report, Excel,
     * Access), counting one more of targetType and one less of replacedType (-1: none).
     */
    public int[] getUsageCounts(int targetType, int replacedType) throws SQLException {
        int[] categories = { DataSource.DATABASE_TYPE, DataSource.SAP_FUNCTION_TYPE, DataSource.SAP_OPENSQL_TYPE,
                DataSource.SAP_REPORT_TYPE, DataSource.EXCEL_TYPE, DataSource.ACCESS_TYPE };
        int[] counts = new int[categories.length];
        for (int[] typeCount : daoFactory.getDatasourceDAO().listDataSourceIds()) {
            for (int i = 0; i < categories.length; i++) {
                if (categories[i] == typeCount[0]) {
                    counts[i] += typeCount[1];
                }
            }
        }
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == targetType) {
                counts[i]++;
            }
            if (categories[i] == replacedType) {
                counts[i]--;
            }
        }
        return counts;
    }

    public int getDataObjectCount() throws SQLException {
        return daoFactory.getReportDAO().countReportsByType(3);
    }

    public int getMapReportCount() throws SQLException {
        return daoFactory.getReportDAO().countReportsByType(40);
    }

    public int getCompositeCount() throws SQLException {
        return daoFactory.getReportDAO().countReportsByType(5);
    }

    public String getMachineId() {
        try {
            return MachineIdProvider.getMachineId();
        } catch (Exception e) {
            LogManager.logError("Machine id not found", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- schedules

    /**
     * The schedule items the licence allows: with a limited schedule count only that many.
     */
    public List<ScheduleReportItem> filterScheduleItems(List<ScheduleReportItem> items) {
        int max = getLicenseRestrictions().getScheduleItemCount();
        if (max < 0 || items.size() <= max) {
            return items;
        }
        return new ArrayList<ScheduleReportItem>(items.subList(0, max));
    }

    // ---------------------------------------------------------------- reports

    /**
     * The report definition as the user may see it, with its theme.
     */
    public ReportDetails getReportDetails(SourceInfo sourceInfo, UserDetails user, String reportId, boolean withData,
            boolean withChildren) throws ServerException {
        try {
            ReportDetails details = daoFactory.getReportDAO().getReportDetails(user == null ? null : user.getUserName(), reportId);
            if (details == null) {
                return null;
            }
            if (!Utils.checkNullEmpty(details.getThemeId()) && details.getReportTheme() == null) {
                details.setReportTheme(getTheme(details.getThemeId()));
            }
            if (user != null) {
                details.setLanguage(user.getLanguage());
            }
            // the OLAP view's designer loads the query the admin's designer saved as the query designer SQL
            if (details.getType() == 40) {
                details.getOLAPDefinition().setDesignerXML(getReportProperty(reportId, "G"));
            }
            return details;
        } catch (SQLException e) {
            LogManager.logError("Report details not read: " + reportId, e);
            throw new ServerException(e.getMessage());
        }
    }

    public ReportDetails getReportDetails(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx,
            int mode, boolean withData, boolean withChildren) throws ServerException {
        ReportDetails details = getReportDetails(sourceInfo, user, reportId, withData, withChildren);
        if (details != null && ectx != null && ectx.getParameters() != null) {
            details.setParameterValueMap(ectx.getParameters());
        }
        return details;
    }

    public ReportDetails fetchReportDetails(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx,
            int mode, boolean withData, boolean withChildren) throws ServerException {
        return getReportDetails(sourceInfo, user, reportId, ectx, mode, withData, withChildren);
    }

    /**
     * One property of a stored report: "S" its SQL, "T" its type, "1" its parent, "P" its
     * parameters, "F" its format masks, "G" its query designer SQL.
     */
    public String getReportProperty(String reportId, String property) throws SQLException {
        return daoFactory.getReportDAO().getReportLabel(reportId, property);
    }

    /**
     * The key the data of a report run is kept under: data source, report and profile.
     */
    public String getReportKey(String profile, String dataSourceId, String reportId) {
        return Utils.getString(dataSourceId) + "|" + Utils.getString(reportId) + "|" + Utils.getString(profile);
    }

    /**
     * Runs the report: its SQL with the parameters of the context, on its data source; the data is
     * set on the details. With maxRows below 1 all rows are read.
     */
    public ReportDetails runReport(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx, int maxRows,
            boolean withData, boolean withChildren) throws ServerException {
        ReportDetails details = getReportDetails(sourceInfo, user, reportId, ectx, 1, withData, withChildren);
        if (details == null) {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId), 5);
        }
        if (withData && !Utils.checkNullEmpty(details.getSqlText())) {
            String logId = recordRun(sourceInfo, user, reportId, "S", null);
            try {
                details.setReportData(executeQuery(sourceInfo, details.getDatasourceId(), details.getSqlText(), ectx, -1));
                fillMasterKeys(details.getReportData(), details.getMasterKeys());
            } catch (SQLException e) {
                LogManager.logError("Report " + reportId + " failed", e);
                throw new ServerException(e.getMessage());
            } finally {
                recordRun(sourceInfo, user, reportId, "E", logId);
            }
            details.setDataIncluded(true);
        }
        return details;
    }

    /**
     * The run log (rpt_run_log) that the usage stats count: status "S" opens a run and returns its
     * id, any other status closes the run of that id.
     */
    private String recordRun(SourceInfo sourceInfo, UserDetails user, String reportId, String status, String logId) {
        try {
            return daoFactory.getLogDAO().recordLogin(sourceInfo == null ? null : sourceInfo.getSource(), logId, status,
                    user == null ? null : user.getLoginId(), reportId, false, null, user == null ? null : user.getUserName());
        } catch (SQLException e) {
            LogManager.logError("Run log not written: " + reportId, e);
            return logId;
        }
    }

    public ReportDetails runReport(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx)
            throws ServerException {
        return runReport(sourceInfo, user, reportId, ectx, -1, true, true);
    }

    public ReportDetails runReport(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx, int maxRows,
            boolean withData, boolean withChildren, Object extra, boolean longQueryWarning, boolean showDataError, Object extra2)
            throws ServerException {
        return runReport(sourceInfo, user, reportId, ectx, maxRows, withData, withChildren);
    }

    /**
     * Runs an already read report definition, unless it holds its data already, and returns its
     * render parameters (the details with their data and the parameter values).
     */
    public Map<String, Object> runReport(SourceInfo sourceInfo, ReportDetails details, UserDetails user, EncryptionContext ectx,
            boolean withData, String template) throws ServerException, SQLException {
        if (withData && details.getReportData() == null && !Utils.checkNullEmpty(details.getSqlText())) {
            details.setReportData(executeQuery(sourceInfo, details.getDatasourceId(), details.getSqlText(), ectx, -1));
            fillMasterKeys(details.getReportData(), details.getMasterKeys());
        }
        return buildRenderParameters(sourceInfo, details, user, ectx, false, template);
    }

    public ReportDetails fetchReport(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx, int mode,
            boolean refresh, boolean withChildren, Object extra, boolean longQueryWarning, boolean showDataError)
            throws ServerException {
        // the report is always run: no cached copy is kept, so refresh changes nothing
        ReportDetails details = runReport(sourceInfo, user, reportId, ectx, -1, true, withChildren);
        // a pivot set to run on the server: the client gets the grid, the pivot stays in the session
        if (details.getPivotConfig() != null && details.getPivotConfig().isExecuteOnServer())
            return ServerManager.getInstance().preparePivotDetails(sourceInfo, details);
        return details;
    }

    /**
     * Runs the detail report of a master-detail report for the given master values.
     */
    public ReportDetails runDetailReport(SourceInfo sourceInfo, UserDetails user, String reportId, EncryptionContext ectx,
            int maxRows, boolean withData, boolean withChildren, boolean deliver) throws ServerException {
        return runReport(sourceInfo, user, reportId, ectx, maxRows, withData, withChildren);
    }

    /**
     * Runs the report of a static (browser) request.
     */
    public ReportDetails prepareReport(SourceInfo sourceInfo, UserDetails user, String reportName, EncryptionContext ectx,
            int maxRows, boolean withData, boolean withChildren) throws ServerException {
        return runReport(sourceInfo, user, reportName, ectx, maxRows, withData, withChildren);
    }

    /**
     * The values a rendering of the report needs: the details, the data, the parameter values and
     * the template choice.
     */
    public Map<String, Object> buildRenderParameters(SourceInfo sourceInfo, ReportDetails details, UserDetails user,
            EncryptionContext ectx, boolean compress, String template) throws ServerException {
        Map<String, Object> params = new HashMap<String, Object>();
        if (ectx != null) {
            params.putAll(ServerManager.getInstance().buildParameterMap(Utils.getString(details.getSqlText()), ectx));
        }
        params.put("REPORT_DETAILS", details);
        params.put("REPORT_DATA", details.getReportData());
        params.put("REPORT_TITLE", details.getTitle());
        params.put("USER_NAME", user == null ? null : user.getUserName());
        if (template != null) {
            params.put("TEMPLATE", template);
        }
        return params;
    }

    public Map<String, Object> getReportProperties(SourceInfo sourceInfo, ReportDetails details, UserDetails user,
            EncryptionContext ectx, boolean compress, String template) throws ServerException {
        return buildRenderParameters(sourceInfo, details, user, ectx, compress, template);
    }

    /**
     * Reads the data of a report run: from the report cache when allowed and valid, else by running
     * the SQL on the data source of the report key; stored in the cache when asked.
     */
    public ReportData fetchReportData(SourceInfo sourceInfo, String reportKey, UserDetails user, String reportId, String sql,
            List<?> masterKeys, List<?> hiddenColumns, boolean longQueryWarning, EncryptionContext ectx, boolean readCache,
            String cacheDir, boolean storeData, int maxRows, Object extra) throws ServerException, SQLException, IOException {
        String dataSourceId = reportKey == null ? "" : reportKey.substring(0, reportKey.indexOf('|'));
        if (Utils.checkNullEmpty(dataSourceId) && reportId != null) {
            ReportDetails details = getReportDetails(sourceInfo, user, reportId, false, false);
            dataSourceId = details == null ? null : details.getDatasourceId();
        }
        String paraStr = ectx == null || ectx.getParameters() == null ? "" : ectx.getParameters().toString();
        if (readCache && reportId != null && cacheDir != null) {
            List<Object> cached = daoFactory.getCacheDAO().fetchCachedValues(reportId, user, sql, dataSourceId, paraStr);
            if (cached != null) {
                File file = new File(new File(cacheDir, (String) cached.get(0)), (String) cached.get(1));
                if (file.exists()) {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        ReportData data = (ReportData) in.readObject();
                        data.setCachedData(true);
                        return data;
                    } catch (ClassNotFoundException e) {
                        LogManager.logError("Cached data not read: " + file, e);
                    } finally {
                        in.close();
                    }
                }
            }
        }
        ReportData data = executeQuery(sourceInfo, dataSourceId, sql, ectx, maxRows);
        fillMasterKeys(data, masterKeys);
        if (storeData && reportId != null && cacheDir != null) {
            List<String> keys = daoFactory.getCacheDAO().buildCacheKeys(reportId, user, sql, dataSourceId, paraStr, data.getData().size());
            if (keys != null) {
                File dir = new File(cacheDir, keys.get(0));
                dir.mkdirs();
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, keys.get(1))));
                try {
                    out.writeObject(data);
                } finally {
                    out.close();
                }
                data.setCacheKey(keys.get(1));
            }
        }
        return data;
    }

    /**
     * Filters report data: the rows are copied into a table of the embedded HSQLDB and selected
     * there with the filter as the WHERE clause.
     */
    public ReportData filterReportData(SourceInfo sourceInfo, String language, ReportData data, String filter,
            List<?> hiddenColumns, List<?> masterKeys) throws SQLException, ServerException {
        String key = id;
        String table = HsqldbManager.getInstance().createReportTable(key, data);
        try {
            return executeQuery(sourceInfo, "-2", "SELECT * FROM " + table + (Utils.checkNullEmpty(filter) ? "" : " WHERE " + filter), null, -1);
        } finally {
            HsqldbManager.getInstance().dropTempTable(key, table);
        }
    }

    /**
     * Runs a SQL statement on a data source, the context values substituted as parameters.
     */
    public ReportData getSQLResult(String sql, String dataSourceId, String title, Map<String, Object> context,
            MasterKeyDetails keyDetails) throws SQLException, ServerException {
        return executeQuery(new SourceInfo(title), dataSourceId, sql, new EncryptionContext(context, keyDetails), -1);
    }

    /**
     * Saves rows back into the table of a writeback dataset report, on the report's data source.
     * Returns null when saved.
     */
    public String writeBackDataset(SourceInfo sourceInfo, UserDetails user, String reportId, String tableName,
            List<List<String>> columnMapping, List<List<Object>> values, EncryptionContext ectx) throws ServerException, SQLException {
        ReportDetails details = getReportDetails(sourceInfo, user, reportId, false, false);
        if (details == null) {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId), 5);
        }
        DatabaseConnection dc = ConnectionPool.getInstance().getConnection(id, details.getDatasourceId(), ectx);
        try {
            new WritebackDataset(details.getDatasourceId(), sourceInfo, user, details, dc).saveData(tableName, columnMapping, values, ectx);
        } finally {
            ConnectionPool.getInstance().releaseConnection(dc);
        }
        return null;
    }

    /**
     * Runs an ETL target for a report (scheduler): the report runs and its rows go to the ETL
     * process of the target.
     */
    public boolean runEtl(SourceInfo sourceInfo, UserDetails user, String etlId, String reportId, EncryptionContext ectx) {
        try {
            ReportData data = runReport(sourceInfo, user, reportId, ectx, -1, true, false).getReportData();
            EtlProcess process = etlManager.createProcess(daoFactory.getETLTargetDAO().getTask(etlId, true));
            try {
                process.setColumns(data.getColumns());
                process.addRows(data.getData());
                process.setHiddenIncluded(false);
                process.begin();
            } finally {
                process.commit();
            }
            return true;
        } catch (Exception e) {
            LogManager.logError("ETL " + etlId + " failed for report " + reportId, e);
            return false;
        }
    }

    /**
     * Runs the SQL (tokens replaced from the context) on the data source and reads the result.
     * While it runs the statement is kept in the session (EXECUTING_SQL) so a cancel can stop it.
     */
    private ReportData executeQuery(SourceInfo sourceInfo, String dataSourceId, String sql, EncryptionContext ectx, int maxRows)
            throws SQLException, ServerException {
        String finalSql = sql;
        if (ectx != null) {
            ServerManager sm = ServerManager.getInstance();
            finalSql = sm.replaceParameterTokens(sql, sm.buildParameterMap(sql, ectx), true);
        }
        LogManager.logDebug("Run SQL on data source " + dataSourceId + ": " + finalSql);
        String sessionId = sourceInfo == null ? null : sourceInfo.getSessionId();
        DatabaseConnection dc = ConnectionPool.getInstance().getConnection(id, dataSourceId, ectx);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dc.getOrOpenConnection().createStatement();
            // an OLAP data source answers MDX with a cell set, which the OLAP builder reads; its
            // statement takes no row limit
            boolean olap = stmt instanceof OlapStatement;
            if (maxRows > 0 && !olap) {
                stmt.setMaxRows(maxRows);
            }
            if (sessionId != null) {
                SessionManager.getInstance().setAttribute(sessionId, SessionManager.EXECUTING_SQL, null, stmt);
            }
            rs = olap ? ((OlapStatement) stmt).executeOlapQuery(finalSql) : stmt.executeQuery(finalSql);
            ReportData data = olap ? olapReportBuilder.buildReport(rs) : toReportData(rs);
            data.setTotalRows(data.getData().size());
            data.setMasterKeysData(new MasterKeysData());
            data.setReportTime(new Date());
            checkCancelled(sessionId, stmt);
            return data;
        } catch (SQLException e) {
            checkCancelled(sessionId, stmt);
            throw e;
        } finally {
            if (sessionId != null) {
                SessionManager.getInstance().removeAttribute(sessionId, SessionManager.EXECUTING_SQL, null);
            }
            ServletResponseUtils.closeResources(rs, stmt, dc);
        }
    }

    /**
     * A statement marked cancelled in the session (CANCEL_STATEMENT, set by the cancel request 105
     * or by QueryTimeoutTask) ends the run with the report timeout, whether or not the driver
     * stopped it.
     */
    private static void checkCancelled(String sessionId, Statement stmt) throws ServerException {
        if (sessionId != null && stmt != null
                && SessionManager.getInstance().getAttribute(sessionId, SessionManager.CANCEL_STATEMENT, null) == stmt) {
            SessionManager.getInstance().removeAttribute(sessionId, SessionManager.CANCEL_STATEMENT, null);
            throw new ServerException(SMDResourceBundle.getInstance().getMessage("ReportTimeout"), ServerException.REPORT_TIMEOUT);
        }
    }

    /**
     * The master keys of the rows, as the views and the pivot drill read them: the key names of the
     * report's master keys, and per data row the values of their columns (null for a column the
     * result does not have).
     */
    private static void fillMasterKeys(ReportData data, List<?> masterKeys) {
        List<Integer> indexes = new ArrayList<Integer>();
        if (masterKeys != null) {
            for (Object each : masterKeys) {
                data.getMasterKeysData().getKeyNames().add(((MasterKey) each).getKeyName());
                indexes.add(ReportFunctions.getColumnIndex(data, ((MasterKey) each).getColumnName()));
            }
        }
        for (List<Object> row : data.getData()) {
            List<Object> keys = new ArrayList<Object>();
            for (int index : indexes)
                keys.add(index == -1 ? null : row.get(index));
            data.getMasterKeysData().getKeys().add(keys);
        }
    }

    private static ReportData toReportData(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        List<ColumnData> columns = new ArrayList<ColumnData>();
        for (int i = 1; i <= count; i++) {
            ColumnData column = new ColumnData(md.getColumnName(i), md.getColumnLabel(i));
            try {
                Class<?> type = Class.forName(md.getColumnClassName(i));
                column.setColumnClass(Number.class.isAssignableFrom(type) ? Number.class : Date.class.isAssignableFrom(type) ? Date.class : type);
            } catch (Exception e) {
                column.setColumnClass(Object.class);
            }
            column.setDatabaseDataType(md.getColumnType(i));
            column.setDatabaseDataTypeName(md.getColumnTypeName(i));
            column.setPrecision(md.getPrecision(i));
            column.setScale(md.getScale(i));
            column.setSize(md.getColumnDisplaySize(i));
            columns.add(column);
        }
        List<List<Object>> rows = new ArrayList<List<Object>>();
        while (rs.next()) {
            List<Object> row = new ArrayList<Object>(count);
            for (int i = 1; i <= count; i++) {
                Object value = rs.getObject(i);
                if (value instanceof Clob) {
                    Clob clob = (Clob) value;
                    value = clob.getSubString(1, (int) clob.length());
                } else if (value instanceof Blob) {
                    Blob blob = (Blob) value;
                    value = blob.getBytes(1, (int) blob.length());
                }
                row.add(value);
            }
            rows.add(row);
        }
        ReportData data = new ReportData();
        data.setColumns(columns);
        data.setData(rows);
        return data;
    }

    // ---------------------------------------------------------------- nested managers

    /**
     * The machine-id check of the environment: whether it is on, and the credentials used for it,
     * kept as repository values.
     */
    public class MachineIdManager {

        public boolean isEnabled() throws SQLException {
            return "true".equalsIgnoreCase(daoFactory.getRepositoryDAO().getRepositoryKey("MACHINE_ID_CHECK"));
        }

        public void setEnabled(boolean enabled) throws SQLException {
            daoFactory.getRepositoryDAO().setRepositoryValue("MACHINE_ID_CHECK", String.valueOf(enabled));
        }

        public void setCredentials(String login, String password) throws SQLException {
            daoFactory.getRepositoryDAO().setRepositoryValue("MACHINE_ID_LOGIN", login);
            daoFactory.getRepositoryDAO().setRepositoryValue("MACHINE_ID_PASSWORD", Utils.encrypt(password, DataSource.getEncryptKey()));
        }

        /**
         * The machine id while the check is on, else null: the admin client takes the reply (806)
         * as a String and shows a notice only for a non-empty one.
         */
        public String getInfo() throws SQLException {
            return isEnabled() ? getMachineId() : null;
        }
    }

    /**
     * The daily housekeeping of the environment: old sessions and idle connections go.
     */
    public class DailyMaintenance {

        public void execute() {
            LogManager.logDebug("Daily maintenance of environment " + id);
            SessionManager.getInstance().cleanSessions(id);
            ConnectionPool.getInstance().pruneConnections(true);
        }
    }
}
