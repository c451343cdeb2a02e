/*
 * Builds XML export files from lists of configuration objects, and its get methods forward each
 * lookup to the AdminServerClient or AdminContext singletons. Every write method follows the same
 * three steps. loadDocument(fileName, append) supplies the document, one inherited append method
 * adds the nodes for that kind of object, and XMLUtils.writeDocument saves the result back to the
 * same fileName. writeWithAttachments adds a step that saves binary entries returned by
 * collectReports as separate files beside the XML file. The lookup methods keep no state between
 * calls, and each call asks the singleton again.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.ETLTask;
import com.prinonex.common.FormatMask;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timeout;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.ReportBackupBase;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Writes configuration objects to an XML file and serves the exporter's lookups through AdminServerClient
 * and AdminContext.
 */
public class ConfigXmlExporter extends ReportBackupBase {

    public ConfigXmlExporter() {
    }

    /**
     * collectReports is given doc and returns a list of Object[] entries, each read here as a
     * String file name at index 0 and byte[] content at index 1.
     */
    public void writeWithAttachments(String rootNodeTag, String fileName, boolean includeReqIds, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        List<Object[]> blobs = collectReports(doc, rootNodeTag, includeReqIds);

        // Attachments are saved in the XML file's directory: for fileName out/config.xml and an
        // entry named r1.dat, the content goes to out/r1.dat.
        String path = new File(fileName).getParent();
        for (int i = 0; i < blobs.size(); i ++) {
            Object[] fileContent = blobs.get(i);
            File output = new File(path + File.separator + (String)fileContent[0]);
            Utils.saveAsFile(output, (byte[])fileContent[1]);
        }

        // The XML is written last, so an exception while saving any attachment leaves the file at
        // fileName as it was.
        XMLUtils.writeDocument(doc, fileName);
    }

    /**
     * The strings are handed to appendReportThemes, so they are exported through the report-theme
     * path.
     */
    public void writeStringList(List<String> names, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendReportThemes(doc, names);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeDataSources(List<DataSource> dataSources, String fileName, boolean append, boolean includeReqId) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendDataSources(doc, dataSources, includeReqId);
        XMLUtils.writeDocument(doc, fileName);
    }

    /**
     * Goes through appendReportUsers and passes addNamespace on to it unchanged.
     */
    public void writeObjectList(List<Object> objects, String fileName, boolean append, boolean addNamespace) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendReportUsers(doc, objects, addNamespace);
        XMLUtils.writeDocument(doc, fileName);
    }

    /**
     * The items are exported through appendUserGroups.
     */
    public void writeListItems(List<Object> items, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendUserGroups(doc, items);
        XMLUtils.writeDocument(doc, fileName);
    }

    /**
     * The names are exported through appendUserProfiles.
     */
    public void writeNames(List<String> names, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendUserProfiles(doc, names);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeFormatMasks(List<FormatMask> masks, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendFormatMasks(doc, masks);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeOpenReports(List<OpenReportItem> reports, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendCallableReports(doc, reports);
        XMLUtils.writeDocument(doc, fileName);
    }
    
    public void writeScheduledReports(List<ScheduleReportItem> reports, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendScheduledReports(doc, reports);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeTimeouts(List<Timeout> timeouts, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendTimeouts(doc, timeouts);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeTimezones(List<Timezone> timezones, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendTimezones(doc, timezones);
        XMLUtils.writeDocument(doc, fileName);
    }

    public void writeExpressions(List<GlobalExpression> expressions, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendGlobalExpressions(doc, expressions);
        XMLUtils.writeDocument(doc, fileName);
    }

    /**
     * The tasks are exported through appendEtlTargets.
     */
    public void writeEtlTasks(List<ETLTask> tasks, String fileName, boolean append) throws Exception {
        Document doc = loadDocument(fileName, append);
        appendEtlTargets(doc, tasks);
        XMLUtils.writeDocument(doc, fileName);
    }

    public List<ReportTreatment> getReportTreatments(String resid) throws Exception {
        return AdminServerClient.getInstance().getReportTreatments(resid);
    }

    /**
     * Reads the login from the shared AdminContext, so the result reflects whichever user that
     * context currently holds.
     */
    public String getCurrentUserName() {
        return AdminContext.getInstance().getUserInfo().getUserName();
    }

    public AdminReportDetails getReportDetails(String requestId, String reportId) throws ServerException {
        return AdminServerClient.getInstance().getLatestReportDetails(reportId);
    }

    public SMDDatabaseConfiguration getDatabaseConfiguration() {
        return AdminContext.getInstance().getDatabaseConfiguration();
    }

    /**
     * The ids come from the server's report-permissions call for requestId.
     */
    public List<String> getChildReportIds(String requestId) throws ServerException {
        return AdminServerClient.getInstance().getReportPermissions(requestId);
    }

    public DataSource getDataSource(String requestId) throws ServerException {
        return AdminServerClient.getInstance().getDataSource(requestId);
    }

    public DataSource loadDataSource(String type, boolean createNew) throws ServerException {
        return AdminServerClient.getInstance().loadDataSource(type, createNew);
    }

    public ReportTreatment[] getTreatmentsByIds(String[] ids) throws ServerException {
        return AdminServerClient.getInstance().getTreatmentsByIds(ids);
    }

    /**
     * Reads a report user through setReportUserControl with the "ReadControlType" action and no
     * payload object, then casts the returned value to ReportUser. getUserGroup and getReportTheme
     * read their objects the same way.
     */
    public ReportUser getReportUser(String id) throws ServerException {
        return (ReportUser)AdminServerClient.getInstance().setReportUserControl("ReadControlType", id, (ReportUser) null);
    }

    public UserGroup getUserGroup(String id) throws ServerException {
        return (UserGroup)AdminServerClient.getInstance().setGroupControl("ReadControlType", id, (UserGroup) null);
    }

    public ReportTheme getReportTheme(String id) throws ServerException {
        return (ReportTheme)AdminServerClient.getInstance().setReportThemeControl("ReadControlType", id, (ReportTheme) null);
    }

    /**
     * Templates come from loadReportTemplate rather than from the control call used for users,
     * groups and themes.
     */
    public ReportTemplate getReportTemplate(String id) throws ServerException {
        return AdminServerClient.getInstance().loadReportTemplate(id);
    }

    public UserProfile getUserProfile(String id) throws ServerException {
        return AdminServerClient.getInstance().getUserProfile(id);
    }

    public Timezone getTimezone(String id) throws ServerException {
        return AdminServerClient.getInstance().getTimezone(id, false);
    }

    /**
     * Warnings go to the same ClientLogger.logMessage used for any other message, with no separate
     * level.
     */
    public void logWarning(String message) {
        ClientLogger.logMessage(message);
    }

    public void logException(Exception e) {
        ClientLogger.logException(e);
    }
}
