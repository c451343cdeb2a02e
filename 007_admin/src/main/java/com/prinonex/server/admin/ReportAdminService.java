/*
 * Runs the administrative operations for one environment, and the constructor's name is the key
 * for every lookup in ServerManager, ConnectionPool and NamedCache. It loads and saves report
 * definitions, enforcing licence counts on save and invalidating cached entries after a successful
 * save. It imports reports through a check-in, check-out and save sequence, and maintains groups,
 * profiles, users and licences, writing audit records. It deletes cache files, lists and closes
 * pooled connections, and produces explain plans for Oracle and SQL Server. A background loop
 * started by startDailyTasks wakes every ten minutes; runDailyTasks starts backup, cache cleanup
 * and maintenance at most once per day, using a timestamp stored in the repository. reconfigure
 * swaps in new configuration and restarts that loop.
 */
package com.prinonex.server.admin;

import com.prinonex.common.ColumnData;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.MapReportDefinition;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableRowRecord;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.GenericDAO;
import com.prinonex.server.repository.base.GroupDAO;
import com.prinonex.server.repository.base.OpenReportDAO;
import com.prinonex.server.repository.base.ProfileDAO;
import com.prinonex.server.repository.base.UserDAO;
import com.prinonex.server.servlet.CacheFileManager;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.NamedCache;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.EnvironmentManager;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.dbutils.DbUtils;

/**
 * Service for Administration of the Reports.
 */
public class ReportAdminService {

  /**
   * Environment name given to the constructor; every lookup through getServer, NamedCache,
   * ConnectionPool and the backup file name uses it.
   */
  private String serverName;
  /**
   * Loop condition for the daily-task thread; in practice the loop ends when stopDailyTasks
   * interrupts its sleep.
   */
  private boolean running = true;
  /**
   * Replaced by reconfigure; read by runDailyTasks and runBackup for the auto-backup switch,
   * directory, user and retention count.
   */
  private SMDDatabaseConfiguration databaseConfig;
  /**
   * Per-environment helper built once in the constructor; reconfigure forwards configuration
   * reloads to it and to reportService.
   */
  private DatabaseMetadataReader cache;
  /**
   * Loads historical report versions and performs check-in and check-out for getReportDetails and
   * importReport.
   */
  private ReportVersionManager reportService;
  /**
   * Handle of the loop submitted by startDailyTasks; stopDailyTasks cancels it.
   */
  private Future<?> dailyTaskFuture;

  /**
   * Reads the database configuration for the name once; later configuration changes arrive through
   * reconfigure, not through a fresh lookup.
   */
  public ReportAdminService(String databaseName) {
    serverName = databaseName;
    databaseConfig = SMDConfiguration.getInstance().getDatabase(databaseName);
    cache = new DatabaseMetadataReader(databaseName);
    reportService = new ReportVersionManager(databaseName);
  }

  /**
   * Submits an endless loop to the shared thread pool. Each call overwrites dailyTaskFuture, so
   * only the most recently started loop can be cancelled through stopDailyTasks.
   */
  public void startDailyTasks() {
    Runnable dailyTaskExecutor = new Runnable() {
      public void run() {
        while (running) {
          try {
            // Sleeping before the first run means nothing happens until one full interval (ten
            // minutes) after start; runDailyTasks then decides whether a day has really passed.
            Thread.sleep(checkIntervalMillis);
          } catch (InterruptedException e) {
            // Exit Thread
            return;
          }

          // Any failure is logged and swallowed so that one bad run does not end the loop; the
          // next attempt comes one interval later.
          try {
            runDailyTasks();
          } catch (Exception e) {
            LogManager.logError("Error executing daily task", e);
          }
        }

      }
    };

    // submit, rather than execute, returns the Future that stopDailyTasks needs in order to
    // interrupt the thread.
    dailyTaskFuture = ServerManager.getInstance().getThreadPool().submit(dailyTaskExecutor);
  }

  /**
   * The new configuration is stored before the loop restarts so that later runs read the new
   * backup settings. Stopping before starting keeps a single loop and restarts its ten-minute wait
   * from now.
   */
  public void reconfigure(SMDDatabaseConfiguration config, ConfigReloadEvent reloadEvent) throws ServerException {
    databaseConfig = config;
    cache.onConfigReload(config, reloadEvent);
    reportService.onConfigReload(config, reloadEvent);
    stopDailyTasks();
    startDailyTasks();
  }

  /**
   * Get the Server Object of this database.
   */
  private EnvironmentManager getServer() {
    // Looked up on every call instead of cached, so callers always get whatever environment
    // ServerManager currently holds under serverName.
    return ServerManager.getInstance().getEnvironment(serverName);
  }

  public DatabaseMetadataReader getCache() {
    return cache;
  }

  public ReportVersionManager getReportService() {
    return reportService;
  }

  /**
   * With a versionId, loads that historical version, marks it as not the production version and
   * returns early. Without one, loads the production definition, marks LATEST_VERSION and
   * normalises it. In both paths the data source goes into the context under DATASOURCE and the
   * theme is resolved.
   */
  public AdminReportDetails getReportDetails(String userName, String reportId, String versionId)
      throws SQLException, ServerException {
    AdminReportDetails details = null;
    if (versionId != null) {
      LogManager.logDebug("Read report details from history: " + reportId);
      // versionId is a numeric string parsed with Utils.getInt before being passed to the version
      // loader.
      details = reportService.loadVersion(userName, reportId, Utils.getInt(versionId));
      details.setProductionVersion(false);

      if (details.getDatasourceId() != null) {
        details.setContextInformation("DATASOURCE",ServerManager.getInstance().getEnvironment(serverName).getDataSource(details.getDatasourceId()));   
      }
      if (!Utils.checkNullEmpty(details.getThemeId())) {
        details.setReportTheme(ServerManager.getInstance().getEnvironment(serverName).getTheme(details.getThemeId()));
      }
      return details;
    }

    LogManager.logTest("Getting Report Details: " + reportId);
    // May return null; the production path then skips all enrichment and returns null.
    details = getServer().getDAOFactory().getReportDAO().getAdminReportDetails(userName, reportId);
    
    if(details != null) {
      // Stored as the string "true", not a Boolean, so readers of the context map must compare
      // text.
      details.setContextInformation("LATEST_VERSION", String.valueOf(true));
      if(details.getDatasourceId()!= null) {
        details.setContextInformation("DATASOURCE", ServerManager.getInstance().getEnvironment(serverName).getDataSource(details.getDatasourceId()));
      }
      if(details.getThemeId()!= null) {
        details.setReportTheme(ServerManager.getInstance().getEnvironment(serverName).getTheme(details.getThemeId()));
      }
      
    }
    if (details != null) {
      // Composite definitions that still hold internal ids are rewritten, using the property map
      // from the report DAO, before they reach the caller. The flag is then cleared so the rewrite
      // happens only once per loaded object.
      if (details.getType() == SMDConstants.REPORT_TYPE_COMPOSITE && details.getCompositeReportDefinition().isUsingInternalId()) {
        Map<String, String> rptNameToId = getServer().getDAOFactory().getReportDAO().getReportProperties(details.getId(), false);
        details.getCompositeReportDefinition().replaceReportIds(rptNameToId);
        details.getCompositeReportDefinition().setUsingInternalId(false);
      }
      // Map reports stored with the Google provider are handed out with the OpenStreet provider
      // instead. This happens only on the production path, not for historical versions.
      if (details.getType() == SMDConstants.REPORT_TYPE_MAP && details.getMapDefinition().getProvider() == MapReportDefinition.MAP_PROVIDER_GOOGLE) {
        details.getMapDefinition().setProvider(MapReportDefinition.MAP_PROVIDER_OPEN_STREET);
      }
    }
    return details;
  }

  public String[] saveReportDefinition(AdminReportDetails details, String user, String oldFolderId)
      throws SQLException, ServerException {

    // Only types 3, 35 and 4 are limited, and each is checked against its own count: data objects,
    // map reports and composites respectively. All other types skip straight to the save.
    if(details != null && (details.getType() == 3 || details.getType() == 35 || details.getType() == 4)) {
      boolean newReport = details.isNewReport();
      if (!newReport) {
        // an existing report whose type changed is counted against the limits like a new one
        int currType = Utils.getInt(Utils.getDisplayString(SMDMappings.getReportTypes(), getServer().getDAOFactory().getReportDAO().getReportLabel(details.getId(),"T")));
        if (details.getType() == 3) {
          if (3 != currType) {
            newReport = true;
          }
        } else if (details.getType() == 35) {
          if (35 != currType) {
            newReport = true;
          }
        } else if (details.getType() == 4 && 4 != currType) {
          newReport = true;
        }
        
      }
      if(newReport) {
        if (details.getType() == 3) {
          int repositoryCount = getServer().getDataObjectCount();
          // A limit of -1 means unlimited. Otherwise the save is refused when one more report
          // would exceed the limit: with a limit of 10, a current count of 9 passes because 10 is
          // not greater than 10, and a count of 10 is rejected.
          if (getServer().getLicenseRestrictions().getDataObjectCount() != -1 && (repositoryCount + 1) > getServer().getLicenseRestrictions().getDataObjectCount()) {
            // Rejections use the same two-element shape as a save result, error message first and
            // report id second, and nothing is written.
            return new String[] { SMDResourceBundle.getInstance().getServerString("DataObjectCountExceeded.msg"), details.getId()};     
          }  
        } else if (details.getType() == 35) {
          int mapCount = getServer().getMapReportCount();
          if (getServer().getLicenseRestrictions().getMapReportCount() != -1 && (mapCount + 1) > getServer().getLicenseRestrictions().getMapReportCount()) {
            return new String[]{SMDResourceBundle.getInstance().getServerString("MapReportCountExceeded.msg"), details.getId()};
          }
        } else if (details.getType() == 4) {
          int compositeCount = getServer().getCompositeCount();
          if (getServer().getLicenseRestrictions().getCompositeCount() != -1 && (compositeCount + 1) > getServer().getLicenseRestrictions().getCompositeCount()) {
            return new String[]{SMDResourceBundle.getInstance().getServerString("CompositeCountExceeded.msg"), details.getId()};
          }
        }  
      }      
    }

    // The DAO returns an error message and the saved id. The id is copied into details before the
    // error is checked, so a newly created report gets its id even if follow-up work is skipped.
    String[] returnStr = getServer().getDAOFactory().getReportDAO().saveAdminReport(user, details);

    details.setId(returnStr[1]);
    // An empty or null error slot means success; group cascading and cache invalidation run only
    // then.
    if (Utils.checkNullEmpty(returnStr[0])) {
      List<UserGroup> addGroups = null;
      List<UserGroup> delGroups = null;
      boolean groupsChanged = false;
      // Group cascading applies only to existing reports whose definition asks for it. The
      // previous groups must have been placed in the context under OLD_GROUPS by whoever loaded
      // the report.
      if (!details.isNewReport() && details.getGeneralReportDefinition().isGroupChangesCascade()) {
        List<UserGroup> oldGroups = (List<UserGroup>) details.getContextInformation().get("OLD_GROUPS");
        List<UserGroup> newGroups = (List) details.getGroups();
        if (!Utils.checkSameCollections(oldGroups, newGroups)) {
          groupsChanged = true;
        }
        if (groupsChanged) {
          addGroups = new ArrayList<UserGroup>();
          delGroups = new ArrayList<UserGroup>();
          // The two loops compute set differences using equals: with old groups [A, B] and new
          // groups [B, C], addGroups becomes [C] and delGroups becomes [A].
          for (int i = 0; newGroups != null && i < newGroups.size(); i++) {
            if (oldGroups == null || !oldGroups.contains(newGroups.get(i))) {
              addGroups.add(newGroups.get(i));
            }
          }
          for (int i = 0; oldGroups != null && i < oldGroups.size(); i++) {
            if (newGroups == null || !newGroups.contains(oldGroups.get(i))) {
              delGroups.add(oldGroups.get(i));
            }
          }
        }
      }
      if (groupsChanged) {
        // Only the difference lists are passed, so groups present before and after are left as
        // they are.
        getServer().getDAOFactory().getReportDAO().replaceReportColumns(details.getId(), (List) addGroups, (List) delGroups);
      }

      // Alert Cache
      NamedCache cache = NamedCache.getInstance(serverName);
      // Invalidates the report itself, its parent and, when the report was moved, the folder it
      // left, so each of these is reloaded on next access.
      cache.invalidateKey(details.getId());

      cache.invalidateKey(details.getParentRptId());
      if (oldFolderId != null) {
        cache.invalidateKey(oldFolderId);
      }

      if (groupsChanged) {
        // After a group change, every id listed for this report is invalidated as well, because
        // those cached entries may reflect the old groups.
        List<String> compositeMemberRpts = getServer().getDAOFactory().getReportDAO().listReportIds(details.getId());
        for (String rpt : compositeMemberRpts) {
          cache.invalidateKey(rpt);
        }
      }

      // Composite reports that include this report also hold stale copies of it, so their cache
      // keys are dropped too.
      List<String> compositeReports = getServer().getDAOFactory().getReportDAO().getCompositeReports(details.getId());
      if (compositeReports != null) {
        for (String rpt : compositeReports) {
          cache.invalidateKey(rpt);
        }
      }

      // These three whole cache types are cleared on every successful save, whichever report
      // changed.
      cache.clearType(0, Integer.valueOf(14));
      cache.clearType(0, Integer.valueOf(15));
      cache.clearType(0, Integer.valueOf(16));

    }

    return returnStr;
  }

  /**
   * Returns an error message and report id. A new report is simply saved. An existing one is first
   * checked in if needed, then checked out, then overwritten with the imported definition, and
   * finally checked in again with an import comment.
   */
  public String[] importReport(String user, AdminReportDetails details) throws SQLException, ServerException, IOException {
    // Both slots start null; a null error slot signals success throughout this method.
    String[] retVal = new String[2]; // Return Error, report id

    if (details.isNewReport()) {
      // If its new report create it as it is
      String[] createResponse = saveReportDefinition(details, user, null);
      if (createResponse != null) {
        details.setId(createResponse[1]);
        if (!Utils.checkNullEmpty(createResponse[0])) {
          return createResponse;
        }
      }
      // From here the create response is reused, so the final check-in writes its result into the
      // same array that is returned.
      retVal = createResponse;
    } else {

      AdminReportDetails existing = getReportDetails(user, details.getId(), null);
      // The report is checked in first when it is not already checked in, because the checkout
      // below starts from a checked-in state. A non-null result is an error message and stops the
      // import.
      if(existing.getCheckoutAuthStatus() != AdminReportDetails.CHECKED_IN) {
        retVal[0] = reportService.checkinReport(user,details.getId(),"Report import, checkin existing version", false);
      }
      
      if(retVal[0] != null) {
        return retVal;
      }
      
      // The existing id goes into slot 1 so that an error return still identifies the report.
      retVal[0] = reportService.checkoutReport(user,details.getId(), false);
      retVal[1] = existing.getId();
      if(retVal[0] != null) {
        return retVal;
      }

      //Get current prod checkout status, this will be carried over to the version
      AdminReportDetails currentReport = getReportDetails(user,details.getId(), null);
      
      details.setCheckoutStatus(currentReport.getCheckoutStatus());
      details.setCheckoutBy(currentReport.getCheckoutBy());
      details.setCheckoutDate(currentReport.getCheckoutDate());
      details.setCheckoutAuthStatus(currentReport.getCheckoutAuthStatus());
      // The imported definition is saved as a change to the current production version, not as a
      // new version, and takes the production version number of the stored report.
      details.setNewVersion(false);
      details.setProdVersion(currentReport.getProdVersion());
      String[] saveResponse = saveReportDefinition(details, user, null);
      if(saveResponse != null &&!Utils.checkNullEmpty(saveResponse[0])) {
        return saveResponse;
      }
      
    }
    // The final check-in runs on both paths; its return value, null on success, becomes the error
    // slot.
    retVal[0] = reportService.checkinReport(user,details.getId(),"Report import", false);
    return retVal;
  }

  /**
   * Returns either group names or whole UserGroup objects, filtered by groupType when one is given
   * (a null type keeps every group). A null list from the DAO yields an empty list.
   */
  public List<Object> getGroups(boolean groupNameOnly, String groupType) throws SQLException {
    List<UserGroup> availGroups = ServerManager.getInstance().getEnvironment(serverName).getDAOFactory().getGroupDAO().listAll();
    List<Object> retList = new ArrayList<Object>();
    if (availGroups != null) {
      for (UserGroup group : availGroups) {
        if (groupType == null || Utils.checkEquals(group.getGroupType(), groupType)) {
          if (groupNameOnly) {
            retList.add(group.getName());
          } else {
            retList.add(group);
          }
        }
      }
    }
    return retList;
  }

  /**
   * Dispatches on controlMode. Read returns the group and Insert returns the DAO's save result,
   * while Update and Delete return null. An unrecognised mode changes nothing but is still
   * audited. controlMode must be non-null.
   */
  public Object updateGroupControl(String userName, String oldGroupName, String controlMode, UserGroup details) throws SQLException {
    Object returnValue = null;
    GroupDAO groupMgr = getServer().getDAOFactory().getGroupDAO();
    if (controlMode.equals("ReadControlType")) {
      returnValue = groupMgr.getById(oldGroupName);
    } else if (controlMode.equals("InsertControlType")) {
      returnValue = groupMgr.saveItem(details);
    } else if (controlMode.equals("UpdateControlType")) {
      groupMgr.updateItem(details);
    } else if (controlMode.equals("DeleteControlType")) {
      groupMgr.deleteById(oldGroupName);
    }

    if (!controlMode.equals("ReadControlType")) {

      // Every non-read mode writes an audit record keyed by oldGroupName, including inserts, where
      // that argument may not name the new group.
      getServer().createAuditRecord(userName, null, "USER_GROUP_UPDATE", oldGroupName, null, null, null);
    }

    // Only update and delete drop cached reports for the group; an insert leaves the cache as it
    // is.
    if (controlMode.equals("UpdateControlType") || controlMode.equals("DeleteControlType")) {
      // Alert Cache
      NamedCache cache = NamedCache.getInstance(serverName);
      cache.removeReports(oldGroupName);
    }

    return returnValue;
  }

  /**
   * Each DAO row holds an id, an owner uid and a name. Rows that pass isUserVisible are returned
   * as three parallel lists of ids, uids and names, in that order and aligned by index.
   */
  @SuppressWarnings("unchecked")
  public List<List<String>> getAccessibleDataObjects(String userName, String reportId,
      List<String> uids) throws SQLException, ServerException {
    List<List<String>> dataObjects = ServerManager.getInstance().getEnvironment(serverName).getDAOFactory().getDataObjectDAO()
        .queryRows(userName, reportId, uids);
    List<String> returnUids = new ArrayList<String>();
    List<String> returnNames = new ArrayList<String>();
    List<String> returnIds = new ArrayList<String>();
    AdminReportDetails rpt = null;
    // Without a report id, rpt stays null and every object owned by a USER- uid is filtered out by
    // isUserVisible.
    if (!Utils.checkNullEmpty(reportId)) {
      rpt = getReportDetails(userName, reportId, null);
    }
    // objects owned by a user are only included when the report has user access
    // and is owned by that user
    if (!Utils.checkNullEmpty(dataObjects)) {
      for (List<String> obj : dataObjects) {
        boolean available = true;
        String objId = obj.get(0);
        String obUid = obj.get(1); // USER-XXXXX,
        // GROUP-XXXXX
        String objName = obj.get(2);
        if(!isUserVisible(rpt,obUid)) {
          available = false;
        }
        if (available) {
          returnIds.add(objId);
          returnUids.add(obUid);
          returnNames.add(objName);
        }
      }
    }
    List<List<String>> retValues = new ArrayList<List<String>>();
    retValues.add(returnIds);
    retValues.add(returnUids);
    retValues.add(returnNames);
    return retValues;
  }

  /**
   * Owners not starting with USER-, such as GROUP- owners, are always visible. A USER- owner is
   * visible only for a user-access report whose upper-cased owner follows the prefix; the test is
   * a prefix match, so report owner AB accepts both USER-AB and USER-ABC.
   */
  private boolean isUserVisible(AdminReportDetails rpt, String owner ) {
    if(owner.startsWith("USER-")) {
      if(rpt != null && rpt.getAccessType() == SMDConstants.ACCESS_TYPE_USER  
          && owner.startsWith("USER-"+Utils.getString(rpt.getOwner()).toUpperCase())) {
        return true;
      }  
      return false;
    }
    return true;
  }
  /**
   * The cache rows are listed synchronously, so DAO errors reach the caller, but the files are
   * deleted later on the thread pool. The method returns before any file is removed, and failures
   * during deletion are not reported here.
   */
  public void clearCacheOlderThan(int retainDays) throws SQLException {
    if (retainDays == -1) {
      LogManager.logDebug("Clear cache upto retain days.");
    }

    final List execLogList = getServer().getDAOFactory().getCacheDAO().listCacheByType(retainDays);

    // Load Server Report Cache Directory
    final String reportCacheDir = SMDConfiguration.getInstance().getDatabase(serverName).getReportCacheDirectory();

    // Delete the cache files in the background
    ServerManager.getInstance().getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        CacheFileManager.getInstance().deleteCacheFiles(reportCacheDir, retainDays, execLogList);
      }
    });
  }

  /**
   * Same background pattern as clearCacheOlderThan, but selects the rows by cache key and passes
   * -1 as the retention days to the file manager.
   */
  public void clearCache(String reportId) throws SQLException {
    final List execLogList = getServer().getDAOFactory().getCacheDAO().listCacheByKey(reportId);

    // Load Server Report Cache Directory
    final String reportCacheDir = SMDConfiguration.getInstance().getDatabase(serverName).getReportCacheDirectory();

    // Delete the cache files in the background
    ServerManager.getInstance().getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        CacheFileManager.getInstance().deleteCacheFiles(reportCacheDir, -1, execLogList);
      }
    });
  }

  /**
   * Opens a plain TCP socket and closes it at once, with no explicit connect timeout, so an
   * unreachable host blocks until the operating system gives up. Any IOException, including an
   * unknown host, returns false.
   */
  public boolean testConnection(String hostname, int port) {
    try {
      LogManager.logDebug("Open connection to host :" + hostname + ", port: " + port);
      new Socket(hostname, port).close();
      LogManager.logDebug("Connection ok to host :" + hostname + ", port: " + port);
    } catch (UnknownHostException e) {
      LogManager.logDebug("Unable to connect to host :" + hostname + ", port: " + port);
      return false;
    } catch (IOException e) {
      LogManager.logDebug("Unable to connect to host :" + hostname + ", port: " + port);
      return false;
    }
    return true;
  }

  /**
   * Each row holds a type code, a name, a status, the connect-start date, the start-time date and
   * the instance id. Repository and in-memory connections both get type code 0, configured data
   * sources use their own type, and unrecognised connections show Unknown.
   */
  public List<List<Object>> getConnectionList() {

    List<DatabaseConnection> availConnections = ConnectionPool.getInstance().getConnectionsForEnv(serverName);
    List<List<Object>> dataList = new ArrayList<List<Object>>();
    for (int i = 0; i < availConnections.size(); i++) {
      DatabaseConnection info = availConnections.get(i);
      List<Object> rowData = new ArrayList<Object>();
      if (info.getConnectionType() == -1) {
        DataSource ds = info.getConfigSource();
        if (ds != null) {
          rowData.add(String.valueOf(ds.getType()));
          rowData.add(ds.getName());
        } else {
          rowData.add("Unknown");
          rowData.add("Unknown");
        }
      } else if (info.getConnectionType() == 2) {
        // Repository Connection
        rowData.add(String.valueOf(0));
        rowData.add("Repository");
      }else if (info.getConnectionType() == 4) {
        // In-memory data object connection
        rowData.add(String.valueOf(0));
        rowData.add("Data-Object In-Memory");
      } else {
        rowData.add("Unknown");
        rowData.add("Unknown");
      }

      // The status text comes from getReadOnly: true is shown as Active and false as Idle.
      rowData.add(info.getReadOnly() ? "Active" : "Idle");
      rowData.add(new Date(info.getConnectStart()));
      rowData.add(new Date(info.getStartTime()));
      rowData.add(String.valueOf(info.getInstanceId()));

      dataList.add(rowData);
    }

    // Sort the list based on 0th position; entries with type 0 go last
    Collections.sort(dataList, new Comparator<List<Object>>() {
      public int compare(List<Object> l1, List<Object> l2) {
        String dataSourceInfo1 = (String) l1.get(0);
        String dataSourceInfo2 = (String) l2.get(0);
        if (dataSourceInfo1.equals(dataSourceInfo2)) {
          // Then sort them by name, then by id
          if (l1.get(1).equals(l2.get(1))) {
            return ((String)l1.get(5)).compareTo((String) l2.get(5));
          }
          return ((String) l1.get(1)).compareTo((String) l2.get(1));
        } else {
          if (dataSourceInfo1.equals("0")) {
            dataSourceInfo1 = String.valueOf(Integer.MAX_VALUE);
          }
          if (dataSourceInfo2.equals("0")) {
            dataSourceInfo2 = String.valueOf(Integer.MAX_VALUE);
          }
          return (dataSourceInfo1.compareTo(dataSourceInfo2));
        }
      }
    });
    return dataList;
  }

  /**
   * The id must be a decimal long, otherwise parsing throws NumberFormatException. The pool is
   * searched linearly and the first match is closed with the flag true; an id that matches nothing
   * is ignored.
   */
  public void closeConnection(String id) throws SQLException, ServerException {
    long connId = Long.parseLong(id);

    List<DatabaseConnection> availConnections = ConnectionPool.getInstance().getConnectionsForEnv(serverName);
    DatabaseConnection connectionToClose = null;

    for (int j = 0; j < availConnections.size(); j++) {
      if (availConnections.get(j).getInstanceId() == connId) {
        connectionToClose = availConnections.get(j);
        break;
      }
    }
    if (connectionToClose != null) {
      ConnectionPool.getInstance().closeConnection(connectionToClose, true);
    }
  }

  /**
   * On insert the generated id replaces the incoming profileId, so the audit record and the return
   * value refer to the new profile. Every call is audited, including unknown modes, and the mode
   * is recorded in the audit entry.
   */
  public Object updateProfileControl(String user, String controlMode, String profileId, UserProfile details)
      throws SQLException {
    ProfileDAO profileMgr = getServer().getDAOFactory().getProfileDAO();
    if (controlMode.equals("InsertControlType")) {
      profileId = profileMgr.saveItem(details);
    } else if (controlMode.equals("UpdateControlType")) {
      profileMgr.updateItem(details);
    } else if (controlMode.equals("DeleteControlType")) {
      profileMgr.deleteById(profileId);
    }

    getServer().createAuditRecord(user, null, "PROFILE_UPDATE", profileId, null, controlMode, null);
    return profileId;
  }

  /**
   * Performs one DAO lookup per id and returns an array of the same length and order as ids.
   */
  public ReportTreatment[] getTreatments(String[] ids) throws SQLException {
    ReportTreatment[] response = new ReportTreatment[ids.length];
    for (int i = 0; i < ids.length; i++) {
      response[i] = getServer().getDAOFactory().getTreatmentDAO().getById(ids[i]);
    }
    return response;
  }

  /**
   * A missing LAST_DAILY_TASK_RUN key counts as epoch 0, so the first ever check runs the tasks.
   */
  private void runDailyTasks() throws SQLException {
    String lastRunTime = getServer().getDAOFactory().getRepositoryDAO().getRepositoryKey("LAST_DAILY_TASK_RUN");
    // Last run time as stored in the repository
    long timeSinceEpoch = (lastRunTime == null) ? 0l : Utils.getLong(lastRunTime);
    long currentTime = System.currentTimeMillis();

    // We should run these tasks for once in 24 hours. But there is a change that scheduler
    // component
    // might start at different times and miss an opportunity to execute if the last run was at
    // 10.01 and
    // next schedule runs at 10.01. Hence if last run was executed less than this window, then also
    // start
    // executing.
    if (timeSinceEpoch <= (currentTime - SMDConstants.ONE_DAY + checkIntervalMillis / 2)) {

      LogManager.logDebug("Running daily admin tasks");
      // Backup, cache cleanup and maintenance are handed to the pool and not awaited. The
      // timestamp below is saved right after submission, so a task that later fails is not retried
      // until the next daily window.
      if (databaseConfig.isAutoBackupEnabled()) {
        ServerManager.getInstance().getThreadPool().execute(new Runnable() {
          public void run() {
            backupRepository();
          }
        });
      }

      // Clean up cache
      ServerManager.getInstance().getThreadPool().execute(new Runnable() {
        public void run() {
          try {
            CacheFileManager.getInstance().cleanCacheFiles(serverName);
          } catch (SQLException e) {
            LogManager.logError("Error cleaning cache files", e);
          }
        }
      });

      ServerManager.getInstance().getThreadPool().execute(new Runnable() {
        public void run() {
          getServer().getDailyMaintenance().execute();
        }
      });

      // Save the last run time in the database. This value will be picked up for next run
      getServer().getDAOFactory().getRepositoryDAO().setRepositoryValue("LAST_DAILY_TASK_RUN", String
          .valueOf(currentTime));
    }
  }

  /**
   * runBackup catches all of its own exceptions, so the repository DAO call below runs even when
   * no backup file was written or the backup user was missing.
   */
  public void backupRepository() {
    runBackup();
    try {
      getServer().getDAOFactory().getRepositoryDAO().backupRepository();
    } catch (SQLException e) {
      LogManager.logError("Backup date not recorded", e);
    }      
  }

  /**
   * Writes a zip named with the environment and a yyyy-MM-dd_HHmmss timestamp into an export
   * folder under the backup directory. A configured backup user that exists in the repository is
   * required, otherwise the backup is skipped with an error log. Older files with the same prefix
   * are handed to cleanDir together with the configured count.
   */
  private void runBackup() {
    try {
      String dirName = databaseConfig.getBackupDir() + File.separator + "export";
      String fileName = dirName + File.separator + "Repository-Backup-" + serverName + "-" + new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + ".zip";
      String backupUser = databaseConfig.getAutoBackupUser();
      if (Utils.checkNullEmpty(backupUser) || getServer().getDAOFactory().getUserDAO().getById(backupUser) == null) {
        LogManager.logError("BACKUP_MGR: Backup user: " + backupUser + " not found");
        return;
      }

      RepositoryBackup backupMgr = new RepositoryBackup(serverName, backupUser);
      // mkdirs does nothing when the folder already exists and creates any missing parents
      // otherwise, so the export can always target this path.
      new File(dirName).mkdirs(); // the app home creates it; a bundled configuration has none

      LogManager.logInfo("Back up started");
      backupMgr.exportToFile(fileName);
      LogManager.logInfo("Repository Backup Saved in File: " + fileName);
      SMDUtils.cleanDir(dirName, "Repository-Backup", databaseConfig.getBackupCount());
    } catch (Exception e) {
      LogManager.logError("Backup failed", e);
    }
  }

  /**
   * The audit record and the licence reload happen whether or not the key was accepted;
   * applyLicense runs only when no error text came back. The error string, null or empty on
   * success, is returned to the caller.
   */
  public String updateLicense(String userId, String licenseKey) throws SQLException {
    String error = getServer().getDAOFactory().getLicenseDAO().getLicenseValue(userId, licenseKey);

    getServer().createAuditRecord(userId, null, "LIC_UPDATE", null, null, null, null);

    ServerManager.getInstance().getEnvironment(serverName).reloadLicense();

    if (Utils.checkNullEmpty(error)) {
      ServerManager.getInstance().getEnvironment(serverName).applyLicense();
    }
    return error;
  }

  /**
   * Oracle query that formats the newest plan in plan_table, chosen by maximum timestamp, as a
   * pipe-separated text table. It adds header and dashed separator rows, shows indented operation
   * names, and abbreviates rows, bytes and cost with K, M and G suffixes.
   */
  private final static String explainPlanQuery = "select '| Operation          |  Name   |  Rows | Bytes|  Cost  | Pstart| Pstop |'  as Plan_Table from dual     union all     select '------------------------------------------------------------------------------------------' from dual     union all   select * from     (select /*+ no_merge */    rpad('| '||substr(lpad(' ',1*(level-1))||operation||            decode(options, null,'',' '||options), 1, 27), 28, ' ')||'|'||       rpad(substr(decode(substr(object_name, 1, 7), 'SYS_LE_', null, object_name)                  ||' ',1, 19), 20, ' ')||'|'||       lpad(decode(cardinality,null,'  ',                decode(sign(cardinality-1000), -1, cardinality||' ',                 decode(sign(cardinality-1000000), -1, trunc(cardinality/1000)||'K',                 decode(sign(cardinality-1000000000), -1, trunc(cardinality/1000000)||'M',                        trunc(cardinality/1000000000)||'G')))), 7, ' ') || '|' ||       lpad(decode(bytes,null,' ',                decode(sign(bytes-1024), -1, bytes||' ',                 decode(sign(bytes-1048576), -1, trunc(bytes/1024)||'K',                 decode(sign(bytes-1073741824), -1, trunc(bytes/1048576)||'M',                        trunc(bytes/1073741824)||'G')))), 6, ' ') || '|' ||       lpad(decode(cost,null,' ',                decode(sign(cost-10000000), -1, cost||' ',                 decode(sign(cost-1000000000), -1, trunc(cost/1000000)||'M',                        trunc(cost/1000000000)||'G'))), 8, ' ') || '|' ||       lpad(decode(partition_start, 'ROW LOCATION', 'ROWID',             decode(partition_start, 'KEY', 'KEY', decode(partition_start,             'KEY(INLIST)', 'KEY(I)', decode(substr(partition_start, 1, 6),             'NUMBER', substr(substr(partition_start, 8, 10), 1,             length(substr(partition_start, 8, 10))-1),             decode(partition_start,null,' ',partition_start)))))||' ', 7, ' ')|| '|' ||       lpad(decode(partition_stop, 'ROW LOCATION', 'ROW L',           decode(partition_stop, 'KEY', 'KEY', decode(partition_stop,           'KEY(INLIST)', 'KEY(I)', decode(substr(partition_stop, 1, 6),           'NUMBER', substr(substr(partition_stop, 8, 10), 1,           length(substr(partition_stop, 8, 10))-1),           decode(partition_stop,null,' ',partition_stop)))))||' ', 7, ' ')||'|' as Explain_plan  from plan_table  start with id=0 and timestamp = (select max(timestamp) from plan_table                                  where id=0 and nvl(statement_id, ' ') not like 'SYS_LE%')                and nvl(statement_id, ' ') not like 'SYS_LE%'  connect by (prior id = parent_id         and prior nvl(statement_id, ' ') = nvl(statement_id, ' ')        and prior timestamp <= timestamp)        or        (prior nvl(object_name, ' ') like 'SYS_LE%' and prior nvl(object_name, ' ') = nvl(statement_id, ' ')        and id = 0 and prior timestamp <= timestamp)   order siblings by id, position)   union all    select '------------------------------------------------------------------------------------------' from dual";

  /**
   * Requires a PLAN_TABLE owned by the connected user and throws ServerException otherwise. The
   * given connection is used as it is and not closed; getExplainPlan releases it afterwards.
   */
  @SuppressWarnings("resource")
  protected List<List<String>> explainPlanOracle(DatabaseConnection conn, String queryToExplain)
      throws SQLException, ServerException {
    List<List<String>> results = new ArrayList<List<String>>();

    Connection con = conn.getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    // Check if a plan table exists
    int count = 0;
    try {
      ps = con.prepareStatement("select count (*) from user_objects where object_name='PLAN_TABLE'");
      rs = ps.executeQuery();
      rs.next();
      count = rs.getInt(1);
    } finally {
      ServletResponseUtils.closeResources(rs, ps, null);
    }
    if (count < 1) {
      throw new ServerException(SMDResourceBundle.getInstance().getServerString("NoPlanTableFound.msg"));
    }

    // Identify the database version; the old plan query is used unless a newer release is found
    String dbProductVer = con.getMetaData().getDatabaseProductVersion();
    LogManager.logInfo("ADMIN: Database version: " + dbProductVer);
    // The nine characters after "Release " are taken, dots are removed and the first two digits
    // are compared with 92. "Release 9.2.0.1.0" gives 92 and uses DBMS_Xplan.display, while
    // "Release 8.1.7.0.0" gives 81 and uses the hand-written plan query. Parse failures keep the
    // old query.
    boolean oldExplainPlan = true;
    int index = dbProductVer.indexOf("Release");
    if (index != -1) {
      String verString = dbProductVer.substring(index + 8, index + 17).trim();
      verString = Utils.replace(verString, ".", "");
      try {
        int verNumber = Integer.parseInt(verString.substring(0, 2));
        oldExplainPlan = (verNumber < 92);
      } catch (Exception e) {
      }
    }

    // Replace parameter placeholders
    String query = queryToExplain.replaceAll("[<\\{]{2}[^>]*[>\\}]{2}", "?");
    LogManager.logInfo("ADMIN: Getting Explan Plan for SQL: " + query);
    String command = "EXPLAIN PLAN FOR " + query;
    PreparedStatement ps1 = null;
    try {
      ps1 = con.prepareStatement(command);
      ps1.execute();
    } finally {
      DbUtils.closeQuietly(ps1);
    }
    String explainQuery = null;
    if (oldExplainPlan) {
      explainQuery = explainPlanQuery;
    } else {
      explainQuery = "select * from table(DBMS_Xplan.display)";
    }
    PreparedStatement ps2 = null;
    try {
      ps2 = con.prepareStatement(explainQuery);
      rs = ps2.executeQuery();
      while (rs.next()) {
        // Every plan line, old or new format, is split on the pipe character into a list of cell
        // strings.
        results.add(Utils.getValueAsList(rs.getString(1), "|", false, false));
      }
    } finally {
      ServletResponseUtils.closeResources(rs, ps2, null);
    }
    return results;
  }

  /**
   * Opens a separate connection from the pooled connection's data source settings, adding one
   * supplementary driver parameter. With SHOWPLAN_TEXT on, SQL Server returns plan text instead of
   * running the statement. The private connection is always closed at the end.
   */
  @SuppressWarnings("resource")
  protected List<List<String>> explainPlanSqlServer(DatabaseConnection conn, String query)
      throws ServerException, SQLException {
    List<List<String>> results = new ArrayList<List<String>>();
    // Create a new Connection
    List<List<String>> suppParams = new ArrayList<List<String>>();
    List<String> paramEntry = new ArrayList<String>();
    paramEntry.add("Driver");
    paramEntry.add("SelectMethod");
    paramEntry.add("direct");
    suppParams.add(paramEntry);

    DataSource ds = conn.getConfigSource();

    Connection con = null;
    try {
      con = DatabaseConnection.openConnection(ds.getType(), ds.getDriver(), ds
          .getUrl(), ds.getUser(), ds.getPassword(), suppParams);
      PreparedStatement ps = null;
      try {
        ps = con.prepareStatement("SET SHOWPLAN_TEXT ON");
        ps.execute();
      } finally {
        DbUtils.closeQuietly(ps);
      }

      // Template parameters become the literal NULL because this statement is prepared and
      // executed without bound values; only its plan is produced.
      query = query.replaceAll("[<\\{]{2}[^>]*[>\\}]{2}", "NULL");
      PreparedStatement ps1 = null;
      ResultSet rs1 = null;
      boolean cleanUp = false;
      try {
        ps1 = con.prepareStatement(query);
        ps1.execute();
        rs1 = ps1.getResultSet();
        // When the statement returns a further result set, that one replaces the first and is used
        // for the plan rows.
        if (ps1.getMoreResults()) {
          rs1 = ps1.getResultSet();
        }

        if (rs1 != null) {
          ResultSetMetaData rsMetaData = rs1.getMetaData();
          // Get Columns
          if (rsMetaData != null) {
            cleanUp = true;
            int colCount = rsMetaData.getColumnCount();

            // The output is a dashed row, a row of column names, another dashed row and then one
            // list per result row.
            List<String> empty = new ArrayList<String>();
            empty.add("----------");
            results.add(empty);

            // Add Columns
            List<String> colNames = new ArrayList<String>();
            for (int i = 0; i < colCount; i++) {
              colNames.add(rsMetaData.getColumnName(i + 1));
            }
            results.add(colNames);

            // Add Another Empty Row
            empty = new ArrayList<String>();
            empty.add("----------");
            results.add(empty);

            // Now add result rows
            while (rs1.next()) {
              List<String> rowValue = new ArrayList<String>();
              for (int i = 0; i < colCount; i++) {
                rowValue.add(rs1.getString(i + 1));
              }
              results.add(rowValue);
            }
          }
        }

      } finally {
        DbUtils.closeQuietly(rs1);
        DbUtils.closeQuietly(ps1);
      }
      // SHOWPLAN_TEXT is switched off only after a result set with metadata was read; the
      // connection is closed in the outer finally either way.
      if (cleanUp) {
        PreparedStatement ps3 = null;
        try {
          ps3 = con.prepareStatement("SET SHOWPLAN_TEXT OFF");
          ps3.execute();
        } finally {
          DbUtils.closeQuietly(ps3);
        }
      }

    } finally {
      DbUtils.closeQuietly(con);
    }
    return results;
  }

  /**
   * The columns of a data object: entry 0 the columns, 1 their names, 2 their descriptions.
   */
  public List<Object> readDataObjectColumns(String environment, String dataObjectName, Object unused) throws SQLException {
    // Uses the environment argument rather than this service's own environment, and ignores the
    // third argument. The three returned lists are index-aligned.
    List<ColumnData> columns = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getDataObjectDAO()
        .listColumns(dataObjectName);
    List<String> names = new ArrayList<String>();
    List<String> descriptions = new ArrayList<String>();
    for (ColumnData column : columns) {
      names.add(column.getColumnName());
      descriptions.add(column.getDesc());
    }
    List<Object> feedback = new ArrayList<Object>();
    feedback.add(columns);
    feedback.add(names);
    feedback.add(descriptions);
    return feedback;
  }

  /**
   * A null connId selects the environment's connection of type 1. Only Oracle and SQL Server are
   * supported, and other databases raise ServerException. The connection is released in finally on
   * success and on failure.
   */
  public List<List<String>> getExplainPlan(String connId, String query) throws SQLException,
      ServerException, ClassNotFoundException {
    DatabaseConnection info = null;
    if (connId != null) {
      info = ConnectionPool.getInstance().getConnection(serverName, connId, null);
    } else {
      // Get Repository Connection
      info = ConnectionPool.getInstance().getConnectionOfType(serverName, 1);
    }

    List<List<String>> results = null;
    try {
      if (info.getDatabaseType() == DatabaseConnection.ORACLE_TYPE || info.getDatabaseType() == DatabaseConnection.SQLSERVER_TYPE) {
        if (info.getDatabaseType() == DatabaseConnection.ORACLE_TYPE) {
          results = explainPlanOracle(info, query);
        } else if (info.getDatabaseType() == DatabaseConnection.SQLSERVER_TYPE) {
          results = explainPlanSqlServer(info, query);
        }
      } else {
        throw new ServerException(SMDResourceBundle.getInstance().getServerString("ExplainPlanNotSupported.msg"));
      }
    } finally {
      // Release Connection
      ConnectionPool.getInstance().releaseConnection(info);
    }

    return results;
  }

  /**
   * Reads the import SQL from the repository, substitutes <<SCHEMA>> with the owner (default
   * "siebel"), and builds groups and users from the rows. After the database resources are closed,
   * it writes an audit record and merges the groups first and then the users.
   */
  protected void importSiebelUsers(String caller, String connectionId, String owner)
      throws IOException, SQLException {

    String importQuery = getServer().getDAOFactory().getRepositoryDAO().getRepositoryValue("SIEBELSYNCH", 4);

    // Default schema owner
    if (owner == null) {
      owner = "siebel";
    }
    importQuery = Utils.replace(importQuery, "<<SCHEMA>>", owner);

    // get Connection
    DatabaseConnection conn = ConnectionPool.getInstance().getConnection(serverName, connectionId, null);

    PreparedStatement ps = null;
    ResultSet rs = null;
    List<UserGroup> siebelGroups = new ArrayList<UserGroup>();
    List<ReportUser> siebelUsers = new ArrayList<ReportUser>();

    try {
      ps = conn.getConnection().prepareStatement(importQuery);
      rs = ps.executeQuery();

      // GroupNames
      List<String> availGroups = new ArrayList<String>();

      // User Map
      Map<String, ReportUser> userMap = new HashMap<String, ReportUser>();

      // Group names and logins are upper-cased and trimmed. Each login yields one user that
      // collects the role of every row it appears in, so rows (ADMIN, jdoe), (VIEWER, JDOE) and
      // (ADMIN, asmith) give groups ADMIN and VIEWER, user JDOE in both and user ASMITH in ADMIN.
      while (rs.next()) {
        // Row Structure
        // ROLE_NAME, ROLE_DESC, LOGIN, FIRST_NAME, LAST_NAME
        String roleName = rs.getString(1);
        String roleDesc = rs.getString(2);
        String login = rs.getString(3);
        String firstName = rs.getString(4);
        String lastName = rs.getString(5);

        if (!Utils.checkNullEmpty(roleName) && !availGroups.contains(roleName.toUpperCase())) {
          roleName = roleName.trim().toUpperCase();
          UserGroup siebelGroup = new UserGroup();
          siebelGroup.setName(roleName);
          siebelGroup.setDescription(roleDesc);
          siebelGroups.add(siebelGroup);

          availGroups.add(roleName.toUpperCase());
        }
        if (!Utils.checkNullEmpty(login)) {
          login = login.trim().toUpperCase();
          ReportUser user = userMap.get(login);
          if (user == null) {
            user = new ReportUser();
            user.setLoginId(login);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setUserType(true, false, false);
            user.setGroups(new ArrayList<String>());
            siebelUsers.add(user);
            userMap.put(login, user);
          }

          if (!Utils.checkNullEmpty(roleName) && !user.getGroups().contains(roleName)) {
            user.getGroups().add(roleName);
          }
        }
      }
      LogManager.logInfo("ADMIN: Siebel Users Found : " + siebelUsers.size()
          + " , Roles Found: " + siebelGroups.size());
    } finally {
      // The pooled connection is handed to closeResources together with the statement and result
      // set, so it is given up before the repository updates below run.
      ServletResponseUtils.closeResources(rs, ps, conn);
    }
    // Audit entry
    getServer().createAuditRecord(caller, null, "USER_GROUP_UPDATE", null, null,
        "Imported Users and Roles from Siebel owner: " + owner, null);

    // Now Sync System
    syncGroups(siebelGroups);
    syncUsers(siebelUsers);
  }

  /**
   * Matches existing logins case-insensitively. For existing users it only adds imported groups
   * they lack, in upper case, and saves only when something was added; groups are never removed.
   * Users not yet present are written through updateItem.
   */
  private void syncUsers(List<ReportUser> users) throws SQLException {
    List<String> existingLogins = getServer().getUsers(false, true);
    UserDAO userMgr = getServer().getDAOFactory().getUserDAO();

    for (int k = 0; k < users.size(); k++) {
      ReportUser user = users.get(k);
      if (Utils.containsIgnoreCase(existingLogins, user.getLoginId())) {
        if (user.getGroups() != null && user.getGroups().size() != 0) {
          ReportUser existing = userMgr.getById(user.getLoginId());

          // To Avoid Null Post
          boolean change = false;
          List<String> usrGrp = existing.getGroups();
          if (usrGrp == null) {
            usrGrp = new ArrayList<String>();
            existing.setGroups(usrGrp);
          }

          List<String> importedGroups = user.getGroups();
          // Groups
          for (int s = 0; s < importedGroups.size(); s++) {
            if (!usrGrp.contains(importedGroups.get(s).trim().toUpperCase())) {
              change = true;
              usrGrp.add(importedGroups.get(s).trim().toUpperCase());
            }
          }
          if (change) {
            userMgr.updateItem(existing);
            LogManager.logDebug("Modified User: " + user.getLoginId());
          }
        }
      } else {
        // New User
        userMgr.updateItem(user);
        LogManager.logDebug("Added User: " + user.getLoginId());
      }
    }
  }

  /**
   * Adds only groups whose names are not already present, ignoring case. Existing groups are never
   * updated or deleted, so a new description for an existing name is dropped.
   */
  private void syncGroups(List<UserGroup> groups) throws SQLException {
    List<Object> existingGroupNames = getGroups(true, null);
    GroupDAO groupMgr = getServer().getDAOFactory().getGroupDAO();

    for (int i = 0; i < groups.size(); i++) {
      UserGroup group = groups.get(i);
      if (!Utils.containsIgnoreCase(existingGroupNames, group.getName())) {
        groupMgr.saveItem(group);
        LogManager.logDebug("Added Group: " + group.getName());
      }
    }
  }

  /**
   * Full synchronisation within a scope. With identifierKey set, only users whose property of that
   * name equals identifierValue (ignoring case and null) are in scope, otherwise all users are.
   * In-scope users missing from userList are deleted: with a scope of {A, B} and an import of {B,
   * C}, C is saved, B updated and A deleted.
   */
  public void syncUsersAndGroups(Collection<ReportUser> userList, String identifierKey, String identifierValue) throws SQLException {

    List<String> existingUidSet = new ArrayList<String>();
    // Obtain Existing Uid
    List<ReportUser> availList = getServer().getUsers(false, false);
    for (ReportUser user : availList) {
      if (!Utils.checkNullEmpty(identifierKey)) {
        if(Utils.checkEqualsIgnoreNullAndCase(user.getPropertyValue(identifierKey),identifierValue)) {
          existingUidSet.add(user.getLoginId().toUpperCase());
        }
      } else {
        existingUidSet.add(user.getLoginId().toUpperCase());  
      }
    }

    // Groups
    List<String> importGroups = new ArrayList<String>();

    // User Imported
    List<ReportUser> newUsers = new ArrayList<ReportUser>();
    List<ReportUser> editUsers = new ArrayList<ReportUser>();
    List<String> removeUsers = new ArrayList<String>();

    List<String> importedLoginId = new ArrayList<String>();
    for (ReportUser user : userList) {

      if (existingUidSet.contains(user.getLoginId().toUpperCase())) {
        user.setLoginId(user.getLoginId());
        editUsers.add(user);
      } else {
        newUsers.add(user);
      }

      importedLoginId.add(user.getLoginId().toUpperCase());
      // Now Process Groups
      List<String> uGroup = user.getGroups();
      // Each imported user must have a non-null group list. Group names are collected without
      // duplicates, ignoring case, and the first spelling seen is kept.
      for (String gName : uGroup) {
        if (!Utils.containsIgnoreCase(importGroups, gName)) {
          importGroups.add(gName);
        }
      }
    }

    // Both sides of this comparison were upper-cased above, so deletion ignores the case of the
    // incoming login ids.
    for (String uId : existingUidSet) {
      if (!importedLoginId.contains(uId)) {
        // This user has to be deleted
        removeUsers.add(uId);
      }
    }

    // Import Groups
    List<UserGroup> sysGroups = new ArrayList<UserGroup>();
    // The groups built here carry only a name; syncGroups then creates just those whose names are
    // new.
    for (String grp : importGroups) {
      UserGroup g = new UserGroup();
      g.setName(grp);
      sysGroups.add(g);
    }

    syncGroups(sysGroups);

    // Now Sync All The Users
    UserDAO userDAO = getServer().getDAOFactory().getUserDAO();

    for (ReportUser nu : newUsers) {
      userDAO.saveItem(nu);
      LogManager.logDebug("Added User: " + nu.getLoginId());
    }

    for (ReportUser eu : editUsers) {
      userDAO.updateItem(eu);
      LogManager.logDebug("Modified User: " + eu.getLoginId());
    }

    for (String uid : removeUsers) {
      userDAO.deleteById(uid);
      LogManager.logDebug("Deleted User: " + uid);
    }
  }

  /**
   * The map must contain all three keys, Updated, Inserted and Deleted, each with a non-null list,
   * otherwise the loops fail. Updates run first, then inserts, then deletes by row id; a failure
   * part way leaves the earlier writes in place.
   */
  public <T extends TableRowRecord> void saveRecords(GenericDAO<T> crudDAO, Map<String, List<T>> data)
      throws SQLException {
    List<T> updated = data.get("Updated");
    List<T> inserted = data.get("Inserted");
    List<T> deleted = data.get("Deleted");
    for (T bean : updated) {
      crudDAO.updateItem(bean);
    }
    for (T bean : inserted) {
      crudDAO.saveItem(bean);
    }
    for (T bean : deleted) {
      crudDAO.deleteById(bean.getRowid());
    }
  }

  /**
   * Under a limited licence, the count after the change is checked first: with 8 stored, 1 deleted
   * and 3 inserted the result is 10, so a limit of 9 returns the error message and nothing is
   * written. Returns null on success.
   */
  public String saveOpenReports(Map<String, List<OpenReportItem>> data) throws SQLException {
    OpenReportDAO orMgr = getServer().getDAOFactory().getOpenReportDAO();
    // One Pass
    List<OpenReportItem> deleted = data.get("Deleted");
    List<OpenReportItem> inserted = data.get("Inserted");
    // Also if report is being added or removed, then we need to count the total records
    if (getServer().isLicenseLimited()) {
      List<OpenReportItem> all = orMgr.listAll();
      int postCount = all.size() - deleted.size() + inserted.size();
      if (postCount > getServer().getLicenseRestrictions().getCallableReportMappingsCount()) {
        return SMDResourceBundle.getInstance().getServerString("CallableReportCountExceeded.msg");
      }
    }
    // Clear Cache On Callable Reports
    NamedCache.getInstance(serverName).clearType(0, Integer.valueOf(13));
    saveRecords(orMgr, data);
    return null;
  }

  /**
   * Ten minutes: both the sleep between daily-task checks and, halved, the tolerance window in
   * runDailyTasks.
   */
  private static final long checkIntervalMillis = 600000L;

  /**
   * cancel(true) interrupts the loop thread. A sleeping loop exits at once through
   * InterruptedException. If runDailyTasks is running, the interrupt flag stays set, so the
   * following sleep throws immediately and the loop ends there. Before the first start this does
   * nothing.
   */
  public void stopDailyTasks() {
    if (dailyTaskFuture != null) {
      dailyTaskFuture.cancel(true);
    }
  }
}
