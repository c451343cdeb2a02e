/*
 * Admin client for the server. Each method packs its arguments into a Map of named properties,
 * sends it with a numeric command code through the inherited request or requestObject calls, and
 * casts the reply to the type its caller expects. Most codes come from RequestConstants, and a few
 * are literal numbers. Scalar arguments are usually sent as strings via String.valueOf, while some
 * calls send whole objects such as DataSource, UserProfile, ETLTask or Date. The class adds no
 * fields of its own, so calls are independent of one another apart from whatever the base class
 * keeps.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.ETLTask;
import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.backup.ServerClient;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.PreferencesStore;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AdminServerClient extends ReportDataAccess {

	public AdminServerClient(URL serverUrl, ApplicationContext context) {
		super(serverUrl, context);
		// The preferences store is tagged "Admin", separate from the one the base data access sets up.
		uiLayer = new PreferencesStore(serverUrl.toString(), "Admin");
	}

	/**
	 * The shared ServerClient instance is cast to this type, so calling this when another
	 * ServerClient subtype is installed throws ClassCastException.
	 */
	public static AdminServerClient getInstance() {
		return (AdminServerClient) ServerClient.getInstance();
	}

	public String getServletName() {
		// The servlet name is appended with no separator, so the server URL's string form must
		// already end with a slash.
		return serverUrl + "ReportAdminServlet";
	}

	/**
	 * Sends the login id, password, datasource id and language, plus this client's identifier and
	 * the JVM default time zone id, for example "Europe/Paris".
	 */
	public Object login(String loginId, String pass, String datasourceId, String language) throws ServerException {
		Map properties = new HashMap();
		properties.put("User", loginId);
		properties.put("pswd", pass);
		properties.put("ReportDatabase", datasourceId);
		properties.put("language", language);
		properties.put("Source", getClientIdentifier());		
		properties.put("TIMEZONE", TimeZone.getDefault().getID());
		return requestObject(RequestConstants.ADMIN_LOGIN_REQUEST, properties, true);
	}

	public AdminReportDetails getLatestReportDetails(String reportId) throws ServerException {
		// A null version makes getReportDetails omit the VersionNum key entirely.
		return getReportDetails(reportId, null);
	}

	public AdminReportDetails getReportDetails(String reportId, String versionNum) throws ServerException {
		Map properties = new HashMap();
		// String.valueOf on a null reportId yields the text "null", not a missing key.
		properties.put("ReportId", String.valueOf(reportId));
		// The key is left out for both null and empty versions, so those two cases send the same
		// request.
		if (versionNum != null && versionNum.length() != 0)
			properties.put("VersionNum", versionNum);
		AdminReportDetails details = (AdminReportDetails) request(RequestConstants.ADMIN_REPORT_REQUEST, properties);
		return details;
	}

	public String activateLicense(String licenseKey) throws ServerException {
		Map properties = new HashMap();
		properties.put("LicesneKey", licenseKey);
		return (String) request(202, properties);
	}

	public String getDatabaseLog() throws ServerException {
		return (String) request(RequestConstants.DATABASE_LOG_REQUEST, null);
	}

	public void setDebugStatus(boolean debugOn) throws ServerException {
		Map properties = new HashMap();
		// The flag travels as "true" or "false".
		properties.put("DebugStatus", String.valueOf(debugOn));
		request(RequestConstants.SET_DEBUG_STATUS_REQUEST, properties);
	}

	public boolean isDebugEnabled() throws ServerException {
		// Boolean.valueOf returns true only for "true" in any case; a null or any other reply
		// gives false.
		return Boolean.valueOf((String) request(RequestConstants.GET_DEBUG_STATUS_REQUEST, null));
	}

	public String clearCache(int clearCacheDays) throws ServerException {
		Map properties = new HashMap();
		// The day count is sent as its decimal text, for example 30 becomes "30".
		properties.put("ClearCacheDays", String.valueOf(clearCacheDays));
		return (String) request(RequestConstants.CLEAR_CACHE_REQUEST, properties);
	}

	public String clearReportCache(String reportId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);
		return (String) request(RequestConstants.CLEAR_REPORT_CACHE_REQUEST, properties);
	}

	public String clearAuditLog(String clearLogDays) throws ServerException {
		Map properties = new HashMap();
		// Unlike clearCache, the day count arrives as a string and is passed on unchanged.
		properties.put("ClearLogDays", clearLogDays);
		return (String) request(RequestConstants.CLEAR_AUDIT_LOG_REQUEST, properties);
	}

	/**
	 * Sends the Date object itself under the same ClearLogDays key that clearAuditLog fills with a day
	 * count, but with a different command code.
	 */
	public String clearEtlLog(Date date) throws ServerException {
		Map properties = new HashMap();
		properties.put("ClearLogDays", date);
		return (String) requestObject(RequestConstants.CLEAR_ETL_LOG_REQUEST, properties, true);
	}

	public String clearRunReportLog(String clearAuditLogDays) throws ServerException {
		Map properties = new HashMap();
		properties.put("ClearLogDays", clearAuditLogDays);
		return (String) request(RequestConstants.CLEAR_RUN_REPORT_LOG_REQUEST, properties);
	}

	public String[] updateReport(AdminReportDetails oldParent, AdminReportDetails newParent) throws ServerException {
		Map properties = new HashMap();
		// A null old parent still puts the OldParentId key, with a null value. The new details
		// object is sent whole.
		properties.put("OldParentId", oldParent == null ? null : oldParent.getParentRptId());
		properties.put("ReportDetails", newParent);
		return (String[]) requestObject(RequestConstants.UPDATE_REPORT_REQUEST, properties, true);
	}

	public String updateProductionVersion(String reportId, int versionNum) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);
		// The version number is converted to text before sending, like the day counts above.
		properties.put("VersionNum", String.valueOf(versionNum));
		return (String) requestObject(RequestConstants.UPDATE_PRODUCTION_VERSION_REQUEST, properties, true);
	}

	public String[] importReport(AdminReportDetails details) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportDetails", details);		
		return (String[]) requestObject(RequestConstants.IMPORT_REPORT_REQUEST, properties, true);
	}

	public List<Object[]> getReportVersions(String reportId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", String.valueOf(reportId));
		return (List<Object[]>) request(RequestConstants.REPORT_VERSIONS_REQUEST, properties);
	}

	public boolean isReportLocked(String reportId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", String.valueOf(reportId));
		// The server's text reply is parsed the same way as in isDebugEnabled.
		return Boolean.valueOf((String) request(RequestConstants.IS_OK_DELETE_REQUEST, properties));
	}

	public boolean canDeleteEntity(String entityType, String entityId) throws ServerException {
		Map properties = new HashMap();
		properties.put("EntityType", entityType);
		properties.put("ID", entityId);
		// Uses requestObject with true as its third argument, unlike the plain request used by
		// isReportLocked.
		return Boolean.valueOf((String) requestObject(RequestConstants.CHECK_ENTITY_DELETE_REQUEST, properties, true));
	}

	/**
	 * The caller's controlType becomes the command code itself, so this one method serves any save
	 * operation. The three lists are sent as given, including null ones.
	 */
	public void saveChanges(int controlType, List<?> updated, List<?> inserted, List<?> deleted) throws ServerException {
		Map properties = new HashMap();
		properties.put("Updated", updated);
		properties.put("Inserted", inserted);
		properties.put("Deleted", deleted);
		requestObject(controlType, properties, true);
	}

	public String deleteReport(String reportId, boolean deleteChildren) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", String.valueOf(reportId));
		// DeleteCascade carries "true" or "false".
		properties.put("DeleteCascade", String.valueOf(deleteChildren));
		return (String) request(RequestConstants.REPORT_DELETE_REQUEST, properties);
	}

	public void setSchedulerEnabled(boolean isOn) throws ServerException {
		// Starting and stopping are two separate commands with no payload.
		if (isOn)
			request(RequestConstants.START_SCHEDULER_REQUEST, null);
		else
			request(RequestConstants.STOP_SCHEDULER_REQUEST, null);
	}

	public boolean isSchedulerRunning() throws ServerException {
		return Boolean.valueOf((String) request(RequestConstants.GET_SCHEDULER_STATUS_REQUEST, null));
	}

	@SuppressWarnings("unchecked")
	public List<ScheduleReportItem> getScheduledReports() throws ServerException {
		Map properties = new HashMap();
		properties.put("All", "true");
		return (List<ScheduleReportItem>) request(RequestConstants.GET_SCHEDULED_REPORTS_REQUEST, properties);
	}

	public DatabaseInfo getDatabaseInfo(String datasourceId) throws ServerException {
		Map properties = new HashMap();
		// When datasourceId is null the key is omitted, rather than sent with a null value.
		if (datasourceId != null)
			properties.put("DataSourceId", datasourceId);

		return (DatabaseInfo) request(RequestConstants.DATABASE_INFO_REQUEST, properties);
	}

	public List<TableData> getTables(String datasourceId, Map<String, String> exportInfo) throws ServerException {
		Map properties = new HashMap();
		// exportInfo entries are copied first, so an explicit datasourceId overwrites any
		// DataSourceId entry that exportInfo carried.
		if (exportInfo != null)
			properties.putAll(exportInfo);

		if (datasourceId != null)
			properties.put("DataSourceId", datasourceId);

		return (List<TableData>) request(RequestConstants.DATABASE_TABLES_REQUEST, properties);
	}

	public List<ColumnData> getColumns(String datasourceId, String schemaId, String tableId) throws ServerException {
		Map properties = new HashMap();
		if (datasourceId != null)
			properties.put("DataSourceId", datasourceId);

		// Table_Name is always put, even when tableId is null, whereas schema and datasource are
		// put only when non-null.
		properties.put("Table_Name", tableId);

		if (schemaId != null)
			properties.put("Schema_Name", schemaId);

		return (List<ColumnData>) request(RequestConstants.DATABASE_TABLE_COLUMNS_REQUEST, properties);
	}

	public DataSource getDataSource(String datasourceId) throws ServerException {
		// Equivalent to loadDataSource with local set to false.
		return loadDataSource(datasourceId, false);
	}

	public DataSource loadDataSource(String datasourceId, boolean local) throws ServerException {
		Map properties = new HashMap();
		if (datasourceId != null)
			properties.put("DataSourceId", datasourceId);

		// The local flag is always sent, as "true" or "false".
		properties.put("flag", String.valueOf(local));

		return (DataSource) request(RequestConstants.GET_DATASOURCE_REQUEST, properties);
	}

	public List<String> getReportGroups(String reportId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);

		return (List<String>) request(RequestConstants.GET_REPORT_GROUPS_REQUEST, properties);
	}

	public List<String> getReportNames() throws ServerException {
		Map properties = new HashMap();
		properties.put("NamesOnly", "true");

		return (List<String>) request(RequestConstants.GET_GROUPS_REQUEST, properties);
	}

	public Object setGroupControl(String controlId, String groupName, UserGroup groups) throws ServerException {
		Map properties = new HashMap();

		properties.put("ControlType", controlId);
		properties.put("Group", groups);
		properties.put("GroupName", groupName);

		if (controlId.equals("ReadControlType"))
			return requestObject(RequestConstants.GROUP_REQUEST, properties, true);
		else
			return requestObject(RequestConstants.GROUP_REQUEST, properties, true);
	}

	public Object setDataSourceControl(String controlId, String groupId, DataSource datasource) throws ServerException {
		Map properties = new HashMap();
		properties.put("ControlType", controlId);
		properties.put("datasource", datasource);
		properties.put("driverId", groupId);

		if (controlId.equals("ReadControlType"))
			return requestObject(RequestConstants.DATASOURCE_REQUEST, properties, true);
		else
			return requestObject(RequestConstants.DATASOURCE_REQUEST, properties, true);
	}

	public List<String> getReportPermissions(String reportId) throws ServerException {
		// A null user makes getReportPermissionsFor omit the User key.
		return getReportPermissionsFor(reportId, null);
	}

	public List<String> getReportPermissionsFor(String reportId, String user) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);
		if (user != null)
			properties.put("User", user);

		return (List<String>) request(RequestConstants.GET_CHILD_REPORTS_REQUEST, properties);
	}

	public String checkDataSourceConnection(DataSource datasource) throws ServerException {
		Map properties = new HashMap();
		// Unlike the id-based calls, the whole DataSource object is sent under the DataSourceId
		// key.
		properties.put("DataSourceId", datasource);

		return (String) requestObject(RequestConstants.CHECK_DATASOURCE_REQUEST, properties, true);
	}

	public List<List<String>> getReportData(String reportId, String localFile) throws ServerException {
		// When localFile is given, its data objects are read first. A null or empty result returns
		// null without contacting the server. With no file and no report id, an empty property map
		// is sent.
		List sql = null;
		if (localFile != null) {
			sql = SMDUtils.getDataObjects(localFile);
			if (sql == null || sql.size() == 0)
				return null;
		}

		Map properties = new HashMap();
		if (reportId != null)
			properties.put("ReportId", reportId);

		if (sql != null)
			properties.put("SqlStatement", sql);

		return (List<List<String>>) requestObject(RequestConstants.GET_DATA_OBJECT_CHILDS_REQUEST, properties, true);
	}

	/**
	 * Sent with false as the third sendCommand argument, like moveReport and importSiebelUserRoles.
	 */
	public String saveReportVersion(int controlType, String reportId, int versionNum, String note, boolean populateTable) throws ServerException {
		Map properties = new HashMap();

		// Here the control type is an int sent as text, while setGroupControl and the profile
		// calls send a string id.
		properties.put("ControlType", String.valueOf(controlType));
		properties.put("ReportId", reportId);
		properties.put("VersionNum", String.valueOf(versionNum));
		properties.put("Comment", note);
		properties.put("flag", String.valueOf(populateTable));

		return (String) requestObject(RequestConstants.VCS_OPERATION_REQUEST, properties, false);
	}

	public List<Object> getSapFunctionParameters(DataSource dataSource, List<String> list) throws ServerException {
		Map properties = new HashMap();
		properties.put("DataSourceId", dataSource);
		properties.put("functions", list);

		return (List<Object>) requestObject(RequestConstants.GET_SAP_FUNCTION_PARAS_REQUEST, properties, true);
	}

	public String logAudit(String auditId, String auditType, String objectId, String versionNum, String description, String comment) throws ServerException {
		Map properties = new HashMap();
		// Every audit field is put as given, so null values reach the request as null entries.
		properties.put("AuditId", auditId);
		properties.put("AuditType", auditType);
		properties.put("ObjectId", objectId);
		properties.put("VersionNum", versionNum);
		properties.put("Desc", description);
		properties.put("Comment", comment);
		return (String) requestObject(RequestConstants.AUDIT_LOG_REQUEST, properties, true);
	}

	public String moveReport(String reportId, String parentId, boolean flag) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);
		properties.put("ParentId", parentId);
		// The boolean travels as "true" or "false" under flagValue, the same key that
		// getControlValue and loadUserProfile use.
		properties.put("flagValue", String.valueOf(flag));
		return (String) requestObject(RequestConstants.MOVE_REPORT_REQUEST, properties, false);
	}

	public LicenseKeyDetails getLicenseDetails() throws ServerException {
		return (LicenseKeyDetails) request(262, null);
	}

	public List<List<String>> getExplainPlan(String sql, String datasourceId) throws ServerException {
		Map properties = new HashMap();
		properties.put("SqlStatement", sql);
		if (datasourceId != null)
			properties.put("DataSourceId", datasourceId);
		return (List<List<String>>) requestObject(RequestConstants.GET_EXPLAIN_PLAN_REQUEST, properties, true);
	}

	public List<List<Object>> getActiveUsers() throws ServerException {
		return (List<List<Object>>) request(RequestConstants.GET_ACTIVE_USERS_REQUEST, null);
	}

	public List<List<String>> searchReports(String searchType, String criteria) throws ServerException {
		Map properties = new HashMap();
		properties.put("SearchType", searchType);
		properties.put("SearchString", criteria);
		return (List<List<String>>) requestObject(RequestConstants.REPORT_SEARCH_REQUEST, properties, true);
	}

	public String getServerLog() throws ServerException {
		// The reply is a compressed byte array that is decompressed here. A null reply, or a null
		// from decompression, yields an empty string.
		byte[] data = (byte[]) request(RequestConstants.GET_SERVER_LOG, null);
		if (data != null)
			data = Utils.decompress(data);

		// new String(byte[]) decodes with the platform default charset.
		return (data == null) ? "" : new String(data);
	}

	public String executeCommand(String command) throws ServerException {
		Map properties = new HashMap();
		// The command text is sent as entered, with no checks here.
		properties.put("text", command);
		return (String) requestObject(RequestConstants.EXECUTE_COMMAND, properties, true);
	}

	public List<String> getLocales() throws ServerException {
		return (List<String>) request(RequestConstants.GET_REPORT_FUNCTIONS, null);
	}

	public String importSiebelUserRoles(String datasourceId, String schemaName) throws ServerException {
		Map properties = new HashMap();
		properties.put("DataSourceId", datasourceId);
		properties.put("Schema_Name", schemaName);
		return (String) requestObject(RequestConstants.IMPORT_SIEBEL_USER_ROLES, properties, false);
	}

	public String getControlState(String controlId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ControlType", controlId);
		return (String) request(RequestConstants.REPOSITORY_CACHE_OPERATION, properties);
	}

	public void clearRepositoryCache() throws ServerException {
		request(RequestConstants.CLEAR_REPOSITORY_CACHE, null);
	}

	public Object getControlValue(String controlId, boolean flag) throws ServerException {
		Map properties = new HashMap();
		properties.put("ControlType", controlId);
		properties.put("flagValue", String.valueOf(flag));

		// The reply is returned uncast, so the caller decides its type.
		return request(RequestConstants.LOCK_REPOSITORY, properties);
	}

	public String killSession(String sessionId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", sessionId);
		return (String) request(RequestConstants.KILL_SESSION_REQUEST, properties);
	}

	public String backupRepository() throws ServerException {
		return (String) request(RequestConstants.BACKUP_REPOSITORY, null);
	}

	public String getNextGlobalFormatSequence() throws ServerException {
		return (String) request(RequestConstants.NEXT_GLOBAL_FF_REQUEST, null);
	}

	public void changeLoggingLevel(String logType, String level) throws ServerException {
		Map properties = new HashMap();
		properties.put("ObjectType", logType);
		properties.put("ExtraData", level);
		request(RequestConstants.CHANGE_LOGGING_LEVEL_REQUEST, properties);
	}

	public String getLoggingLevel() throws ServerException {
		return (String) request(RequestConstants.GET_SERVER_LOGGING_LEVEL_REQUEST, null);
	}

	public String getBroadcastingEnabled() throws ServerException {
		return (String) request(RequestConstants.GET_BROADCASTING_ENABLED_REQUEST, null);
	}

	public void setTreatment(String treatmentId, String isOn) throws ServerException {
		Map properties = new HashMap();
		// String.valueOf leaves strings unchanged but turns a null id or flag into the text
		// "null". The treatment id travels under ReportId.
		properties.put("ReportId", String.valueOf(treatmentId));
		properties.put("TreatmentType", String.valueOf(isOn));
		request(RequestConstants.REPORT_TREATMENTS_DELETE_REQUEST, properties);
	}

	public List<ReportTreatment> getReportTreatments(String reportId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ReportId", reportId);
		return (List<ReportTreatment>) requestObject(RequestConstants.GET_PUBLIC_REPORT_TREATMENTS, properties, true);
	}

	public String testConnection(String hostname, String port) throws ServerException {
		Map properties = new HashMap();
		properties.put("host", hostname);
		// Host and port are both sent as strings, with no parsing or range check here.
		properties.put("port", port);

		return (String) request(RequestConstants.CHECK_PORT, properties);
	}

	public List<List<Object>> getActiveDataSources() throws ServerException {
		return (List<List<Object>>) request(RequestConstants.GET_ACTIVE_DATASOURCES_REQUEST, null);
	}

	public String killDataSource(String itemId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", itemId);

		return (String) request(RequestConstants.KILL_DATASOURCE_REQUEST, properties);
	}

	public List<String> getGlobalExpressionNames() throws ServerException {
		return (List<String>) request(RequestConstants.GET_ALL_GLOBAL_EXPR_NAME_REQUEST, null);
	}

	public UserProfile getUserProfile(String userId) throws ServerException {
		// Equivalent to loadUserProfile with local set to false.
		return loadUserProfile(userId, false);
	}

	public UserProfile loadUserProfile(String userId, boolean local) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", userId);
		properties.put("flagValue", String.valueOf(local));
		return (UserProfile) requestObject(RequestConstants.GET_PROFILE_REQUEST, properties, true);
	}

	public boolean isProfileUsed(String userId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", userId);
		// Unlike the Boolean.valueOf checks elsewhere, this reply is parsed by Utils.getBoolean.
		return Utils.getBoolean((String) request(RequestConstants.CHECK_PROFILE_USED_REQUEST, properties));
	}

	public Object setUserProfile(String controlType, String profileName, UserProfile profile) throws ServerException {
		Map properties = new HashMap();
		properties.put("ControlType", controlType);
		properties.put("ID", profileName);
		// The profile object is sent whole. controlType picks the operation, and profileName
		// travels under ID.
		properties.put("Data", profile);

		return requestObject(RequestConstants.PROFILE_REQUEST, properties, true);
	}

	public QueryDesignerExpressionData getQueryDesignerExpression() throws ServerException {
		return (QueryDesignerExpressionData) request(RequestConstants.GQD_EXPRESSION_DATA, null);
	}

	public Object[] getAllIcons() throws ServerException {
		return (Object[]) request(RequestConstants.GET_ALL_ICONS, null);
	}

	public Timezone getTimezone(String timezone, boolean local) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", timezone);
		properties.put("flagValue", String.valueOf(local));
		return (Timezone) request(RequestConstants.GET_TIMEZONE, properties);
	}

	public void reloadConfiguration() throws ServerException {
		Map properties = new HashMap();
		// Sends the same client identifier that login sends under Source.
		properties.put("Source", getClientIdentifier());
		request(RequestConstants.RELOAD_CONFIG, properties);
	}

	// ETL tasks
	public ETLTask getEtlTask(String id) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", id);
		return (ETLTask) request(RequestConstants.GET_ETL_TARGET_REQUEST, properties);
	}

	@SuppressWarnings("unchecked")
	public List<ETLTask> getEtlTasks() throws ServerException {
		// Returns the whole list, with no filter or paging properties.
		return (List<ETLTask>) request(RequestConstants.GET_ETL_TARGETS_REQUEST, null);
	}

	public Object setEtlTask(String controlType, String id, ETLTask data) throws ServerException {
		Map properties = new HashMap();
		properties.put("ControlType", controlType);
		properties.put("Data", data);
		properties.put("ID", id);

		// The task object is sent whole alongside its id. controlType picks the operation, as in
		// setUserProfile.
		return requestObject(RequestConstants.ETL_TARGET_REQUEST, properties, true);
	}

	@SuppressWarnings("unchecked")
	public List<Object[]> getActiveEtlProcesses() throws ServerException {
		// Each row is an Object[] read by ActiveETLProcessesDialog, which expects a String process
		// id at index 0 and a date-formattable value at index 7.
		return (List<Object[]>) request(RequestConstants.GET_ACTIVE_ETL_PROCESSES_REQUEST, null);
	}

	@SuppressWarnings("unchecked")
	public String killEtlProcess(String processId) throws ServerException {
		Map properties = new HashMap();
		properties.put("ID", processId);
		// The process id goes under the same ID key used by killSession and killDataSource.
		return (String) request(RequestConstants.KILL_ETL_PROCESS_REQUEST, properties);
	}

	public boolean isLoginValid(String loginId) throws ServerException {
		Map properties = new HashMap();
		properties.put("LoginId", loginId);
		// The reply text is parsed with Boolean.valueOf, so null or unexpected text counts as
		// false.
		return Boolean.valueOf((String) request(RequestConstants.VALIDATE_USER_DELETE_REQUEST, properties));
	}
	
	public SMDConfigData getConfig() throws ServerException {
		return (SMDConfigData)request(RequestConstants.GET_CONFIGURATION, null);
	}
	
	public void setConfig(SMDConfigData data) throws ServerException {
		Map properties = new HashMap();
		properties.put("Data", data);
		// The configuration object is sent whole; any reply is ignored.
		requestObject(RequestConstants.SAVE_CONFIGURATION, properties, true);
	}
	
	@SuppressWarnings("unchecked")
	public int countRows(String datasourceId, String sql) throws ServerException {
		Map properties = new HashMap();
		properties.put("DataSourceId", datasourceId);
		properties.put("SqlStatement", sql);
		// The reply is unboxed to int, so a null reply throws NullPointerException.
		return (Integer)requestObject(RequestConstants.GET_REPORT_ROWCOUNT_REQUEST, properties, true);
	}
	
	@SuppressWarnings("unchecked")
	public Object[] getTableMetadata(String table, String datasourceId) throws ServerException {
		Map properties = new HashMap();
		properties.put("Table_Name", table);
		properties.put("DataSourceId", datasourceId);
		// Table name and datasource id are sent even when null, and the reply is cast to Object[]
		// unchecked.
		return (Object[])requestObject(RequestConstants.GET_TABLE_METADATA, properties, true);
	}

	@SuppressWarnings("unchecked")
	public Map<String, List<String>> getTableIndexes(String table, String datasourceId) throws ServerException {
		Map properties = new HashMap();
		properties.put("Table_Name", table);
		properties.put("DataSourceId", datasourceId);
		return (Map<String, List<String>>)requestObject(RequestConstants.GET_TABLE_COLUMNINDEX, properties, true);
	}
	
	// sends the current time to the server as the last update
	@SuppressWarnings("unchecked")
	public void setLastUpdate() throws ServerException {
		Map properties = new HashMap();
		// The timestamp is the client's clock at the moment of the call, not the server's.
		properties.put("Data", new Date());
		requestObject(RequestConstants.GET_STATS_REQUEST, properties, true);
	}
	
	@SuppressWarnings("unchecked")	
	public boolean isServerReady() throws ServerException {
		// The reply is unboxed from Boolean, so a null reply throws NullPointerException.
		return (Boolean)request(804, null);
	}
	
	@SuppressWarnings("unchecked")	
	public void registerLogin(String login, String pswd) throws ServerException { 
		Map properties = new HashMap();
		properties.put("login", login);
		properties.put("pswd", pswd);
		// Sends the login and password under their own keys with requestObject, and ignores the
		// reply.
		requestObject(803, properties, true);		
	}
	
	@SuppressWarnings("unchecked")	
	public void importUsers(Map<String, String> userData) throws ServerException {
		// The caller's map is passed directly as the property map; no copy is made.
		requestObject(805, userData, true);		
	}
	
	@SuppressWarnings("unchecked")	
	public void requestPasswordReset(String login, String email) throws ServerException {
		Map properties = new HashMap();
		properties.put("login", login);
		properties.put("email", email);
		// Login and email are sent together, and any reply is ignored.
		requestObject(807, properties, true);
	}
	
	@SuppressWarnings("unchecked")		
	public void clearSessions() throws ServerException {
		// Takes no properties, and any reply is ignored.
		request(808, null);		
	}
	
	@SuppressWarnings("unchecked")		
	public String getVersionKey() throws ServerException {
		// Takes no properties; the reply is cast to String.
		return (String)request(806, null);		
	}
	
	@SuppressWarnings("unchecked")		
	public void restartServer() throws ServerException {
		// Takes no properties, and any reply is ignored.
		request(809, null);		
	}
	
	
}
