/*
 * Builds a ZIP backup of one named configuration's repository. exportToFile collects reports into
 * an XML document using the helpers inherited from ReportBackupBase, then appends users, groups,
 * profiles, data sources, format masks, themes, callable reports, timeouts, timezones, global
 * expressions, ETL targets and scheduled items. buildZip packs that document with the collected
 * attachments, and the result is written to disk. The overridden lookup and logging methods serve
 * the base class by delegating to the environment manager, its DAO factory and the report admin
 * service.
 */
package com.prinonex.server.admin;

import com.prinonex.backup.ReportBackupBase;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public class RepositoryBackup extends ReportBackupBase {
	
	private String configName;
	private String userId;
	/**
	 * Both service references are set once in the constructor, and every lookup below goes through
	 * them.
	 */
	private ReportAdminService reportService;
	private EnvironmentManager environmentManager;
	
	/**
	 * The environment manager is resolved from the configuration name at construction, so a later
	 * change of the environment manager for that name is not seen by this instance.
	 */
	public RepositoryBackup(String configName, String userId) {
		this.configName = configName;
		this.userId = userId;
		environmentManager = ServerManager.getInstance().getEnvironment(configName);
		reportService = environmentManager.getReportAdminService();
	}

	@SuppressWarnings("unchecked")
	public void exportToFile(String fullFilePath) throws Exception {

		Document doc = createExportDocument(false);

		// The returned list holds the attachment pairs that buildZip writes as extra ZIP entries
		// after the main document.
		List attachmentData = collectReports(doc, null, true);

		// Passwords are written for users here, and for data sources below, only when the global
		// default for repository backups enables it.
		appendReportUsers(doc, environmentManager.getUsers(false, true), SMDDefaults.getInstance().isExportPasswordsRepositoryBackup());
		appendUserGroups(doc, reportService.getGroups(true, null));
		
		List<UserProfile> profiles = environmentManager.getDAOFactory().getProfileDAO().listAll();
		List<String> profileIDs = new ArrayList<String>();
		// A null profile list yields an empty ID list, so appendUserProfiles still runs.
		if (profiles != null) {
			for (UserProfile up : profiles) profileIDs.add(up.getId());
		}
		// appendUserProfiles is given only profile IDs, not the profile objects.
		appendUserProfiles(doc, profileIDs);

		appendDataSources(doc, environmentManager.getDAOFactory().getDatasourceDAO().listAll(), SMDDefaults.getInstance().isExportPasswordsRepositoryBackup());

		appendFormatMasks(doc, environmentManager.getDAOFactory().getFormatMaskDAO().listFormatMasks());
		
		List<ReportTheme> themeList = environmentManager.getDAOFactory().getThemeDAO().listAll();
		List<String> themeIDs = new ArrayList<String>();
		for (ReportTheme t : themeList) themeIDs.add(t.getId());
		appendReportThemes(doc, themeIDs);

		appendCallableReports(doc, environmentManager.getDAOFactory().getOpenReportDAO().listAll());
		appendTimeouts(doc, environmentManager.getDAOFactory().getTimeoutDAO().listAll());
		appendTimezones(doc, environmentManager.getDAOFactory().getTimezoneDAO().listAll());
		appendGlobalExpressions(doc, environmentManager.getServerSettings());
		appendEtlTargets(doc, environmentManager.getDAOFactory().getETLTargetDAO().listAll());
		appendScheduledReports(doc, environmentManager.getDAOFactory().getSchedulerDAO().listScheduleItems());

		byte[] zip = buildZip(doc, attachmentData);
		Utils.saveAsFile(new File(fullFilePath), zip);
	}

	public byte[] buildZip(Document doc, List<Object[]> attachmentData) 
		throws IOException, TransformerException {

		//
		// Transform the DOM Object to bytes
		//
		ByteArrayOutputStream docBytes = new ByteArrayOutputStream();
		XMLUtils.writeDocument(doc, docBytes);

		//
		// Create the ZIP stream
		//
		ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
		ZipOutputStream zipOut = new ZipOutputStream(zipBytes);
		// The XML document is always the first entry, and attachments follow in list order.
		// ZipOutputStream throws a ZipException if an attachment name repeats an earlier entry
		// name, including this one.
		ZipEntry zipEntry = new ZipEntry("Repository.smd");
		zipOut.putNextEntry(zipEntry);
		zipOut.write(docBytes.toByteArray());
		zipOut.closeEntry();
		for (Object[] data : attachmentData) {
			// Each element must hold the entry name as a String at index 0 and the content as a
			// byte array at index 1. Any other types make these casts throw ClassCastException.
			zipEntry = new ZipEntry((String)data[0]);
			zipOut.putNextEntry(zipEntry);
			zipOut.write((byte[])data[1]);
			zipOut.closeEntry();
		}
		// Closing the ZIP stream writes its central directory, so it must happen before
		// toByteArray or the archive would be incomplete. Closing a ByteArrayOutputStream has no
		// effect, and its bytes stay readable afterwards.
		zipOut.close();
		zipBytes.close();

		return zipBytes.toByteArray();
	}

	@Override
	public String getCurrentUserName() {
		return userId;
	}

	@Override
	public AdminReportDetails getReportDetails(String userName, String reportId) throws Exception {
		return reportService.getReportDetails(userName, reportId, null);
	}

	@Override
	public SMDDatabaseConfiguration getDatabaseConfiguration() {
		return SMDConfiguration.getInstance().getDatabase(configName);
	}

	@Override
	public List<String> getChildReportIds(String parentId) throws Exception {
		return environmentManager.getDAOFactory().getReportDAO().listReportNames(parentId, null);
	}

	@Override
	public DataSource getDataSource(String dataSourceName) throws Exception {
		return environmentManager.getDataSource(dataSourceName);
	}

	@Override
	public DataSource loadDataSource(String dataSourceName, boolean forceDatabaseConnection)
		throws Exception {
		
		// When forced, the data source comes from the environment manager; otherwise the stored
		// definition is read straight from the data source DAO.
		return forceDatabaseConnection ?
			environmentManager.getDataSource(dataSourceName) :
			environmentManager.getDAOFactory().getDatasourceDAO().getById(dataSourceName);
	}

	@Override
	public ReportTreatment[] getTreatmentsByIds(String[] treatmentIds) throws Exception {
		return reportService.getTreatments(treatmentIds);
	}

	@Override
	public List<ReportTreatment> getReportTreatments(String reportId) throws Exception {
		return environmentManager.getDAOFactory().getTreatmentDAO().listByReport(reportId);
	}

	@Override
	public ReportUser getReportUser(String userId) throws Exception {
		// The parameter shadows the userId field, so the lookup uses the requested user, not the
		// exporting one.
		return environmentManager.getDAOFactory().getUserDAO().getById(userId);
	}

	@Override
	public UserGroup getUserGroup(String id) throws Exception {
		// The group is fetched through updateGroupControl with the "ReadControlType" action, which
		// runs under the exporting user's ID held in the field.
		return (UserGroup) reportService.updateGroupControl(userId, id, "ReadControlType", null);
	}

	@Override
	public ReportTheme getReportTheme(String id) throws Exception {
		return environmentManager.getTheme(id);
	}

	@Override
	public ReportTemplate getReportTemplate(String id) throws Exception {
		return environmentManager.getTemplate(id);
	}

	@Override
	public UserProfile getUserProfile(String id) throws Exception {
		return environmentManager.getDAOFactory().getProfileDAO().getById(id);
	}

	@Override
	public Timezone getTimezone(String id) throws Exception {
		return environmentManager.getDAOFactory().getTimezoneDAO().getById(id);
	}

	@Override
	public void logWarning(String msg) {
		// Warnings are recorded at debug level, not warning level.
		LogManager.logDebug(msg);
	}

	@Override
	public void logException(Exception e) {
		// Exceptions are logged at error level under the "BACKUP_MGR" tag.
		LogManager.logError("BACKUP_MGR", e);
	}
}
