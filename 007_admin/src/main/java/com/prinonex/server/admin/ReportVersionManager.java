/*
 * Keeps the version history of report definitions and moves reports between checked-in and
 * checked-out states. Check-in exports the current definition to XML through RepositoryBackup,
 * commits it under the production version and clears that version's revision flag; checkout sets
 * the flag on the latest revision. Cancel checkout parses the previous version's snapshot, deletes
 * the latest revision, saves the older definition and clears the flag. Restoring an old version
 * needs a checked-in report, checks it out, then saves the parsed old definition over it. Public
 * methods return a localized message when they refuse and null when they succeed; with drilldown
 * they recurse into dependent reports and only log those reports' messages.
 */
package com.prinonex.server.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Manages version history of report definitions: check-in, checkout, cancel checkout and restoring
 * older versions. Every lookup goes through the server context for the environment given at
 * construction.
 */
public class ReportVersionManager {
	/**
	 * Key passed to ServerManager.getEnvironment on every lookup; only the constructor assigns it.
	 */
	private String environment;

	public ReportVersionManager(String environment) {
		this.environment = environment;
	}

	public void onConfigReload(SMDDatabaseConfiguration smdConfig, ConfigReloadEvent event) throws ServerException {

	}

	/**
	 * Method to checkin report
	 * 
	 * @param userId
	 * @param reportId
	 * @throws SQLException
	 * @throws IOException
	 */
	public String checkinReport(String userId, String reportId, String versionComment, boolean drilldown)
			throws SQLException, ServerException, IOException {
		LogManager.logInfo("Checkin for report:" + reportId + ", By user:" + userId);
		AdminReportDetails reportDetails = ServerManager.getInstance().getEnvironment(environment).getReportAdminService()
				.getReportDetails(userId, reportId, null);
		// An unknown report id is answered with a message rather than an exception.
		if (reportDetails == null) {
			return SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId);
		}

		// Checking auth status.
		ReportUser reportUser = ServerManager.getInstance().getEnvironment(environment).getDAOFactory()
				.getUserDAO().getById(userId);
		// Check-in is allowed when the caller holds the checkout, or when the caller is an admin
		// and another user holds it; every other status, CHECKED_IN included, returns the
		// not-enabled message.
		if (reportDetails.getCheckoutAuthStatus() != AdminReportDetails.CHECKED_OUT_ME
				&& !(reportUser.isAdminUser()
						&& reportDetails.getCheckoutAuthStatus() == AdminReportDetails.CHECKED_OUT_OTHER)) {
			return SMDResourceBundle.getInstance().getServerString("VCS.CheckinNotEnabled.msg", String.valueOf(reportId));
		}

		// History is written under the current production version before the checkout flag is
		// cleared, so the saved copy is the definition as it stands at check-in. A failed export
		// logs an error and returns false, and check-in then stops with an error.
		if (!saveVersionHistory(userId, reportId, reportDetails.getProdVersion(), versionComment)) {
			throw new ServerException("Error saving version history for report: " + reportId);
		}
		// Clears the flag on the same production version the history was just committed under.
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.setRevisionFlag(userId, reportId, reportDetails.getProdVersion(), false);

		List feedback = new ArrayList();
		// Checkin dependent reports
		if (drilldown) {
			// listReportNames(reportId, null) supplies the dependent report ids; each is checked
			// in through this same method with the same comment and drilldown flag, so dependents
			// of dependents are reached as well.
			List drilldownRpts = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getReportDAO()
					.listReportNames(reportId, null);
			if (!Utils.checkNullEmpty(drilldownRpts)) {
				for (Iterator iter = drilldownRpts.iterator(); iter.hasNext();) {
					String rptId = (String) iter.next();
					String result = checkinReport(userId, rptId, versionComment, drilldown);
					if (!Utils.checkNullEmpty(result)) {
						feedback.add(result);
					}
				}
			}
		}

		// A dependent's refusal message is joined with newlines and logged only; the caller of the
		// top-level report still gets null.
		if (!Utils.checkNullEmpty(feedback)) {
			LogManager.logInfo(Utils.getTokenSeparatedString(feedback, "\n"));
		}

		return null;
	}

	/**
	 * Method to checkout report
	 * 
	 * @param userId
	 * @param reportId
	 * @throws SQLException
	 */
	public String checkoutReport(String userId, String reportId, boolean drilldown) throws SQLException, ServerException {
		LogManager.logInfo("Checkout for report: " + reportId + " , by user: " + userId);
		AdminReportDetails reportDetails = ServerManager.getInstance().getEnvironment(environment).getReportAdminService()
				.getReportDetails(userId, reportId, null);
		if (reportDetails == null) {
			return SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId);
		}
		// Checkout is accepted only from CHECKED_IN, so a report checked out by anyone, even to an
		// admin caller, returns the not-enabled message.
		if (reportDetails.getCheckoutAuthStatus() != AdminReportDetails.CHECKED_IN) {
			return SMDResourceBundle.getInstance().getServerString("VCS.CheckoutNotEnabled.msg", String.valueOf(reportId));
		}

		// The flag goes on the latest revision as reported by the version control DAO, not on the
		// production version held in the report details.
		int prodVersion = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.getLatestRevision(reportId);
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.setRevisionFlag(userId, reportId, prodVersion, true);

		List feedback = new ArrayList();
		// checkout dependent reports
		if (drilldown) {
			List drilldownRpts = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getReportDAO()
					.listReportNames(reportId, null);
			if (!Utils.checkNullEmpty(drilldownRpts)) {
				for (Iterator iter = drilldownRpts.iterator(); iter.hasNext();) {
					String rptId = (String) iter.next();
					String result = checkoutReport(userId, rptId, drilldown);
					if (!Utils.checkNullEmpty(result)) {
						feedback.add(result);
					}
				}
			}
		}

		if (!Utils.checkNullEmpty(feedback)) {
			LogManager.logInfo(Utils.getTokenSeparatedString(feedback, "\n"));
		}

		return null;
	}

	/**
	 * Method to cancel checkout of a report
	 * 
	 * @param userId
	 * @param reportId
	 * @param drillDown
	 *            cancel checkout for dependent reports
	 * @throws SQLException
	 */
	public String cancelCheckout(String userId, String reportId, boolean drillDown) throws SQLException, ServerException {
		LogManager.logInfo("Cancel checkout for report: " + reportId + " , by user: " + userId);
		ReportAdminService reportAdminService = ServerManager.getInstance().getEnvironment(environment)
				.getReportAdminService();
		AdminReportDetails reportDetails = reportAdminService.getReportDetails(userId, reportId, null);
		if (reportDetails == null) {
			return SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId);
		}
		// The version to fall back to, one below production: production version 5 restores version
		// 4. It is computed before the checks but used only once the guard below ensures
		// production is above 1.
		int version = reportDetails.getProdVersion() - 1;

		ReportUser reportUser = ServerManager.getInstance().getEnvironment(environment).getDAOFactory()
				.getUserDAO().getById(userId);
		// authenticate checkout operation.
		if (reportDetails.getCheckoutAuthStatus() != AdminReportDetails.CHECKED_OUT_ME
				&& !(reportUser.isAdminUser()
						&& reportDetails.getCheckoutAuthStatus() == AdminReportDetails.CHECKED_OUT_OTHER)) {
			return SMDResourceBundle.getInstance().getServerString("VCS.CancelCheckoutNotEnabled.msg",
					String.valueOf(reportId));
		}

		// A production version of 1 or lower has no earlier version to restore.
		if (reportDetails.getProdVersion() <= 1) {
			return SMDResourceBundle.getInstance().getServerString("VCS.CancelCheckoutNoVersionHistory.msg",
					String.valueOf(reportId));
		}

		// Load previous version from database.
		AdminReportDetails prevVersion = loadVersion(userId, reportId, version);
		// loadVersion gives null when the snapshot or its definition is missing; a definition that
		// cannot be parsed throws ServerException instead.
		if (prevVersion == null) {
			return SMDResourceBundle.getInstance().getServerString("VCS.CancelCheckoutNoVersionHistory.msg",
					String.valueOf(reportId));
		}

		// loadVersion copied the current production version onto the loaded details; this puts the
		// restored version number back.
		prevVersion.setProdVersion(version);

		// The latest revision is deleted and the latest pointer reverted before the older
		// definition is saved and its flag cleared; when the latest revision is 1 or lower nothing
		// is deleted.
		deleteLatestVersion(reportId);
		reportAdminService.saveReportDefinition(prevVersion, userId, reportDetails.getParentRptId());
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.setRevisionFlag(userId, reportId, version, false);

		List feedback = new ArrayList();
		// Cancel checkout for dependent reports
		if (drillDown) {
			// Dependents are cancelled recursively in the same way as check-in, with their
			// messages logged rather than returned.
			List drilldownRpts = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getReportDAO()
					.listReportNames(reportId, null);
			if (!Utils.checkNullEmpty(drilldownRpts)) {
				for (Iterator iter = drilldownRpts.iterator(); iter.hasNext();) {
					String rptId = (String) iter.next();
					String result = cancelCheckout(userId, rptId, drillDown);
					if (!Utils.checkNullEmpty(result)) {
						feedback.add(result);
					}
				}
			}
		}

		if (!Utils.checkNullEmpty(feedback)) {
			LogManager.logInfo(Utils.getTokenSeparatedString(feedback, "\n"));
		}

		return null;
	}

	/**
	 * Method to checkout old version of a report
	 * 
	 * @param userId
	 * @param reportId
	 * @param version
	 * @throws SQLException
	 */
	public String checkoutOldVersion(String userId, String reportId, int version) throws SQLException, ServerException {
		LogManager.logInfo("Checkout old version: " + version + " for report " + reportId + " , by user: " + userId);
		ReportAdminService reportAdminService = ServerManager.getInstance().getEnvironment(environment)
				.getReportAdminService();
		AdminReportDetails reportDetails = reportAdminService.getReportDetails(userId, reportId, null);
		if (reportDetails == null) {
			return SMDResourceBundle.getInstance().getServerString("ReportNotExist.msg", reportId);
		}

		// The report must be checked in first
		if (reportDetails.getCheckoutAuthStatus() != AdminReportDetails.CHECKED_IN) {
			// checkoutReport below refuses anything but CHECKED_IN, so the same state is demanded
			// here with its own message.
			return SMDResourceBundle.getInstance().getServerString("VCS.CheckinFirst.msg");
		}

		// Parsing happens before checkout, so a missing version returns a message without changing
		// the report's checkout state.
		AdminReportDetails reportDef = parseVersion(userId, reportId, version);
		if (reportDef == null) {
			return SMDResourceBundle.getInstance().getServerString("VCS.NoVersionHistory.msg", String.valueOf(version));
		}

		// Checkout the current version
		checkoutReport(userId, reportId, false);

		// Copy some properties
		copyCurrentMetadata(userId, reportId, reportDef);

		// copyCurrentMetadata runs after checkoutReport, so the checkout fields it copies onto the
		// old content are read after the revision flag was set.
		reportAdminService.saveReportDefinition(reportDef, userId, reportDetails.getParentRptId());

		return null;
	}

	/**
	 * Loads the old version of a report from database and parses the report
	 * definition.
	 * 
	 * @param userId
	 * @param reportId
	 * @param version
	 * @return
	 */
	public AdminReportDetails loadVersion(String userId, String reportId, int version) throws SQLException, ServerException {
		// Older content parsed from history, overlaid with the current report's identity, access
		// and checkout fields by copyCurrentMetadata.
		AdminReportDetails rptDetails = parseVersion(userId, reportId, version);
		if (rptDetails != null)
			copyCurrentMetadata(userId, reportId, rptDetails);
		return rptDetails;
	}

	/**
	 * Parse old version of report definition
	 * 
	 * @param userId
	 * @param reportId
	 * @param version
	 * @return
	 * @throws SQLException
	 */
	private AdminReportDetails parseVersion(String userId, String reportId, int version)
			throws SQLException, ServerException {
		// The snapshot array is read as [0] last updater, [1] last update date, [2] definition
		// text; a null array or a null definition yields null rather than an error.
		Object[] results = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.getRecordSnapshot(reportId, version);
		if (results == null || results[2] == null)
			return null;

		String lastUpdatedBy = (String) results[0];
		Date lastUpdated = (java.util.Date) results[1];
		String rptDef = (String) results[2];
		// RepositoryBackup turns the stored definition back into report details; any exception it
		// raises is logged and rethrown as ServerException carrying its message.
		RepositoryBackup exporter = new RepositoryBackup(environment, userId);
		AdminReportDetails rptDetails = null;
		try {
			rptDetails = exporter.importSingleReport(rptDef);
		} catch (Exception e) {
			LogManager.logError("Error parsing report definition", e);
			throw new ServerException(e.getMessage());
		}

		// An import that returns no details becomes a version-not-found error naming the requested
		// version.
		if (rptDetails == null) {
			throw new ServerException(
					SMDResourceBundle.getInstance().getServerString("VCS.VersionNotFound", String.valueOf(version)));
		}
		// Version and last-update fields come from the snapshot, not from the current report.
		rptDetails.setVersion(version);
		rptDetails.setLastUpdated(lastUpdated);
		rptDetails.setLastUpdatedBy(lastUpdatedBy);
		return rptDetails;
	}

	/**
	 * Copy metadata from current version
	 * 
	 * @param userId
	 * @param reportId
	 * @param rptDetails
	 * @throws SQLException
	 */
	private void copyCurrentMetadata(String userId, String reportId, AdminReportDetails rptDetails)
			throws SQLException, ServerException {
		// The current report supplies id, production version, access type, checkout fields,
		// sequence and parent, so the older content can be saved in place of the current report;
		// setProductionVersion(false) marks the result as not the production copy.
		AdminReportDetails currRptDetails = ServerManager.getInstance().getEnvironment(environment)
				.getReportAdminService().getReportDetails(userId, reportId, null);
		rptDetails.setId(currRptDetails.getId());
		rptDetails.setProdVersion(currRptDetails.getProdVersion());
		rptDetails.setProductionVersion(false);
		rptDetails.setAccessType(currRptDetails.getAccessType());
		rptDetails.setCheckoutAuthStatus(currRptDetails.getCheckoutAuthStatus());
		rptDetails.setCheckoutStatus(currRptDetails.getCheckoutStatus());
		rptDetails.setCheckoutBy(currRptDetails.getCheckoutBy());
		rptDetails.setCheckoutDate(currRptDetails.getCheckoutDate());
		rptDetails.setSequence(currRptDetails.getSequence());
		rptDetails.setParentRptId(currRptDetails.getParentRptId());

		// Unlike the copied fields, the data source access status is fixed at 1 instead of being
		// taken from the current report.
		rptDetails.setDatasourceAccessStatus(1);
	}

	/**
	 * Saves version history
	 * 
	 * @param userId
	 * @param reportId
	 * @param version
	 * @param versionComment
	 * @throws SQLException
	 * @throws IOException
	 */
	private boolean saveVersionHistory(String userId, String reportId, int version, String versionComment)
			throws SQLException, IOException {
		LogManager.logDebug("Save report: " + reportId + ", version: " + version + " in history");
		RepositoryBackup exporter = new RepositoryBackup(environment, userId);
		String xmlData = null;
		try {
			// Any exception from the export returns false with nothing committed; a SQLException
			// from the commit below propagates to the caller instead.
			xmlData = exporter.exportToXml(reportId, true);
		} catch (Exception e) {
			LogManager.logError("VCS_MGR: Error getting report export", e);
			return false;
		}
		// Stores the exported XML together with the comment under the given version number.
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.commitRecord(userId, reportId, version, versionComment, xmlData);
		return true;
	}

	/**
	 * Method to delete latest version of a report
	 * 
	 * @param rptId
	 * @throws SQLException
	 */
	private void deleteLatestVersion(String rptId) throws SQLException {
		// The version number is read again from the version control DAO rather than taken from the
		// report details.
		int latestVersion = ServerManager.getInstance().getEnvironment(environment).getDAOFactory()
				.getVersionControlDAO().getLatestRevision(rptId);
		LogManager.logInfo("Deleting version: " + latestVersion + " , for report: " + rptId);
		// Revision 1 is never deleted, so a report keeps at least one version in history.
		if (latestVersion <= 1) {
			LogManager.logDebug("Nothing to delete for reportId: " + rptId + " ,version: " + latestVersion);
			return;
		}
		// Delete from report version table
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.deleteRevision(rptId, latestVersion);
		// Update latest versionId
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getVersionControlDAO()
				.revertTo(rptId, latestVersion - 1);
	}
}
