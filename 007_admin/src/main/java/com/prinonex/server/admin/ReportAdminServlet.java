/*
 * Routes admin client requests, identified by an integer request code, to handler methods that act
 * on the environment of the logged-in admin user. Most handlers first call validateSession and
 * read the admin UserInfo stored in the HTTP session under USER_ATTRIBUTE_KEY. They take their
 * arguments from request parameters or from a Map read off the serialized ObjectInputStream,
 * delegate to DAOs, the ReportAdminService, ServerManager, SessionManager or ReportScheduler, and
 * send one serialized result back with writeObject. processAdminLogin has to run first, because it
 * creates the session, stores that UserInfo and registers the session that later handlers look up.
 * Handlers that change repository data often clear or invalidate entries of the per-environment
 * NamedCache after replying, and processRequest turns every failure into a ServerException sent to
 * the client.
 */
package com.prinonex.server.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AuditLogRecord;
import com.prinonex.common.DataSource;
import com.prinonex.common.ETLTask;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserInfo;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.server.scheduler.ReportScheduler;
import com.prinonex.server.reporter.ReportServlet;
import com.prinonex.server.repository.base.DAOFactory;
import com.prinonex.server.repository.base.GlobalExpressionDAO;
import com.prinonex.server.repository.base.TimeoutDAO;
import com.prinonex.server.repository.base.ReportDAO;
import com.prinonex.server.repository.base.ObjectListConverter;
import com.prinonex.server.repository.base.FormatMaskDAO;
import com.prinonex.server.repository.base.TimezoneDAO;
import com.prinonex.server.repository.base.BroadCastDAO;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ReportFunctions;
import com.prinonex.server.servlet.SessionManager;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.SapDataManager;
import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.NamedCache;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Handle report admin requests
 *  
 */
public class ReportAdminServlet extends ReportServlet {
	private static final long serialVersionUID = -540430885988112757L;
	
	/**
	 * Session attribute name under which processAdminLogin stores the admin UserInfo.
	 * checkLoginIdAvailable and getActiveUsers read it from sessions whose SOURCE attribute is
	 * "Admin" and fall back to the "UserInfo" attribute for all other sessions.
	 */
	public static final String USER_ATTRIBUTE_KEY = "AdminUserInfo";
	
	/**
	 * Route to the correct method to process the request
	 */
	@Override
	protected void processRequest(int requestCode, HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws javax.servlet.ServletException, IOException{
		// The whole dispatch sits in one try block. A handler failure therefore reaches the client
		// as a written ServerException object, not as a servlet error from the container.
		try {
		    // Most codes are matched against RequestConstants, but a few cases use bare integers
		    // (202, 262, 299 and the group from 550 to 809). Any code without a case here falls to
		    // ReportServlet.processRequest in the default branch.
		    switch(requestCode){
		    case RequestConstants.REPORT_DATABASES_REQUEST:getReportDatabases(request, response);break;
		    case RequestConstants.LANGUAGE_REQUEST:getLanguage(request, response);break;
		    case RequestConstants.GET_REPORT_TEMPLATE_REQUEST:getReportTemplate(request, response);break;
			case RequestConstants.GET_SMD_DEFAULTS_REQUEST: getSMDDefaults(request, response);break;
			case RequestConstants.GET_DEFAULT_PREF_REQUEST: getDefaultPrefs(request, response);break;
			case RequestConstants.SET_DEFAULT_PREF_REQUEST: setDefaultPrefs(request, response);break;
			case RequestConstants.LOGOUT_REQUEST: processLogout(request, response);break;
			case RequestConstants.ALL_REPORTS_REQUEST: getAllReportData(request, response); break;
			case RequestConstants.SCHEDULE_REPORT_REQUEST: scheduleReport(request, response, ois);break;
			case RequestConstants.GET_SCHEDULED_REPORTS_REQUEST: getScheduledReports(request, response);break;
			case RequestConstants.GET_REPORT_DATA_REQUEST:getReportData(request,response, ois);break;
			case RequestConstants.DELETE_SCHED_REPORT_REQUEST:deleteScheduledReport(request, response); break;
			case RequestConstants.ADMIN_REPORT_REQUEST: getAdminReportDetails(request, response); break;
			case RequestConstants.ADMIN_LOGIN_REQUEST: processAdminLogin(request, response, ois);break;
			case 202: updateLicenseKey(request, response);break;
			case RequestConstants.UPDATE_REPORT_REQUEST: updateReport(request, response, ois);break;
			case RequestConstants.REPORT_VERSIONS_REQUEST: getReportVersions(request, response);break;
			case RequestConstants.IS_OK_DELETE_REQUEST: canDeleteReport(request, response);break;
			case RequestConstants.REPORT_DELETE_REQUEST: deleteReport(request, response); break;
			case RequestConstants.TIMEOUTS_REQUEST: getTimeouts(request, response); break;
			case RequestConstants.DATABASE_LOG_REQUEST: getDatabaseLog(request, response);break;
			case RequestConstants.SET_DEBUG_STATUS_REQUEST: setDebugStatus(request, response);break;
			case RequestConstants.GET_DEBUG_STATUS_REQUEST: getDebugStatus(request, response); break;
			case RequestConstants.UPDATE_TIMEOUT_REQUEST: updateTimeouts(request, response, ois); break;
			case RequestConstants.UPDATE_PRODUCTION_VERSION_REQUEST: updateProductionVersion(request, response, ois); break;
			case RequestConstants.GET_TIMEZONES_REQUEST: getTimezones(request, response); break;
			case RequestConstants.UPDATE_TIMEZONES_REQUEST: updateTimezones(request, response, ois); break;
			case RequestConstants.GET_BROADCAST_MESSAGES_REQUEST: getBroadCastMessages(request, response); break;
			case RequestConstants.UPDATE_BROADCAST_MESSAGES_REQUEST: updateBroadCastMessages(request, response, ois); break;
			case RequestConstants.DATABASE_TABLES_REQUEST: getDatabaseTables(request, response);break;
			case RequestConstants.DATABASE_TABLE_COLUMNS_REQUEST: getDatabaseTableColumns(request, response);break;
			case RequestConstants.DATABASE_SCHEMAS_REQUEST: getDatabaseSchemas(request, response);break;
			case RequestConstants.GET_USERS_REQUEST: getUsers(request, response);break;
			case RequestConstants.REPORT_USER_REQUEST: performReportUserOperation(request, response, ois); break;
			case RequestConstants.GET_GROUPS_REQUEST: getGroups(request, response);break;
			case RequestConstants.GROUP_REQUEST: performGroupOperation(request, response, ois); break;
			case RequestConstants.GET_REPORT_TEMPLATES_REQUEST: getReportTemplates(request, response);break;
			case RequestConstants.UPDATE_REPORT_TEMPLATE_REQUEST: updateReportTemplate(request, response, ois);break;
			case RequestConstants.UPDATE_REPORT_TEMPLATES_REQUEST: updateReportTemplates(request, response, ois);break;
			case RequestConstants.DATABASE_INFO_REQUEST: getDatabaseInfo(request, response); break;
			case RequestConstants.GET_CHILD_REPORTS_REQUEST: getChildReports(request, response);break;
			case RequestConstants.GET_TIMEZONES_MAP_REQUEST: getTimeZonesMap(request, response);break;
			case RequestConstants.GET_OPENREPORT_RECORDS_REQUEST: getOpenReportRecords(request, response);break;
			case RequestConstants.UPDATE_OPENREPORT_RECORDS_REQUEST: updateOpenReportRecords(request, response, ois); break;
			case RequestConstants.CLEAR_CACHE_REQUEST: clearCache(request, response); break;
			case RequestConstants.GET_DATASOURCES_REQUEST: getDataSources(request, response);break;
			case RequestConstants.DATASOURCE_REQUEST: performDataSourceOperation(request, response, ois); break;
			case RequestConstants.CHECK_DATASOURCE_REQUEST: checkDatasourceConnection(request, response, ois); break;
			case RequestConstants.GET_REPORT_THEMES_REQUEST: getReportThemes(request, response);break;
			case RequestConstants.REPORT_THEME_REQUEST: performReportThemeOperation(request, response, ois); break;
			case RequestConstants.GET_DATASOURCE_REQUEST: getDataSource(request, response); break;
			case RequestConstants.CHECK_ENTITY_DELETE_REQUEST: checkEntityDelete(request, response, ois); break;
			case RequestConstants.GET_DATA_OBJECT_CHILDS_REQUEST: getDataObjectChilds(request, response, ois); break;
			case RequestConstants.VCS_OPERATION_REQUEST: performVCSOperation(request, response); break;
			case RequestConstants.GET_REPORT_GROUPS_REQUEST: getReportGroups(request, response);break;
			case RequestConstants.GET_CHECKOUT_REPORTS_REQUEST: getCheckoutReports(request, response);break;
			case RequestConstants.GET_SAP_FUNCTION_PARAS_REQUEST: getSAPFunctionParameters(request, response, ois);break;
			case RequestConstants.AUDIT_LOG_REQUEST: logAuditEvent(request, response, ois); break;
			case RequestConstants.CLEAR_AUDIT_LOG_REQUEST: clearAuditLog(request, response); break;
			case RequestConstants.CLEAR_RUN_REPORT_LOG_REQUEST: clearRunReportLog(request, response); break;
			case RequestConstants.MOVE_REPORT_REQUEST: moveReport(request, response); break;
			case 262: getLicenseKeyDetails(request, response); break;
			case RequestConstants.GET_EXPLAIN_PLAN_REQUEST: getExplainPlan(request, response, ois); break;
			case RequestConstants.CLEAR_REPORT_CACHE_REQUEST: clearReportCache(request, response); break;
			case RequestConstants.UPDATE_GLOBAL_FF_REQUEST: updateGlobalFormatMasks(request, response, ois); break;
			case RequestConstants.GET_GLOBAL_FF_REQUEST: getGlobalFormatMasks(request, response); break;
			case RequestConstants.GET_ACTIVE_USERS_REQUEST: getActiveUsers(request, response); break;
			case RequestConstants.REPORT_SEARCH_REQUEST: getMatchingReports(request, response, ois); break;
			case RequestConstants.GET_SERVER_LOG: getServerLog(request, response); break;
			case RequestConstants.EXECUTE_COMMAND: executeCommand(request, response, ois); break;
			case RequestConstants.GET_REPORT_FUNCTIONS: getReportFunctions(request, response); break;
			case RequestConstants.IMPORT_SIEBEL_USER_ROLES: importSiebelUserRoles(request, response); break;
			case RequestConstants.CLEAR_REPOSITORY_CACHE: clearRepositoryCache(request, response); break;
			case RequestConstants.REPOSITORY_CACHE_OPERATION: performRepositoryCacheOperation(request, response); break;
			case RequestConstants.LOCK_REPOSITORY: lockRepositoryOperation(request, response); break;
			case RequestConstants.BACKUP_REPOSITORY: backupRepository(request, response); break;
			case RequestConstants.NEXT_GLOBAL_FF_REQUEST: getNextGlobalFFSeq(request, response); break;
			case RequestConstants.KILL_SESSION_REQUEST: killSession(request, response); break;
			case RequestConstants.CHANGE_LOGGING_LEVEL_REQUEST: changeLoggingLevel(request, response); break;
			case RequestConstants.CHECK_PORT: checkPort(request, response); break;
			case RequestConstants.GET_ACTIVE_DATASOURCES_REQUEST: getActiveDatasources(request, response); break;
			case RequestConstants.KILL_DATASOURCE_REQUEST: killDatasource(request, response); break;
			case RequestConstants.GET_SERVER_LOGGING_LEVEL_REQUEST: getLoggingLevel(request, response); break;
			case RequestConstants.GET_BROADCASTING_ENABLED_REQUEST: getBroadcastingEnabled(request, response); break;
			case RequestConstants.UPDATE_GLOBAL_EXPRESSIONS_REQUEST: updateGlobalExpressions(request, response, ois); break;
			case RequestConstants.GET_GLOBAL_EXPRESSIONS_REQUEST: getGlobalExpressions(request, response); break;
			case RequestConstants.GET_ALL_GLOBAL_EXPR_NAME_REQUEST: getAllGlobalExpressionsName(request, response); break;
			case RequestConstants.GET_PROFILES_REQUEST: getUserProfiles(request, response); break;
			case RequestConstants.PROFILE_REQUEST: performProfileOperation(request, response, ois); break;
			case RequestConstants.GET_PROFILE_REQUEST: getUserProfile(request, response, ois); break;
			case RequestConstants.CHECK_PROFILE_USED_REQUEST: checkProfileUsed(request, response); break;
			case RequestConstants.GQD_EXPRESSION_DATA: getQDExpressionData(request, response); break;
			case RequestConstants.GET_ALL_ICONS: getAllIcons(request, response); break;
			case RequestConstants.GET_TIMEZONE: getTimezone(request, response); break;
			case RequestConstants.RELOAD_CONFIG: reloadConfiguration(request, response); break;
			case 299: checkLoginIdAvailable(request, response, ois); break;
			
			case RequestConstants.START_SCHEDULER_REQUEST: startScheduler(request, response);break;
			case RequestConstants.STOP_SCHEDULER_REQUEST: stopScheduler(request, response);break;
			case RequestConstants.GET_SCHEDULER_STATUS_REQUEST: getSchedulerStatus(request, response);break;
			case RequestConstants.AUTH_REPORT_REQUEST: authorizeScheduleReport(request, response);break;
			case RequestConstants.GET_REPORT_ROWCOUNT_REQUEST: getReportDataRowCount(request, response, ois); break;
			case RequestConstants.GET_TABLE_METADATA: getTableMetaData(request, response, ois); break;
			case RequestConstants.GET_TABLE_COLUMNINDEX: getIndexedColumns(request, response, ois); break;
			case RequestConstants.ETL_TARGET_REQUEST: performETLTargetOperation(request, response, ois); break;
			case RequestConstants.GET_ETL_TARGETS_REQUEST: getETLTargets(request, response); break;
			case RequestConstants.GET_ETL_TARGET_REQUEST: getETLTarget(request, response); break;
			case RequestConstants.GET_ACTIVE_ETL_PROCESSES_REQUEST: getActiveETLProcesses(request, response); break;
			case RequestConstants.KILL_ETL_PROCESS_REQUEST: killETLProcess(request, response); break;
			case RequestConstants.UPDATE_ETL_TARGETS_REQUEST: updateETLTargets(request, response, ois); break;
			case RequestConstants.IMPORT_REPORT_REQUEST: importReport(request, response, ois); break;
			case RequestConstants.GET_REPORT_TREATMENTS: getReportTreatments(request, response); break;
			case RequestConstants.GET_CONFIGURATION: getConfiguration(request, response); break;
			case RequestConstants.SAVE_CONFIGURATION: saveConfiguration(request, response, ois); break;
			case RequestConstants.GET_PUBLIC_REPORT_TREATMENTS: getPublicReportTreatments(request, response, ois); break;
			case RequestConstants.GET_STATS_REQUEST: getStats(request, response, ois); break;
			case RequestConstants.CLEAR_ETL_LOG_REQUEST: clearETLLog(request, response, ois); break;
			
			// In this group, resetMachineId answers with plain text through
			// ServletResponseUtils.writeText, while the other handlers reply with serialized
			// objects. The client has to read that code's reply accordingly.
			case 550:resetMachineId(request, response); break;
			case 803:setMachineIdCredentials(request, response, ois); break;
			case 804:isMachineIdEnabled(request, response); break;
			case 806:getMachineIdInfo(request, response); break;
			case 808:enableMachineIdCheck(request, response); break;
			case 809:refreshLicenseData(request, response); break;
			// Unknown codes are handed to the parent servlet inside the same try block, so its
			// failures are reported through the same three catch blocks below.
			default: super.processRequest(requestCode, request, response, ois);break;
		    }
		} catch (ServerException e) {
			// ServerException.MESSAGE marks a user-facing message. It is logged at info level
			// without a stack trace, while other types are logged as errors with the exception
			// attached. In both branches the caught exception object itself is written to the
			// client unchanged.
			if(e.getType() != ServerException.MESSAGE){
				LogManager.logError("ADMIN: Error processing Request Type: " + requestCode, e);
				writeObject(response, e);
			}else{
				LogManager.logInfo("ADMIN: Error processing Request Type: " + requestCode + ", " + e.getMessage());
				writeObject(response, e);
			}
		
		} catch (Exception e2) {
			// Any other exception, checked or unchecked, is wrapped in a new ServerException whose
			// text is "Error on server" followed by a newline and the original message. For
			// example, a NumberFormatException from parseInt reaches the client as that wrapped
			// text.
			LogManager.logError("ADMIN: Error processing Request Type: " + requestCode, e2);
			writeObject(response, new ServerException("Error on server\n" + e2.getMessage()));
		}catch (Throwable e3) {
			LogManager.logFatal("ADMIN: Failure while processing request:" + e3);
			LogManager.logFatal("ADMIN", e3);
			writeObject(response, new ServerException("Internal Error\n" + e3.toString()));
		}
	}
	
	/**
	 * Replies with the string "true" when the LoginId parameter matches none of the user names of
	 * live sessions in the caller's environment, and "false" otherwise. The match is decided by
	 * Utils.containsIgnoreCase. The names are gathered from SessionManager's session list, taking
	 * each UserInfo from the admin attribute or the plain "UserInfo" attribute according to the
	 * session's SOURCE.
	 */
	private void checkLoginIdAvailable(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException {
		
		// The parameter is read before validateSession runs, but it is only used after the check
		// has passed.
		String loginId = request.getParameter("LoginId");
		if (!validateSession(request, response)) { return;}
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
    	// getSessions may return null. Both the log line and the loop treat that as an empty list,
    	// so the reply is then "true".
    	List sessions = SessionManager.getInstance().getSessions(userInfo.getEnv());
    	LogManager.logTest("Session Count: " + ((sessions == null)?0:sessions.size()));
		List userNames = new ArrayList();
		if(sessions != null){
    		// The loop walks the list from its end backwards. Since names are only collected into
    		// a list, the order does not change the result.
    		for(int i=sessions.size() - 1;i >= 0;i--){
    			HttpSession session = (HttpSession) sessions.get(i);
    			try{
    				UserInfo localUserInfo = null;
    		    	// Admin logins set SOURCE to "Admin" and keep their UserInfo under
    		    	// USER_ATTRIBUTE_KEY. Every other session is read through the "UserInfo"
    		    	// attribute.
    		    	String source = (String) session.getAttribute("SOURCE");
    		    	if("Admin".equals(source)){
    		    		localUserInfo = (UserInfo) session.getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
    		    	}
    		    	else{
    		    		localUserInfo = (UserInfo) session.getAttribute("UserInfo");    		
    		    	}			
				// A session that was already invalidated throws IllegalStateException on
				// getAttribute, and one without a UserInfo throws NullPointerException here.
				// Either exception is swallowed, so such a session never counts as holding the
				// login id.
				userNames.add(localUserInfo.getUserName());				
				}catch(Exception e){}
			}
		}
		// The reply is a String, not a Boolean. It is the negation of the containment test: if
		// containsIgnoreCase finds the id, the client receives "false".
		writeObject(response, String.valueOf(!Utils.containsIgnoreCase(userNames, loginId)));
	}

	/**
	 * Authenticates an admin client and, on success, replaces the HTTP session with a fresh one
	 * that holds the UserInfo and client details. Both outcomes reply with the array {UserInfo,
	 * SMDDatabaseConfiguration}. A failed login still writes that pair after recording a
	 * LOGIN_FAILED audit record, so the client tells success from failure through isValidUser on
	 * the returned UserInfo.
	 */
	protected void processAdminLogin(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ServerException, ClassNotFoundException {
	    // ServerManager is initialized with the servlet context on every login, before any of the
	    // environment lookups below.
	    ServerManager.getInstance().initialize(getServletContext());
	    // Credentials and options arrive as a serialized Map keyed "User", "pswd",
	    // "ReportDatabase", "language", "Source" and "TIMEZONE". A missing key simply yields null
	    // for that value.
	    Map maps = readMap(ois);
	    String userName = (String) maps.get("User");
	    String password = (String) maps.get("pswd");
	    
	    String databaseName = (String) maps.get("ReportDatabase");
	    String language = (String) maps.get("language");
	    String webClient = (String) maps.get("Source");
	    String timezone = (String) maps.get("TIMEZONE");
	     
	    UserInfo newUserInfo = new UserInfo();
	    newUserInfo.setUserName(userName);
	    newUserInfo.setPassword(password);
	    newUserInfo.setLanguage(language);
	    newUserInfo.setTimezone(timezone);
	    // The database name selects an environment configuration. Its id becomes the user's
	    // environment, which later handlers read back through UserInfo.getEnv() to choose DAOs,
	    // caches and schedulers.
	    SMDDatabaseConfiguration env = SMDConfiguration.getInstance().getDatabase(databaseName);
	    newUserInfo.setEnv(env.getId());	    
	    // login fills in the passed UserInfo. Whether the user is valid is read afterwards from
	    // isValidUser, not from a return value.
	    LoginManager.getInstance().login(newUserInfo, true);
	    
	    if(newUserInfo.isValidUser()){
	    	HttpSession session = request.getSession(true);
	    	//Make sure that user does not have multiple windows open
	    	String sourceAttrValue = (String) session.getAttribute("SOURCE");
	    	// A session that already carries a SOURCE other than "Admin" was marked by a different
	    	// client, and the login is refused. It is refused with a MESSAGE-type ServerException,
	    	// which processRequest logs at info level and returns to the client. A missing SOURCE,
	    	// or one equal to "Admin", lets the login continue.
	    	if(sourceAttrValue != null && !Utils.checkEquals(sourceAttrValue, "Admin")) {
	    		LogManager.logInfo("Multiple window error");
	    		throw new ServerException("You cannot have multiple reports windows open simultaneously", ServerException.MESSAGE);
	    	}
	    	// The old session is invalidated and a new one is created, so no attribute of a
	    	// previous login survives and the session id changes after authentication. The SOURCE
	    	// check above has to run first, because it reads the old session.
	    	session.invalidate();
	    	session = request.getSession(true);
	    	session.setAttribute("SOURCE", "Admin");
	    	session.setAttribute(getUserAttrKey(), newUserInfo);
	    	// The admin timeout is configured in minutes, while setMaxInactiveInterval takes
	    	// seconds. A configured value of 30 gives 1800 seconds.
	    	session.setMaxInactiveInterval(env.getLoginConfiguration().getAdminTimeoutInterval()*60);
	    	session.setAttribute("ClientLocation", request.getRemoteAddr());
	    	session.setAttribute("CLIENT_TYPE", webClient);
	    	// The new session id is copied into the UserInfo before registration. The UserInfo
	    	// sent back to the client therefore names the same session that SessionManager tracks.
	    	newUserInfo.setSessionId(session.getId());
	    	// Registration under the client type and environment is what lets getActiveUsers,
	    	// killSession and checkLoginIdAvailable find this session later through
	    	// SessionManager.
	    	SessionManager.getInstance().registerSession(webClient, newUserInfo.getEnv(), session, newUserInfo.getUserName(), true);
	    	getAndSetEncryptionKey(newUserInfo);
	    }else{
	    	// Failed logins are audited against the environment named by ReportDatabase. The
	    	// client type goes in the category position, and there is no audit id, object id,
	    	// version or comment.
	    	ServerManager.getInstance().getEnvironment(databaseName).createAuditRecord(userName, null, "LOGIN_FAILED", null, null, webClient, null);
	    }
		
		writeObject(response, new Object[]{newUserInfo, env});
	}
	
	/**
	 * Get all report data.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getAllReportData(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(getUserAttrKey());
		// The reply is an array of three lists in fixed order: main, personal and admin reports. A
		// main list that is never fetched stays an empty ArrayList.
		List mainReports = new ArrayList();
		ReportDAO rDAO = getEnvManager(request).getDAOFactory().getReportDAO();
		// Main reports (listing mode 0) are fetched only when the session user is an admin or
		// developer user.
		if(ReportUser.isAdminUser(userInfo.getUserType()) || ReportUser.isDevUser(userInfo.getUserType())){
			mainReports = rDAO.listAdminReportItems(userInfo.getUserName(), 0);
		}
		// Personal reports (mode 1) are fetched for every user type.
		List personalReports = rDAO.listAdminReportItems(userInfo.getUserName(), 1);
		// Admin reports (mode 2) are fetched only for admin users. For everyone else the list
		// stays null and is passed to ObjectListConverter as null.
		List adminReports = null;
		if(ReportUser.isAdminUser(userInfo.getUserType())){
			adminReports = rDAO.listAdminReportItems(userInfo.getUserName(), 2);
		}
		List mainReportObj = ObjectListConverter.toReportObjects(getEnvManager(request).getDAOFactory(), mainReports);
		List personalReportObj = ObjectListConverter.toReportObjects(getEnvManager(request).getDAOFactory(), personalReports);
		List adminReportObj = ObjectListConverter.toReportObjects(getEnvManager(request).getDAOFactory(), adminReports);
		// The three converted lists are written through
		// ServletResponseUtils.writeObjectCompressed, not through the plain writeObject used by
		// most handlers here.
		ServletResponseUtils.writeObjectCompressed(response, new List[]{mainReportObj, personalReportObj, adminReportObj}, true, 1000L);
	}
	

	/**
	 * Get report details for admin
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getAdminReportDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    // ReportId and VersionNum are passed as raw strings, possibly null, to the
	    // ReportAdminService of the user's environment. The service's AdminReportDetails result is
	    // the reply.
	    AdminReportDetails reportDetails = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getReportAdminService().getReportDetails(userInfo.getUserName(), request.getParameter("ReportId"), request.getParameter("VersionNum"));
	    writeObject(response, reportDetails);
	}
	
	/**
	 * Process change license key request.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void updateLicenseKey(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    // The key comes from the "LicesneKey" request parameter. Whatever updateLicense returns
	    // for the session user and that key is written back unchanged.
	    String licenseKey = request.getParameter("LicesneKey");
		writeObject(response, getAdminManager(request).updateLicense(userInfo.getUserName(), licenseKey));
	}
	
	
	/**
	 * Process edit report request. 
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws ServerException
	 */
	protected void updateReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException, ServerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    // The Map carries the edited AdminReportDetails under "ReportDetails" and the previous
	    // parent id under "OldParentId". Both go to saveReportDefinition, whose String array of
	    // messages is written back as is.
	    Map map = readMap(ois);
		AdminReportDetails reportDetails = (AdminReportDetails) map.get("ReportDetails");
		String oldParentId = (String) map.get("OldParentId");
		String[] errMsg = getAdminManager(request).saveReportDefinition(reportDetails, userInfo.getUserName(), oldParentId);
		writeObject(response, errMsg);
	}
	
	
	/**
	 * Process check out request
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ServerException 
	 * @throws ClassNotFoundException 
	 */
	protected void updateProductionVersion(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ServerException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map maps = readMap(ois);
	    // ReportId and VersionNum may arrive as any object type. Each is normalized through
	    // Utils.getString, and VersionNum then through Utils.getInt, before checkoutOldVersion is
	    // called for the session user.
	    String reportId = Utils.getString(maps.get("ReportId"));
	    int versionNum = Utils.getInt(Utils.getString(maps.get("VersionNum")));
	    String errMsg = getAdminManager(request).getReportService().checkoutOldVersion(userInfo.getUserName(), reportId, versionNum);
		writeObject(response, errMsg);
	}
	
	/**
	 * Get timeouts list
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getTimeouts(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		// Replies with every timeout row of the request's environment, as returned by
		// TimeoutDAO.listAll.
		writeObject(response, getEnvManager(request).getDAOFactory().getTimeoutDAO().listAll());
	}
	
	/**
	 * Edit timeouts
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	protected void updateTimeouts(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	// Saves the timeout changes described by the Map through the shared saveRecords routine of the
	// admin service, then clears the whole NamedCache of the user's environment.
	if(!validateSession(request, response)) {return;}
	UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	Map map = readMap(ois);
	TimeoutDAO timeoutDAO = getEnvManager(request).getDAOFactory().getTimeoutDAO();
	getAdminManager(request).saveRecords(timeoutDAO, map);		
	// The reply is written before the cache is cleared. A request served between these two steps
	// can still see cached entries from before the save.
	writeObject(response, null);	
	NamedCache.getInstance(userInfo.getEnv()).clearAll();
	}
	
	/**
	 * Replies with every timezone row of the request's environment through TimezoneDAO.listAll.
	 */
	protected void getTimezones(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		writeObject(response, getEnvManager(request).getDAOFactory().getTimezoneDAO().listAll());
	}

	/**
	 * Replies with all broadcast message rows of the request's environment through
	 * BroadCastDAO.listAll.
	 */
	protected void getBroadCastMessages(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		writeObject(response, getEnvManager(request).getDAOFactory().getBroadCastDAO().listAll());
	}
	
	/**
	 * Uses the same saveRecords path as updateTimeouts but does not clear any cache afterwards.
	 */
	protected void updateTimezones(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
		if(!validateSession(request, response)) {return;}
		TimezoneDAO timezoneDAO = getEnvManager(request).getDAOFactory().getTimezoneDAO();
		Map map = readMap(ois);
		getAdminManager(request).saveRecords(timezoneDAO, map);		
		writeObject(response, null);
	}
	
	/**
	 * Saves broadcast message changes through saveRecords with the BroadCastDAO and replies null.
	 * No cache is cleared.
	 */
	protected void updateBroadCastMessages(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
		if(!validateSession(request, response)) {return;}
		Map map = readMap(ois);
		BroadCastDAO broadCastDAO = getEnvManager(request).getDAOFactory().getBroadCastDAO();
		getAdminManager(request).saveRecords(broadCastDAO, map);		
		writeObject(response, null);
	}
	
	/**
	 * Replies with every global expression row of the request's environment.
	 */
	protected void getGlobalExpressions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
		if(!validateSession(request, response)) {return;}
		writeObject(response, getEnvManager(request).getDAOFactory().getGlobalExpressionDAO().listAll());
	}
	
	/**
	 * Replies with only the expression names, as listed by
	 * GlobalExpressionDAO.listExpressionNames.
	 */
	protected void getAllGlobalExpressionsName(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
		if(!validateSession(request, response)) {return;}
		writeObject(response, getEnvManager(request).getDAOFactory().getGlobalExpressionDAO().listExpressionNames());
	}
	
	/**
	 * Saves global expression changes through saveRecords, replies null, then clears the whole
	 * NamedCache of the session user's environment.
	 */
	protected void updateGlobalExpressions(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
		if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		Map map = readMap(ois);
		GlobalExpressionDAO globalExpressionDAO = getEnvManager(request).getDAOFactory().getGlobalExpressionDAO();
		getAdminManager(request).saveRecords(globalExpressionDAO, map);		
		writeObject(response, null);
		NamedCache.getInstance(userInfo.getEnv()).clearAll();
	}
	
	
	/**
	 * Get the database log, used to debug SMD 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getDatabaseLog(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    // Replies with whatever LogDAO.exportLog produces for the request's environment.
	    if(!validateSession(request, response)) {return;}
		writeObject(response, getEnvManager(request).getDAOFactory().getLogDAO().exportLog());
	}
	
	/**
	 *  Set debug status enable/disable
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void setDebugStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Boolean.valueOf yields true only for "true" in any letter case. A missing or different
	    // DebugStatus therefore turns logging off.
	    boolean debugStatus = Boolean.valueOf(request.getParameter("DebugStatus")).booleanValue();
		getEnvManager(request).getDAOFactory().getLogDAO().setLoggingEnabled(debugStatus);
		writeObject(response, null);
		// The UserInfo is read after the reply has been written; only the environment id is needed
		// from it for the cleanup below.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		//Clear the debug log when debugging gets enabled
		if(debugStatus){
			clearDebugLog(userInfo.getEnv());
		}
		// Only cache type 1 is cleared here, whereas other update handlers call clearAll.
		NamedCache.getInstance(userInfo.getEnv()).clearType(1);
	}
	
	/**
	 * Purges the debug log of the named environment, found through ServerManager instead of from
	 * the request. It can therefore be called with any environment id.
	 */
	protected void clearDebugLog(String environment) throws SQLException {
		ServerManager.getInstance().getEnvironment(environment)
				.getDAOFactory().getLogDAO().purgeLog();		
	}
	
	/**
	 * Get last debug status, used to debug SMD
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getDebugStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		// Replies with the logging flag as the string "true" or "false", the same text form that
		// setDebugStatus reads.
		writeObject(response, String.valueOf(getEnvManager(request).getDAOFactory().getLogDAO().isLoggingEnabled()));
	}
	
	/**
	 * Get all report version of the given report.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getReportVersions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		String reportId = request.getParameter("ReportId");
		// Replies with the version history that VersionControlDAO.listHistory returns for
		// ReportId.
		writeObject(response, getEnvManager(request).getDAOFactory().getVersionControlDAO().listHistory(reportId));
	}
			
	/**
	 * Check if report can be deleted or not.
	 * @param request
	 * @param response
	 * @throws javax.servlet.ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void canDeleteReport(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		String reportId = request.getParameter("ReportId");
		// Replies with String.valueOf of ReportDAO.reportExists for ReportId, so the client
		// receives the text "true" or "false".
		writeObject(response, String.valueOf(getEnvManager(request).getDAOFactory().getReportDAO().reportExists(reportId)));
	}
	
	/**
	 * Delete report by given report id.
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void deleteReport(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String reportId = request.getParameter("ReportId");
		// The id of the report's version for key "1" is looked up before deleting, so that its
		// cache entry can also be invalidated afterwards. A null result skips that extra
		// invalidation.
		String ltdId = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getVersionId(reportId, "1");
		// Only the text "true", in any letter case, enables cascading deletion. A missing or
		// different DeleteCascade deletes without cascade.
		boolean cascadeAttr = "true".equalsIgnoreCase(request.getParameter("DeleteCascade"));
		String errorMsg = null;
		// deleteReport returns a message or null. The log line appends " Msg: " and the text only
		// when it is non-null, and the same value is the reply.
		errorMsg = getEnvManager(request).getDAOFactory().getReportDAO().deleteReport(reportId, cascadeAttr);
		LogManager.logInfo("ADMIN: Deleted report: " + reportId + "  cascade: " + cascadeAttr + (errorMsg == null?"":" Msg: " + errorMsg));
		// The audit entry records "CASCADE" as its detail only for cascading deletes; otherwise
		// the detail is null.
		ServerManager.getInstance().getEnvironment(userInfo.getEnv()).auditUserAction(userInfo, null, "DELETE_REPORT", reportId, (cascadeAttr ? "CASCADE" : null));
	    writeObject(response, errorMsg);
	    
	    //Remove report from cache
	    NamedCache.getInstance(userInfo.getEnv()).invalidateKey(reportId);
	    // Cache keys are report ids. The version id found before deletion is invalidated too, when
	    // there was one.
	    if(ltdId != null){
	    	NamedCache.getInstance(userInfo.getEnv()).invalidateKey(ltdId);
	    }
	    //Also remove the dependent reports from cache
	    List lst = getEnvManager(request).getDAOFactory().getReportDAO().listReportFolders(reportId);
    	// listReportFolders may return null, which skips the loop. Each returned id is treated as
    	// a String cache key.
    	if(lst != null){
    		for(Iterator iter = lst.iterator(); iter.hasNext();){
    			String filterId = (String) iter.next();
    			NamedCache.getInstance(userInfo.getEnv()).invalidateKey(filterId);
    		}
    	}
    	
    	// Three entries under cache type 0 are cleared, selected by the Integer keys 14, 15 and
    	// 16.
    	NamedCache.getInstance(userInfo.getEnv()).clearType(0, Integer.valueOf(14));
    	NamedCache.getInstance(userInfo.getEnv()).clearType(0, Integer.valueOf(15));
    	NamedCache.getInstance(userInfo.getEnv()).clearType(0, Integer.valueOf(16));
	}
	
	/**
	 * Starts the environment's scheduler, creating it if needed. It refuses when the configured
	 * interval is zero or negative, and in that case it writes a ServerException object as the
	 * reply instead of throwing one.
	 */
	protected void startScheduler(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{		
	    if(!validateSession(request, response)) {return;}
	    UserInfo ru = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String environment = ru.getEnv();
		// getOrCreate with true creates the scheduler before the interval check. An instance can
		// therefore exist even when the start is refused.
		ReportScheduler scm = ReportScheduler.getOrCreate(environment, true);
		if(SMDConfiguration.getInstance().getDatabase(environment).getSchedulerConfiguration().getInterval() <= 0){
		    writeObject(response, new ServerException("Could not start the scheduler, no interval has been set up"));
		    return;
		}
		
		scm.start();
		// An empty string reply signals that start was called.
		writeObject(response, "");
		LogManager.logInfo("ADMIN: Scheduler started");
	}
	
	protected void stopScheduler(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo ru = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String environment = ru.getEnv();
		// getOrCreate with false is used as a lookup. A null result means no scheduler exists for
		// the environment, so nothing is stopped, and the reply is still an empty string.
		if(ReportScheduler.getOrCreate(environment, false) != null){
			ReportScheduler.getOrCreate(environment, false).stop();
		}
		writeObject(response, "");
		LogManager.logInfo("ADMIN: Scheduler stopped");
	}
	
	protected void getSchedulerStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo ru = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String environment = ru.getEnv();
		boolean status = false;
		// When no scheduler exists the status stays false. The reply is "false" or the scheduler's
		// isRunning flag, as a string.
		if(ReportScheduler.getOrCreate(environment, false) != null){
			status = ReportScheduler.getOrCreate(environment, false).isRunning();
		}
		writeObject(response, String.valueOf(status));
		LogManager.logInfo("ADMIN: Scheduler status requested");
	}
	
	public void getDatabaseInfo(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		String dataSourceId = request.getParameter("DataSourceId");
		// Database metadata calls go through the object returned by ReportAdminService.getCache
		// rather than through the DAOs. DataSourceId selects the source.
		writeObject(response, getAdminManager(request).getCache().getDatabaseInfo(dataSourceId));
	}
	
	protected void getDatabaseSchemas(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		String dataSourceId = request.getParameter("DataSourceId");
		// Replies with the schema list that the admin service's getCache object returns for
		// DataSourceId.
		writeObject(response, getAdminManager(request).getCache().listSchemas(dataSourceId));
	}

	protected void getDatabaseTables(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, ServerException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String dataSourceId = request.getParameter("DataSourceId");
		String reportId = request.getParameter("ReportId");		
		// "flag" is parsed with Utils.getBoolean and selects data-object listing. The session user
		// name, language, data source id and report id all go to listTables, and the result is
		// written with the extra writeObject flag set to true.
		boolean isDataObject = Utils.getBoolean(request.getParameter("flag"));
		writeObject(response, getAdminManager(request).getCache().listTables(userInfo.getUserName(), userInfo.getLanguage(), dataSourceId, reportId, isDataObject), true);
	}
	
	protected void getDatabaseTableColumns(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		String dataSourceId = request.getParameter("DataSourceId");
		String tableName = request.getParameter("Table_Name");				
		String schemaName = request.getParameter("Schema_Name");
		// Columns are looked up by data source, schema and table names taken from request
		// parameters, using the session user's language.
		writeObject(response, getAdminManager(request).getCache().listColumns(userInfo.getLanguage(), dataSourceId, schemaName, tableName));
	}
	
	protected void getUsers(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		// ReportUser must be exactly "true" in lower case, because equals is case-sensitive, while
		// NamesOnly accepts any case. Sending "TRUE" for ReportUser yields false, and for
		// NamesOnly yields true.
		boolean fullRowSet = "true".equals(request.getParameter("ReportUser"));
		boolean namesOnly = "true".equalsIgnoreCase(request.getParameter("NamesOnly"));
		writeObject(response, getEnvManager(request).getUsers(fullRowSet, namesOnly));
	}
		
	protected void getReportGroups(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String reportId = request.getParameter("ReportId");
	    // Replies with the group privileges that GroupDAO.getParentPrivileges returns for
	    // ReportId.
	    writeObject(response, getEnvManager(request).getDAOFactory().getGroupDAO().getParentPrivileges(reportId));
	}
	
	protected void getGroups(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    boolean namesOnly = "true".equalsIgnoreCase(request.getParameter("NamesOnly"));
	    String groupType = request.getParameter("GroupType");
	    // NamesOnly accepts "true" in any case, and GroupType is passed through as given, possibly
	    // null.
	    writeObject(response, getAdminManager(request).getGroups(namesOnly, groupType));
	}
	
	/**
	 * Hands GroupName, ControlType and the UserGroup object to updateGroupControl of the
	 * environment's ReportAdminService, which is told the operation through the control type. Its
	 * return value is the reply.
	 */
	protected void performGroupOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    String groupId = (String) map.get("GroupName");
	    String controlType = (String) map.get("ControlType");
	    UserGroup group = (UserGroup) map.get("Group");
	    writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getReportAdminService().updateGroupControl(userInfo.getUserName(), groupId, controlType, group));
	}
	
	/**
	 * Applies a batch of template changes in three passes: updates, then inserts, then deletes.
	 * The Map must hold all three lists, "Updated", "Inserted" and "Deleted", because a missing
	 * key is null and its size call fails. An empty list simply skips its pass. Each DAO call
	 * stands on its own in this method, so a failure midway leaves the rows handled before it
	 * already saved.
	 */
	protected void updateReportTemplates(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
		List update = (List) map.get("Updated");
		List insert = (List) map.get("Inserted");
		List delete = (List) map.get("Deleted");
		for(int i = 0;i < update.size();i++){
		    getEnvManager(request).getDAOFactory().getTemplateDAO().updateItem((ReportTemplate) update.get(i));
		}
		for(int i = 0;i < insert.size();i++){
		    getEnvManager(request).getDAOFactory().getTemplateDAO().saveItem((ReportTemplate) insert.get(i));
		}
		for(int i = 0;i < delete.size();i++){
			ReportTemplate template = (ReportTemplate) delete.get(i);
			// Deleted templates are removed by getRowid, not by getId.
			getEnvManager(request).getDAOFactory().getTemplateDAO().deleteById(template.getRowid());
		}
		writeObject(response, "");
	}
	
	protected void getReportTemplates(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String type = request.getParameter("ReportTemplateType");
	    // ReportTemplateType is passed as given to listTemplates, which filters the templates it
	    // returns.
	    writeObject(response, getEnvManager(request).getDAOFactory().getTemplateDAO().listTemplates(type));
	}

	/**
	 * A template whose id is null is new: saveItem inserts it, the generated id is set on the
	 * object and also sent as the reply. An existing template is saved through saveTemplate and
	 * the reply is null.
	 */
	protected void updateReportTemplate(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
		ReportTemplate template = (ReportTemplate) map.get("ReportTemplate");
		// "ReportTemplateDataIncluded" must be "true" in any case to set saveTemplate's
		// updateReports flag. The flag is ignored on insert.
		boolean updateReports = "true".equalsIgnoreCase((String) map.get("ReportTemplateDataIncluded"));
		String returnString = null;
		if(template.getId() == null){
			returnString = getEnvManager(request).getDAOFactory().getTemplateDAO().saveItem(template);
			template.setId(returnString);
		}else{
		    getEnvManager(request).getDAOFactory().getTemplateDAO().saveTemplate(template, updateReports);
		}
		writeObject(response, returnString);
	}
	
	protected void getChildReports(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String reportId = request.getParameter("ReportId");
	    // The user name comes from the User request parameter, not from the session.
	    String userName = request.getParameter("User");
	    writeObject(response, getEnvManager(request).getDAOFactory().getReportDAO().listReportNames(reportId, userName));
	}

	protected void getOpenReportRecords(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
		// Replies with all open report rows through OpenReportDAO.listAll.
		writeObject(response, getEnvManager(request).getDAOFactory().getOpenReportDAO().listAll());
	}
	
	protected void updateOpenReportRecords(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException, ServerException{
	    if(!validateSession(request, response)) {return;}
		Map map = readMap(ois);
		String errMsg = getAdminManager(request).saveOpenReports(map);
		// saveOpenReports returns error text. Any non-empty text is thrown as a ServerException of
		// type 5, so the client gets that error object. Only a null or empty result leads to the
		// null reply.
		if(!Utils.checkNullEmpty(errMsg)){
		    throw new ServerException(errMsg, 5);
		}
		writeObject(response, null);
	}
	
	protected void clearCache(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
	    // ClearCacheDays, which processRequest reports as "Error on server". The parsed day count
	    // goes to clearCacheOlderThan.
	    int days = Integer.parseInt(request.getParameter("ClearCacheDays"));
	    getAdminManager(request).clearCacheOlderThan(days);
	    writeObject(response, null);
	}
	
	protected void clearReportCache(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String reportId = request.getParameter("ReportId");
	    // Clears the admin service's cached data for the single ReportId given and replies null.
	    getAdminManager(request).clearCache(reportId);
	    writeObject(response, null);
	}
	
	
	protected void getDataSources(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    
	    UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    // Utils.getInt is given 4 as its fallback for DataSourceType. The DAO filters by that type
	    // for the session user, and the rows are converted to DataSource objects before being
	    // sent.
	    int type = Utils.getInt(request.getParameter("DataSourceType"), 4);
	    List lst = getEnvManager(request).getDAOFactory().getDatasourceDAO().listDataSourcesByType(userInfo.getUserName(), type);
	    writeObject(response, ObjectListConverter.toDataSourceObjects(getEnvManager(request).getDAOFactory(), lst));
	}
	
	protected void getDataSource(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    String dsId = request.getParameter("DataSourceId");
	    // With "flag" equal to "true" in any case, the DAO's getDataSource lookup is used;
	    // otherwise the plain getById row. Both use the session user's environment directly rather
	    // than getEnvManager.
	    boolean validate = "true".equalsIgnoreCase(request.getParameter("flag"));
	    DataSource ds = null;
	    if(validate){
	       ds = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().getDataSource(dsId); 
	    }else{
	        ds = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().getById(dsId);
	    }
	    writeObject(response, ds);
	}
	
	/**
	 * Dispatches on ControlType. Insert checks the license count for the source's type, saves it
	 * and returns the new id; read returns the source stored under driverId; update checks the old
	 * and new license types before saving. Any other value deletes driverId. After the reply,
	 * update and delete release pooled connections for driverId and clear the NamedCache. Every
	 * path, reads included, ends by reloading the environment's data sources.
	 */
	protected void performDataSourceOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException, ServerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		Map map = readMap(ois);
		DataSource ds = (DataSource) map.get("datasource");
		String controlType = (String) map.get("ControlType");
		Object returnObj = null;
		String driverId = (String) map.get("driverId");
		if(controlType.equals("InsertControlType")){
			// The license type normally comes from the data source, but URLs containing either
			// legacy driver pattern switch it to 101. The match is case-insensitive because both
			// URL and pattern are upper-cased, so a URL with the same text in lower case still
			// matches.
			int type = ds.getTypeForLicense();
			// Excel and text data sources stored with the old ODBC URL are licensed as Excel/text
			if(ds.getUrl().toUpperCase().indexOf("jdbc:odbc:Driver={Microsoft Excel Driver (*.xls".toUpperCase()) != -1 ||
				ds.getUrl().toUpperCase().indexOf("jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)}".toUpperCase()) != -1){
				type = 101;
			}
			// A non-null message from checkDataSourceCount stops the insert before anything is
			// saved and is thrown as a ServerException of type 5.
			String errorMessage = ServerManager.getInstance().checkDataSourceCount(userInfo.getEnv(), type);
			if(errorMessage != null){
				throw new ServerException(errorMessage, 5);
			}
			String dataSourceId = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().saveItem(ds);
			returnObj = dataSourceId;	
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).auditUserAction(userInfo, null, "USER_GROUP_UPDATE", (String) map.get("driverId"), null);
		}else if(controlType.equals("ReadControlType")){
			returnObj = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().getById(driverId);	
		}else if(controlType.equals("UpdateControlType")){
		    
		    // The stored data source is read before updating, so checkDataSourceCountWithLimit can
		    // be given both the new and the old license type. A non-null message aborts the update
		    // before updateItem runs.
		    DataSource oldDs = (DataSource) ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().getById(driverId);
		    String errorMessage = ServerManager.getInstance().checkDataSourceCountWithLimit(userInfo.getEnv(), ds.getTypeForLicense(), oldDs.getTypeForLicense());
		    if(errorMessage != null){
				throw new ServerException(errorMessage, 5);
			}
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().updateItem(ds);
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).auditUserAction(userInfo, null, "USER_GROUP_UPDATE", (String) map.get("driverId"), null);
		}else{
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getDatasourceDAO().deleteById(driverId);
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).auditUserAction(userInfo, null, "USER_GROUP_UPDATE", (String) map.get("driverId"), null);
		}
		
		// The reply is written before connections are released and the cache is cleared.
		writeObject(response, returnObj);
		if(controlType.equals("UpdateControlType") ||
				controlType.equals("DeleteControlType")){
				// Pooled connections opened for driverId are released after an update or delete,
				// so that later requests do not reuse connections made from the old definition.
				ConnectionPool.getInstance().releaseConnections(userInfo.getEnv(), driverId);
				NamedCache.getInstance(userInfo.getEnv()).clearAll();
		}
		// reloadDataSources runs after every control type, including a plain read.
		ServerManager.getInstance().getEnvironment(userInfo.getEnv()).reloadDataSources(true);
	}
	
	protected void getReportThemes(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    
	    // Replies with every theme row through ThemeDAO.listAll, with no filtering.
	    List lst = getEnvManager(request).getDAOFactory().getThemeDAO().listAll();
	    writeObject(response, lst);
	}
	
	/**
	 * Reads, inserts, updates or deletes a report theme according to ControlType, and keeps the
	 * repository's default theme id in step. The default is read before the change. It is then set
	 * to the theme when the theme is flagged default, or cleared when the theme that held the
	 * default is no longer flagged or is deleted.
	 */
	protected void performReportThemeOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    String envId = ((UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY)).getEnv();
	    Map map = readMap(ois);
	    String reportThemeId = (String) map.get("ReportThemeId");
	    ReportTheme reportTheme = (ReportTheme) map.get("ReportTheme");
	    String controlType = (String) map.get("ControlType");
	    // On a read, "flag" equal to "true" in any case selects ThemeDAO.getTheme instead of
	    // getById.
	    boolean flag = "true".equalsIgnoreCase((String) map.get("flag"));
	    EnvironmentManager serverSession = ServerManager.getInstance().getEnvironment(envId);
	    // The default theme id is captured before any change, so the comparisons below see the
	    // value from before this operation.
	    String defaultTheme = serverSession.getDAOFactory().getThemeDAO().getDefaultTheme();
	    Object returnObj = null;
	    
	    if(controlType.equals("ReadControlType")){
	    	if(flag){
	    		returnObj = serverSession.getDAOFactory().getThemeDAO().getTheme(reportThemeId);
	    	}else{
	    		returnObj = serverSession.getDAOFactory().getThemeDAO().getById(reportThemeId);
	    	}
		}else if(controlType.equals("InsertControlType")){
			String reportThemeIdReturn = serverSession.getDAOFactory().getThemeDAO().saveItem(reportTheme);
	    	// The generated id is stored on the theme, so the default-theme step below can compare
	    	// and set reportTheme.getId() for a newly inserted theme.
	    	reportTheme.setId(reportThemeIdReturn);
	    	returnObj = reportThemeIdReturn;
		}else if(controlType.equals("UpdateControlType")){
	    	serverSession.getDAOFactory().getThemeDAO().updateItem(reportTheme);
		}else if(controlType.equals("DeleteControlType")){
	    	serverSession.getDAOFactory().getThemeDAO().deleteById(reportThemeId);
		}
	    boolean updateDefaultTheme = false;
	    // Example: with theme T7 as default, an update of T7 whose isDefaultTheme is false clears
	    // the default to null, while one with isDefaultTheme true sets T7 again. An insert flagged
	    // default makes the new id the default.
	    if(controlType.equals("InsertControlType") || controlType.equals("UpdateControlType")){
	    	if(reportTheme.isDefaultTheme()){
	    		updateDefaultTheme = true;
	    		serverSession.getDAOFactory().getThemeDAO().setDefaultTheme(reportTheme.getId());
	    	}else{
	    		if(reportTheme.getId() != null && reportTheme.getId().equals(defaultTheme)){
	    			updateDefaultTheme = true;
	    			serverSession.getDAOFactory().getThemeDAO().setDefaultTheme(null);
	    		}
	    	}
	    }else if(controlType.equals("DeleteControlType")){
	    	// Delete compares the id of the ReportTheme object, not the ReportThemeId entry. A
	    	// delete request must therefore also carry the theme object.
	    	if(reportTheme.getId().equals(defaultTheme)){
	    		updateDefaultTheme = true;
	    		serverSession.getDAOFactory().getThemeDAO().setDefaultTheme(null);
	    	}
	    }
	    //update NamedCache
	    
	    if(controlType.equals("UpdateControlType") || controlType.equals("DeleteControlType")){
			NamedCache.getInstance(envId).clearAll();
		}
	    if(updateDefaultTheme){
	    	NamedCache.getInstance(envId).clearAll();
	    }
		writeObject(response, returnObj);
	}
	
	/**
	 * Tests a data source definition sent by the client without saving it. Parameters are resolved
	 * first. Database, internal and OLAP types are tested by opening and closing a JDBC
	 * connection; the three types handled by SapDataManager are tested through
	 * configureConnection. The reply is an empty string on success or a message text.
	 */
	protected void checkDatasourceConnection(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws IOException, ServletException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    // The "DataSourceId" entry is cast to a whole DataSource object.
	    DataSource dataSource = (DataSource) map.get("DataSourceId");
	    // The test uses element 0 of the array returned by resolveParameters, not the object that
	    // was sent.
	    DataSource ds = (DataSource) DatabaseConnection.resolveParameters(dataSource, null)[0];
	    if(ds.isDatabaseType() || ds.getType() == DataSource.INTERNAL_TYPE || ds.getType() == DataSource.OLAP_TYPE){
	    	Connection conn = DatabaseConnection.openConnection(ds.getType(), ds.getDriver(), ds.getUrl(), 
		    		ds.getUser(), ds.getPassword(), ds.getProperties());	
	    	// openConnection may return null instead of throwing. That is reported as "Connection
	    	// failed", while a thrown SQLException goes to processRequest.
	    	if(conn != null){
	    		conn.close();
	    		writeObject(response, "");
	    	}else {
	    		writeObject(response, "Connection failed");
	    	}
	    }else if(ds.getType() == DataSource.SAP_FUNCTION_TYPE || ds.getType() == DataSource.SAP_OPENSQL_TYPE || ds.getType() == DataSource.SAP_REPORT_TYPE){
	    	//Other data source types are tested through the connection tester
	    	try {
	    		// The session user's language is upper-cased before use. A ServerException from
	    		// the attempt becomes its message text in the reply rather than an error object.
	    		boolean ok = SapDataManager.getInstance().configureConnection(userInfo.getEnv(), ds, userInfo.getLanguage().toUpperCase(), true);
	    		if(ok){
					writeObject(response, "");
				}else {
					writeObject(response, "Connection failed");
				}
		    }catch(ServerException e) {
		    	writeObject(response, e.getMessage());
		    }
	    }
	}
	
	protected void checkEntityDelete(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
	    String entityType = (String) map.get("EntityType");
	    String id = (String) map.get("ID");
	    DAOFactory factory = getEnvManager(request).getDAOFactory();
	    boolean ok = false;
	    // Maps a two-letter entity code to the matching existence check: TH themes, DS data
	    // sources, TM templates, TZ timezones. Any other code leaves ok false, so the reply is
	    // "false".
	    if(Utils.checkEquals(entityType, "TH")){
	    	ok = factory.getThemeDAO().themeExists(id);
	    }else if(Utils.checkEquals(entityType, "DS")){
	    	ok = factory.getDatasourceDAO().dataSourceExists(id);
	    }else if(Utils.checkEquals(entityType, "TM")){
	    	ok = factory.getTemplateDAO().templateExists(id);	    	
	    }else if(Utils.checkEquals(entityType, "TZ")){
	    	ok = factory.getTimezoneDAO().timezoneExists(id);	    	
	    }
	    writeObject(response, String.valueOf(ok));
	}
	
	protected void getDataObjectChilds(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ServerException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    // The "SqlStatement" entry holds a List, which is passed as uids to
	    // getAccessibleDataObjects together with the session user name and report id.
	    String reportId = (String) map.get("ReportId");
	    List uids = (List)map.get("SqlStatement");
	    writeObject(response, getAdminManager(request).getAccessibleDataObjects(userInfo.getUserName(), reportId, uids));
	}
	
	protected void getGlobalFormatMasks(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with the format masks from FormatMaskDAO.listFormatMasks.
	    List lst = getEnvManager(request).getDAOFactory().getFormatMaskDAO().listFormatMasks();
	    writeObject(response, lst);
	}
	
	/**
	 * Saves format mask changes through saveRecords, replies null, then clears the whole
	 * NamedCache of the session user's environment.
	 */
	protected void updateGlobalFormatMasks(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
		Map map = readMap(ois);
		FormatMaskDAO formatMaskDAO = getEnvManager(request).getDAOFactory().getFormatMaskDAO();
		getAdminManager(request).saveRecords(formatMaskDAO, map);		
		writeObject(response, null);
		NamedCache.getInstance(((UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY)).getEnv()).clearAll();
	}
	
	protected void getNextGlobalFFSeq(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}

		// Replies with the current number of format masks as a string; with 12 masks stored it
		// writes "12".
		writeObject(response, String.valueOf(getEnvManager(request).getDAOFactory().getFormatMaskDAO().countFormatMasks()));
	}
	
	/**
	 * ControlType 1 checks a report out, 2 checks it in with the Comment text, and 3 cancels a
	 * checkout. "flag" is passed to each as the silent setting. One audit record is created per
	 * call after the chosen operation, with the matching audit type, and the operation's message
	 * is the reply. A non-numeric ControlType makes parseInt throw before anything runs.
	 */
	protected void performVCSOperation(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		int controlType = Integer.parseInt(request.getParameter("ControlType"));
		String reportId = request.getParameter("ReportId");	
		String comments = request.getParameter("Comment");
		boolean silentProcess = Boolean.parseBoolean(request.getParameter("flag"));
		ReportVersionManager versionManager = getAdminManager(request).getReportService();
		String auditType = null;
		String returnMsg = null;
		if(controlType == 1){
		    returnMsg = versionManager.checkoutReport(userInfo.getUserName(), reportId, silentProcess);
		    auditType = "CHECKOUT";
		}else if(controlType == 2){
		    returnMsg = versionManager.checkinReport(userInfo.getUserName(), reportId, comments, silentProcess);
		    auditType = "CHECKIN";
		}else if(controlType == 3){
		    returnMsg = versionManager.cancelCheckout(userInfo.getUserName(), reportId, silentProcess);
		    auditType = "CANCEL-CHECKOUT";
		}
		ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, auditType, reportId, null, null, null);
		writeObject(response, returnMsg);
	}
	
	protected void getCheckoutReports(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
		boolean includeAll = Utils.getBoolean(request.getParameter("All"));
		// "All" is parsed with Utils.getBoolean and passed with the session user name to
		// listReportRecords.
		writeObject(response, getEnvManager(request).getDAOFactory().getVersionControlDAO().listReportRecords(userInfo.getUserName(), includeAll));
	}
	
	protected void getSAPFunctionParameters(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    DataSource dataSource = (DataSource) map.get("DataSourceId");
	    List functions = (List)map.get("functions");
	    // A ServerException from the parameter lookup is logged at info level and written as the
	    // reply object here, so it never reaches processRequest's logging.
	    try {
			writeObject(response, SapDataManager.getInstance().getParameterMetadata(userInfo.getEnv(), userInfo.getUserName(), userInfo.getLanguage(), dataSource, functions));
		}catch(ServerException e) {
			LogManager.logInfo("Get SAP Function List failed", e);
			writeObject(response, e);
		}
		
	}
	
	/**
	 * Writes an audit record from client-supplied fields and replies with its id. That is the
	 * given AuditId when one is present, otherwise the id of the newly created record as a string;
	 * for example, a null AuditId and a new record id of 42 give "42".
	 */
	protected void logAuditEvent(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    String auditId = (String) map.get("AuditId");
	    String auditType = (String) map.get("AuditType");
	    String objectId = (String) map.get("ObjectId");
	    String versionNum = (String) map.get("VersionNum");
	    String category = (String) map.get("Desc");
	    String comment = (String) map.get("Comment");
	    AuditLogRecord record = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), auditId, auditType, objectId, versionNum, category, comment);
	    writeObject(response, auditId == null ? String.valueOf(record.getId()) : auditId);
	}
	
	protected void clearAuditLog(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String clearLogDays = request.getParameter("ClearLogDays");
	    // ClearLogDays is passed as the raw parameter String to clearAuditLogBefore, and that
	    // call's result is the reply.
	    writeObject(response, getEnvManager(request).getDAOFactory().getLogDAO().clearAuditLogBefore(clearLogDays));
	}
	
	protected void clearRunReportLog(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String clearLogDays = request.getParameter("ClearLogDays");
	    // Same as clearAuditLog but for the run log, again with ClearLogDays as a raw String.
	    writeObject(response, getEnvManager(request).getDAOFactory().getLogDAO().clearRunLogBefore(clearLogDays));
	}
	
	protected void clearETLLog(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
	    // Unlike the two handlers above, the cutoff here is a Date read from the Map rather than a
	    // text parameter, and the reply is null.
	    Date clearLogDays = (Date) map.get("ClearLogDays");
	    getEnvManager(request).getDAOFactory().getLogDAO().purgeBefore(clearLogDays);
	    writeObject(response, null);
	}
	
	protected void moveReport(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    String reportId = request.getParameter("ReportId");
	    String newParentId = request.getParameter("ParentId");
	    // flagValue, parsed with Utils.getBoolean, sets the direction given to
	    // ReportDAO.moveReport. ParentId is not passed to the DAO; it only names the second cache
	    // key invalidated after the reply.
	    boolean direction = Utils.getBoolean(request.getParameter("flagValue"));
	    writeObject(response, getEnvManager(request).getDAOFactory().getReportDAO().moveReport(reportId, direction));
	    NamedCache.getInstance(userInfo.getEnv()).invalidateKey(reportId);
	    NamedCache.getInstance(userInfo.getEnv()).invalidateKey(newParentId);
	}
	
	protected void getLicenseKeyDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	   if(!validateSession(request, response)) {return;}
	   UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	   // Replies with getLicenseDetails(false) from the license DAO of the session user's
	   // environment.
	   writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getLicenseDAO().getLicenseDetails(false));
	}
	
	
	protected void getExplainPlan(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ServerException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
	    String sqlStatement = (String) map.get("SqlStatement");
	    String dataSourceId = (String) map.get("DataSourceId");
	    // The SQL text and data source id come from the Map. The admin service produces the plan,
	    // which is sent back as is.
	    writeObject(response, getAdminManager(request).getExplainPlan(dataSourceId, sqlStatement));
	}
	
	
	/**
	 * Return a list of current session objects
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void getActiveUsers(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    	if(!validateSession(request, response)) {return;}
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
    	List sessions = SessionManager.getInstance().getSessions(userInfo.getEnv());
    	LogManager.logTest("Session Count: " + ((sessions == null)?0:sessions.size()));
    	// Each entry added to parent is a six-element list in fixed order: user name, client
    	// address, SOURCE, creation time, last access time and session id.
    	List parent = new ArrayList();
    	if(sessions != null){
    		for(int i=sessions.size() - 1;i >= 0;i--){
    			HttpSession session = (HttpSession) sessions.get(i);
    			try{
    				List child = new ArrayList();
    				UserInfo localUserInfo = null;
    		    	String source = (String) session.getAttribute("SOURCE");
    		    	// The UserInfo is chosen by SOURCE the same way as in checkLoginIdAvailable:
    		    	// the admin attribute for "Admin" sessions, "UserInfo" for all others.
    		    	if("Admin".equals(source)){
    		    		localUserInfo = (UserInfo) session.getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
    		    	}
    		    	else{
    		    		localUserInfo = (UserInfo) session.getAttribute("UserInfo");    		
    		    	}			
    		    	child.add(localUserInfo.getUserName());
    			    child.add(session.getAttribute("ClientLocation"));
    		    	child.add(source);
	 			    child.add(new java.util.Date(session.getCreationTime()));
	 			    child.add(new java.util.Date(session.getLastAccessedTime()));
	 			    child.add(session.getId());
	 			    parent.add(child);
    			}catch(Exception e){
    				// A session that is invalidated or lacks a UserInfo throws while its row is
    				// being built. It is logged at debug level and left out, so the list can be
    				// shorter than the session count logged above.
    				LogManager.logDebug("Session Invalid", e);
	    		}
    		
    		}
    	}
    	
    	writeObject(response, parent);
    }
	
	/**
	 * Kill the session associated with the given key
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws ServerException 
	 */
	public void killSession(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ServerException{
    	if(!validateSession(request, response)) {return;}
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
    	// ID names the session to end, looked up within the caller's environment. An unknown id
    	// yields null, and the call then just replies with an empty string.
    	String sessionId = request.getParameter("ID");
    	HttpSession sessionToKill = SessionManager.getInstance().findSession(userInfo.getEnv(), sessionId);
    	// An admin may not end their own session. The found session is compared with the caller's
    	// current one, and a match throws a MESSAGE ServerException with localized text.
    	if(Utils.checkEquals(sessionToKill, request.getSession(false))){
    		throw new ServerException(SMDResourceBundle.getInstance().getServerString("CannotKillOwnSession.msg"), 
    				ServerException.MESSAGE);
    	}
    	if(sessionToKill != null){
    		//Cancel the statement the session is currently executing, if any
    		final Statement statement = (Statement) SessionManager.getInstance().getAttribute(sessionId, "EXECUTING_SQL", null);
    		sessionToKill.invalidate();
    		if(statement != null){
    			// Statement.cancel runs on the server thread pool, so the reply does not wait for
    			// the driver. A failure there is only logged at debug level.
    			ServerManager.getInstance().getThreadPool().execute(new Runnable() {
    				public void run() {
    					try {
							statement.cancel();
						} catch (Exception e) {
							LogManager.logDebug("Query Cancelled", e);
						}
    				}
    			});
    		}   		
    	}
	    
	    writeObject(response, "");
	}
	
	/*
	* Search for reports
	* @param request
	* @param response
	* @throws ServletException
	* @throws IOException
	* @throws SQLException
	*/
	protected void getMatchingReports(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
		if(!validateSession(request, response)) {return;}
		Map map = readMap(ois);
		String searchType = (String) map.get("SearchType");
		String searchString = (String) map.get("SearchString");
		// SearchType and SearchString come from the Map and go straight to
		// ReportDAO.queryReportData, whose result is the reply.
		writeObject(response, getEnvManager(request).getDAOFactory().getReportDAO().queryReportData(searchType, searchString));
	}
	
	/**
	 * Get report server log
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	protected void getServerLog(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response)) {
			return;
		}
		// The log path is read from the logging configuration, with the install home put into it.
		String serverLog = SMDConfiguration.getInstance()
				.replaceInstallHome(SMDConfiguration.getInstance().getLoggingConfig().getLogFile(), true);
		// the file LogManager's FileHandler writes to: with more than one file, generation 0
		if (SMDConfiguration.getInstance().getLoggingConfig().getLogFileCount() > 1)
			serverLog += ".0";
		byte[] logFile = null;
		if (serverLog != null) {
			// The whole file is read into memory and compressed before being sent. The reply is
			// the compressed byte array.
			logFile = Utils.readFile(new File(serverLog));
			logFile = Utils.compress(logFile);
		}
		writeObject(response, logFile);
	}
	
	/**
	 * Execute a report command.
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void executeCommand(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    // The "text" entry holds the script that the repository DAO runs; its text result becomes
	    // the reply.
	    String sqlStatement = (String) map.get("text");
	    String records = getEnvManager(request).getDAOFactory().getRepositoryDAO().executeScript(sqlStatement);
	    // The audit record is written after the script has run, with "SQL_COMMAND" as category and
	    // the full statement as comment.
	    ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "EXECUTE_COMMAND", null, null, "SQL_COMMAND", sqlStatement);
	    writeObject(response, records);
	}
	
	/**
	 * Get available report functions
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected void getReportFunctions(HttpServletRequest request, HttpServletResponse response) throws IOException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with the function list held by the ReportFunctions instance.
	    writeObject(response, ReportFunctions.getInstance().getReportFunctions());
	}
	
	protected void importSiebelUserRoles(HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    String dataSourceId = request.getParameter("DataSourceId");
	    String userNameQueryId = request.getParameter("Schema_Name");
	    // The Schema_Name parameter is passed as the user-name query id, together with the session
	    // user name and data source id, to importSiebelUsers of the environment's admin service.
	    getEnvManager(request).getReportAdminService().importSiebelUsers(userInfo.getUserName(), dataSourceId, userNameQueryId);
	    writeObject(response, null);
	}	
	
	public void clearRepositoryCache(HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
    	// The cache is emptied first and the repository is compacted afterwards; the null reply is
    	// written only after both calls return.
    	NamedCache.getInstance(userInfo.getEnv()).clearAll();
    	ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDAOFactory().getRepositoryDAO().compactRepository();
    	writeObject(response, null);
    }
	
	protected void performRepositoryCacheOperation(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    String controlType = request.getParameter("ControlType");
	    String environment = userInfo.getEnv();
	    String returnObj = null;
	    NamedCache eCache = NamedCache.getInstance(environment);
	    // ControlType reuses the generic control names. Read replies "true" or "false" for whether
	    // the NamedCache is enabled, Insert enables it, and Delete disables it. Other values
	    // change nothing and reply null.
	    if("ReadControlType".equals(controlType)){
	    	returnObj = String.valueOf(eCache.isEnabled());
    	}else if("InsertControlType".equals(controlType)){
    		eCache.setEnabled(true);
	    }else if("DeleteControlType".equals(controlType)){
	    	eCache.setEnabled(false);
	    }
	    writeObject(response, returnObj);
	}
	
	protected void lockRepositoryOperation(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    String controlType = request.getParameter("ControlType");
	    String environment = userInfo.getEnv();
	    String returnObj = null;
	    // The lock is the repository value stored under REPOSITORY_LOCKED. Read replies with its
	    // stored string, and Update stores the flagValue parameter text.
	    if("ReadControlType".equals(controlType)){
	    	returnObj = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getRepositoryDAO()
	    		.getRepositoryKey("REPOSITORY_LOCKED");
    	}else if("UpdateControlType".equals(controlType)){
    		// String.valueOf turns a missing flagValue into the text "null", which is stored as
    		// written.
    		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getRepositoryDAO()
    			.setRepositoryValue("REPOSITORY_LOCKED", String.valueOf(request.getParameter("flagValue")));
	    }
	    writeObject(response, returnObj);
	    // After an update the whole NamedCache is cleared, once the reply has been written.
	    if("UpdateControlType".equals(controlType)){
	    	NamedCache.getInstance(environment).clearAll();
	    }
	}
	
	protected void backupRepository(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // The manager is captured as a final local so the anonymous Runnable can use it after this
	    // request ends. The backup runs on the server thread pool, so the null reply only means
	    // the task was handed over, not that it finished.
	    final ReportAdminService manager = getAdminManager(request);
	    ServerManager.getInstance().getThreadPool().execute(new Runnable(){
	    	public void run(){
				manager.backupRepository(); 		
			    }
	    });
    	writeObject(response, null);	
	}
	
	protected void changeLoggingLevel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String objectType = request.getParameter("ObjectType");
	    String optionType = request.getParameter("ExtraData");
	    
	    // ObjectType "report", in any case, turns report data logging on when ExtraData equals
	    // "enable" ignoring case, and off for any other value. "server" stores ExtraData as the
	    // log level. Other object types change nothing.
	    if(Utils.checkEqualsIgnoreNullAndCase("report", objectType)){
	    	SMDConfiguration.getInstance().getLoggingConfig().setReportDataLogging(
	    			Utils.checkEqualsIgnoreNullAndCase(optionType, "enable"));
	    	LogManager.logDebug("Changing report logging to: " + optionType);
	    }else if(Utils.checkEqualsIgnoreNullAndCase("server", objectType)){
	    	LogManager.logDebug("Changing server logging to: " + optionType);
	    	// The level is set both in the configuration and in the live LogManager, so
	    	// getLoggingLevel reads back the new value.
	    	SMDConfiguration.getInstance().getLoggingConfig().setLogLevel(optionType);
	    	LogManager.setLogLevel(optionType);
	    }
	    writeObject(response, null);
	}
	
	protected void getLoggingLevel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with the level stored in the logging configuration, which changeLoggingLevel
	    // updates.
	    writeObject(response, SMDConfiguration.getInstance().getLoggingConfig().getLogLevel());
	}
	
	public void checkPort(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
		if(!validateSession(request, response)) {return;}
	    String host = request.getParameter("host");
	    List ports = Utils.getValueAsList(request.getParameter("port"));
	    StringBuffer buf = new StringBuffer();
	    // Each port in the list from Utils.getValueAsList is tested against the host, and the
	    // results are built as "port=result" pairs. For example, ports 80 and 443 where only 443
	    // answers give "80=false,443=true".
	    for(int i = 0; i < ports.size(); i++){
	        String port = (String) ports.get(i);
	        boolean isOpen = getAdminManager(request).testConnection(host, Utils.getInt(port));
	        buf.append(port).append("=").append(isOpen);
	        // A comma goes only between entries, never after the last one.
	        if(i != ports.size() - 1){
	            buf.append(",");
	        }
	    }		  
		writeObject(response, buf.toString());
	}
	
	

	public void getActiveDatasources(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
		if(!validateSession(request, response)) {return;}
		// Replies with the connection list that the admin service reports.
		writeObject(response, getAdminManager(request).getConnectionList());
	}
	
	public void killDatasource(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException{
		if(!validateSession(request, response)) {return;}
		String id = request.getParameter("ID");
		// closeConnection receives the ID parameter as given, and the reply is null.
		getAdminManager(request).closeConnection(id);
		writeObject(response, null);
	}
	
	
	
	protected void getBroadcastingEnabled(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    // Reads the session attribute without calling validateSession, so the session must already
	    // hold an admin UserInfo. The broadcasting flag of that user's environment configuration
	    // is the reply, as a string.
	    UserInfo ui = (UserInfo) request.getSession().getAttribute(ReportAdminServlet.USER_ATTRIBUTE_KEY);
	    writeObject(response, String.valueOf(SMDConfiguration.getInstance().getDatabase(ui.getEnv()).getBroadCastingConfiguration().isBroadCastingEnabled()));
	}
	
	/**
	 * Get all existing profiles
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void getUserProfiles(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with all profile rows through ProfileDAO.listAll.
	    writeObject(response, getEnvManager(request).getDAOFactory().getProfileDAO().listAll());
	}
	
	/**
	 * Get a profile by id and use parameter
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException 
	 */
	public void getUserProfile(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
	    String profileId = (String) map.get("ID");
	    // flagValue equal to "true" selects the plain getById row; otherwise getProfile(profileId,
	    // true) is used.
	    boolean includeAll = Utils.getBoolean((String) map.get("flagValue"));
	    UserProfile profile = null;
	    if(includeAll){
	        profile = getEnvManager(request).getDAOFactory().getProfileDAO().getById(profileId);
	    }else{
	        profile = getEnvManager(request).getDAOFactory().getProfileDAO().getProfile(profileId, true);
	    }
	    writeObject(response, profile);
	}
	
	/**
	 * Check if user profile is used, used before deleting profile
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void checkProfileUsed(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String profileId = request.getParameter("ID");
	    // The reply is String.valueOf of the negated profileExists result for ID.
	    writeObject(response, String.valueOf(!getEnvManager(request).getDAOFactory().getProfileDAO().profileExists(profileId)));
	}
	
	
	/**
	 * Edit a given profile, update, delete, insert operations are supported
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	protected void performProfileOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    String profileId = (String) map.get("ID");
	    UserProfile profile = (UserProfile) map.get("Data");
	    String controlType = (String) map.get("ControlType");
	    // The control type, profile id and UserProfile object from the Map go to
	    // updateProfileControl together with the session user name, and its result is the reply.
	    writeObject(response, getAdminManager(request).updateProfileControl(userInfo.getUserName(), controlType, profileId, profile));
	}
	
	/**
	 * Return a list of all available expression functions
	 * and their parameters to admin.
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected void getQDExpressionData(HttpServletRequest request, HttpServletResponse response) throws IOException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with the expression data held by the ReportFunctions instance.
	    writeObject(response, ReportFunctions.getInstance().getQDExpressionData());
	}
	
	/**
	 * Returns all icons of the report image folder
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void getAllIcons(HttpServletRequest request, HttpServletResponse response) throws IOException{
	    if(!validateSession(request, response)) {return;}
	    
	    String iconDir = "/images/report/";
	    // getResourcePaths lists the direct entries of the web-app folder. Entries ending in "/"
	    // are subfolders and are skipped.
	    Iterator itUrls = getServletContext().getResourcePaths(iconDir).iterator();
	    List logIcons = new ArrayList();
	    
	    for(;itUrls.hasNext();){
	        String t = Utils.getString(itUrls.next());
	        if(t.endsWith("/")){
	            continue;
	        }
	        // Each path is cut to the name after "/images/report/", and a ".gif" suffix in any
	        // case is removed. "/images/report/Chart.GIF" becomes "Chart", while
	        // "/images/report/logo.png" stays "logo.png".
	        t = t.substring(iconDir.length());
	        if(t.toLowerCase().endsWith(".gif")){
	            t = t.substring(0, t.length() - 4);
	        }
	        logIcons.add(t);
	    }
	    
	    Object[] tempArray = logIcons.toArray();
	    // The names are sorted in natural String order, which puts upper-case letters before
	    // lower-case ones.
	    Arrays.sort(tempArray);
	    writeObject(response, tempArray);
	}
	
	public void getTimezone(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String id = request.getParameter("ID");
	    // flagValue equal to "true" selects TimezoneDAO.getTimezone; otherwise the plain getById
	    // row is returned.
	    boolean includeAll = Utils.getBoolean(request.getParameter("flagValue"));
	    Timezone timezone = null;
	    if(includeAll){
	        timezone = getEnvManager(request).getDAOFactory().getTimezoneDAO().getTimezone(id);
	    }else{
	        timezone = getEnvManager(request).getDAOFactory().getTimezoneDAO().getById(id);
	    }
	    writeObject(response, timezone);
	}
	
	public void getETLTargets(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with every ETL target row through the ETL target DAO's listAll.
	    writeObject(response, getEnvManager(request).getDAOFactory().getETLTargetDAO().listAll());
	}
	
	public void getETLTarget(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String id = request.getParameter("ID");
	    // The task named by ID is fetched with getTask and its flag set to false.
	    writeObject(response, getEnvManager(request).getDAOFactory().getETLTargetDAO().getTask(id, false));
	}
	
	public void getReportTreatments(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    String reportId = request.getParameter("ReportId");
	    // Replies with the treatments stored for the given ReportId.
	    writeObject(response, getEnvManager(request).getDAOFactory().getTreatmentDAO().listByReport(reportId));
	}
	
	public void getPublicReportTreatments(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    Map map = readMap(ois);
		// ReportId comes from the Map rather than from a request parameter.
		writeObject(response, getEnvManager(request).getDAOFactory().getTreatmentDAO().listDefaultTreatments((String) map.get("ReportId")));
	}
	
	/**
	 * ControlType selects insert, update or delete of an ETL task. Only insert returns a value,
	 * the new id; other types reply null. An ETL_TARGET_UPDATE audit record is created for every
	 * call, with the ID entry as object and the control type as category.
	 */
	protected void performETLTargetOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    String taskId = (String) map.get("ID");
	    ETLTask etlTask = (ETLTask) map.get("Data");
	    String controlType = (String) map.get("ControlType");
	    String id = null;
	    if(controlType.equals("InsertControlType")){
	        id = getEnvManager(request).getDAOFactory().getETLTargetDAO().saveItem(etlTask);    
	    }else if(controlType.equals("UpdateControlType")){
	        getEnvManager(request).getDAOFactory().getETLTargetDAO().updateItem(etlTask);
	    }else if(controlType.equals("DeleteControlType")){
	        getEnvManager(request).getDAOFactory().getETLTargetDAO().deleteById(taskId);
	    }
	    
	    ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "ETL_TARGET_UPDATE", taskId, null, controlType, null);
	    writeObject(response, id);
	}
	
	
	/**
	 * Applies three lists in update, insert, delete order, like updateReportTemplates. It also
	 * writes one ETL_TARGET_UPDATE audit record per item, using the generated id for inserts and
	 * getId for updates and deletes. All three lists must be present in the Map.
	 */
	protected void updateETLTargets(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
		List update = (List) map.get("Updated");
		List insert = (List) map.get("Inserted");
		List delete = (List) map.get("Deleted");
		
		for(int i = 0;i < update.size();i++){
		    ETLTask etlTask = (ETLTask) update.get(i);
		    getEnvManager(request).getDAOFactory().getETLTargetDAO().updateItem(etlTask);
		    ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "ETL_TARGET_UPDATE", etlTask.getId(), null, "UpdateControlType", null);
		}
		for(int i = 0;i < insert.size();i++){
		    ETLTask etlTask = (ETLTask) insert.get(i);
		    String id = getEnvManager(request).getDAOFactory().getETLTargetDAO().saveItem(etlTask);
		    ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "ETL_TARGET_UPDATE", id, null, "InsertControlType", null);
		}
		for(int i = 0;i < delete.size();i++){
		    ETLTask etlTask = (ETLTask) delete.get(i);
			getEnvManager(request).getDAOFactory().getETLTargetDAO().deleteById(etlTask.getId());
			ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "ETL_TARGET_UPDATE", etlTask.getId(), null, "DeleteControlType", null);
		}
		
		writeObject(response, null);
	}
	
	public void getActiveETLProcesses(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
		if(!validateSession(request, response)) {return;}
		// Replies with the process list held by the environment's ETL process manager.
		writeObject(response, getEnvManager(request).getETLProcessManager().listProcesses());
	}
	
	public void killETLProcess(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException{
		if(!validateSession(request, response)) {return;}
		String id = request.getParameter("ID");
		// killProcess receives the ID parameter as given, and the reply is null.
		getEnvManager(request).getETLProcessManager().killProcess(id);
		writeObject(response, null);
	}
	
	/**
	 * Get all existing scheduled reports
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void getScheduledReports(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(getUserAttrKey());
	    // "All" must be "true" in any case to list every schedule; otherwise only the session
	    // user's schedules are listed.
	    boolean includeAll = "true".equalsIgnoreCase(request.getParameter("All"));
	    List scheduledReports = null;
	    if(includeAll){
	    	scheduledReports = getEnvManager(request).getDAOFactory().getSchedulerDAO().listScheduleItems();
	    }else{
	    	scheduledReports = getEnvManager(request).getDAOFactory().getSchedulerDAO().listItemsByUser(userInfo.getUserName());
	    }
	    writeObject(response, scheduledReports);
	}
	
	protected void importReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException, ServerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    AdminReportDetails reportDetails = (AdminReportDetails) map.get("ReportDetails");
		// The session user name and the imported AdminReportDetails go to importReport, and its
		// String array of messages is the reply.
		String[] errMsg = getAdminManager(request).importReport(userInfo.getUserName(), reportDetails);
		writeObject(response, errMsg);
	}

	
	/**
	 * Reload the server configuration
	 * @param request
	 * @param response
	 * @throws ServerException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void reloadConfiguration(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // The Source parameter is passed to reloadConfiguration as given, and an empty string
	    // reply follows.
	    ServerManager.getInstance().reloadConfiguration(request.getParameter("Source"));
		writeObject(response, "");
	}
	
		
	
	/**
	 * Return the current configuration from the Server.
	 * @param request
	 * @param response
	 * @throws ServerException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void getConfiguration(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    // Replies with the configuration data held by ServerManager.
	    writeObject(response, ServerManager.getInstance().getConfigData());
	}
	
	/**
	 * Save the server configuration
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws ServerException
	 */
	protected void saveConfiguration(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, SQLException, ClassNotFoundException, ServerException, ParserConfigurationException, TransformerException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    SMDConfigData configData = (SMDConfigData) map.get("Data");
	    // The configuration is saved, then reloaded using the Source parameter, then audited. A
	    // failure while saving skips both the reload and the audit record.
	    ServerManager.getInstance().saveConfigData(configData);
	    ServerManager.getInstance().reloadConfiguration(request.getParameter("Source"));
	    ServerManager.getInstance().getEnvironment(userInfo.getEnv()).auditUserAction(userInfo, null, "SAVE_CONFIGURATION", null, null);
	    writeObject(response, null);
	}

	/**
	 * Reset machine id of server
	 * @param request
	 * @param response
	 * @throws ServerException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void resetMachineId(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException, SQLException{
		// This handler does not use the session. It logs in with the login and password parameters
		// against the default environment. On success it replies in plain text with that
		// environment's machine id; otherwise it replies with a localized invalid-login message.
		String login = request.getParameter("login");
		String pswd = request.getParameter("password");
		//Re-authenticate the user
		UserInfo newUserInfo = new UserInfo();
	    newUserInfo.setUserName(login);
	    newUserInfo.setPassword(pswd);
	    SMDDatabaseConfiguration env = SMDConfiguration.getInstance().getDefaultEnvironment();
	    newUserInfo.setEnv(env.getId());	    
	    LoginManager.getInstance().login(newUserInfo, true);
	    
	    if(newUserInfo.isValidUser()){
	    	ServletResponseUtils.writeText(response, ServerManager.getInstance().getEnvironment(env.getId()).getMachineId());
	    }else{
	    	ServletResponseUtils.writeText(response, SMDResourceBundle.getInstance().getServerString("MachineIdInvalidLogin.msg"));
	    }
	}
	
	/**
	 * Get stats
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void getStats(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, ClassNotFoundException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    UserInfo userInfo = (UserInfo) request.getSession().getAttribute(USER_ATTRIBUTE_KEY);
	    Map map = readMap(ois);
	    Date date = (Date) map.get("Data");
	    // Stats are collected from the Date in the "Data" entry up to the current time.
	    writeObject(response,  
	    		ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getStatsCollector().collectStats(date, new Date()));
	}
	/**
	 * Set the machine id credentials
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private void setMachineIdCredentials(HttpServletRequest request, HttpServletResponse response,
			ObjectInputStream ois) throws ServletException, IOException, ClassNotFoundException, SQLException, ServerException, ParserConfigurationException, TransformerException, SAXException {
		// The credentials are stored on the machine id manager of the first configured database,
		// not on that of the caller's environment.
		Map map = readMap(ois);
		String machineIdLogin = (String) map.get("login");
		String machineIdPswd = (String) map.get("pswd");
		ServerManager.getInstance().getEnvironment(ServerManager.getInstance().getFirstDatabaseId()).getMachineIdManager().setCredentials(machineIdLogin, machineIdPswd);
		writeObject(response, null);
	}
	
	
	private void isMachineIdEnabled(HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException {
		if (!validateSession(request, response)) {
			return;
		}
		boolean machineIdStatus = getEnvManager(request).getMachineIdManager().isEnabled();
		// The reply is a Boolean object, unlike the "true"/"false" strings most other handlers
		// here send.
		writeObject(response, Boolean.valueOf(machineIdStatus));
	}
	
	private void enableMachineIdCheck(HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException, ServerException, IOException, ParserConfigurationException, TransformerException, SAXException{
		if(!validateSession(request, response)) {return;}
		// Only ever enables the check with true.
		getEnvManager(request).getMachineIdManager().setEnabled(true);
	    writeObject(response, null);
	}
	
	private void getMachineIdInfo(HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException {
		if (!validateSession(request, response)) {
			return;
		}
		// Replies with the info object of the environment's machine id manager.
		writeObject(response, getEnvManager(request).getMachineIdManager().getInfo());
	}
	
	private void refreshLicenseData(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
		// Refreshes the license data of the request's environment through the license DAO and
		// replies null.
		getEnvManager(request).getDAOFactory().getLicenseDAO().refreshLicense();
		writeObject(response, null);
	}
	
	/**
	 * Get report data row count
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws ServerException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	protected void getReportDataRowCount(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, ServerException, ClassNotFoundException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    try {
	        Map map = readMap(ois);
		    String dataSourceId = (String) map.get("DataSourceId");
		    String sqlStatement = (String) map.get("SqlStatement");
			// The int from queryScalarInt, run with the data source id and SQL text from the Map,
			// is boxed as an Integer for writeObject.
			writeObject(response, Integer.valueOf(getAdminManager(request).getCache().queryScalarInt(dataSourceId, sqlStatement)));
		}finally {
		}
	}
	
	
	
	/**
	 * Get the key information of a table
	 * @param request
	 * @param response
	 * @param ois
	 * @throws javax.servlet.ServletException
	 * @throws IOException
	 * @throws ServerException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	protected void getTableMetaData(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws javax.servlet.ServletException, IOException, ServerException, ClassNotFoundException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    try {
	        Map map = readMap(ois);
		    String tableName = (String) map.get("Table_Name");
		    String dataSourceId = (String) map.get("DataSourceId");
		    // The table name and data source id from the Map go to getKeyInfo, whose result is
		    // sent back as is.
		    writeObject(response, getAdminManager(request).getCache().getKeyInfo(tableName, dataSourceId));
		}finally {
		}
	}
	
	/**
	 * Get the indexed columns of a table.
	 * @param request
	 * @param response
	 * @param ois
	 * @throws ServletException
	 * @throws IOException
	 * @throws ServerException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	protected void getIndexedColumns(HttpServletRequest request, HttpServletResponse response, ObjectInputStream ois) throws ServletException, IOException, ServerException, ClassNotFoundException, SQLException{
	    if(!validateSession(request, response)) {return;}
	    try {
	        Map map = readMap(ois);
		    String tableName = (String) map.get("Table_Name");
		    String dataSourceId = (String) map.get("DataSourceId");
		    // The table name and data source id from the Map go to getIndexColumns, whose result
		    // is sent back as is.
		    writeObject(response, getAdminManager(request).getCache().getIndexColumns(tableName, dataSourceId));
		}finally {
		}
	}
	
	/**
	 * Get an admin report service object
	 * @param request
	 * @return
	 */
	public ReportAdminService getAdminManager(HttpServletRequest request) {
		// Resolves the ReportAdminService of the environment that getEnvManager picks for the
		// request; every getAdminManager call in this class goes through here.
		return getEnvManager(request).getReportAdminService();
	}

	/**
	 * Supplies the session attribute name for the UserInfo. processAdminLogin stores under it, and
	 * getAllReportData and getScheduledReports read through it, so a subclass overriding it
	 * changes where those methods look.
	 */
	protected String getUserAttrKey(){
		return USER_ATTRIBUTE_KEY;
	}
	
	
	/**
	 * Cleanup. Stop scheduler
	 */
	@Override
	public void destroy(){

		// ReportScheduler.stopAll is called before the parent servlet's destroy.
		ReportScheduler.stopAll();
		super.destroy();
	}
}
