/*
 * Builds one parameter map for each report-server operation and sends it through the request
 * helpers inherited from ServerClient, casting most replies to the type the caller expects. Most
 * methods fill a fresh HashMap with string keys and turn booleans and numbers into strings with
 * String.valueOf; many leave out an optional entry when its argument is null. Several public
 * methods are thin overloads that fill default arguments and fall through to one full method, so a
 * change to a request's keys belongs in that last method. Report templates are cached on local
 * disk under a file name built from the template id and its update time, and getCachedTemplatePath
 * and cacheTemplate must build that name the same way. User details come from the shared
 * application context, and chat requests go to a second servlet address built from the same server
 * base URL.
 */
package com.prinonex.reporter.data;

import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;
import com.prinonex.common.DataAccessInterface;
import com.prinonex.common.DataSource;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.MapKey;
import com.prinonex.common.MasterKey;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDMapLocation;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserPreferences;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.PreferencesStore;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is the main data access class for communicating with the report server.
 *
 */
public class ReportDataAccess extends ServerClient implements DataAccessInterface
{

   /**
    *
    * @param servletUrl The servlet Url
    * @param context The application context.
    */
   public ReportDataAccess(URL servletUrl, ApplicationContext context)
   {
      // The superclass constructor must run first, because the next line reads the inherited
      // clientIdentifier and serverUrl-based state to build the preferences store keyed by this
      // server URL and client.
      super(servletUrl, context);
      this.uiLayer = new PreferencesStore(servletUrl.toString(), clientIdentifier);
   }

   /**
    * Returns the shared ServerClient instance cast to this type; if the registered instance is
    * some other ServerClient subclass, the cast throws ClassCastException, so this is only valid
    * in the reporter application.
    */
   public static ReportDataAccess getInstance()
   {
      return (ReportDataAccess) ServerClient.getInstance();
   }

   /**
    * The servlet address is plain string concatenation, so serverUrl must already end with a path
    * separator; a base ending in "/app/" gives "/app/ReportServlet", while one without the
    * trailing slash would merge the names.
    */
   @Override
   public String getServletName()
   {
      return this.serverUrl + "ReportServlet";
   }

   /**
    * Built the same way as getServletName, so the same trailing-separator rule on serverUrl
    * applies.
    */
   public String getMapTileServletUrl()
   {
      return this.serverUrl + "MapTileServlet";
   }

   /**
    * Chat calls below pass this address to executeRequest directly instead of using the default
    * report servlet.
    */
   public String getChatServletUrl()
   {
      return this.serverUrl + "ChatServlet";
   }

   /**
    * Checks the validity of the user's license.
    *
    * @param databaseName database name
    * @param siteName the user
    * @return LicenseValidityResult
    * @throws ServerException
    */
   public LicenseValidityResult checkLicenseValidity(String databaseName, String siteName) throws ServerException
   {
      // The database and site entries are added only when non-null, so the server sees a missing
      // key rather than the text "null"; the report id entry is always sent.
      Map map = new HashMap();
      if (databaseName != null)
      {
         map.put("ReportDatabase", String.valueOf( databaseName));
      }

      map.put("ReportId", "-1");

      if (siteName != null)
      {
         map.put("User", String.valueOf( siteName));
      }

      return (LicenseValidityResult) request(106, map);
   }

   /**
    * Runs a custom action with specified parameters.
    *
    * @param parameters The parameters
    * @return Object which represents the result of the operation.
    * @throws ServerException
    */
   public Object getCurrentUser(Map<String, String> parameters) throws ServerException
   {
      // Both branches of the conditional yield the same map, so a null parameter map is passed on
      // as null and the server gets no entries.
      return this.requestObject(RequestConstants.GET_CURRENT_USER_REQUEST, parameters == null
         ? null
         : parameters, true);
   }

   public Object[] authenticateUser(String userName, String domainName, String language) throws ServerException
   {
      Map data = new HashMap();
      data.put("UserName", userName);
      // The domain name is sent under the "DomainName" key; the server side reads it from
      // there.
      data.put("DomainName", domainName);
      data.put("language", language);
      data.put("Source", this.getClientIdentifier());
      // The client JVM's default zone id is sent, so server-side time handling for this session
      // follows the machine the client runs on, not the server.
      TimeZone timesZone = TimeZone.getDefault();
      data.put("TIMEZONE", timesZone.getID());

      return (Object[]) this.requestObject(RequestConstants.CHECK_AND_GET_SSO_USER, data, true);
   }

   public String getAuthenticationCode(String hash, String userName, String code) throws ServerException
   {
      Map data = new HashMap();
      // Each of the three values is sent only when non-null, under the short keys the security
      // request reads; a caller can omit any of them.
      if (hash != null)
      {
         data.put("env", hash);
      }

      if (userName != null)
      {
         data.put("login", userName);
      }

      if (code != null)
      {
         data.put("smd_code", code);
      }

      return (String) this.request(RequestConstants.OPENREPORT_SECURITY_REQUEST, data);
   }


   /**
    * Type-specific method for logging on the user
    */
   public Object loginUser(String login, String pswd, String reportDatabase, String language) throws ServerException
   {
      return this.loginUserFull(login, pswd, reportDatabase, language, null, true);
   }

   /**
    * Same as loginUser but lets the caller turn off the server's login requirement; the email id
    * is still left out.
    */
   public Object loginUserRequired(String login, String pswd, String reportDatabase, String language, boolean loginRequired) throws ServerException
   {
      return this.loginUserFull(login, pswd, reportDatabase, language, null, loginRequired);
   }

   public Object loginUserFull(String login, String pswd, String reportDatabase, String language, String emailId, boolean loginRequired) throws ServerException
   {
      Map data = new HashMap();
      data.put("User", login);
      // The user name and language are always put even when null, but the password, database and
      // email id are sent only when present, so a null password means the key is absent.
      if (pswd != null)
      {
         data.put("pswd", pswd);
      }

      data.put("language", language);
      if (reportDatabase != null)
      {
         data.put("ReportDatabase", reportDatabase);
      }

      if (emailId != null)
      {
         data.put("smd_user", emailId);
      }

      // Sent as the text "true" or "false", like every boolean flag in this class.
      data.put("LoginRequired", String.valueOf( loginRequired));
      data.put("Source", this.getClientIdentifier());
      TimeZone timesZone = TimeZone.getDefault();
      data.put("TIMEZONE", timesZone.getID());
      return this.requestObject(RequestConstants.LOGIN_REQUEST, data, true);
   }

   /**
    *
    * @param ids the group ids, may be null
    * @return List[]
    * @throws ServerException
    */
   public List<?>[] getGroups(List<String> ids) throws ServerException
   {
      Map data = new HashMap();
      if (ids != null)
      {
         data.put("groups", ids);
      }

      return (List[]) this.requestObject(RequestConstants.ALL_REPORTS_REQUEST, data, true);
   }

   /**
    * Gets the levels map.
    *
    * @param levelsMap The levels map
    * @return List of levels
    * @throws ServerException
    */
   public List<List<String>> getLevelsMap(Map<String, String> levelsMap) throws ServerException
   {
      // The levels map is always put, even when null.
      Map data = new HashMap();
      data.put("LevelsMap", levelsMap);
      return (List<List<String>>) this.requestObject(RequestConstants.OPENREPORT_REPORTS_REQUEST, data, true);
   }

   /**
    *
    * @param reportId The id of the report
    * @param source The data source id
    * @param sqlStatement The SQL statement, may be null
    * @param masterKeys The master keys
    * @param hiddenColumns The hidden columns
    * @param longQueryWarning Whether to show a warning for long running report
    * @param isRefresh Whether refresh operation
    * @param cache Whether to cache result
    * @param parameterObject The report parameters
    * @param keyDetails The master key details
    * @return ReportData representing the data.
    * @throws ServerException
    */
   public ReportData getReportDataByKeys(String reportId, String source, String sqlStatement,
                                         List<MasterKey> masterKeys, List<String> hiddenColumns,
                                         boolean longQueryWarning,
                                         boolean isRefresh, boolean cache, Map<String, Object> parameterObject, MasterKeyDetails keyDetails) throws ServerException
   {
      return this.getReportDataByKeysPivot(reportId, source, sqlStatement, masterKeys, hiddenColumns, longQueryWarning, isRefresh, cache, parameterObject, keyDetails, false);
   }

   public ReportData getReportDataByKeysPivot(String reportId, String source, String sqlStatement,
                                              List<MasterKey> masterKeys, List<String> hiddenColumns,
                                              boolean longQueryWarning,
                                              boolean isRefresh, boolean cache,
                                              Map<String, Object> parameterObject,
                                              MasterKeyDetails keyDetails, boolean hasPrePivot) throws ServerException
   {

      // The client id comes from this connection, so callers of this overload cannot ask on behalf
      // of another client; use getReportDataFromSourcePivot for that.
      String clientId = this.getClientIdentifier();
      return getReportDataFromSourcePivot(clientId,
           reportId, source, sqlStatement, masterKeys, hiddenColumns, longQueryWarning, isRefresh, cache, parameterObject, keyDetails, hasPrePivot);
   }

   /**
    * Same as getReportDataFromSourcePivot with pre-pivot set to false.
    */
   public ReportData getReportDataFromSource(String clientId, String reportId, String source, String sqlStatement,
                                             List<MasterKey> masterKeys, List<String> hiddenColumns,
                                             boolean longQueryWarning,
                                             boolean isRefresh, boolean cache, Map<String, Object> parameterObject, MasterKeyDetails keyDetails) throws ServerException
   {
      return this.getReportDataFromSourcePivot(clientId,
              reportId, source, sqlStatement, masterKeys, hiddenColumns, longQueryWarning, isRefresh, cache, parameterObject, keyDetails, false);
   }

   /**
    * Every report-data overload ends here, so this is the single place that decides which keys a
    * data request carries.
    */
   public ReportData getReportDataFromSourcePivot(String clientId, String reportId, String source, String sqlStatement,
                                             List<MasterKey> masterKeys, List<String> hiddenColumns,
                                             boolean longQueryWarning,
                                             boolean isRefresh, boolean cache,
                                             Map<String, Object> parameterObject,
                                             MasterKeyDetails keyDetails,
                                             boolean hasPrePivot) throws ServerException
   {
      ClientLogger.logMessage("Start Get Report Data");
      Map data = new HashMap();
      // Source, report id and data source id are always put even when null; getSQLResult relies on
      // this by passing a null report id.
      data.put("Source", clientId);
      data.put("ReportId", reportId);
      data.put("DataSourceId", source);
      if (sqlStatement != null)
      {
         data.put("SqlStatement", sqlStatement);
      }

      // The three flags are always sent as "true" or "false", so the server can read them without
      // checking for absence.
      data.put("LongQueryWarning", String.valueOf(longQueryWarning));
      data.put("Refresh", String.valueOf(isRefresh));
      data.put("Cache", String.valueOf(cache));
      // The parameter map, master key details, hidden columns and master keys are each sent only
      // when non-null.
      if (parameterObject != null)
      {
         data.put("Parameter_Map", parameterObject);
      }

      if (keyDetails != null)
      {
         data.put("MASTER_KEY_DETAILS", keyDetails);
      }

      if (hiddenColumns != null)
      {
         data.put("hiddenColumns", hiddenColumns);
      }

      if (masterKeys != null)
      {
         data.put("masterKeys", masterKeys);
      }

      // The pre-pivot flag is always sent, defaulting to "false" through the shorter overloads.
      data.put("PrePivotGrex", String.valueOf(hasPrePivot));
      ClientLogger.logMessage("End Get Report Data");
      return (ReportData) this.requestWithOptions(RequestConstants.GET_REPORT_DATA_REQUEST, data, true, false, true, false);
   }

   public ReportData getSQLResult(String clientId, String sqlStatement, String dataSourceId, Map<String, Object> parameterObject, MasterKeyDetails keyDetails) throws ServerException
   {
      // The report id is null, and the master keys and hidden columns are left out.
      return this.getReportDataFromSource(clientId, null, dataSourceId, sqlStatement, null, null, false, false, false, parameterObject, keyDetails);
   }

   /**
    * The hidden columns are sent only when given; the reply is returned uncast because its type is
    * left to the server.
    */
   public Object getRunningQuery(List<String> hiddenColumns) throws ServerException
   {
      Map data = new HashMap();
      if (hiddenColumns != null)
      {
         data.put("hiddenColumns", hiddenColumns);
      }

      return this.requestObject(RequestConstants.GET_RUNNING_QUERY_REQUEST, data, true);
   }

   /**
    * Asks for a slice of a result already held on the server under serverStoreId; start and end go
    * as decimal strings, and how the bounds are applied is decided by the server.
    */
   public ReportData getReportDataRange(String serverStoreId, int start, int end) throws ServerException
   {
      Map data = new HashMap();
      data.put("serverStoreId", serverStoreId);
      data.put("start", String.valueOf( start));
      data.put("end", String.valueOf(end));
      return (ReportData) this.request(RequestConstants.GET_TRUC_REPORT_RECORDS, data);
   }

   /**
    * Delegates with no master key details.
    */
   public ReportDetails getReportDetails(String reportDetailId) throws ServerException
   {
      return this.getReportDetailsWithKeys(reportDetailId, null);
   }

   public ReportDetails getReportDetailsWithKeys(String reportId, MasterKeyDetails keyDetails) throws ServerException
   {
      ClientLogger.logMessage("Start Get Report Details");
      Map data = new HashMap();
      // String.valueOf turns a null id into the text "null" rather than leaving the key out.
      data.put("ReportId", String.valueOf(reportId));
      // The position code is sent only when the context holds user info, so this call also works
      // before login details are known.
      if (this.context.getUserInfo() != null)
      {
         data.put("PositionCode", this.context.getUserInfo().getPositionCode());
      }

      if (keyDetails != null)
      {
         data.put("MASTER_KEY_DETAILS", keyDetails);
      }

      ReportDetails rd = (ReportDetails) this.requestObject(RequestConstants.REPORT_DETAILS_REQUEST, data, true);
      ClientLogger.logMessage("End Get Report Details");
      return rd;
   }

   /**
    * Delegates with data warnings shown.
    */
   public ReportDetails getReport(String reportId, Map<String, Object> parameterObject, MasterKeyDetails keyDetails, boolean fullTemplateData, boolean checkValidity) throws ServerException
   {
      return this.getReportWithErrors(reportId, parameterObject, keyDetails, fullTemplateData, checkValidity, true);
   }

   /**
    * Delegates with the web service flag set to false.
    */
   public ReportDetails getReportWithErrors(String reportId, Map<String, Object> parameterObject, MasterKeyDetails keyDetails, boolean fullTemplateData, boolean checkValidity, boolean showDataWarnings) throws ServerException
   {
       return this.getReportFull(reportId, parameterObject, keyDetails, fullTemplateData, checkValidity, showDataWarnings, false);

   }

   /**
    * Every getReport overload ends here; besides the report id and client source, it adds the
    * caller's position code when user info exists and sends each flag as text.
    */
   public ReportDetails getReportFull(String reportId, Map<String, Object> parameterObject, MasterKeyDetails keyDetails, boolean fullTemplateData, boolean checkValidity, boolean showDataWarnings, boolean hasWebService) throws ServerException
   {
      ClientLogger.logMessage("Start Get Report");
      Map data = new HashMap();
      data.put("Source", this.getClientIdentifier());
      data.put("ReportId", String.valueOf(reportId));
      if (this.context.getUserInfo() != null)
      {
         data.put("PositionCode", this.context.getUserInfo().getPositionCode());
      }

      data.put("LongQueryWarning", String.valueOf(fullTemplateData));
      data.put("Refresh", String.valueOf(checkValidity));
      if (parameterObject != null)
      {
         data.put("Parameter_Map", parameterObject);
      }
      data.put("ParaIncluded",String.valueOf(hasWebService));
      if (keyDetails != null)
      {
         data.put("MASTER_KEY_DETAILS", keyDetails);
      }

      data.put("ShowDataError", String.valueOf(showDataWarnings));
      // Uses the same option set as the report-data request above.
      ReportDetails rd = (ReportDetails) this.requestWithOptions(RequestConstants.REPORT_REQUEST, data, true, false, true, false);
      ClientLogger.logMessage("End Get Report");
      return rd;
   }

   public ReportData saveReportData(ReportData reportData, String filterString, List<String> hiddenColumns, List<MasterKey> masterKeys) throws ServerException
   {
      Map data = new HashMap();

      try
      {
         // The report data is serialized to bytes before sending so it can be compressed first.
         byte[] e = Utils.writeObjectToBytes(reportData);
         // Compression happens only when it is enabled and the payload reaches the configured
         // size; with a threshold of 1024 bytes, a 2048-byte payload is compressed and flagged
         // TRUE, while a 512-byte one is sent as is and flagged FALSE.
         if (SMDDefaults.getInstance().isCompressionEnabled() && e.length >= SMDDefaults.getInstance().getMaxCompressionDataSize())
         {
            e = Utils.compress(e);
            // The flag travels with the bytes so the server knows whether to decompress before
            // reading them.
            data.put("CompressData", Boolean.TRUE);
         } else
         {
            data.put("CompressData", Boolean.FALSE);
         }

         data.put("ReportData", e);
         data.put("FilterString", filterString);
         if (hiddenColumns != null)
         {
            data.put("hiddenColumns", hiddenColumns);
         }

         if (masterKeys != null)
         {
            data.put("masterKeys", masterKeys);
         }
         return (ReportData) this.requestObject(RequestConstants.FILTER_REPORT_REQUEST, data, true);

      } catch (IOException ex)
      {
         // Serialization or compression failures are logged and rethrown as ServerException with
         // the same message, so callers handle one exception type.
         ClientLogger.logException(ex);
         throw new ServerException(ex.getMessage());
      }
   }

   /**
    * Returns the server's text reply to the email request.
    */
   public String sendEmail(List<Object> emailFields) throws ServerException
   {
      Map data = new HashMap();
      data.put("EmailFields", emailFields);
      return (String) this.requestObject(RequestConstants.EMAIL_REPORT_REQUEST, data, true);
   }

   /**
    * Returns the server's text reply to the SMS request.
    */
   public String sendSms(List<Object> smsFields) throws ServerException
   {
      Map data = new HashMap();
      data.put("SMSFields", smsFields);
      return (String) this.requestObject(RequestConstants.SEND_SMS_REQUEST, data, true);
   }

   public String getFirstKey(String id) throws ServerException
   {
       // getUniqueKeyMap returns at most one entry, so the first key is the only key; an empty map
       // gives null.
       Map map = this.getUniqueKeyMap(id);

      return map.isEmpty()
         ? null
         : (String) map.keySet().iterator().next();
   }

   public Map<String, String> getUniqueKeyMap(String id) throws ServerException
   {
      // Wraps the single id in a one-element list so the batch lookup can be reused.
      List ids = new ArrayList();
      ids.add(id);
      String[][] unique = this.getUniqueIdentifiers(ids);
      Map map = new HashMap();
      // Only the first row of the reply is read; when its key cell is null the map stays empty,
      // which getFirstKey turns into null.
      if (unique[0][0] != null)
      {
         map.put(unique[0][0], unique[0][1]);
      }

      return map;
   }

   /**
    * Sends the whole id list in one request; each reply row is read as a key in column 0 and its
    * value in column 1, as getUniqueKeyMap uses it.
    */
   public String[][] getUniqueIdentifiers(List<String> unIDRequest) throws ServerException
   {
      Map data = new HashMap();
      data.put("UniqueIdentifier", unIDRequest);
      return (String[][]) this.requestObject(RequestConstants.UNIQUE_IDENTIFIER_REPORTS_REQUEST, data, true);
   }

   @Override
   public String[][] getReportDatabases() throws ServerException
   {
      // No parameters are sent, so the map argument is null.
      return (String[][]) this.request(RequestConstants.REPORT_DATABASES_REQUEST, null);
   }

   public Object cancelQuery() throws ServerException
   {
      return this.requestData(RequestConstants.CANCEL_QUERY_REQUEST, null, false, false);
   }

   public String getBroadcastMessage() throws ServerException
   {
      return (String) this.request(RequestConstants.BROADCAST_MESSAGE_REQUEST, null);
   }

   /**
    * The parameter-collection flag is sent as text beside the schedule item.
    */
   public String scheduleReport(ScheduleReportItem scheduleReportItem, boolean collectParametersFlag) throws ServerException
   {
      Map data = new HashMap();
      data.put("ScheduleReportItem", scheduleReportItem);
      data.put("flagValue", String.valueOf(collectParametersFlag));
      return (String) this.requestObject(RequestConstants.SCHEDULE_REPORT_REQUEST, data, true);
   }

   public List<ScheduleReportItem> getScheduledReports() throws ServerException
   {
      return (List<ScheduleReportItem>) this.request(RequestConstants.GET_SCHEDULED_REPORTS_REQUEST, null);
   }

   public ScheduleReportItem getScheduledReport(String scheduledReportId) throws ServerException
   {
      Map data = new HashMap();
      // String.valueOf sends the text "null" when the id is null.
      data.put("ScheduledId", String.valueOf(scheduledReportId));
      return (ScheduleReportItem) this.request(RequestConstants.GET_SCHEDULED_REPORT_ITEM_REQUEST, data);
   }

   public List<List<String>> getHierarchyLevels() throws ServerException
   {
      return (List<List<String>>) this.request(RequestConstants.GET_TIMEZONES_MAP_REQUEST, null);
   }

   public void deleteReportRow(String reportKey) throws ServerException
   {
      Map data = new HashMap();
      data.put("rowid", String.valueOf(reportKey));
      this.request(RequestConstants.DELETE_SCHED_REPORT_REQUEST, data);
   }

   /**
    * Reads the user name from the context with no null check, so this needs user info to be
    * present; the favorite type is sent as a boxed Integer, not as text.
    */
   public Object setFavoriteType(int favoriteType, String reportId, String controlType) throws ServerException
   {
      Map data = new HashMap();
      data.put("ControlType", controlType);
      data.put("ReportId", reportId);
      data.put("login", this.context.getUserInfo().getUserName());
      data.put("FavoriteType", favoriteType);
      return this.requestObject(RequestConstants.FAVORITE_REQUEST, data, true);
   }


   /**
    * Whatever the control type, the same user request is sent; the server reads the control type
    * to decide the action.
    */
   public Object setReportUserControl(String controlType, String loginId, ReportUser user) throws ServerException
   {
      Map data = new HashMap();
      data.put("ControlType", controlType);
      data.put("ReportUser", user);
      data.put("LoginId", loginId);
      return controlType.equals("ReadControlType")
         ? this.requestObject(RequestConstants.REPORT_USER_REQUEST, data, true)
         : this.requestObject(RequestConstants.REPORT_USER_REQUEST, data, true);
   }

   public Object setReportThemeControl(String controlType, String reportTheme, ReportTheme theme) throws ServerException
   {
      // Delegates with the flag set to false.
      return this.setReportThemeControlFlag(controlType, reportTheme, theme, false);
   }

   /**
    * The flag goes as text; as with users, the control type alone tells the server what to do with
    * the theme.
    */
   public Object setReportThemeControlFlag(String controlType, String reportTheme, ReportTheme theme, boolean flag) throws ServerException
   {
      Map data = new HashMap();
      data.put("ControlType", controlType);
      data.put("ReportTheme", theme);
      data.put("ReportThemeId", reportTheme);
      data.put("flag", String.valueOf(flag));
      return controlType.equals("ReadControlType")
         ? this.requestObject(RequestConstants.REPORT_THEME_REQUEST, data, true)
         : this.requestObject(RequestConstants.REPORT_THEME_REQUEST, data, true);
   }

   public ReportTemplate loadReportTemplate(String reportId) throws ServerException
   {
      // Delegates with caching turned on.
      return this.getReportTemplate(reportId, true);
   }

   public ReportTemplate getReportTemplate(String reportId, boolean useCache) throws ServerException
   {
      Map data = new HashMap();
      // A null id returns null without contacting the server.
      if (reportId == null)
      {
         return null;
      } else
      {
         data.put("ReportTemplateId", String.valueOf(reportId));
         // The first request fetches only the template's header fields, which is enough to work
         // out the cache file name from its id and update date.
         data.put("ReportTemplateDataIncluded", "false");
         ReportTemplate info = (ReportTemplate) this.request(RequestConstants.GET_REPORT_TEMPLATE_REQUEST, data);
         String key = this.getCachedTemplatePath(info);
         // A cache hit fills the header object from the local file, so the full template data is
         // not downloaded again.
         if (key != null)
         {
            File templateFile = new File(key);
            info.loadFile(templateFile);
            ClientLogger.logMessage("Loading template from cache: " + key);
            return info;
         } else
         {
            Map temp = new HashMap();
            temp.put("ReportTemplateId", reportId);
            // Template data is always requested; with useCache false the template is returned
            // but not cached.
            temp.put("ReportTemplateDataIncluded", "true");
            // A cache miss costs a second request, this time with the template data included.
            ReportTemplate template = (ReportTemplate) this.request(RequestConstants.GET_REPORT_TEMPLATE_REQUEST, temp);
            if (useCache)
            {
               this.cacheTemplate(template);
            }

            ClientLogger.logMessage("Saving template in cache: " + template.getId());
            return template;
         }
      }
   }

   /**
    * Any failure is only printed to the error stream, so callers get no sign that the server cache
    * was not cleared.
    */
   public void clearServerCache()
   {
      try
      {
         this.request(-1, null);
      } catch (Exception ex)
      {
         ex.printStackTrace();
      }

   }

   /**
    * Returns the local cache path for the template's id and update time, or null if no such file
    * exists; any exception is logged and also gives null, which the caller treats as a cache miss
    * and downloads instead.
    */
   protected String getCachedTemplatePath(ReportTemplate templateInfo)
   {
      //get the path of the template on the local disk.
      try
      {
         String smdPath = SMDUtils.ensureSMDDirectory();
         String templateFilePath = smdPath + "/" + "report_template";

         // The name joins the template id and its update date formatted as
         // year_month_day_hour_minute_second, so a template changed on the server gets a new name
         // and an older cached file is no longer found; cacheTemplate must build the same name.
         String filePath = templateFilePath + "/" + "SMDTemplate_" + templateInfo.getId() +
            "_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(templateInfo.getUpdatedDate());
         File file = new File(filePath);
         return !file.exists()
            ? null
            : filePath;
      } catch (Exception ex)
      {
         ClientLogger.logException(ex);
         return null;
      }
   }

   /**
    * Writes a template to the local cache under the same name getCachedTemplatePath looks for; an
    * I/O failure is only logged, so loading a template never fails just because caching did.
    */
   protected void cacheTemplate(ReportTemplate template)
   {
      try
      {
        String smdPath = SMDUtils.ensureSMDDirectory();
        String templateFilePath = smdPath + "/" + "report_template";

        File templateDirectory = new File(templateFilePath);
        // Creates the cache directory on first use; if it is missing and cannot be made, the
        // IOException skips the write and is logged below.
        if (!templateDirectory.exists() && !templateDirectory.mkdirs())
        {
          throw new IOException("Error creating cache template directory: " + templateFilePath);
        }

        String filePath = templateFilePath + "/" + "SMDTemplate_" + template.getId() +
           "_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(template.getUpdatedDate());

        File templateFile = new File(filePath);
        template.saveAsFile(templateFile);
      } catch (IOException ex)
      {
         ClientLogger.logMessage(ex.getMessage());
      }
   }

   /**
    * Needs user info in the context, since the user name is read without a null check.
    */
   public Object setReportTreatment(String type, String reportId, Object treatment) throws ServerException
   {
      Map data = new HashMap();
      data.put("ControlType", type);
      data.put("ReportId", reportId);
      data.put("login", this.context.getUserInfo().getUserName());
      data.put("Treatment", treatment);
      return this.requestObject(RequestConstants.TREATMENT_REQUEST, data, true);
   }

   public List<ReportTreatment> getTreatments(String reportId) throws ServerException
   {
      Map data = new HashMap();
      data.put("ReportId", reportId);
      // The reply is cast to a raw list, so its elements are not checked here.
      return (List) this.requestObject(RequestConstants.GET_TREATMENTS_REQUEST, data, true);
   }

   public ReportTreatment[] getTreatmentsByIds(String[] treatmentIds) throws ServerException
   {
      Map data = new HashMap();
      // The id array is sent as one entry; the reply must be a ReportTreatment array or the cast
      // fails.
      data.put("ID", treatmentIds);
      return (ReportTreatment[]) this.requestObject(RequestConstants.SELECTED_TREATMENTS_REQUEST, data, true);
   }

   public void deleteTreatment(String treatmentId) throws ServerException
   {
      Map data = new HashMap();
      // String.valueOf sends the text "null" for a null id.
      data.put("TreatmentId", String.valueOf(treatmentId));
      this.request(RequestConstants.DELETE_TREATMENT_REQUEST, data);
   }

   public void updateTreatments(List<ReportTreatment> treatments) throws ServerException
   {
      Map data = new HashMap();
      // The whole list goes in a single request; the reply is ignored.
      data.put("Updated", treatments);
      this.requestObject(RequestConstants.UPDATE_TREATMENTS_REQUEST, data, true);
   }

   /**
    * Sends a fixed "UpdateControlType" control type through the same treatment request used by
    * setReportTreatment, and likewise needs user info in the context.
    */
   public void updateControlType(String reportId, ReportTreatment treatment) throws ServerException
   {
      Map data = new HashMap();
      data.put("ControlType", "UpdateControlType");
      data.put("Treatment", treatment);
      data.put("login", this.context.getUserInfo().getUserName());
      data.put("ReportId", reportId);
      this.requestObject(RequestConstants.TREATMENT_REQUEST, data, true);
   }

   public void runScheduledReport(String scheduleId) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", scheduleId);
      this.request(RequestConstants.RUN_SCHEDULE_REPORT, data);
   }

   /**
    * The caller's entries are copied in after the two fixed keys, so an entry named
    * "serverStoreId" or "Operation" in objectMap replaces them; objectMap must not be null, since
    * putAll throws NullPointerException on null.
    */
   public Object runOperation(String serverStoreId, String operation, Map<String, Object> objectMap) throws ServerException
   {
      Map data = new HashMap();
      data.put("serverStoreId", serverStoreId);
      data.put("Operation", operation);
      data.putAll(objectMap);
      return this.requestObject(RequestConstants.PERFORM_PIVOT_OPERATION, data, true);
   }

   public String updateScheduleStatus(String schedId, int status) throws ServerException
   {
      Map data = new HashMap();
      // The status number is sent as text.
      data.put("ScheduleReportStatus", String.valueOf(status));
      data.put("rowid", schedId);
      return (String) this.request(RequestConstants.SET_SCHEDULE_REPORT_STATUS_REQUEST, data);
   }

   public void saveTreatment(String id, ReportTreatment treatment) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", id);
      data.put("Data", treatment);
      this.requestObject(RequestConstants.SAVE_PRE_REPORT_TREATMENT, data, true);
   }

   /**
    * Sends an empty map rather than null.
    */
   public Object getUserPreferences() throws ServerException
   {
      return this.request(RequestConstants.GET_USER_PREFERENCES, new HashMap());
   }

   public void saveUserPreferences(UserPreferences prefs) throws ServerException
   {
      Map data = new HashMap();
      data.put("UserPreferences", prefs);
      this.requestObject(RequestConstants.UPDATE_USER_PREFERENCES, data, true);
   }

   public List<SMDMapLocation> getMapLocations(List<MapKey> mapKeys) throws ServerException
   {
      Map data = new HashMap();
      data.put("Data", mapKeys);
      return (List<SMDMapLocation>) this.requestObject(RequestConstants.GET_MAP_LOCATIONS, data, true);
   }

   public void saveReportNote(SMDReportNote note) throws ServerException
   {
      Map data = new HashMap();
      data.put("ReportNotes", note);
      this.requestObject(RequestConstants.ADD_NOTES, data, true);
   }

   /**
    * Delegates with no unique key, so the "Key" entry is sent as null.
    */
   public List<SMDReportNote> getReportNotes(String id) throws ServerException
   {
      return getReportNotesByKey(id, null);
   }

   public List<SMDReportNote> getReportNotesByKey(String id, String uniqueID) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", id);
      // The key entry is put even when null, unlike most optional values in this class.
      data.put("Key", uniqueID);
      return (List<SMDReportNote>) this.requestObject(RequestConstants.GET_NOTES, data, true);
   }

   public SMDNoteAttachment getNoteAttachment(String id) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", id);
      return (SMDNoteAttachment) this.requestObject(RequestConstants.GET_NOTE_ATTACHMENT, data, true);
   }

   public void updateReportNote(SMDReportNote note) throws ServerException
   {
      Map data = new HashMap();
      data.put("ReportNotes", note);
      this.requestObject(RequestConstants.UPDATE_NOTE, data, true);
   }

   public void deleteReportNote(String id) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", id);
      this.requestObject(RequestConstants.DELETE_NOTE, data, true);
   }

   public void deleteNoteAttachment(String noteId) throws ServerException
   {
      Map data = new HashMap();
      data.put("ID", noteId);
      this.requestObject(RequestConstants.DELETE_ATTACHMENT, data, true);
   }

   public boolean isNotesAttached(ReportDetails report) throws ServerException
   {
      Map data = new HashMap();
      data.put("ReportDetails", report);
      // The reply is unboxed to boolean, so the server must return a Boolean; a null reply throws
      // NullPointerException here.
      return (Boolean) this.requestObject(RequestConstants.IS_NOTES_ATTACHED, data, true);
   }

   public void saveTableData(String tableId, List<List<Object>> tableData, List<List<String>> tableHeaders,
                             String tableName, Map<String, Object> parameterObject, MasterKeyDetails keyDetails,
                             Map<String, Object> expressions) throws ServerException
   {
      // Every entry is put even when null, so the write-back request always carries the same seven
      // keys.
      Map data = new HashMap();
      data.put("ID", tableId);
      data.put("Data", tableData);
      data.put("ColumnData", tableHeaders);
      data.put("Table_Name", tableName);
      data.put("MASTER_KEY_DETAILS", keyDetails);
      data.put("Parameter_Map", parameterObject);
      data.put("Expression_Map", expressions);
      this.requestObject(RequestConstants.WRITEBACK_DATASET_REQUEST, data, true);
   }

   public String getChatMessage(String message) throws ServerException
   {
      // Goes straight to the chat servlet through executeRequest with no parameter map instead of
      // the default report servlet.
      return (String) this.executeRequest(this.getChatServletUrl(), RequestConstants.GET_CHAT_MESSAGE, null, false, false, false,
          false);
   }

   public void sendChatMessage(String name, String msg) throws ServerException
   {
      Map data = new HashMap();
      // Only the message text is sent, under "Data", to the chat servlet.
      data.put("Data", msg);
      this.executeRequest(this.getChatServletUrl(), RequestConstants.SEND_CHAT_MESSAGE, data, true, false, false, false);
   }

   public Object executeFlagged(String flagValue, Object... details) throws ServerException
   {
      Map data = new HashMap();
      data.put("flagValue", flagValue);
      // The varargs array is stored as one Object array; calling with no details sends an empty
      // array, not null.
      data.put("Data", details);

      return this.requestObject(RequestConstants.GET_FILE_SYSTEM_INFO, data, true);
   }

   public Object getOlapData(int objectType, String dataSourceId, OLAPMetaData.OLAPParameterSet parameter) throws ServerException
   {
      Map data = new HashMap();
      // The object type goes as a boxed Integer; this request uses a seven-argument option set
      // that differs from the report-data calls.
      data.put("ObjectType", objectType);
      data.put("DataSourceId", dataSourceId);
      data.put("Parameter_Map", parameter);
      return this.requestWithOptions(RequestConstants.OLAP_METADATA, data, true, false, false, true, false);
   }

   public List<String> getDataSourceTables(DataSource source) throws ServerException
   {
      Map data = new HashMap();
      // Sends the data source object itself; the reply is cast to a list of names without checking
      // its elements.
      data.put("datasource", source);
      return (List<String>) this.requestObject(RequestConstants.GET_DATASOURCE_CATALOGS, data, true);
   }

   public List<AdvertRecord> getAdverts(int num) throws ServerException
   {
      Map data = new HashMap();
      // The count is sent as text under "Data".
      data.put("Data", String.valueOf(num));

      return (List<AdvertRecord>) this.request(RequestConstants.GET_ADVERTS_REQUEST, data);
   }

   public void logAdvert(AdvertLogRecord record) throws ServerException
   {
      Map data = new HashMap();
      // Sends the click record; the server's reply is ignored.
      data.put("Data", record);

      this.requestObject(RequestConstants.LOG_AD_CLICKED, data, true);
   }
}
