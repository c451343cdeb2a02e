/*
 * Opens a report inside an applet from its request parameters. initApplet wires the application
 * context, the data access singleton and the report peer, loads the language bundle and then calls
 * showReport. showReport requires checkMultipleWindow and checkLogin to pass. It takes the report
 * code from the "report" parameter, or from chooseReport when that parameter is absent, and shows
 * the report in a docked workspace. destroyApplet removes listeners and logs out only if a user
 * was stored.
 */
package com.prinonex.openreport;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportWorkspace;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.LookAndFeelManager;
import com.prinonex.ui.IconLoader;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
 * OpenReport Main Action
 * This applet download and shows a report data based on unique information
 */
public class OpenReportApplet extends SMDApplet {
	private static final long serialVersionUID = 7476147746265296709L;
	private ApplicationContext reporter;
	private String language;

	protected void initApplet() {
		super.initApplet();
		this.reporter = ApplicationContext.create(this, this);
		ClientLogger.init();
		ClientLogger.logMessage("Init Started");
		updateProgress(60);
		ReportDataAccess dataSource = new ReportDataAccess(getCodeBase(), this.reporter);
		// Registers the data source globally, because checkLogin, chooseReport and destroyApplet
		// reach it through getInstance rather than through the context.
		ReportDataAccess.setInstance(dataSource);
		this.reporter.setReportData(dataSource);
		dataSource.loadDefaults();
		updateProgress(70);
		reporter.getReportData().setClientIdentifier("OPEN_REPORT");
		ReportPeer reportManager = ReportPeer.create(this.reporter);
		this.reporter.setReportState(reportManager);
		reporter.getReportState().setApplet(this);
		reportManager.setViewMode(ReportPeer.VIEW_MODE_EMBEDDED);		
		reportManager.setParentComponent((Component) this);
		LookAndFeelManager.getInstance().applyDefaultLookAndFeel();
		// If reading the parameter or loading the bundle throws, the error is only logged and the
		// report is still shown. If getParameter itself throws, language stays null, and that null
		// is later passed to login and to the session name.
		try {
			language = getParameter("language");
			reporter.getReportData().loadResourceBundle(language, false);
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		updateProgress(90);
		hideLoadingMsg();
		showReport();
	}

	protected void destroyApplet() {
		this.reporter.getStateManager().removeAllListners();
		// A ServerException from logout is only logged, so ReportPeer.reset and
		// super.destroyApplet still run.
		try {
			if (this.reporter.getUserInfo() != null) {
				ReportDataAccess.getInstance().logout();
			}
		} catch (ServerException e) {
			ClientLogger.logException(e);
		}
		ReportPeer.reset();
		super.destroyApplet();
	}

	protected void showReport() {
		try {
			// Each early return leaves the applet with no report panel. Messages for these cases
			// come from the called methods.
			if (!checkMultipleWindow()) {
				return;
			}
			if (!checkLogin()) {
				return;
			}
			// When there is no "report" parameter, chooseReport decides. If it also yields null,
			// for example because no report matched, nothing is shown.
			String reportCode = getParameterDecoded("report");
			if (reportCode == null) {
				reportCode = chooseReport();
			}
			if (reportCode == null) {
				return;
			}
			// The workspace is added to the content pane and registered as the report tabs before
			// showReport is called.
			ReportWorkspace reportPanel = new ReportWorkspace(reporter);
			this.getContentPane().add(reportPanel.getDockingComponent());
			reporter.getReportState().setReportTabs(reportPanel);
			reportPanel.getDockingComponent().setBorder(LineBorder.createBlackLineBorder());
			this.validate();
			String key = getParameterDecoded("key");
			Map<String, Object> parameters = new HashMap<String, Object>();
			// The optional "key" parameter reaches the report as the EXTERNAL_KEY parameter.
			// Without it the map stays empty.
			if (key != null) {
				parameters.put("EXTERNAL_KEY", key);
			}
			ReportDetails details = reporter.getReportState().createReportDetails(reportCode, null, true, null, parameters);
			reporter.getReportState().showReport(details);
			ClientLogger.logMessage("After ShowReport");
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(this, e.getMessage());
		}
	}

	/**
	 * Returns true only after a user and a database configuration are stored in the context.
	 * loginUserRequired must return an array with the UserInfo at index 0 and the configuration at
	 * index 1.
	 */
	private boolean checkLogin() throws ServerException {
		UserInfo user;
		SMDDatabaseConfiguration configuration;
		String userName = getParameterDecoded("login");
		String orgId = getParameterDecoded("position");
		String appName = getParameterDecoded("env");
		String password = getParameterDecoded("password");
		Object[] result;
		// With a null or empty password, the authentication code is checked first, and any
		// non-null return is shown as an error. Next comes the license check, then a login with an
		// empty password and a false flag. With a password, the login runs first and the license
		// check after it.
		if (Utils.checkNullEmpty(password)) {
			String errMsg = ReportDataAccess.getInstance().getAuthenticationCode(appName, userName, getParameterDecoded("smd_code"));
			if (errMsg != null) {
				IconLoader.showMessage(this, errMsg);
				return false;
			}
			LicenseValidityResult licenseValidity = ReportDataAccess.getInstance().checkLicenseValidity(appName, userName);
			errMsg = licenseValidity.getValidityMsg();
			ApplicationContext.getInstance().setLicenseRestrictions(licenseValidity.getLicenseRestrictions());			
			// A false result from hasLicenseError ends the login attempt with false.
			if (!ReportPeer.getInstance().hasLicenseError(errMsg)) {
				return false;
			}
			result = (Object[]) ReportDataAccess.getInstance().loginUserRequired(userName, "", appName, language, false);
		} else {
			result = (Object[]) ReportDataAccess.getInstance().loginUserRequired(userName, password, appName, language, true);
			LicenseValidityResult licenseValidity = ReportDataAccess.getInstance().checkLicenseValidity(appName, userName);
			String licenseMessage = licenseValidity.getValidityMsg();
			ApplicationContext.getInstance().setLicenseRestrictions(licenseValidity.getLicenseRestrictions());
			if (!ReportPeer.getInstance().hasLicenseError(licenseMessage)) {
				return false;
			}
		}
		user = (UserInfo) result[0];
        // The position code always comes from the "position" parameter, whatever the login
        // returned.
        user.setPositionCode(orgId);
        reporter.setUserInfo(user);
		configuration = (SMDDatabaseConfiguration) result[1];
		reporter.setDatabaseConfiguration(configuration);
		reporter.getSession().setName(language);
		reporter.getSession().setDate(new Date());
		return true;
	}

	/**
	 * For each level from 1 to 5, the first of the six spellings that is present wins and is
	 * stored under "LVL"+i. For example, if both level2=A and LVL2=B are given, LVL2 maps to B
	 * because "LVL" is tried first. Absent levels get no entry.
	 */
	private Map<String, String> collectLevels() {
		Map<String, String> levels = new HashMap<String, String>();
		String valLvl[] = new String[] { "LVL", "lvl", "Lvl", "LEVEL", "Level", "level" };
		for (int i = 1; i <= 5; i++) {
			String val = null;
			for (int j = 0; j < valLvl.length; j++) {
				val = getParameterDecoded(valLvl[j] + i);
				if (val != null) {
					break;
				}
			}
			if (val == null) {
				continue;
			}
			levels.put("LVL" + (i), val);
		}
		return levels;
	}

	/**
	 * Each row from getLevelsMap holds a report code at index 0 and its name at index 1. Zero rows
	 * show a message and return null. One row returns its code with no dialog. More rows open a
	 * choice dialog with the first code preselected.
	 */
	private String chooseReport() throws ServerException {
		Map<String, String> levels = collectLevels();
		List result = ReportDataAccess.getInstance().getLevelsMap(levels);
		if (result.size() == 0) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("OpenReport.NoReportFound"));
			return null;
		}
		if (result.size() == 1) {
			return (String) ((List) result.get(0)).get(0);
		}
		List reportIds = new ArrayList();
		List reportNames = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			reportIds.add(((List) result.get(i)).get(0));
			reportNames.add(((List) result.get(i)).get(1));
		}
		ChoiceDialog selectReportDlg = new ChoiceDialog(this, SMDResourceBundle.getInstance().getTitle("OpenReport.selectReport"), null, reportIds.toArray(), reportNames.toArray(),
				(String) ((List) result.get(0)).get(0));
		selectReportDlg.showDefault();
		return (String) selectReportDlg.getResult();
	}
}
