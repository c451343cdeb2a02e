/*
 * Starts the reporter inside an SMDApplet host: it wires up the shared ApplicationContext, data
 * access and report peer, then picks a login path. initApplet chooses embedded login, integrated
 * login, or the standard path. The standard path tries single sign-on for an active session and
 * otherwise shows the login form. Each successful login stores the user and database configuration
 * in the context before building a ReportMainPanel. destroyApplet saves UI state, cancels a long
 * query, logs out and resets the report peer.
 */
package com.prinonex.reporter;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.Os;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.ReportMainPanel;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReporterPreferences;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LookAndFeelManager;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SMDApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class ReportApplet extends SMDApplet {
	private static final long serialVersionUID = -20639297534587700L;
	
	private boolean embeddedLogin;
	private Map<String, String> sessionParams;
	private ApplicationContext context;
	
	public ReportApplet() {
		this(null);
	}
	
	public ReportApplet(SMDApplication smdApplication) {
		this(smdApplication, false, null);
	}

	public ReportApplet(SMDApplication smdApplication, boolean embeddedLogin, Map<String, String> sessionParams) {
		super(smdApplication);
		this.embeddedLogin = embeddedLogin;
		this.sessionParams = sessionParams;
	}
	
	@Override
	protected void initApplet() {
		// The context's component is the hosting application when there is one, else this applet.
		// Creating the context first registers it for the getInstance callers below.
		context = ApplicationContext.create(this, application == null ? this : application);
		// When checkMultipleWindow returns false, start-up stops before the logger, data access or
		// any panel is set up.
		if(!checkMultipleWindow())
			return;
		ClientLogger.init();
		ClientLogger.logMessage("Init Started");
		updateProgress(60);
		ReportDataAccess reportData = new ReportDataAccess(getCodeBase(), context);
		ReportDataAccess.setInstance(reportData);
		reportData.setCookiesEnabled(application != null); 
		context.setReportData(reportData);
		// The session id becomes the data-access cookie and is removed, so the parameters later
		// sent to getCurrentUser no longer carry it.
		if(sessionParams != null){
			if(sessionParams.get("SESSION_ID") != null)
				reportData.setCookie(sessionParams.get("SESSION_ID"));
			sessionParams.remove("SESSION_ID");
		}
		reportData.loadDefaults();
		updateProgress(70);
		context.getReportData().setClientIdentifier("REPORTER");
		ReportPeer reportPeer = ReportPeer.create (context);
		context.setReportState(reportPeer);
		context.getReportState().setApplet(this);
		LookAndFeelManager.getInstance().applyDefaultLookAndFeel();
		// The embedded flag is checked first, then authType "integrated" in any case, then the
		// standard path. Server errors from the first two are logged and shown in a dialog, and no
		// panel is added.
		String authType = getParameter("authType");
		if (embeddedLogin) {
			try {
				processEmbeddedLogin();
			} catch (ServerException se) {
				ClientLogger.logException(se);
				JOptionPane.showMessageDialog(this, se.getMessage());
			}
		} else if(Utils.checkEqualsIgnoreNullAndCase(authType, "integrated")) {
			try {
				processIntegratedLogin();
			} catch (ServerException se) {
				ClientLogger.logException(se);
				JOptionPane.showMessageDialog(this, se.getMessage());
			}
		} else {
			// The resource bundle for the language parameter loads before any form is built; a
			// failure is shown, but start-up continues.
			try {
				String langCode = getParameter("language");
				context.getReportData().loadResourceBundle(langCode, false);
				ClientLogger.logMessage("Props Loaded");
			} catch (Exception e) {
				ClientLogger.logException(e);
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			if (this.context.getSession().isActive()) {
				boolean success = false;
				int quit; 
				try {
					success = this.checkSingleSignonAndSetUser();
				} catch (ServerException e) {
					ClientLogger.logException(e);
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				// A false result or a server error from single sign-on falls back to the login
				// form.
				if (success)
					showMainForm();
				else
					showLoginForm();
			} else
				showLoginForm();
			ClientLogger.logMessage("Showing MainWindow");
		}
		updateProgress(90);
	}

	/**
	 * getCurrentUser(null) returns the user at index 0 and the database configuration at index 1.
	 * If the license check refuses, the method returns without storing the user or showing any
	 * panel.
	 */
	protected void processIntegratedLogin() throws ServerException {
 	try{
		Object[] userInfo = (Object[])context.getReportData().getCurrentUser(null);
		UserInfo loginInfo = (UserInfo)userInfo[0];
		if (!ReportPeer.getInstance().checkLicense(loginInfo.getEnv(), loginInfo.getUserName()))
			return;
		context.setUserInfo(loginInfo);
		context.setDatabaseConfiguration((SMDDatabaseConfiguration)userInfo[1]);
		String code = loginInfo.getLanguage();
		context.getReportData().loadResourceBundle (code, false);
		context.getSession().setDate( new Date());
		showMainForm();
 	} catch(ServerException ex) {
		throw ex;
	}
	}
	
	/**
	 * Same steps as processIntegratedLogin, but it passes sessionParams to identify the user and
	 * shows the embedded window, which never opens a report from the URL.
	 */
	protected void processEmbeddedLogin() throws ServerException {
		 	try{
				Object[] userInfo = (Object[])context.getReportData().getCurrentUser(sessionParams);
				UserInfo loginInfo = (UserInfo)userInfo[0];
				if (!ReportPeer.getInstance().checkLicense(loginInfo.getEnv(), loginInfo.getUserName()))
					return;
				context.setUserInfo(loginInfo);
				context.setDatabaseConfiguration((SMDDatabaseConfiguration)userInfo[1]);
				String code = loginInfo.getLanguage();
				context.getReportData().loadResourceBundle (code, false);
				context.getSession().setDate( new Date());
				showMainWindowEmbedded();
		 	} catch(ServerException ex) {
				throw ex;
			}
	}
	
	/**
	 * Returns false when the server returns no user or the licence refuses the login, so the
	 * caller can show the login form instead.
	 */
	protected boolean checkSingleSignonAndSetUser() throws ServerException {
		// Identity comes from the USERNAME and USERDOMAIN environment values, sent with the
		// session name. Here the license is checked against the database id rather than the user's
		// environment.
		String name = Os.getEnvironmentValue("USERNAME");
		String domain = Os.getEnvironmentValue("USERDOMAIN");
		ClientLogger.logMessage("Single signon enabled, checking User Name: " + name + (" , Domain: ") + domain);
		Object [] userInfo = context.getReportData().authenticateUser(name, domain, context.getSession().getName());
		if(userInfo == null)
			return false;
		UserInfo userInf = (UserInfo)userInfo[0];
		if (userInf == null)
			return false;
		SMDDatabaseConfiguration database = (SMDDatabaseConfiguration)userInfo[1];
		if (!ReportPeer.getInstance().checkLicense(database.getId(), userInf.getUserName()))
			return false;
		// The context and session date are changed only after every check has passed.
		context.setUserInfo(userInf);
		context.setDatabaseConfiguration(database);
		context.getSession().setDate( new Date());
		return true;
	}
	
	/**
	 * Passes the login, password and report parameters, possibly null, to the login panel;
	 * SMD_USER is added only when present.
	 */
	private void showLoginForm() {
		ReportMainPanel mainPanel = new ReportMainPanel(context);
		context.setMainPanel(mainPanel);
		this.getContentPane().add(mainPanel.getRootPanel());
		Map<String, Object> loginData = new HashMap<String, Object>();
		loginData.put("login", getParameterDecoded("login"));
		String singleUsername = getParameterDecoded("SMD_USER");
		if(singleUsername != null)
			loginData.put("SMD_USER", singleUsername);
		loginData.put("password", getParameterDecoded("password"));
		mainPanel.showLoginWithParams(true, loginData, getParameterDecoded("report"));
	}
	
	private void showMainForm() {
		ReportMainPanel mainPanel = new ReportMainPanel(context);
		context.setMainPanel(mainPanel);
		this.getContentPane().add (mainPanel.getRootPanel());
		mainPanel.showHomePage();
		// A report named by the report parameter opens directly only when the main panel says it
		// is available.
		String urlReport = getURLReport();
		if (urlReport!= null && mainPanel.isReportAvailable(urlReport)) {
			context.getMainPanel().showMainDisplay();
			ReportDetails reportDetails = context.getReportState().createReportDetails (urlReport, null, true, null, null);
			context.getReportState().showReport (reportDetails);
		}
	}
	
	protected void showMainWindowEmbedded() {
		ClientLogger.logMessage("Parent Component:" + this);
		ReportMainPanel mainPanel = new ReportMainPanel(context);
		context.setMainPanel(mainPanel);
		this.getContentPane().add (mainPanel.getRootPanel());
		mainPanel.showHomePage();
	}
	
	public String getURLReport() {
		String params = getParameterDecoded ("report");
		if (params != null) {
			try {
				// The first key the map's iterator returns is used. An empty map gives null, and a
				// server error is shown and also gives null.
				Map reportMap = context.getReportData().getUniqueKeyMap(params);
				if (reportMap.isEmpty())
					return null;
				return (String) reportMap.keySet().iterator().next();
			} catch (ServerException se) {
				ClientLogger.logException(se);
				IconLoader.showMessage(this, se.getMessage());
			}
		}
		return null;
	}
	
	@Override
	protected void destroyApplet() {
		// Separate try blocks keep logout running even when saving state or cancelling the query
		// fails.
		try {
			if(context.getUserInfo() != null) {
				context.getMainPanel().saveDividerLocation();
				ReporterPreferences.getInstance().save();
			}
			context.getStateManager().removeAllListners();
			context.getReportData().getUiLayer().save();
			if(context.getReportState().isLongQueryRunning()) {
				context.getReportState().cancelQuery();
			}
		} catch (Exception ex) {
			ClientLogger.logException(ex);
		}
		try {
			if(context.getUserInfo() != null) {
				context.getReportData().logout();
			}
		} catch (ServerException se) {
			ClientLogger.logException(se);
		}
		ReportPeer.reset();
		super.destroyApplet();
	}
}
