/*
 * Holds the objects the reporter shares: host applet and component, data access, main panel,
 * resources, defaults, state manager, report peer, user, database configuration, session and
 * license restrictions. create builds a context and stores it as the static instance that
 * getInstance returns, so code without a reference can reach it. getInstance gives null until
 * create or setInstance runs. Only the state manager and session exist from construction; every
 * other field stays null until a setter runs, as ReportApplet does during start-up and login.
 */
package com.prinonex.reporter;

import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.TrackedItem;
import com.prinonex.common.LicenseRestrictions;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.AdvertPanel;
import com.prinonex.reporter.dialogs.ReportMainPanel;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.events.StateManager;
import com.prinonex.ui.SMDApplet;

import java.awt.Component;

public class ApplicationContext {
	protected Component component;
	protected SMDApplet applet;
	/**
	 * Set by ReportApplet.initApplet right after the context is created.
	 */
	protected ReportDataAccess reportData;
	protected ReportMainPanel mainPanel;
	protected SMDResourceBundle resourceBundle;
	protected SMDDefaults defaults;
	protected StateManager stateManager;
	protected ReportPeer reportState;
	protected ClientLogger logger;
	/**
	 * userInfo and databaseConfiguration are set together on a successful login. destroyApplet
	 * saves preferences and logs out only when userInfo is non-null.
	 */
	protected UserInfo userInfo;
	protected SMDDatabaseConfiguration databaseConfiguration;
	/**
	 * ReportApplet stamps this with a date on login and checks isActive to decide whether to try
	 * single sign-on.
	 */
	protected TrackedItem session;

	/**
	 * Holds the last context passed to create or setInstance; a later create replaces it.
	 */
	private static ApplicationContext instance;
	
	private LicenseRestrictions licenseRestrictions;
	private AdvertPanel options;

	/**
	 * Protected, so code outside the package and subclasses builds contexts through create, which
	 * also registers them.
	 */
	protected ApplicationContext(SMDApplet applet, Component component) {
		this.component = component;
		this.applet = applet;
		this.stateManager = new StateManager();
		this.session = new TrackedItem();
	}

	public static ApplicationContext create(SMDApplet applet, Component component) {
		ApplicationContext context = new ApplicationContext(applet, component);
		setInstance(context);
		return context;
	}

	public static void setInstance(ApplicationContext context) {
		instance = context;
	}

	public static ApplicationContext getInstance() {
		return ApplicationContext.instance;
	}

	public Component getComponent() {
		return component;
	}
	
	public SMDApplet getApplet() {
		return applet;
	}

	public void setApplet(SMDApplet applet) {
		this.applet = applet;
	}
	
	public ReportDataAccess getReportData() {
		return reportData;
	}

	public void setReportData(ReportDataAccess reportData) {
		this.reportData = reportData;
	}

	public ReportMainPanel getMainPanel() {
		return mainPanel;
	}
	
	public void setMainPanel(ReportMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}
	
	public SMDResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public void setResourceBundle(SMDResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	public SMDDefaults getDefaults() {
		return defaults;
	}

	public void setDefaults(SMDDefaults smdDefaults) {
		this.defaults = smdDefaults;
	}

	public StateManager getStateManager() {
		return stateManager;
	}

	public void setStateManager(StateManager stateManager) {
		this.stateManager = stateManager;
	}

	public ReportPeer getReportState() {
		return reportState;
	}

	public void setReportState(ReportPeer reportState) {
		this.reportState = reportState;
	}

	public ClientLogger getLogger() {
		return logger;
	}

	public void setLogger(ClientLogger logger) {
		this.logger = logger;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public SMDDatabaseConfiguration getDatabaseConfiguration() {
		return databaseConfiguration;
	}

	public void setDatabaseConfiguration(SMDDatabaseConfiguration databaseConfiguration) {
		this.databaseConfiguration = databaseConfiguration;
	}

	public TrackedItem getSession() {
		return session;
	}

	public void setSession(TrackedItem session) {
		this.session = session;
	}

	public LicenseRestrictions getLicenseRestrictions() {
		return licenseRestrictions;
	}

	public void setLicenseRestrictions(LicenseRestrictions licenseRestrictions) {
		this.licenseRestrictions = licenseRestrictions;
	}

	public AdvertPanel getOptions() {
		return options;
	}

	public void setOptions(AdvertPanel options) {
		this.options = options;
	}
	
	/**
	 * True for license type 3 or 4, that is, whenever hasStandardLicense or hasEvalLicense is
	 * true. All three checks need setLicenseRestrictions to have run first, or they throw a
	 * NullPointerException.
	 */
	public boolean hasExtendedLicense() {
		return getLicenseRestrictions().getLicenseType() == 3 ||
			getLicenseRestrictions().getLicenseType() == 4;
	}

	public boolean hasStandardLicense() {
		return getLicenseRestrictions().getLicenseType() == 3;
	}

	public boolean hasEvalLicense() {
		return getLicenseRestrictions().getLicenseType() == 4;
	}
}
