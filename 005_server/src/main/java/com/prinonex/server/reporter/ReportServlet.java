/*
 * Receives reporter client requests tagged with an integer request type, and routes each one from
 * processRequest to a handler that reads its arguments from a serialized map or from request
 * parameters and writes one serialized reply. Login handlers put a UserInfo into the HTTP session
 * under USER_ATTRIBUTE_KEY and register the session with SessionManager. Most other handlers first
 * call validateSession and then use that UserInfo to pick the environment through ServerManager.
 * Large report results are parked in the SessionManager under a generated id while a truncated
 * copy goes to the client, which later pages or pivots the full rows by that id.
 */
package com.prinonex.server.reporter;

import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.DataSource;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDFileInfo;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDSchedulerConfiguration;
import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserInfo;
import com.prinonex.common.UserPreferences;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.LicenseFilter;
import com.prinonex.server.scheduler.ReportScheduler;
import com.prinonex.server.map.MapLocationRegistry;
import com.prinonex.server.servlet.AbstractSMDServlet;
import com.prinonex.server.servlet.EncryptionContext;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.LoginManager;
import com.prinonex.server.servlet.NamedCache;
import com.prinonex.server.servlet.SapDataManager;
import com.prinonex.server.servlet.SecurityCodeGenerator;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.SessionManager;
import com.prinonex.server.servlet.SmsUtils;
import com.prinonex.server.servlet.SourceInfo;
import com.prinonex.server.servlet.UserDetails;
import com.prinonex.ui.OptionCatalog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.filechooser.FileSystemView;

/**
 * Servlet that dispatches the reporter client requests by their request type.
 */
@SuppressWarnings({ "rawtypes" })
public class ReportServlet extends AbstractSMDServlet {

	private static final long serialVersionUID = -1545690383163785715L;

	/**
	 * session parameter for user info
	 */
	public static final String USER_ATTRIBUTE_KEY = "UserInfo";

	// Entry point for each request once the base servlet has decoded the request type and opened
	// the object input stream. Each branch hands control to exactly one handler, which writes its
	// own reply. An unknown type gets the plain string "Request type not found". The catch blocks
	// below turn every failure into a written ServerException, so a handler that throws still
	// sends the client an object rather than an HTTP error.
	@Override
	protected void processRequest(int requestTypes, HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream)
			throws ServletException, IOException {
		try {
			// Cases key on constants shared through RequestConstants. A new request needs a new
			// constant and a case here.
			switch (requestTypes) {
			case RequestConstants.REPORT_DATABASES_REQUEST:
				this.getReportDatabases(request, response);
				break;
			case RequestConstants.LANGUAGE_REQUEST:
				this.getLanguage(request, response);
				break;
			case RequestConstants.GET_REPORT_TEMPLATE_REQUEST:
				this.getReportTemplate(request, response);
				break;
			case RequestConstants.GET_RESOURCE_BUNDLE_REQUEST:
				this.getResourceBundle(request, response, inputStream);
				break;
			case RequestConstants.GET_SMD_DEFAULTS_REQUEST:
				this.getSMDDefaults(request, response);
				break;
			case RequestConstants.LOGIN_REQUEST:
				this.processLogin(request, response, inputStream);
				break;
			case RequestConstants.LOGOUT_REQUEST:
				this.processLogout(request, response);
				break;
			case RequestConstants.ALL_REPORTS_REQUEST:
				this.getAllReportData(request, response, inputStream);
				break;
			case RequestConstants.REPORT_REQUEST:
				this.getReport(request, response, inputStream);
				break;
			case RequestConstants.REPORT_DETAILS_REQUEST:
				this.getReportDetails(request, response, inputStream);
				break;
			case RequestConstants.CANCEL_QUERY_REQUEST:
				this.cancelQuery(request, response);
				break;
			// This case and the one for checkOpenReportSecurity match bare numbers rather than
			// named constants, so the client has to send exactly these values to reach them.
			case 106:
				this.checkLicenseValid(request, response);
				break;
			case RequestConstants.GET_REPORT_DATA_REQUEST:
				this.getReportData(request, response, inputStream);
				break;
			case RequestConstants.FILTER_REPORT_REQUEST:
				this.filterReport(request, response, inputStream);
				break;
			case RequestConstants.SCHEDULE_REPORT_REQUEST:
				this.scheduleReport(request, response, inputStream);
				break;
			case RequestConstants.GET_SCHEDULED_REPORTS_REQUEST:
				this.getScheduledReports(request, response);
				break;
			case RequestConstants.DELETE_SCHED_REPORT_REQUEST:
				this.deleteScheduledReport(request, response);
				break;
			case RequestConstants.BROADCAST_MESSAGE_REQUEST:
				this.getBroadCastMessage(request, response);
				break;
			case RequestConstants.OPENREPORT_REPORTS_REQUEST:
				this.getOpenReportReports(request, response, inputStream);
				break;
			case 113:
				this.checkOpenReportSecurity(request, response);
				break;
			case RequestConstants.GET_RUNNING_QUERY_REQUEST:
				this.getRunningQuery(request, response, inputStream);
				break;
			case RequestConstants.LOAD_APPLET_REQUEST:
				this.loadAppletRequest(request, response);
				break;
			case RequestConstants.GET_CURRENT_USER_REQUEST:
				this.getCurrentUser(request, response, inputStream);
				break;
			case RequestConstants.EMAIL_REPORT_REQUEST:
				this.emailReport(request, response, inputStream);
				break;
			case RequestConstants.UNIQUE_IDENTIFIER_REPORTS_REQUEST:
				this.getUniqueIdentifierReports(request, response, inputStream);
				break;
			case RequestConstants.GET_TRUC_REPORT_RECORDS:
				this.getTruncReportRecords(request, response);
				break;
			case RequestConstants.FAVORITE_REQUEST:
				this.performFavoriteOperation(request, response, inputStream);
				break;
			case RequestConstants.TREATMENT_REQUEST:
				this.performTreatmentOperation(request, response, inputStream);
				break;
			case RequestConstants.SELECTED_TREATMENTS_REQUEST:
				this.getSelectedTreatments(request, response, inputStream);
				break;
			case RequestConstants.DELETE_TREATMENT_REQUEST:
				this.deleteTreatment(request, response);
				break;
			case RequestConstants.GET_TREATMENTS_REQUEST:
				this.getTreatments(request, response, inputStream);
				break;
			case RequestConstants.UPDATE_TREATMENTS_REQUEST:
				this.updateTreatments(request, response, inputStream);
				break;
			case RequestConstants.RUN_SCHEDULE_REPORT:
				this.runScheduleReport(request, response);
				break;
			case RequestConstants.GET_SCHEDULED_REPORT_ITEM_REQUEST:
				this.getScheduledReportItem(request, response);
				break;
			case RequestConstants.PERFORM_PIVOT_OPERATION:
				this.performPivotOperation(request, response, inputStream);
				break;
			case RequestConstants.PING_REQUEST:
				this.ping(request, response);
				break;
			case RequestConstants.LOADER_PREFS_REQUEST:
				this.getLoaderPrefs(request, response);
				break;
			case RequestConstants.SAVE_PRE_REPORT_TREATMENT:
				this.savePreReportTreatment(request, response, inputStream);
				break;
			case RequestConstants.GET_USER_PREFERENCES:
				this.getUserPreferences(request, response, inputStream);
				break;
			case RequestConstants.UPDATE_USER_PREFERENCES:
				this.updateUserPreferences(request, response, inputStream);
				break;
			case RequestConstants.GET_MAP_LOCATIONS:
				this.getMapLocations(request, response, inputStream);
				break;
			case RequestConstants.ADD_NOTES:
				this.addNotes(request, response, inputStream);
				break;
			case RequestConstants.GET_NOTES:
				this.getNotes(request, response, inputStream);
				break;
			case RequestConstants.GET_NOTE_ATTACHMENT:
				this.getAttachmentObject(request, response, inputStream);
				break;
			case RequestConstants.UPDATE_NOTE:
				this.updateNote(request, response, inputStream);
				break;
			case RequestConstants.DELETE_NOTE:
				this.deleteNote(request, response, inputStream);
				break;
			case RequestConstants.IS_NOTES_ATTACHED:
				this.isNotesAttachedToReport(request, response, inputStream);
				break;
			case RequestConstants.DELETE_ATTACHMENT:
				this.deleteAttachment(request, response, inputStream);
				break;
			case RequestConstants.GET_USERS_REQUEST:
				this.getUsers(request, response);
				break;
			case RequestConstants.CHECK_AND_GET_SSO_USER:
				this.checkAndGetSingleSignonUser(request, response, inputStream);
				break;
			case RequestConstants.GET_DEFAULT_PREF_REQUEST:
				this.getDefaultPrefs(request, response);
				break;
			case RequestConstants.SET_DEFAULT_PREF_REQUEST:
				this.setDefaultPrefs(request, response);
				break;
			case RequestConstants.GET_TIMEZONES_MAP_REQUEST:
				this.getTimeZonesMap(request, response);
				break;
			case RequestConstants.SET_SCHEDULE_REPORT_STATUS_REQUEST:
				this.setScheduleReportStatus(request, response);
				break;
			case RequestConstants.GET_REPORT_THEME_REQUEST:
				this.getReportTheme(request, response);
				break;
			case RequestConstants.GET_RESOURCE_REQUEST:
				this.getResource(request, response, inputStream);
				break;
			case RequestConstants.WRITEBACK_DATASET_REQUEST:
				this.writebackDataset(request, response, inputStream);
				break;
			case RequestConstants.GET_FILE_SYSTEM_INFO:
				this.getFileSystemInfo(request, response, inputStream);
				break;
			case RequestConstants.OLAP_METADATA:
				this.getOLAPMetaData(request, response, inputStream);
				break;
			case RequestConstants.GET_DATASOURCE_CATALOGS:
				this.getOLAPDatasourceCatalogs(request, response, inputStream);
				break;
			case RequestConstants.TEST_REQUEST:
				this.testRequest(request, response);
				break;
			case RequestConstants.SEND_SMS_REQUEST:
				this.sendSMS(request, response, inputStream);
				break;
			case RequestConstants.AUTH_REPORT_REQUEST:
				this.authorizeScheduleReport(request, response);
				break;
			case RequestConstants.GET_ADVERTS_REQUEST:
                this.getAdverts(request, response);
				break;
			case RequestConstants.LOG_AD_CLICKED:
                this.logAdvertClickedEvent(request, response, inputStream);
				break;
			case RequestConstants.REPORT_USER_REQUEST:
				this.performReportUserOperation(request, response, inputStream);
				break;
			case RequestConstants.XREPS_AUTH_REQUEST:
				this.performSAPAuth(request, response);
				break;
			default:
				this.writeObject(response, "Request type not found");
				break;
			}
		}catch (ServerException e) {
			// ServerExceptions of type 5 are logged with their message only, without a stack
			// trace. Every other type is logged with the full exception. In both cases the
			// original exception is sent back, so the client sees its type and message unchanged.
			if(e.getType()==5){
				LogManager.logInfo("REPORTER: Error processing Request Type: " + requestTypes+", "+e.getMessage());
				this.writeObject(response, e);
			} else {
				LogManager.logInfo("REPORTER: Error processing Request Type: " + requestTypes, e);
				this.writeObject(response, e);
			}
		}  catch (Exception e) {
			// Any other exception is wrapped in a new ServerException whose message is "Request
			// Failed" followed by the original message. For example, a non-numeric "start"
			// parameter in getTruncReportRecords raises NumberFormatException, and the client
			// receives "Request Failed" plus the parse error text.
			LogManager.logError("REPORTER: Error processing Request Type: "+ requestTypes, e);
			this.writeObject(response, new ServerException("Request Failed\n"+e.getMessage()));
		}catch (Throwable e) {
			// Errors such as OutOfMemoryError end up here. They are logged at fatal level twice,
			// once as text and once with the trace, and the client gets "Internal Error" plus the
			// throwable's toString.
			LogManager.logFatal("REPORTER: Failure while processing request:"+ e);
			LogManager.logFatal("REPORTER", e);
			this.writeObject(response, new ServerException("Internal Error\n"+ e.toString()));
		}
	}

	/**
	 * Logs out any existing session, logs the user in with the request
	 * parameters and redirects to the client page in integrated mode, passing
	 * on the requested report.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HRS_REQUEST_PARAMETER_TO_HTTP_HEADER", justification = "redirect works fine here.")
	protected void loadAppletRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// An existing session is logged out first, so the integrated login below starts from a
		// fresh session rather than one holding the attributes of an earlier login.
		if (request.getSession(false) != null){
			this.processLogout(request, response);
		}
		// The query string carries the password, so it is not logged.
		LogManager.logInfo("Calling URL: " + request.getRequestURL());
		// The login and SMD_USER parameters are split as in getUserNameAndReportingUser. When
		// SMD_USER is present, it becomes the user name and login becomes the reporting user.
		String[] userNamereportingUser = this.getUserNameAndReportingUser(ServletResponseUtils.getDecodedParameter(request, "login"), ServletResponseUtils.getDecodedParameter(request, "SMD_USER"));
		String userName = userNamereportingUser[0];
		String reportingUser = userNamereportingUser[1];
		// The password parameter is passed to processLogin as the owner argument, with login set
		// to true, so the credentials are verified.
		String owner = ServletResponseUtils.getDecodedParameter(request, "password");
		String env = request.getParameter("env");
		SMDDatabaseConfiguration database = null;
		// An env parameter selects the configured database by id. Without it, the first entry of
		// the database list is used.
		if (env != null) {
			database = SMDConfiguration.getInstance().getDatabase(env);
		} else {
			database = SMDConfiguration.getInstance().getDatabases().get(0);
		}
		try {
			// The license is checked before any login. A non-null status is written as plain text
			// and the method stops, so no new session is created for an environment that reports a
			// license problem.
			String message = ServerManager.getInstance().getEnvironment(database.getId()).getLicenseStatus(true);
			if (message != null) {
				ServletResponseUtils.writeText(response, message);
				return;
			}
			String reportId = request.getParameter("report");
			UserInfo userInfo = this.processLogin(request, "REPORTER", userName, owner, database.getId(), null, reportingUser, null, true);
			// A null result or an invalid user produces the LoadAppletErrorMessage text. It is
			// filled with either "Error login" or the message carried in the UserInfo.
			if (userInfo == null || !userInfo.isValidUser()) {
				ServletResponseUtils.writeText(response, SMDResourceBundle.getInstance().getServerString("LoadAppletErrorMessage", userInfo == null ? "Error login" : userInfo.getMsg()));
				return;
			}
			// The redirect is relative to the current URL. With report=R12 the browser goes to
			// index.html?authType=integrated&report=R12; without a report parameter only the
			// authType part is sent.
			String url = "index.html?authType=integrated" + (reportId!=null?"&report="+reportId:"");
			// This marker stays in the session until getCurrentUser removes it, the first time the
			// client asks for the logged-in user.
			request.getSession().setAttribute("INTEGRATED_LOGIN_SESSION_UNUSED", Boolean.TRUE);
			response.sendRedirect(url);
		} catch (SQLException e) {
			// SQL and server failures are returned as the raw message bytes through
			// writeBytesOfType with code 1, not as a serialized exception. This matches the
			// plain-text replies above.
			LogManager.logError("XREPS: Request failed", e);
			ServletResponseUtils.writeBytesOfType(response, e.getMessage().getBytes(), 1);
		} catch (ServerException e) {
			LogManager.logError("XREPS: Request failed", e);
			ServletResponseUtils.writeBytesOfType(response, e.getMessage().getBytes(), 1);
		}
	}

	/**
	 * Returns the report databases.
	 */
	protected void getReportDatabases(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Each row of the returned n-by-2 array pairs a database id with its display name, in
		// configuration order. Two databases give {{id0, name0}, {id1, name1}}; an empty
		// configuration gives an empty array.
		LogManager.logDebug("creating alias map");
		List databaseList = SMDConfiguration.getInstance().getDatabases();
		String[][] names = new String[databaseList.size()][2];
		for (int i = 0; i < databaseList.size(); i++) {
			SMDDatabaseConfiguration config = (SMDDatabaseConfiguration) databaseList.get(i);
			names[i][0] = config.getId();
			names[i][1] = config.getDisplayName();
		}
		this.writeObject(response, names);
	}

	/**
	 * Returns the language.
	 */
	protected void getLanguage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Replies with the server-wide configured language, not a per-user one. No session is
		// required.
		this.writeObject(response, SMDConfiguration.getInstance().getLanguage());
	}

	/**
	 * Returns the resource bundle for the requested language.
	 */
	protected void getResourceBundle(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws IOException, ServletException, ClassNotFoundException {
		// The client sends "language" and "flag". Only a flag equal to "true" in any case requests
		// messages; a missing or other value means false.
		Map valuesMap = this.readMap(inputStream);
		String language = (String) valuesMap.get("language");
		boolean messageRequired = "true".equalsIgnoreCase((String) valuesMap.get("flag"));
		ServletResponseUtils.writeObjectCompressed(response, ServerManager.getInstance().createResourceBundle(language, messageRequired, false), true, 0);
	}

	/**
	 * Processes the login, sets the user information in the HttpSession and
	 * returns the user information and report database to the client.
	 */
	protected void processLogin(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws IOException, ServletException, SQLException, ServerException,
			ClassNotFoundException {
		// Memory details are logged on every login attempt, before the request map is read.
		ServerManager.logMemoryDetails();
		// Expected keys are User, SMD_USER, pswd, ReportDatabase, language, TIMEZONE,
		// LoginRequired and Source. LoginRequired must equal "true" in any case for
		// processLoginReturnSession to verify the password; otherwise the user is looked up by
		// name only.
		Map paramMap = this.readMap(inputStream);
		String[] userNamereportingUser = this.getUserNameAndReportingUser((String) paramMap.get("User"), (String) paramMap.get("SMD_USER"));
		String userName = userNamereportingUser[0];
		String reportingUser = userNamereportingUser[1];
		String owner = (String) paramMap.get("pswd");
		String env = (String) paramMap.get("ReportDatabase");
		String language = (String) paramMap.get("language");
		String timezone = (String) paramMap.get("TIMEZONE");
		boolean authRequired = "true".equalsIgnoreCase((String) paramMap.get("LoginRequired"));
		UserInfo info = this.processLogin(request, (String) paramMap.get("Source"), userName, owner, env, language, reportingUser, timezone, authRequired);
		// For a valid user the encryption key is attached to the UserInfo before it is serialized,
		// and the database configuration goes with it. The reply is always a two-element array;
		// its second slot is null when the login failed.
		if (info != null && info.isValidUser()) {
			this.getAndSetEncryptionKey(info);
			SMDDatabaseConfiguration database = SMDConfiguration.getInstance().getDatabase(info.getEnv());
			this.writeObject(response, new Object[] { info, database });
		} else {
			this.writeObject(response, new Object[] { info, null });
		}
	}

	/**
	 * Processes the login and validates the HttpSession.
	 */
	protected UserInfo processLogin(HttpServletRequest request, String source, String userName, String owner, String env, String language, String reportingUser, String timeZone, boolean login)
			throws SQLException, ServerException {
		// Drops the session from processLoginReturnSession's result and keeps only the UserInfo.
		// That method always returns an array, so the null check is only a guard.
		Object[] result = this.processLoginReturnSession(request, source, userName, owner, env, language, reportingUser, timeZone, login);
		return result != null ? (UserInfo) result[0] : null;
	}

	/**
	 * Processes the login and validates the HttpSession. Returns the user
	 * information and the session.
	 */
	protected Object[] processLoginReturnSession(HttpServletRequest request, String source, String userName, String password, String env, String language, String reportingUser, String timeZone,
			boolean login) throws SQLException, ServerException {
		String environmentId = env;
		SMDDatabaseConfiguration database = null;
		// A null or empty env falls back to the default environment. environmentId is then
		// replaced with that database's id, so the login, session registration and audit record
		// all use a configured id.
		if (!Utils.checkNullEmpty(environmentId)) {
			database = SMDConfiguration.getInstance().getDatabase(environmentId);
		} else {
			database = SMDConfiguration.getInstance().getDefaultEnvironment();
			environmentId = database.getId();
		}
		UserInfo userInfo = null;
		//Validate
		if (login)
			userInfo = LoginManager.getInstance().loginWithCredentials(environmentId, userName, password, reportingUser);
		else {
			// With login false, no password is checked and a valid UserInfo is built directly. The
			// name is normalized to the stored login id when the user exists, and upper-cased
			// otherwise; for example "abc" with no user record becomes "ABC".
			userInfo = new UserInfo();
			userInfo.setValidUser(true);
			userInfo.setEnv(database.getId());
			ReportUser usr = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getUserDAO().getById(userName);
			if (usr != null)
				userInfo.setUserName(usr.getLoginId());
			else
				userInfo.setUserName(userName.toUpperCase());
		}
		// Language and timezone are copied onto the UserInfo in both branches, including a failed
		// credential login.
		userInfo.setLanguage(language);
		userInfo.setTimezone(timeZone);
		HttpSession session = null;
		if (userInfo.isValidUser()) {
			// A session is created only for a valid user. Invalid attempts return a null session
			// in slot 1.
			session = request.getSession(true);
			String activeMode = (String) session.getAttribute("SOURCE");
			// A session already tagged with a different SOURCE is refused with a type 5
			// ServerException, which processRequest logs without a stack trace. A session whose
			// SOURCE is already "Reporter" passes, so repeat logins in the same session are
			// accepted.
			if (activeMode != null && !Utils.checkEquals(activeMode, "Reporter")) {
				LogManager.logInfo("Multiple window error");
				throw new ServerException("You cannot have multiple reports windows open simultaneously", 5);
			}
			session.setAttribute("SOURCE", "Reporter");
			session.setAttribute(this.getUserAttrKey(), userInfo);
			LoginTypeConfiguration loginConfig = LoginManager.getLoginTypeConfiguration2(environmentId, userInfo.getUserName());
			// The idle timeout comes from the login type configuration in minutes and is converted
			// to seconds; 30 becomes 1800. A session carrying TIMEOUT_SET "true" keeps the
			// interval that was set on it before.
			if (!"true".equalsIgnoreCase((String) session.getAttribute("TIMEOUT_SET")))
				session.setMaxInactiveInterval(loginConfig.getTimeoutInterval() * 60);
			// The client address is kept in the session, and the session id is copied into the
			// UserInfo returned to the client. The session is then registered with SessionManager
			// under the given source, environment and user name.
			session.setAttribute("ClientLocation", request.getRemoteAddr());
			userInfo.setSessionId(session.getId());
			SessionManager.getInstance().registerSession(source, environmentId, session, userInfo.getUserName(), true);
		} else {
			// A failed login leaves no session and writes a LOGIN_FAILED audit record with the
			// attempted user name and source.
			ServerManager.getInstance().getEnvironment(environmentId).createAuditRecord(userName, null, "LOGIN_FAILED", null, null, source, null);
		}
		// Index 0 holds the UserInfo and index 1 the session, or null when the login failed.
		return new Object[] { userInfo, session };
	}

	/**
	 * Returns the information of currently logged in user to the client.
	 */
	protected void getCurrentUser(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException, SQLException,
			ServerException {
		Map paramMap = this.readMap(inputStream);
		UserInfo info = null;
		// A UserInfo already in the session takes priority. The map is used to log in only when
		// there is no session user and the map has entries.
		if (request.getSession(false) != null)
			info = (UserInfo) request.getSession(false).getAttribute(this.getUserAttrKey());
		if (info == null && paramMap != null && !paramMap.isEmpty()) {
			String[] userNamereportingUser = this.getUserNameAndReportingUser((String) paramMap.get("login"), (String) paramMap.get("SMD_USER"));
			String userName = userNamereportingUser[0];
			String reportingUser = userNamereportingUser[1];
			String authCode = (String) paramMap.get("auth_code");
			String language = (String) paramMap.get("language");
			String timezone = (String) paramMap.get("TIMEZONE");
			List databaseList = SMDConfiguration.getInstance().getDatabases();
			String env = (String) paramMap.get("env");
			// The environment comes from "env" or else the first configured database. With
			// neither, no login is attempted and the reply is {null, null}.
			if (env != null || databaseList.size() > 0) {
				if (env == null) {
					env = ((SMDDatabaseConfiguration) databaseList.get(0)).getId();
				}
				// The license is checked before the auth code. A non-null status is thrown as a
				// type 5 ServerException.
				String licenseStatus = ServerManager.getInstance().getEnvironment(env).getLicenseStatus(true);
				if (licenseStatus != null) {
					throw new ServerException(licenseStatus, 5);
				}
				// The auth_code in the map must equal the AuthorizationCode attribute already
				// stored in the session. A missing or different code fails with the
				// UserNotAuthenticated message.
				if (authCode == null || !Utils.checkEqualsIgnoreNull(request.getSession(false).getAttribute("AuthorizationCode"), authCode)) {
					throw new ServerException(SMDResourceBundle.getInstance().getServerString("UserNotAuthenticated.msg"), 5);
				}
				// Once the code matches, the login runs with login false and no password. The
				// session's CLIENT_TYPE attribute is used as the source.
				info = this.processLogin(request, (String) request.getSession().getAttribute("CLIENT_TYPE"), userName, null, env, language, reportingUser, timezone, false);
			}
		}
		if (info != null) {
			SMDDatabaseConfiguration configuration = SMDConfiguration.getInstance().getDatabase(info.getEnv());
			// Removing INTEGRATED_LOGIN_SESSION_UNUSED shows that the integrated session prepared
			// by loadAppletRequest has now been picked up.
			if (request.getSession(false) != null)
				request.getSession(false).removeAttribute("INTEGRATED_LOGIN_SESSION_UNUSED");
			// As in the map-based processLogin, the encryption key is attached to the UserInfo
			// before it is written together with the environment's configuration.
			this.getAndSetEncryptionKey(info);
			this.writeObject(response, new Object[] { info, configuration });
		} else {
			this.writeObject(response, new Object[] { null, null });
		}
	}

	/**
	 * Returns an array of user name and reporting user from the login and SMD
	 * user. If the SMD user is not supplied, the login is the user name and the
	 * reporting user is null.
	 */
	protected String[] getUserNameAndReportingUser(String login, String smdUser) {
		// Example: login "u1" with smdUser "svc" returns {"svc", "u1"}, while login "u1" with
		// smdUser null returns {"u1", null}. The login becomes the reporting user only when a
		// separate SMD user is given.
		String reportingUser = login;
		String userName = smdUser;
		if (userName == null) {
			userName = reportingUser;
			reportingUser = null;
		}
		return new String[] { userName, reportingUser };
	}

	/**
	 * Looks up the user on the other side of SSO. If a user is found, logs in
	 * the user and returns the user information to the client.
	 */
	@SuppressWarnings("unchecked")
	protected void checkAndGetSingleSignonUser(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException,
			SQLException, ServerException {
		Map paramMap = this.readMap(inputStream);
		String userName = (String) paramMap.get("UserName");
		String domainName = (String) paramMap.get("DomainName");
		LogManager.logDebug("Checking SSO for User Name: " + userName + ", Domain: " + domainName);
		// Only the first configured database is consulted. With no databases the reply is {null,
		// null}.
		if (SMDConfiguration.getInstance().getDatabases().size() > 0) {
			SMDDatabaseConfiguration database = SMDConfiguration.getInstance().getDatabases().get(0);
			// getUserAttribute maps the SSO user and domain to a login. A null or empty result
			// means no match and also leads to {null, null}.
			String user = ServerManager.getInstance().getEnvironment(database.getId()).getDaoFactory().getUserDAO().getUserAttribute(userName, domainName);
			if (!Utils.checkNullEmpty(user)) {
				String language = (String) paramMap.get("language");
				String source = (String) paramMap.get("Source");
				String timezone = (String) paramMap.get("TIMEZONE");
				// The matched login is used as both the user name and the reporting user, with
				// login false, so no password is involved.
				UserInfo info = this.processLogin(request, source, user, null, database.getId(), language, user, timezone, false);
				if (info != null) {
					this.getAndSetEncryptionKey(info);
					this.writeObject(response, new Object[] { info, database });
					return;
				}
			}
		}
		this.writeObject(response, new Object[] { null, null });
	}

	/**
	 * Passes the default values to the client.
	 */
	protected void getSMDDefaults(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ServerException {
		SMDDefaults defaults = SMDDefaults.getInstance();
		List databases = SMDConfiguration.getInstance().getDatabases();
		boolean ssoEnabled = false;
		// Single sign-on is read from the first database only. An empty database list and a
		// missing SSO configuration both report false.
		if (!Utils.checkNullEmpty(databases)) {
			SMDDatabaseConfiguration database = (SMDDatabaseConfiguration) databases.get(0);
			ssoEnabled = database.getLoginConfiguration().getSsoConfig() == null ? false : database.getLoginConfiguration().getSsoConfig().isSingleSignonEnabled();
		}
		// The reply is {defaults, ssoEnabled} in that order.
		ServletResponseUtils.writeObjectCompressed(response, new Object[] { defaults, ssoEnabled }, true, 0);
	}

	/**
	 * Returns the license filtered report lists and the favorites of the user.
	 * The lists are cached while the repository is locked.
	 */
	@SuppressWarnings("unchecked")
	protected void getAllReportData(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map map = this.readMap(inputStream);
		// The client's group list shapes both the DAO queries and the cache key.
		List groups = (List) map.get("groups");
		EnvironmentManager manager = ServerManager.getInstance().getEnvironment(userInfo.getEnv());
		// Caching is used only while the repository is locked. The key is the user name plus the
		// groups joined with ":~"; groups [G1, G2] give "G1:~G2".
		boolean isLocked = manager.isRepositoryLocked();
		if (isLocked) {
			List[] reports = (List[])NamedCache.getInstance(userInfo.getEnv()).getMultiValue(7, userInfo.getUserName(), Utils.getTokenSeparatedString(groups, ":~"));
			// A cache hit is written directly and skips all DAO and license work.
			if (reports != null) {
				ServletResponseUtils.writeObjectCompressed(response, reports, true, 10000);
				return;
			}
		} 
		// The last argument selects the list: 1 for the items stored as public, 0 for the private
		// ones. Both calls pass the user name twice.
		List publicReports = manager.getDaoFactory().getReportDAO().listReportItems(userInfo.getUserName(), userInfo.getUserName(), groups, 1);
		List privateReports = manager.getDaoFactory().getReportDAO().listReportItems(userInfo.getUserName(), userInfo.getUserName(), groups, 0);
		List favorites = FavoriteManager.getInstance().listFavorites(userInfo.getEnv(), userInfo.getUserName());
		// License restrictions are applied after loading, so items the license excludes never
		// reach the client. Favorites are not passed through the filter.
		List filteredPrivate = LicenseFilter.filterReportItems(manager.getLicenseRestrictions(), privateReports);
		List filteredPublic = LicenseFilter.filterReportItems(manager.getLicenseRestrictions(), publicReports);
		// The array order is private, public, favorites. A cached entry has the same shape.
		List[] combinedList = new List[] { filteredPrivate, filteredPublic, favorites };
		ServletResponseUtils.writeObjectCompressed(response, combinedList, true, 10000);
		// The result is cached after it is written, under the same key as the lookup, so later
		// calls during the lock reuse it.
		if (isLocked)
			NamedCache.getInstance(userInfo.getEnv()).putMultiValue(7, userInfo.getUserName(), Utils.getTokenSeparatedString(groups, ":~"), combinedList);
	}

	/**
	 * Returns the open report reports for the given levels.
	 */
	@SuppressWarnings("unchecked")
	protected void getOpenReportReports(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map map = this.readMap(inputStream);
		// LevelsMap is passed straight through, with the session user's name, to the environment's
		// getOpenReports.
		Map levelsMap = (Map) map.get("LevelsMap");
		this.writeObject(response, this.getEnvManager(request).getOpenReports(levelsMap, userInfo.getUserName()));
	}

	/**
	 * Returns the details of a report like report parameters, columns, etc.
	 */
	@SuppressWarnings("unchecked")
	protected void getReportDetails(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException, ServerException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map params = this.readMap(inputStream);
		String reportId = (String) params.get("ReportId");
		String positionCode = (String) params.get("PositionCode");
		// The SourceInfo is tagged STATIC_REPORT and tied to the session id and response. The
		// details are fetched with a fresh empty EncryptionContext and written with plain
		// writeObject, not the encoded writer that getReport uses.
		SourceInfo sourceInfo = new SourceInfo("STATIC_REPORT", request.getSession().getId(), response);
		LogManager.logTest(sourceInfo, "Get request details: " + reportId);
		UserDetails userDetails = new UserDetails(userInfo);
		userDetails.setPositionCode(positionCode);
		ReportDetails details = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).fetchReportDetails(sourceInfo, userDetails, reportId, new EncryptionContext(), 1, false, false);
		LogManager.logTest(sourceInfo, "Return Request Details: " + details);
		this.writeObject(response, details);
	}

	/**
	 * Validates the session and returns the report details with the report
	 * data. Unless the report has a pre-pivot or graphical explorer config,
	 * large data is kept on the server and only the first rows are passed to
	 * the client.
	 */
	@SuppressWarnings("unchecked")
	protected void getReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException, ServerException, CloneNotSupportedException {
		if(!validateSession(request, response))
			return;
		try {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
			Map params = this.readMap(inputStream);
			String reportId = (String) params.get("ReportId");
			String positionCode = (String) params.get("PositionCode");
			String source = (String) params.get("Source");
			// A "Refresh" value of "true" sets useCache, which is passed negated to fetchReport.
			boolean useCache = "true".equalsIgnoreCase((String) params.get("Refresh"));
			Map paramMap = (Map) params.get("Parameter_Map");
			MasterKeyDetails details = (MasterKeyDetails) params.get("MASTER_KEY_DETAILS");
			// Boolean.valueOf on a missing value gives false, so these three options default to
			// off.
			boolean longQueryWarning = Boolean.valueOf((String)params.get("LongQueryWarning"));
			boolean showDataError = Boolean.valueOf((String)params.get("ShowDataError"));
			boolean totalRecordCalRequired = Boolean.valueOf((String)params.get("ParaIncluded"));
			SourceInfo sourceInfo = new SourceInfo(source, request.getSession().getId(), response);
			LogManager.logTest(sourceInfo, "Get Report:" + reportId);
			UserDetails userDetails = new UserDetails(userInfo);
			userDetails.setPositionCode(positionCode);
			// ParaIncluded chooses between the values 2 and 3 passed to fetchReport. The parameter
			// map and master key details travel inside the EncryptionContext.
			ReportDetails reportDetails = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).fetchReport(sourceInfo, userDetails, reportId, new EncryptionContext(paramMap, details, null), totalRecordCalRequired ? 2 : 3, !useCache, true, null, longQueryWarning, showDataError);
			// A null result becomes a ReportNotExist error naming the requested report id.
			if(reportDetails==null)
				throw new ServerException(SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId));
			ReportData reportData = reportDetails.getReportData();
			// PRE_PIVOT_AND_GREX_PRESENT records whether either config exists. REPORT_DATA_FETCHED
			// is set only when data came back.
			boolean prePivotGrex = reportDetails.getPivotConfig() != null || reportDetails.getGraphicalExplorerConfig() != null;
			reportDetails.setContextInformation("PRE_PIVOT_AND_GREX_PRESENT", String.valueOf(prePivotGrex));
			if (reportData != null) {
				reportDetails.setContextInformation("REPORT_DATA_FETCHED", "true");
				// Without a pre-pivot or graphical explorer config only the first rows go to the client.
				if (reportDetails.getPivotConfig() == null && reportDetails.getGraphicalExplorerConfig() == null) {
					// truncateReortData may return a shorter copy, so the result is set back on
					// the details before writing.
					reportData = this.truncateReortData(reportData, request.getSession().getId());
				}
				reportDetails.setReportData(reportData);
			}
			LogManager.logTest(sourceInfo, "Return Report:" + reportDetails);
			// writeObjectEncoded applies compression, its size limit and encryption from the
			// server defaults, using the session user's key.
			ServletResponseUtils.writeObjectEncoded(response, reportDetails, SMDDefaults.getInstance().isCompressionEnabled(), SMDDefaults.getInstance().getMaxCompressionDataSize(), SMDDefaults
					.getInstance().isEncryptionEnabled(), userInfo.getEncryptKey());
		} catch (Throwable e) {
			// The catch rethrows unchanged, so processRequest still decides how the failure is
			// logged and reported.
			throw e;
		}
	}

	/**
	 * Validates the session and returns the report data from the server as per
	 * the query executed.
	 */
	@SuppressWarnings("unchecked")
	protected void getReportData(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ServerException, ClassNotFoundException,
			SQLException, CloneNotSupportedException {
		if (!validateSession(request, response))
			return;
		try {
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
			SourceInfo sourceInfo = null;
			Map params = this.readMap(inputStream);
			String source = (String) params.get("Source");
			boolean useCache = "true".equalsIgnoreCase((String) params.get("Refresh"));
			boolean storeData = "true".equalsIgnoreCase((String) params.get("Cache"));
			String reportId = (String) params.get("ReportId");
			String positionCode = (String) params.get("PositionCode");
			Map parameterMap = (Map) params.get("Parameter_Map");
			MasterKeyDetails details = (MasterKeyDetails) params.get("MASTER_KEY_DETAILS");
			String sqlStatement = (String) params.get("SqlStatement");
			// When the client sends a report id but no SQL, the SQL is taken from the report's "S"
			// property. An explicit SqlStatement takes precedence.
			if (reportId != null && Utils.checkNullEmpty(sqlStatement))
				sqlStatement = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getReportProperty(reportId, "S");
			boolean longQueryWarning = Boolean.valueOf((String)params.get("LongQueryWarning"));
			List hiddenColumns = (List) params.get("hiddenColumns");
			List masterKeys = (List) params.get("masterKeys");
			boolean prePivotGrex = "true".equalsIgnoreCase((String) params.get("PrePivotGrex"));
			SMDDatabaseConfiguration configuration = SMDConfiguration.getInstance().getDatabase(userInfo.getEnv());
			// maxRows stays -1 unless the source is ADMIN_EVALUATE_SQL and the parameter map
			// carries SMD_MAXIMUM_ROWS; "200" gives 200. A non-numeric value throws
			// NumberFormatException, which processRequest reports as Request Failed.
			int maxRows = -1;
			if ("ADMIN_EVALUATE_SQL".equals(source)) {
				// Only this admin source checks the license here. A non-null status aborts with a
				// type 5 error.
				String message = ServerManager.getInstance().getEnvironment(configuration.getId()).getLicenseStatus(true);
				if (message != null) {
					throw new ServerException(message, 5);
				}
				if (parameterMap != null) {
					String maxRowsTemp = (String) parameterMap.get("SMD_MAXIMUM_ROWS");
					if (maxRowsTemp != null)
						maxRows = Integer.parseInt(maxRowsTemp);
				}
			}
			sourceInfo = new SourceInfo(source, request.getSession().getId(), response);
			LogManager.logTest(sourceInfo, "Get Report Data:" + reportId);
			UserDetails userDetails = new UserDetails(userInfo);
			userDetails.setPositionCode(positionCode);
			String datasourceId = (String) params.get("DataSourceId");
			// The report key is built from the user's profile, the data source id and the report
			// id. It is passed to fetchReportData together with the report cache directory of the
			// user's database.
			String reportKey = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getReportKey(userDetails.getProfile(), datasourceId, reportId);
			// storeData && !useCache is passed alongside storeData itself. With Cache "true" and
			// Refresh "true", the first becomes false while storeData stays true.
			ReportData data = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).fetchReportData(sourceInfo, reportKey, userDetails, reportId, sqlStatement, masterKeys, hiddenColumns, longQueryWarning, new EncryptionContext(parameterMap, details, null), storeData && !useCache, configuration.getReportCacheDirectory(), storeData, maxRows, null);
			if(!prePivotGrex){
				// Without pre-pivot or graphical explorer only the first rows go to the client.
				data = this.truncateReortData(data, request.getSession().getId());
			}
			// Truncation has already happened by this point, unless the client flagged
			// PrePivotGrex.
			LogManager.logTest(sourceInfo, "Return Report Data");
			ServletResponseUtils.writeObjectEncoded(response, data, SMDDefaults.getInstance().isCompressionEnabled(), SMDDefaults.getInstance().getMaxCompressionDataSize(), SMDDefaults.getInstance()
					.isEncryptionEnabled(), userInfo.getEncryptKey());
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Stores data larger than the client limit on the server and returns a copy
	 * holding only the first rows for the client.
	 */
	public ReportData truncateReortData(ReportData reportData, String sessionId) {
		// Null data, or data with no more rows than getMaxRowsToClient, is returned unchanged as
		// the same object.
		if (reportData != null && reportData.getData().size() > SMDDefaults.getInstance().getMaxRowsToClient()) {
			// The full data is stored in the session under a fresh id from ServerManager. The id
			// is set on it before cloning, and getTruncReportRecords and performPivotOperation
			// later use that id to reach the full rows.
			String serverRecordId = ServerManager.getInstance().nextId();
			SessionManager.getInstance().setAttribute(sessionId, "REPORT_DATA", String.valueOf(serverRecordId), reportData);
			reportData.setServerStoreId(serverRecordId);
			try{
				// Truncation is applied to the clone, so the stored object keeps all rows. If
				// clone throws, the exception is ignored and the stored object itself is truncated
				// below.
				reportData = (ReportData) reportData.clone();
			} catch(Exception e){
				
			}
			// The range passed is 0 to the limit minus 1. With a limit of 500 and 1200 rows, the
			// data is stored and truncateToSize(0, 499) is called on the copy.
			reportData.truncateToSize(0, SMDDefaults.getInstance().getMaxRowsToClient() - 1);
		}
		return reportData;
	}

	/**
	 * Filters the given data using the specified filter string.
	 */
	@SuppressWarnings("unchecked")
	protected void filterReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ServerException, ClassNotFoundException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map params = this.readMap(inputStream);
		String filterString = (String) params.get("FilterString");
		// CompressData is unboxed directly, so the client must always send it. When it is true,
		// the ReportData bytes are decompressed before being deserialized.
		boolean compressed = (Boolean) params.get("CompressData");
		byte[] reportData = (byte[]) params.get("ReportData");
		if (compressed)
			reportData = Utils.decompress(reportData);
		// The data to filter arrives as serialized bytes inside the map; it is not read from the
		// session store.
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(reportData));
		ReportData data = (ReportData) objectInputStream.readObject();
		List hiddenColumns = (List) params.get("hiddenColumns");
		List masterKeys = (List) params.get("masterKeys");
		// Filtering uses the session user's language, and the result is written encoded, as in
		// getReportData.
		ServletResponseUtils.writeObjectEncoded(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).filterReportData(new SourceInfo("REPORTER", request.getSession().getId(),
				response), userInfo.getLanguage(), data, filterString, hiddenColumns, masterKeys), SMDDefaults.getInstance().isCompressionEnabled(),
				SMDDefaults.getInstance().getMaxCompressionDataSize(), SMDDefaults.getInstance().isEncryptionEnabled(), userInfo.getEncryptKey());
	}

	/**
	 * Checks the status of a running query every 5 seconds until it has
	 * finished, then sends the result to the client, or a timeout error if no
	 * result is present.
	 */
	protected void getRunningQuery(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ServerException {
		// Polls once every 5000 ms. The session is validated on each pass, so an invalid session
		// ends the loop.
		while (true) {
			LogManager.logDebug("Checking Query Status");
			if(!validateSession(request, response))
				return;
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
			// While an EXECUTING_SQL statement is registered for the session, the query is treated
			// as running and the loop sleeps.
			Statement stmt = (Statement) SessionManager.getInstance().getAttribute(request.getSession().getId(), "EXECUTING_SQL", null);
			if (stmt == null) {
				// Once the statement is gone, the result parked under EXECUTING_REPORT_DATA is
				// sent. When that result is an Object[], the ReportData at index 1 is truncated
				// first, like other report replies.
				Object object = SessionManager.getInstance().getAttribute(request.getSession().getId(), "EXECUTING_REPORT_DATA", null);
				if (object != null) {
					if(object instanceof Object[]){
						Object[] objects = (Object[])object;
						objects[1] = this.truncateReortData((ReportData)objects[1], request.getSession().getId());
					}
					ServletResponseUtils.writeObjectEncoded(response, object, SMDDefaults.getInstance().isCompressionEnabled(),
							SMDDefaults.getInstance().getMaxCompressionDataSize(), SMDDefaults.getInstance().isEncryptionEnabled(), userInfo.getEncryptKey());
				} else {
					// With no statement and no result there is nothing to wait for. A
					// ServerException set to type 4 with the ReportTimeout message is written.
					ServerException exception = new ServerException(SMDResourceBundle.getInstance().getMessage("ReportTimeout"));
					exception.setType(4);
					this.writeObject(response, exception);
				}
				return;
			}
			try {
				// An interrupted sleep is ignored and the loop checks again.
				Thread.sleep(5000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cancels the query that is being executed.
	 */
	protected void cancelQuery(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ServerException {
		if(!validateSession(request, response))
			return;
		Statement stmt = (Statement) SessionManager.getInstance().getAttribute(request.getSession().getId(), "EXECUTING_SQL", null);
		if (stmt != null) {
			try {
				// The statement is stored under CANCEL_STATEMENT before cancel() is called. A
				// SQLException from cancel is only logged at debug level.
				SessionManager.getInstance().setAttribute(request.getSession().getId(), "CANCEL_STATEMENT", null, stmt);
				stmt.cancel();
			} catch (SQLException e) {
				LogManager.logDebug("Query Cancelled", e);
			}
		} else {
			// With no running statement, a result that has already been produced is sent instead,
			// truncated in the same way as in getRunningQuery.
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
			Object object = SessionManager.getInstance().getAttribute(request.getSession().getId(), "EXECUTING_REPORT_DATA", null);
			if (object != null) {
				if(object instanceof Object[]){
					Object[] objects = (Object[])object;
					objects[1] = this.truncateReortData((ReportData)objects[1], request.getSession().getId());
				}
				ServletResponseUtils.writeObjectEncoded(response, object, SMDDefaults.getInstance().isCompressionEnabled(),
						SMDDefaults.getInstance().getMaxCompressionDataSize(), SMDDefaults.getInstance().isEncryptionEnabled(), userInfo.getEncryptKey());
				return;
			}
		}
		// Reached after a cancel, and also when there is neither a statement nor a result. In both
		// cases the client gets the type 4 ReportTimeout exception.
		ServerException exception = new ServerException(SMDResourceBundle.getInstance().getMessage("ReportTimeout"));
		exception.setType(4);
		this.writeObject(response, exception);
	}

	/**
	 * Sends the license status and the license restrictions to the client.
	 */
	protected void checkLicenseValid(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		// Works without a session and reads ReportDatabase and User as request parameters. Without
		// ReportDatabase, the first configured database is used.
		String env = request.getParameter("ReportDatabase");
		if (env == null)
			env = SMDConfiguration.getInstance().getDatabases().get(0).getId();
		String userName = request.getParameter("User");
		String msg = ServerManager.getInstance().getEnvironment(env).getLicenseStatus(false);
		// When the status equals the literal compared here, the rejection is logged with
		// SessionManager and a USER_LOGIN_REJECTED audit record is written. The status is still
		// returned to the client unchanged.
		if("425:21".equals(msg)){
			SessionManager.getInstance().logRejected(env, userName);
			ServerManager.getInstance().getEnvironment(env).createAuditRecord(userName, null, "USER_LOGIN_REJECTED", null, null, "Number of connections exceed the limit", null);
		}
		// The reply bundles the environment's license restrictions with the status message exactly
		// as getLicenseStatus returned it.
		LicenseValidityResult result = new LicenseValidityResult();
		result.setLicenseRestrictions(ServerManager.getInstance().getEnvironment(env).getLicenseRestrictions());
		result.setValidityMsg(msg);
		this.writeObject(response, result);
	}

	/**
	 * Sends all active broadcast messages to the client as one line.
	 */
	public void getBroadCastMessage(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		// This handler passes a third argument of false to validateSession, unlike most handlers.
		if(!validateSession(request, response,false))
			return;
		List list = this.getEnvManager(request).getDaoFactory().getBroadCastDAO().listAll();
		StringBuffer buffer = new StringBuffer();
		for (BroadCastMessage msg : (List<BroadCastMessage>) list) {
			// Only messages whose status equals 1, with null and case ignored, are included, each
			// as "name: message" followed by a run of spaces. Active messages A and B appear one
			// after the other on a single line. With none active, the reply is an empty string.
			if (Utils.checkEqualsIgnoreNullAndCase(msg.getStatus(), 1)) {
				buffer.append(msg.getName()).append(": ");
				buffer.append(msg.getMessage()).append("                    ");
			}
		}
		this.writeObject(response, buffer.toString());
	}

	/**
	 * Schedules an already defined report.
	 */
	@SuppressWarnings("unchecked")
	protected void scheduleReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws Exception {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map params = this.readMap(inputStream);
		ScheduleReportItem reportItem = (ScheduleReportItem) params.get("ScheduleReportItem");
		String flagValue = (String) params.get("flagValue");
		ScheduleRecord record = reportItem.getScheduleRecord();
		// The limit message is resolved up front. It is written as a plain string, not an
		// exception, when the limit is reached.
		String errorMsg = SMDResourceBundle.getInstance().getServerString("ScheduleReportCountExceeded.msg");
		// The count limit applies only to new schedules (null id) in a licensed environment whose
		// limit is not -1. With a limit of 10 and 10 existing schedules, a new one is refused;
		// edits of existing schedules skip this check.
		if (this.getEnvManager(request).isLicensed() && reportItem.getId() == null
				&& this.getEnvManager(request).getLicenseRestrictions().getScheduleItemCount() != -1 && this.getEnvManager(request).getDaoFactory().getSchedulerDAO().listScheduleItems().size() >= this.getEnvManager(request).getLicenseRestrictions().getScheduleItemCount()) {
			this.writeObject(response, errorMsg);
			return;
		}
		SMDSchedulerConfiguration config = SMDConfiguration.getInstance().getDatabase(userInfo.getEnv()).getSchedulerConfiguration();
		// buildScheduleArgs returns the row id, the message for the client and an authorization
		// code, in that order.
		String[] records = this.getEnvManager(request).getDaoFactory().getSchedulerDAO().buildScheduleArgs(reportItem);
		// The environment's cache entries of type 12 are cleared, as deleteScheduledReport also
		// does after its change.
		NamedCache.getInstance(userInfo.getEnv()).clearType(0, Integer.valueOf(12));
		String rowid = records[0];
		String msg = records[1];
		String authCode = records[2];
		// The client is answered before any authorization email is built or sent.
		this.writeObject(response, msg);
		// An authorization email goes out only when all of these hold: flagValue is not true, the
		// record status is 3, the repeat frequency is not "O", an auth code came back, and the
		// scheduler configuration enables auth mail with a non-empty address list.
		if(!Utils.getBoolean(flagValue) && record.getStatus()==3 && !record.getRepeatFrequency().equals("O") && authCode!=null){
			if(config.isAuthEmailEnabled() && !Utils.checkNullEmpty(config.getAuthEmail())){
				String sheduledDate = record.getDisplayTime();
				// The link points back at this servlet's URL with RequestType 404, env, id and
				// auth_code. These are the parameters authorizeScheduleReport reads.
				String authLink = request.getRequestURL()+"?RequestType=404&env="+userInfo.getEnv()+"&id="+rowid+"&auth_code="+authCode;
				// The values fill placeholders {0} to {6} of AuthEmailFormat.msg in this order:
				// user, report id, report name, frequency label, email, scheduled display time,
				// link.
				Object[] values = new Object[]{reportItem.getUserName(), reportItem.getReportId(), reportItem.getReportName(), OptionCatalog.toLabel("SCHEDULER_FREQUENCY", record.getRepeatFrequency()), reportItem.getEmailId(),
						sheduledDate, authLink};
				String emailText = MessageFormat.format(SMDResourceBundle.getInstance().getCommonString("AuthEmailFormat.msg"), values);
				// The scheduler for the environment is obtained, or created, before the mail is
				// sent.
				ReportScheduler.getOrCreate(userInfo.getEnv(), true);
				// AuthEmail is a comma-separated list, split into the recipients.
				List emailList = Utils.getValueAsList(config.getAuthEmail(), ",");
				String subject = SMDResourceBundle.getInstance().getCommonString("AuthEmailSubject.msg");
				ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getConfigCache().sendText(emailList, subject, emailText);
				LogManager.logDebug("Auth Mail sent");
			}
		}
	}

	/**
	 * Sets the scheduler status of an already scheduled report.
	 */
	protected void setScheduleReportStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		// Status and rowid are passed to the DAO as raw strings, and the reply is null.
		String status = request.getParameter("ScheduleReportStatus");
		String rowid = request.getParameter("rowid");
		this.getEnvManager(request).getDaoFactory().getSchedulerDAO().updateSchedule(rowid, status);
		this.writeObject(response, null);
	}

	/**
	 * Returns all schedules or those of the current user.
	 */
	@SuppressWarnings("unchecked")
	protected void getScheduledReports(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		// All equal to "true" in any case lists every schedule; otherwise only the session user's
		// schedules are listed. Either list goes through filterScheduleItems before it is
		// returned.
		boolean all = "true".equalsIgnoreCase(request.getParameter("All"));
		List list = null;
		if (all) {
			list = this.getEnvManager(request).getDaoFactory().getSchedulerDAO().listScheduleItems();
		} else
			list = this.getEnvManager(request).getDaoFactory().getSchedulerDAO().listItemsByUser(userInfo.getUserName());
		this.writeObject(response, this.getEnvManager(request).filterScheduleItems(list));
	}

	/**
	 * Returns the schedule with the given id.
	 */
	protected void getScheduledReportItem(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		// The schedule id is read as a request parameter and the matching item is returned as is,
		// or whatever the DAO gives for an unknown id.
		String scheduleID = request.getParameter("ScheduledId");
		this.writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getSchedulerDAO().getScheduleItem(scheduleID));
	}

	/**
	 * Deletes a schedule and clears the cached schedules.
	 */
	protected void deleteScheduledReport(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String rowid = request.getParameter("rowid");
		// After the delete, the type 12 cache entries are cleared, matching scheduleReport.
		this.getEnvManager(request).getDaoFactory().getSchedulerDAO().deleteSchedule(rowid);
		NamedCache.getInstance(userInfo.getEnv()).clearType(0, Integer.valueOf(12));
		this.writeObject(response, null);
	}

	/** This function is invoked when the authorisation link is clicked. Authorises the record and writes the message in the request */
	public void authorizeScheduleReport(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Runs without a session, because it is reached from the emailed link. env defaults to the
		// first configured database.
		String rowid = request.getParameter("id");
		String authCode = request.getParameter("auth_code");
		String env = request.getParameter("env");
		if(env==null)
			env = SMDConfiguration.getInstance().getDatabases().get(0).getId();
		try {
			// getScheduleValue returns a string with a status prefix, and the prefix chooses the
			// page text.
			String msg = ServerManager.getInstance().getEnvironment(env).getDaoFactory().getSchedulerDAO().getScheduleValue(rowid, authCode);
			String displayMsg = "";
			if(msg.startsWith("00")){ /* Ok - authorised*/
				// For "00", the text after the first four characters is split on ":~". Its first
				// four fields fill AuthSuccess.msg, and the third is converted to a frequency
				// label.
				List messageList = Utils.getValueAsList(msg.substring(4), ":~", false);
				Object[] values = new Object[]{messageList.get(0),messageList.get(1),OptionCatalog.toLabel("SCHEDULER_FREQUENCY", (String)messageList.get(2)), messageList.get(3)};
				displayMsg = MessageFormat.format(SMDResourceBundle.getInstance().getCommonString("AuthSuccess.msg"), values);
			} else if(msg.startsWith("01")){ /* Already authorised */
				displayMsg = SMDResourceBundle.getInstance().getCommonString("AuthAlready.msg");
			} else if(msg.startsWith("99")){ /* Error  invalid authcode*/
				displayMsg = SMDResourceBundle.getInstance().getCommonString("AuthFail.msg");
			} else { /* error */
				// Any other prefix shows the message from its fourth character onward.
				displayMsg = msg.substring(3);
			}
			// Every outcome, including an exception, is shown through the same StaticReportError
			// page via the ErrorMsg request attribute.
			request.setAttribute("ErrorMsg", displayMsg);
			request.getRequestDispatcher("jsp/StaticReportError.jsp").forward(request, response);
		} catch (Exception e) {
			LogManager.logError("REPORTER: Unable to authscheduled report", e);
			request.setAttribute("ErrorMsg", e.getMessage());
			request.getRequestDispatcher("jsp/StaticReportError.jsp").forward(request, response);
		}
	}

	/**
	 * Returns the list of time zone ids and the list of their cities.
	 */
	protected void getTimeZonesMap(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		List list = this.getEnvManager(request).getDaoFactory().getTimezoneDAO().listAll();
		// Builds two parallel lists, so that ids.get(i) and cities.get(i) describe the same time
		// zone. The reply is [ids, cities].
		List ids = new ArrayList();
		List cities = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Timezone timezone = (Timezone) iter.next();
			ids.add(timezone.getId());
			cities.add(timezone.getCity());
		}
		List timeList = new ArrayList();
		timeList.add(ids);
		timeList.add(cities);
		this.writeObject(response, timeList);
	}

	/**
	 * Applies a user control operation to a report user.
	 */
	@SuppressWarnings("unchecked")
	public void performReportUserOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ServerException,
			ClassNotFoundException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map params = this.readMap(inputStream);
		String userName = (String) params.get("LoginId");
		String operation = (String) params.get("ControlType");
		ReportUser reportUser = (ReportUser) params.get("ReportUser");
		// The acting user comes from the session. The target login, control type and ReportUser
		// come from the map, and the environment's result is returned as is.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).applyUserControl(userInfo.getUserName(), userName, operation, reportUser));
	}

	/**
	 * Returns the requested report template.
	 */
	public void getReportTemplate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		// ReportTemplateDataIncluded counts as true unless it is "false" in any case, so a missing
		// parameter includes the template data. The reply goes through
		// closeConnectionAndWriteObject.
		this.closeConnectionAndWriteObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getTemplateDAO()
				.getTemplate(request.getParameter("ReportTemplateId"), !"false".equalsIgnoreCase(request.getParameter("ReportTemplateDataIncluded"))), null, null, null);
	}

	/**
	 * Returns the requested report theme.
	 */
	public void getReportTheme(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String templateId = request.getParameter("ReportThemeId");
		// The theme id comes from the ReportThemeId parameter, and the environment's theme is
		// returned unchanged.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getReportTheme(templateId));
	}
	
	/**
	 * Returns the repository preference for the given key.
	 */
	public void getDefaultPrefs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		// This handler and setDefaultPrefs read the UserInfo directly instead of calling
		// validateSession. They rely on a session already set up by a login.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String key = request.getParameter("PrefKey");
		this.closeConnectionAndWriteObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getRepositoryDAO().getRepositoryKey(key), null, null, null);
	}

	/**
	 * Stores the repository preference for the given key.
	 */
	public void setDefaultPrefs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String key = request.getParameter("PrefKey");
		String value = request.getParameter("PrefValue");
		// Stores PrefValue under PrefKey in the repository and replies with an empty string.
		ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getRepositoryDAO().setRepositoryValue(key, value);
		this.closeConnectionAndWriteObject(response, "", null, null, null);
	}

	/**
	 * Checks the open report security.
	 */
	public void checkOpenReportSecurity(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		// The enablement check runs first. Only when it yields no message are the security and
		// user checks run. The reply is the resulting message, or null when all checks pass.
		String errorMsg = this.isOpenReportEnabled(request);
		if (Utils.checkNullEmpty(errorMsg))
			errorMsg = this.getOpenReportSecurityMsg(request, response);
		this.writeObject(response, errorMsg);
	}

	/**
	 * Returns an error message if open report is not supported or not enabled,
	 * else null.
	 */
	public String isOpenReportEnabled(HttpServletRequest request) {
		String envName = request.getParameter("env");
		SMDDatabaseConfiguration database = null;
		if (envName != null) {
			database = SMDConfiguration.getInstance().getDatabase(envName);
		} else {
			database = SMDConfiguration.getInstance().getDatabases().get(0);
		}
		String errorMsg = null;
		// Both checks run, and the second overwrites the first. When the feature is neither
		// supported by the license nor enabled, the "not enabled" message is returned. A missing
		// database skips the license check and counts as not enabled.
		if (database != null && !ServerManager.getInstance().getEnvironment(database.getId()).getLicenseRestrictions().isOpenReportSupported()) {
			LogManager.logWarning("OpenReport feature not supported");
			errorMsg = "Open Report not supported";
		}		
		if (database == null || !database.isOpenReportEnabled()) {
			LogManager.logWarning("OpenReport feature not enabled");
			errorMsg = "Open Report not enabled, please contact your Administrator";
		}
		return errorMsg;
	}

	/**
	 * Returns an error message if the open report security check or the user
	 * check fails, else null.
	 */
	protected String getOpenReportSecurityMsg(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String envName = request.getParameter("env");
		SMDDatabaseConfiguration database = null;
		if (envName != null) {
			database = SMDConfiguration.getInstance().getDatabase(envName);
		} else {
			database = SMDConfiguration.getInstance().getDatabases().get(0);
		}
		String env = database.getId();
		String userName = request.getParameter("login");
		String authCode = request.getParameter("smd_code");
		String errorMsg = null;
		// check for security
		if (database.isOpenReportSecurityEnabled()) {
			String ip = request.getRemoteAddr();
			// The timeout is configured in minutes and converted to milliseconds, so 15 gives
			// 900000. SecurityCodeGenerator then checks smd_code against the login and client IP
			// within that window.
			long timeOut = database.getOpenReportTimeoutInterval() * 60 * 1000L;
			if (!SecurityCodeGenerator.checkOpenReportSecurity(database.getId(), authCode, userName, ip, timeOut)) {
				LogManager.logWarning("Unauthorized access of report attempted for Login: " + userName + ", IP Address: " + ip);
				errorMsg = "Unauthorized access attempted from machine with IP address " + ip + ", security violation notification sent to Administrator !";
			}
		}
		// The user checks run after the security check and replace its message when they fail. The
		// returned text therefore names the last failing check.
		if (Utils.checkNullEmpty(userName)) {
			LogManager.logInfo("OPEN_REPORT: No login parameter passed");
			errorMsg = SMDResourceBundle.getInstance().getServerString("OpenReport.NoUserPassed.msg");
		} else {
			// The user must exist and be a reporter user. Each failure has its own localized
			// message naming the login.
			ReportUser reportUser = ServerManager.getInstance().getEnvironment(env).getDaoFactory().getUserDAO().getById(userName);
			if (reportUser == null){
				LogManager.logInfo("OPEN_REPORT: No User found: " + userName);
				errorMsg = SMDResourceBundle.getInstance().getServerString("OpenReport.NoUserFound.msg", userName);
			} else if(!reportUser.isReporterUser()){
				LogManager.logInfo("OPEN_REPORT: No Reporter access: " + userName);
				errorMsg = SMDResourceBundle.getInstance().getServerString("OpenReport.NotReporterUser.msg", userName);
			}
		}
		return errorMsg;
	}

	/**
	 * Returns the SAP authentication parameters for the given login.
	 */
	public void performSAPAuth(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ServerException {
		// Works without a session. env, or the first database, chooses where SapDataManager looks
		// up the auth parameters for the login and smd_code.
		String envName = request.getParameter("env");
		SMDDatabaseConfiguration database = null;
		if (envName != null) {
			database = SMDConfiguration.getInstance().getDatabase(envName);
		} else {
			database = SMDConfiguration.getInstance().getDatabases().get(0);
		}
		String userName = request.getParameter("login");
		String authCode = request.getParameter("smd_code");
		this.writeObject(response, SapDataManager.getInstance().getAuthParameters(database.getId(), userName, authCode));
	}

	/**
	 * Emails the specified report.
	 */
	public void emailReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws IOException, ClassNotFoundException, SQLException {
		if(!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		// The sender's names come from the user record looked up by the upper-cased session user
		// name.
		ReportUser reportUser = ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getUserDAO().getById(userInfo.getUserName().toUpperCase());
		String userName = userInfo.getUserName();
		String firstName = reportUser.getFirstName();
		String lastName = reportUser.getLastName();
		String emailId = userInfo.getEmail();
		Map params = this.readMap(inputStream);
		// EmailFields is positional: 0 sender address, 1 to list, 2 cc list, 3 bcc list, 4 format
		// number, 5 subject, 6 message, 7 file name, 8 attachment type, 9 compressed report bytes,
		// 10 report id.
		List emailFields = (List) params.get("EmailFields");
		String senderEmailid = (String) emailFields.get(0);
		List toList = (List) emailFields.get(1);
		List ccList = (List) emailFields.get(2);
		List bccList = (List) emailFields.get(3);
		int format = Integer.parseInt((String) emailFields.get(4));
		String senderDisplayName;
		// The subject gets a sender prefix: first and last name when both are present, otherwise
		// the login, then the email in brackets if known, then a dash. Names "First" and "Last"
		// with no email and subject "Sales" give "First Last - Sales".
		if (!Utils.checkNullEmpty(firstName) && !Utils.checkNullEmpty(lastName)) {
			senderDisplayName = firstName + " " + lastName;
		} else {
			senderDisplayName = userName;
		}
		if (!Utils.checkNullEmpty(emailId)) {
			senderDisplayName = senderDisplayName + " " + "[" + emailId + "]" + " " + "-" + " ";
		} else{
			senderDisplayName = senderDisplayName + " " + "-" + " ";
		}
		String title = senderDisplayName + (String) emailFields.get(5);
		String message = (String) emailFields.get(6);
		String fileName = (String) emailFields.get(7);
		int type = Integer.parseInt((String) emailFields.get(8));
		byte[] reportData = (byte[]) emailFields.get(9);
		// Report bytes are optional. When present, they are always decompressed before being
		// attached.
		if (reportData != null)
			reportData = Utils.decompress(reportData);
		String reportId = (String) emailFields.get(10);
		// The numeric attachment type is mapped to the MIME type used for the attachment.
		String contentType = ServletResponseUtils.getMimeType(type);
		
		 try {
	            ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getConfigCache().sendEmail(senderEmailid, null,  toList, ccList,
							 bccList, title, message, format, contentType, fileName, reportData);
				// After sending, a REPORT_EMAILED audit record lists the recipients and the
				// subject.
				ServerManager.getInstance().getEnvironment(userInfo.getEnv()).createAuditRecord(userInfo.getUserName(), null, "REPORT_EMAILED", reportId, null, null, "To:" + toList
						+ ", CC: " + ccList + ", BCC: " + bccList + ", Subject: " + title);
	        } catch (Exception e) {
	            LogManager.logError("Error sending email", e);
	            this.writeObject(response, new ServerException(e.getMessage()));
	        }
		
		this.writeObject(response, SMDResourceBundle.getInstance().getMessage("MailedReport"));
	}

	/**
	 * Send SMS 
	 */
	public void sendSMS(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws IOException, ClassNotFoundException, SQLException {
		Map params = this.readMap(inputStream);
		List smsFields = (List) params.get("SMSFields");
		// SMSFields holds the recipient numbers as a String[] at index 0 and the text at index 1.
		// The SMS settings come from the session user's database configuration.
		String[] numbers = (String[]) smsFields.get(0);
		String message = (String) smsFields.get(1);
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		SMSConfiguration smsConfiguration = SMDConfiguration.getInstance().getDatabase(env).getSmsConfiguration();
		try {
			SmsUtils.sendToAll(smsConfiguration, numbers, message);
		} catch (ServerException e) {
			LogManager.logError("Error in sending SMS", e);
			this.writeObject(response, new ServerException(e.getMessage()));
		}
		
		this.writeObject(response, SMDResourceBundle.getInstance().getMessage("sentSMS"));
	}

	/**
	 * Returns the reports for the given unique identifiers.
	 */
	@SuppressWarnings("unchecked")
	public void getUniqueIdentifierReports(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		Map params = this.readMap(inputStream);
		List uniqueId = (List) params.get("UniqueIdentifier");
		// The client's list of unique identifiers is passed to the report DAO, and its report
		// matrix is returned as is.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(userInfo.getEnv()).getDaoFactory().getReportDAO().getReportMatrix(uniqueId));
	}

	/**
	 * Returns the requested rows of report data stored on the server.
	 */
	public void getTruncReportRecords(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, CloneNotSupportedException {
		if (!validateSession(request, response))
			return;
		String serverStoreId = request.getParameter("serverStoreId");
		int fromParam = Integer.parseInt(request.getParameter("start"));
		int toParam = Integer.parseInt(request.getParameter("end"));
		// Looks up the full data that truncateReortData stored in this session under
		// serverStoreId.
		ReportData reportData = (ReportData) SessionManager.getInstance().getAttribute(request.getSession().getId(), "REPORT_DATA", String.valueOf(serverStoreId));
		// An end of -1 returns the stored data whole. Otherwise a clone is cut to the start and
		// end rows, so the stored copy stays complete; start 500 and end 999 fetch the page after
		// a first 500 rows. An unknown id yields null.
		if(reportData!=null && toParam!=-1){
			reportData = (ReportData)reportData.clone();
			reportData.truncateToSize(fromParam, toParam);
		}
		this.writeObject(response, reportData);
	}

	// Reads each requested path as a resource of this web application, prefixed with "/". It
	// replies, compressed, with one byte array per path in request order.
	public void getResource(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException {
		Map params = this.readMap(inputStream);
		String paths[] = (String[]) params.get("text");
		byte[][] bytes = new byte[paths.length][];
		for(int i=0; i< paths.length; i++){
			InputStream in = this.getServletContext().getResourceAsStream("/"+paths[i]);
			byte[] resp = new byte[in.available()];
			in.read(resp);
			in.close();
			bytes[i] = resp;
		}
		ServletResponseUtils.writeObjectCompressed(response, bytes, true, 1000);
	}

	/**
	 * Performs a favorite operation.
	 */
	public void performFavoriteOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, ClassNotFoundException, SQLException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map parameters = this.readMap(inputStream);
		// The whole map is handed to FavoriteManager along with the session user's environment,
		// and the manager's result is returned.
		this.writeObject(response, FavoriteManager.getInstance().execute(env, parameters));
	}

	/**
	 * Persists a report treatment.
	 */
	@SuppressWarnings("unchecked")
	protected void performTreatmentOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException,
			ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String operationType = (String) params.get("ControlType");
		// The login used for the treatment comes from the map, not from the session user.
		String userName = (String) params.get("login");
		String reportId = (String) params.get("ReportId");
		ReportTreatment treatment = (ReportTreatment) params.get("Treatment");
		this.writeObject(response, TreatmentManager.getInstance().persistTreatment(env, operationType, userName, reportId, treatment));
	}

	/**
	 * Returns the treatments with the given ids.
	 */
	protected void getSelectedTreatments(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		// The ids arrive as a String[] under "ID", and the loaded treatments are returned as
		// TreatmentManager gives them.
		String ids[] = (String[]) params.get("ID");
		this.writeObject(response, TreatmentManager.getInstance().loadTreatments(env, ids));
	}

	/**
	 * Deletes the given treatment.
	 */
	protected void deleteTreatment(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		String treatmentId = request.getParameter("TreatmentId");
		// Deletes by the TreatmentId request parameter and replies with null.
		TreatmentManager.getInstance().deleteTreatment(env, treatmentId);
		this.writeObject(response, null);
	}

	/**
	 * Returns the treatments of a report for the current user.
	 */
	protected void getTreatments(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String reportId = (String) params.get("ReportId");
		// Lists the treatments of the requested report that belong to the session user.
		this.writeObject(response, TreatmentManager.getInstance().listTreatments(env, reportId, userInfo.getUserName()));
	}

	/**
	 * Saves the updated treatments.
	 */
	@SuppressWarnings("unchecked")
	protected void updateTreatments(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		List toUpdate = (List) params.get("Updated");
		// The "Updated" list is saved in one call, and the reply is an empty string.
		TreatmentManager.getInstance().saveAllTreatments(env, toUpdate);
		this.writeObject(response, "");
	}

	/**
	 * Dispatches the given schedule to run now.
	 */
	protected void runScheduleReport(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String id = request.getParameter("ID");
		// The single id is wrapped in a list for getItemsByIds. Only the first returned item is
		// dispatched, through the environment's scheduler, which is created if missing. An unknown
		// id dispatches nothing, and the reply is an empty string in both cases.
		List list = Utils.createList(new String[] { id });
		List scheduledItems = this.getEnvManager(request).getDaoFactory().getSchedulerDAO().getItemsByIds(list);
		if (scheduledItems != null && scheduledItems.size() > 0) {
			ReportScheduler.getOrCreate(userInfo.getEnv(), true).getDispatcher().scheduleReport((ScheduleReportItem) scheduledItems.get(0));
		}
		this.writeObject(response, "");
	}

	/**
	 * Performs a pivot operation on report data stored on the server.
	 */
	@SuppressWarnings("unchecked")
	protected void performPivotOperation(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		Map params = this.readMap(inputStream);
		String serverStoreId = (String) params.get("serverStoreId");
		String method = (String) params.get("Operation");
		SourceInfo sourceInfo = new SourceInfo("REPORTER", request.getSession().getId(), response);
		// The full request map, including serverStoreId and Operation, is passed on so the pivot
		// method can read its own arguments. serverStoreId names data stored by truncateReortData.
		this.writeObject(response, ServerManager.getInstance().invokePivotMethod(sourceInfo, serverStoreId, method, params));
	}

	// Replies with null without touching the session.
	protected void ping(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		this.writeObject(response, null);
	}

	/**
	 * Writes the loader settings as JavaScript variables.
	 */
	protected void getLoaderPrefs(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		// Builds four JavaScript declarations. show-loader is inserted unquoted, so it has to be a
		// JavaScript literal such as true. The three resource strings are wrapped in double
		// quotes. The output begins "var showLoader = true;" and continues with logoPath,
		// loaderMessage and loaderWelcome lines.
		String showLoaderPref = "var showLoader = " + SMDDefaults.getInstance().getDefaltValue("show-loader") + ";";
		String logoPref = showLoaderPref + "\n var logoPath = \"" + SMDResourceBundle.getInstance().getCommonString("LoaderLogoPath") + "\";";
		String loaderMsg = logoPref + "\n var loaderMessage = \"" + SMDResourceBundle.getInstance().getCommonString("LoaderMessage.msg") + "\";";
		String loaderWelcome = loaderMsg + "\n var loaderWelcome = \"" + SMDResourceBundle.getInstance().getCommonString("LoaderWelcome.msg") + "\";";
		// The script is sent as raw bytes with content type text/javascript.
		ServletResponseUtils.writeBytesWithContentType(response, loaderWelcome.getBytes(), "text/javascript");
	}

	/**
	 * Saves a pre-report treatment.
	 */
	protected void savePreReportTreatment(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException,
			ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String id = (String) params.get("ID");
		ReportTreatment data = (ReportTreatment) params.get("Data");
		// Saves the "Data" treatment under the "ID" from the map and replies with null.
		TreatmentManager.getInstance().saveTreatment(env, id, data);
		this.writeObject(response, null);
	}

	/**
	 * Returns the preferences of the current user.
	 */
	protected void getUserPreferences(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		// Returns the stored preferences of the session user.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(env).getDaoFactory().getUserDAO().getPreferences(userInfo.getUserName()));
	}

	/**
	 * Saves the preferences of the current user.
	 */
	@SuppressWarnings("unchecked")
	protected void updateUserPreferences(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		UserPreferences data = (UserPreferences) params.get("UserPreferences");
		// Saves the UserPreferences from the map for the session user and replies with null.
		ServerManager.getInstance().getEnvironment(env).getDaoFactory().getUserDAO().savePreferences(userInfo.getUserName(), data);
		this.writeObject(response, null);
	}

	/**
	 * Returns the map locations for the given data.
	 */
	@SuppressWarnings("unchecked")
	protected void getMapLocations(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		Map params = this.readMap(inputStream);
		List data = (List) params.get("Data");
		// The "Data" list is resolved through MapLocationRegistry, and its locations are returned.
		this.writeObject(response, MapLocationRegistry.getInstance().findLocations(data));
	}

	/**
	 * Adds a report note.
	 */
	protected void addNotes(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		SMDReportNote reportNotes = (SMDReportNote) params.get("ReportNotes");
		// Saves the SMDReportNote from the map in the session user's environment and replies with
		// null.
		ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().saveItem(reportNotes);
		this.writeObject(response, null);
	}

	/**
	 * Returns the notes for the given id and key.
	 */
	protected void getNotes(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String id = (String) params.get("ID");
		String reportID = (String) params.get("Key");
		// Notes are listed for the session user, filtered by the "ID" and "Key" values.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().listNotes(userInfo.getUserName(), id, reportID));
	}

	/**
	 * Returns the attachment with the given id.
	 */
	protected void getAttachmentObject(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException,
			IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String attachmentId = (String) params.get("ID");
		// Returns the attachment stored under the given id.
		this.writeObject(response, ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().getAttachment(attachmentId));
	}

	/**
	 * Updates a report note.
	 */
	protected void updateNote(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		SMDReportNote reportNotes = (SMDReportNote) params.get("ReportNotes");
		// Updates the SMDReportNote from the map and replies with null.
		ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().updateItem(reportNotes);
		this.writeObject(response, null);
	}

	/**
	 * Deletes the note with the given id.
	 */
	protected void deleteNote(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String id = (String) params.get("ID");
		// Deletes by calling deleteById with the "ID" value.
		ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().deleteById(id);
		this.writeObject(response, null);
	}

	/**
	 * Returns whether notes are attached to the given report.
	 */
	protected void isNotesAttachedToReport(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException,
			IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		ReportDetails details = (ReportDetails) params.get("ReportDetails");
		// Checks for the session user's notes on the given ReportDetails and wraps the answer in a
		// Boolean.
		this.writeObject(response, Boolean.valueOf(ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().hasNote(userInfo.getUserName(), details)));
	}

	/**
	 * Deletes the attachment with the given id.
	 */
	protected void deleteAttachment(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, SQLException, ClassNotFoundException, IOException {
		if (!validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		Map params = this.readMap(inputStream);
		String id = (String) params.get("ID");
		// Deletes by calling deleteNotes with the "ID" value.
		ServerManager.getInstance().getEnvironment(env).getDaoFactory().getNotesDAO().deleteNotes(id);
		this.writeObject(response, null);
	}

	/**
	 * Returns the users of the environment.
	 */
	protected void getUsers(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if (!validateSession(request, response))
			return;
		// ReportUser must be exactly "true", case sensitive, while NamesOnly is compared ignoring
		// case.
		boolean reportUserOnly = "true".equals(request.getParameter("ReportUser"));
		boolean namesOnly = "true".equalsIgnoreCase(request.getParameter("NamesOnly"));
		this.writeObject(response, this.getEnvManager(request).getUsers(reportUserOnly, namesOnly));
	}

	/**
	 * Process a write back operation
	 */
	@SuppressWarnings("unchecked")
	public void writebackDataset(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream)
			throws ServerException, ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		Map input = this.readMap(inputStream);
		// Map keys are ID for the data source, Data for the key rows, ColumnData for the included
		// columns and Table_Name for the target table. The parameter map, master key details and
		// expression map are bundled in the EncryptionContext.
		String datasourceId = (String)input.get("ID");
		List keysList = (List)input.get("Data");
		List includedColumns = (List)input.get("ColumnData");
		String tableName = (String)input.get("Table_Name");
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		UserDetails userDetails = new UserDetails(userInfo);
		SourceInfo sourceInfo = new SourceInfo("WRITEBACK-DATASET", request.getSession().getId(), response);
		Map parameterMap = (Map) input.get("Parameter_Map");
		MasterKeyDetails details = (MasterKeyDetails) input.get("MASTER_KEY_DETAILS");
		Map expressionMap = (Map)input.get("Expression_Map");
		this.writeObject(response, this.getEnvManager(request).writeBackDataset(sourceInfo, userDetails, datasourceId, tableName, includedColumns, keysList, new EncryptionContext(parameterMap, details, expressionMap)));
	}

	/**
	 * File System Request
	 */
	public void getFileSystemInfo(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServerException, ServletException, IOException, SQLException,
			ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		// Swing's FileSystemView runs on the server host, so the files and roots returned are
		// those of the server machine.
		FileSystemView fsv = FileSystemView.getFileSystemView();
		Map map = this.readMap(inputStream);
		String flagValue = (String) map.get("flagValue");
		Object[] params = (Object[])map.get("Data");
		SMDFileInfo[] smFiles = null;
		// "getFiles" lists params[0], resolved through FileBrowser, with params[1] as the
		// useFileHiding flag of getFiles. "getRoots" lists the file system roots. Any other flag
		// replies with null.
		if (flagValue.equals("getFiles")) {
			File[] files = fsv.getFiles(FileBrowser.getInstance().resolveFile((String)params[0]), (Boolean)params[1]);
			// FileBrowser turns the File objects into SMDFileInfo entries for the reply.
			smFiles = FileBrowser.getInstance().describeFiles(files, fsv);
		} else if (flagValue.equals("getRoots")) {
			File[] files = fsv.getRoots();
			smFiles = FileBrowser.getInstance().describeFiles(files, fsv);
		}
		this.writeObject(response, smFiles);
	}

	/**
	 * Get the OLAP metadata. Used by olap components for the details of catalogs, cubes, etc.
	 */
	public void getOLAPMetaData(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServerException, ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		Map map = this.readMap(inputStream);
		// ObjectType is unboxed from an Integer, so it must be present. It selects what
		// readMetaData returns for the data source and parameter set.
		int objectType = (Integer)map.get("ObjectType");
		String dataSourceId = (String)map.get("DataSourceId");
		OLAPMetaData.OLAPParameterSet parameterSet = (OLAPMetaData.OLAPParameterSet)map.get("Parameter_Map");
		this.writeObject(response, this.getEnvManager(request).getFileManager().readMetaData(objectType, dataSourceId, parameterSet));
	}
	
	/**
	 * Get the OLAP metadata. Gets a list of connection catalogs.  
     * Used by olap components.
	 */
	public void getOLAPDatasourceCatalogs(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServerException, ServletException, IOException, SQLException, ClassNotFoundException {
		if (!validateSession(request, response))
			return;
		Map map = this.readMap(inputStream);
		DataSource datasource = (DataSource)map.get("datasource");
		// The DataSource from the map is passed to the file manager, and its catalog list is
		// returned.
		this.writeObject(response, this.getEnvManager(request).getFileManager().listCatalogs(datasource));
	}

	/**
	 * Test request; does nothing.
	 */
	protected void testRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
	}
	
	/**
	 * This function is responsible for providing banner information for the ad
	 * panel
	 */
	@SuppressWarnings("unchecked")
	public void getAdverts(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		if (!this.validateSession(request, response))
			return;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		// The "Data" parameter is read as a string and parsed as the advert type for the session
		// user.
		int adType = Integer.parseInt(Utils.getString(request.getParameter("Data")));
		this.writeObject(response, this.getEnvManager(request).getFrediSynchroniser().selectAdverts(userInfo.getUserName(), adType));
	}

	/* Log clicking of an advert by the user */
	public void logAdvertClickedEvent(HttpServletRequest request, HttpServletResponse response, ObjectInputStream inputStream) throws ServletException, IOException, SQLException, ClassNotFoundException {
		if (!this.validateSession(request, response))
			return;
		Map params = this.readMap(inputStream);
		AdvertLogRecord result = (AdvertLogRecord) params.get("Data");
		// Logs the AdvertLogRecord from the map and replies with null.
		this.getEnvManager(request).getDaoFactory().getAdvertDAO().logAdvert(result);
		this.writeObject(response, null);
	}
	
	/**
	 * Returns the environment of the user in the session.
	 */
	public EnvironmentManager getEnvManager(HttpServletRequest request) {
		// Callers validate the session first. The environment is chosen by the env of the
		// session's UserInfo.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(this.getUserAttrKey());
		String env = userInfo.getEnv();
		return ServerManager.getInstance().getEnvironment(env);
	}
	
	@Override
	protected String getUserAttrKey() {
		// Returns "UserInfo", the attribute under which processLoginReturnSession stores the user.
		// Every handler here reads the session user through this key.
		return USER_ATTRIBUTE_KEY;
	}
	
	@Override
	public void destroy() {
	    // Only delegates to the base servlet's destroy.
	    super.destroy();
	}
}
