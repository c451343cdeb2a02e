package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.Filter;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.Parameter;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.export.ExportManager;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.events.ReportState;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.SMDApplet;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The client's central controller: loads reports from the server, shows them in the workspace
 * (or in the viewer a host set), and opens the dialogs of the report actions. One instance per
 * client, made by create() and dropped by reset(). Used by the report client, the open-report
 * applet and the admin client's report preview.
 */
public class ReportPeer extends ContextHolder {

	/** View modes: 1 the full report client, 2 a single embedded report, 3 a report host. */
	public static final int VIEW_MODE_CLIENT = 1;
	public static final int VIEW_MODE_EMBEDDED = 2;

	private static ReportPeer instance;

	private SMDApplet applet;
	private Component parentComponent;
	private int viewMode = VIEW_MODE_CLIENT;
	private int maxRows = -1;
	private ReportWorkspace reportTabs;
	private Object viewPanel;
	private ReportPanel viewer;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/** Number of server calls for report data that are running now. */
	private final AtomicInteger runningQueries = new AtomicInteger();

	protected ReportPeer(ApplicationContext context) {
		super(context);
	}

	public static ReportPeer create(ApplicationContext context) {
		instance = new ReportPeer(context);
		return instance;
	}

	public static ReportPeer getInstance() {
		return instance;
	}

	/** The peer that resolves master-detail reports for a schedule (the admin client calls it so). */
	public static ReportPeer getResolver() {
		return instance;
	}

	public static void reset() {
		if (instance != null)
			instance.threadPool.shutdownNow();
		instance = null;
	}

	public SMDApplet getApplet() {
		return applet;
	}

	public void setApplet(SMDApplet applet) {
		this.applet = applet;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Kept as the admin host sets it (5). Reports are shown with all the rows the server sends (it
	 * pages by max-rows-to-client); no row is cut here.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** The component dialogs are placed on: the one set by the host, else the applet. */
	public Component getParentComponent() {
		if (parentComponent != null)
			return parentComponent;
		if (context != null && context.getComponent() != null)
			return context.getComponent();
		return applet;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public void showMessage(String message) {
		IconLoader.showMessage(getParentComponent(), message);
	}

	public void openUrl(String url) {
		try {
			if (applet != null && applet.getAppletContext() != null) {
				applet.getAppletContext().showDocument(new URL(url), "_blank");
			} else {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	/** Shows the patch notice text the server sent (admin request 806) when its label is clicked. */
	public void showPatchInfo(String patchInfo) {
		showMessage(patchInfo);
	}

	// ------------------------------------------------------------------ session

	/** Shows the active broadcast messages (request 111) once the user is logged in. */
	public void startBroadcasting() {
		threadPool.execute(new Runnable() {
			public void run() {
				try {
					final String message = ReportDataAccess.getInstance().getBroadcastMessage();
					if (!Utils.checkNullEmpty(message) && message.trim().length() > 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								showMessage(message.trim());
							}
						});
					}
				} catch (ServerException e) {
					ClientLogger.logException(e);
				}
			}
		});
	}

	public boolean isLongQueryRunning() {
		return runningQueries.get() > 0;
	}

	public static boolean isMemoryUsageHigh() {
		return ClientLogger.checkMemory();
	}

	/** Cancels the query the server is running for this session (request 105). */
	public void cancelQuery() {
		try {
			ReportDataAccess.getInstance().cancelQuery();
		} catch (ServerException e) {
			ClientLogger.logException(e);
		}
	}

	/**
	 * Reads the server's license status ("NNN:xx" codes, null or blank when valid) and returns 0
	 * when the client may go on, 1 when the license is about to expire, 2 when the license key must
	 * be updated, 3 when the session must be dropped and 5 when the license has expired. With
	 * showMessage the reason is shown to the user.
	 */
	public int evaluateLicense(String validityMsg, boolean showMessage) {
		if (validityMsg == null || validityMsg.trim().length() == 0 || validityMsg.startsWith("400:")
				|| validityMsg.startsWith("422:"))
			return 0;
		int code;
		String message;
		SMDResourceBundle bundle = SMDResourceBundle.getInstance();
		if (validityMsg.startsWith("421:")) {
			code = 3;
			message = bundle.getString("UnAuthorisedAccess.msg", context.getUserInfo() == null ? "" : context.getUserInfo().getEmail());
		} else if (validityMsg.startsWith("423:91") || validityMsg.startsWith("423:86")) {
			code = 5;
			message = bundle.getMessage("LicenseExpired");
		} else if (validityMsg.startsWith("423:92")) {
			code = 3;
			message = bundle.getMessage("LicensedUserExceeds");
		} else if (validityMsg.startsWith("424:")) {
			code = 3;
			message = bundle.getMessage("InvalidSQLStatement");
		} else if (validityMsg.startsWith("425:22")) {
			code = 3;
			message = bundle.getMessage("LicensedUserExceedsNamed");
		} else if (validityMsg.startsWith("425:")) {
			code = 3;
			message = bundle.getMessage("LicensedUserExceeds");
		} else if (validityMsg.startsWith("499:")) {
			code = 3;
			message = validityMsg.substring(4);
		} else {
			code = 2;
			message = bundle.getMessage("LicenseKeyError");
		}
		if (showMessage)
			showMessage(message);
		return code;
	}

	/** Returns true when the login may go on (the license status holds no error). */
	public boolean hasLicenseError(String validityMsg) {
		int code = evaluateLicense(validityMsg, true);
		return code != 2 && code != 3 && code != 4 && code != 5;
	}

	/**
	 * The licence step of a login, as the password login takes it (LoginDialog): the licence
	 * restrictions go into the context; on a licence error the fresh session is logged out and
	 * false is returned, so no main window opens.
	 */
	public boolean checkLicense(String environment, String userName) throws ServerException {
		LicenseValidityResult licVal = context.getReportData().checkLicenseValidity(environment, userName);
		context.setLicenseRestrictions(licVal.getLicenseRestrictions());
		if (hasLicenseError(licVal.getValidityMsg()))
			return true;
		context.getReportData().logout();
		return false;
	}

	/**
	 * A Siebel user picks one of the positions of the login result; the login then goes on like a
	 * plain one with that position. Returns false when the user cancels or the licence refuses.
	 */
	public boolean handleSiebelLogin(UserInfo userInfo, String language) throws ServerException {
		Map<String, String> positions = userInfo.getPositionMap();
		if (positions == null || positions.isEmpty()) {
			showMessage(userInfo.getMsg());
			return false;
		}
		String positionCode = positions.keySet().iterator().next();
		if (positions.size() > 1) {
			Object[] names = positions.values().toArray();
			Object choice = javax.swing.JOptionPane.showInputDialog(getParentComponent(), null,
					SMDResourceBundle.getInstance().getTitle("ChangePositionDialog"),
					javax.swing.JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
			if (choice == null)
				return false;
			for (Map.Entry<String, String> entry : positions.entrySet())
				if (Utils.checkEquals(entry.getValue(), choice))
					positionCode = entry.getKey();
		}
		if (!checkLicense(userInfo.getEnv(), userInfo.getUserName()))
			return false;
		userInfo.setPositionCode(positionCode);
		context.setUserInfo(userInfo);
		context.getSession().setName(language);
		context.getSession().setDate(new java.util.Date());
		context.getMainPanel().showHomePage();
		return true;
	}

	/** Lets a Siebel user switch to another of the positions the login gave. */
	public void openUserPositionDialog() {
		UserInfo user = context.getUserInfo();
		Map<String, String> positions = user.getPositionMap();
		new ChangePositionDialog(context.getMainPanel(), positions.values().toArray(),
				positions.get(user.getPositionCode())).setVisible(true);
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads a report with its data (request 103). When the report has parameters without values
	 * and showParameters is set, the parameter dialog asks for them first; a cancel returns null.
	 * Server errors are shown when showErrors is set and give null.
	 */
	public ReportDetails loadReportDetails(String reportId, ReportDetails parent, MasterKeyDetails keyDetails,
			boolean showParameters, boolean checkValidity, ReportState drillDownParent, Map<String, Object> parameters,
			boolean showErrors, boolean showDataWarnings) {
		ReportDataAccess data = ReportDataAccess.getInstance();
		runningQueries.incrementAndGet();
		try {
			// A child report (master-detail, combined) takes the parent's values unless given its own.
			Map<String, Object> values = parameters == null && parent != null ? parent.getParameterValueMap() : parameters;
			if (showParameters) {
				ReportDetails definition = data.getReportDetailsWithKeys(reportId, keyDetails);
				if (definition == null)
					return null;
				List<Parameter> paras = definition.getParameters();
				if (paras != null && !paras.isEmpty() && (values == null || !values.keySet().containsAll(names(paras)))) {
					int columns = Utils.getInt(Utils.getFlagValue(definition.getGeneralReportDefinition().getAdvanceOptions(),
							"PARA-DIALOG-COLUMN"), -1);
					values = showParameterDialog(paras, definition.getDatasourceId(), parameters, keyDetails, true,
							parameters, columns, definition.getGeneralReportDefinition().isShowAllButton());
					if (values == null)
						return null;
				}
			}
			ReportDetails details = data.getReportWithErrors(reportId, values, keyDetails, true, checkValidity, showDataWarnings);
			if (details == null)
				return null;
			details.setTreatments(data.getTreatments(reportId));
			// a pivot the server has not run (not set to execute on the server) runs here
			if (!details.isPivot())
				PivotManager.applyPivot(details);
			// the graphical explorer's configuration (and a saved current grouping), as an export sets it up
			details = GraphicalExplorer.applyCurrentGrouping(details);
			// a report run without parameters has an empty value map
			details.setParameterValueMap(values == null ? new HashMap<String, Object>() : values);
			if (keyDetails != null)
				details.setMasterKeyDetails(keyDetails);
			if (drillDownParent != null)
				details.setDrillDownParent(drillDownParent);
			ReportUtils.mergeDrilldownReports(details);
			return details;
		} catch (ServerException e) {
			ClientLogger.logException(e);
			if (showErrors)
				showMessage(e.getMessage());
			return null;
		} finally {
			runningQueries.decrementAndGet();
		}
	}

	private static List<String> names(List<Parameter> parameters) {
		List<String> result = new ArrayList<String>();
		for (Parameter p : parameters)
			if (!"hidden".equals(p.getType()))
				result.add(p.getName().toUpperCase());
		return result;
	}

	public ReportDetails loadReportDetails(String reportId, MasterKeyDetails keyDetails, boolean showParameters) {
		return loadReportDetails(reportId, null, keyDetails, showParameters, true, null, null, true, true);
	}

	public ReportDetails loadReport(String reportId, MasterKeyDetails keyDetails, boolean showParameters) {
		return loadReportDetails(reportId, keyDetails, showParameters);
	}

	public ReportDetails loadReport(String reportId, MasterKeyDetails keyDetails, boolean showParameters,
			ReportState drillDownParent, Map<String, Object> parameters) {
		return loadReportDetails(reportId, null, keyDetails, showParameters, true, drillDownParent, parameters, true, true);
	}

	public ReportDetails loadReport(String reportId, MasterKeyDetails keyDetails, boolean showParameters,
			boolean checkValidity, ReportState drillDownParent, Map<String, Object> parameters) {
		return loadReport(reportId, keyDetails, showParameters, checkValidity, drillDownParent, parameters, true);
	}

	public ReportDetails loadReport(String reportId, MasterKeyDetails keyDetails, boolean showParameters,
			boolean checkValidity, ReportState drillDownParent, Map<String, Object> parameters, boolean showErrors) {
		return loadReportDetails(reportId, null, keyDetails, showParameters, checkValidity, drillDownParent, parameters,
				showErrors, true);
	}

	public ReportDetails loadReport(String reportId, ReportDetails parent, MasterKeyDetails keyDetails,
			boolean showParameters, boolean checkValidity, ReportState drillDownParent, Map<String, Object> parameters,
			boolean showErrors) {
		return loadReportDetails(reportId, parent, keyDetails, showParameters, checkValidity, drillDownParent, parameters,
				showErrors, true);
	}

	public ReportDetails createReportDetails(String reportId, MasterKeyDetails keyDetails, boolean showParameters,
			ReportState drillDownParent, Map<String, Object> parameters) {
		return loadReport(reportId, keyDetails, showParameters, drillDownParent, parameters);
	}

	public ReportDetails createReportDetails(String reportId, ReportDetails parent, MasterKeyDetails keyDetails,
			boolean showParameters, boolean checkValidity, ReportState drillDownParent, Map<String, Object> parameters,
			boolean showErrors) {
		return loadReport(reportId, parent, keyDetails, showParameters, checkValidity, drillDownParent, parameters,
				showErrors);
	}

	/** Loads the report a drilldown click leads to, with the clicked keys and the drilldown values. */
	public ReportDetails buildDrilldownReport(String reportId, MasterKeyDetails keyDetails, boolean showParameters,
			ReportState parent, Map<String, Object> parameters) {
		return loadReport(reportId, keyDetails, showParameters, parent, parameters);
	}

	/** The loader of the reports of a container (the children of a composite load side by side). */
	public ExecutorService createLoaderThread(ReportComponent container) {
		return threadPool;
	}

	/**
	 * Shows the details in the container, fetching their data first (request 109) when the
	 * details came without it; the caller waits for it.
	 */
	public void loadReport(ExecutorService loader, final ReportComponent container, final ReportDetails details,
			final boolean refresh) {
		if (details == null)
			return;
		if (!details.isDataIncluded()) {
			java.util.concurrent.Future<ReportData> data = loader.submit(new java.util.concurrent.Callable<ReportData>() {
				public ReportData call() throws ServerException {
					return ReportDataAccess.getInstance().getReportDataByKeys(details.getId(), details.getDatasourceId(),
							null, null, null, false, false, true, details.getParameterValueMap(), details.getMasterKeyDetails());
				}
			});
			try {
				details.setReportData(data.get());
			} catch (Exception e) {
				ClientLogger.logException(e);
				showMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
				return;
			}
		}
		container.setReportDetails(details, refresh);
	}

	/**
	 * Loads a master-detail report's master with its parameters (the parameter dialog asks for the
	 * missing ones) for a schedule; null when the user cancels or the load fails.
	 */
	public ReportDetails resolveMasterDetail(ReportDetails details) {
		return loadReport(details.getId(), details.getMasterKeyDetails(), true, null, details.getParameterValueMap());
	}

	/** The values of the standard tokens (LOGIN, POSITION, LANGUAGE, SERVER_HOME, REPORT_EMAIL). */
	public Map<String, Object> getUserParameters(String login, String position) {
		UserInfo user = context.getUserInfo();
		return com.prinonex.common.ParameterUtils.getStandardParameterMap(login, position,
				user == null ? null : user.getLanguage(), com.prinonex.backup.ServerClient.getInstance().getUrlString(),
				user == null ? null : user.getEmail());
	}

	/** Drops the context a previous view left on the details, so they show as first loaded. */
	public void resetReportDetails(ReportDetails details) {
		if (details == null)
			return;
		if (details.isPivot())
			PivotManager.resetPivot(details);
		details.setTreatmentApplied(false);
		details.setContextInformation("CONTAINER_FILTER", null);
	}

	/** Fetches the rows from start to end (-1 all) of the data the server keeps (request 119). */
	public void fetchRecords(ReportComponent container, int start, int end) {
		ReportDetails details = container.getReportDetails();
		try {
			ReportData data = ReportDataAccess.getInstance().getReportDataRange(
					details.getReportData().getServerStoreId(), Math.max(start, 0), end);
			details.setReportData(data);
			container.setReportDetails(details, true);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ showing

	/** The workspace: the one a host set, else the main panel's. */
	public ReportWorkspace getReportTabs() {
		if (reportTabs != null)
			return reportTabs;
		if (context.getMainPanel() != null)
			return context.getMainPanel().getReportPane();
		return null;
	}

	public void setReportTabs(ReportWorkspace reportTabs) {
		this.reportTabs = reportTabs;
	}

	/** The admin client's preview panel, which owns the viewer set by setViewer. */
	public void setViewPanel(Object viewPanel) {
		this.viewPanel = viewPanel;
	}

	public Object getViewPanel() {
		return viewPanel;
	}

	/** A viewer set by a host (the admin preview) gets the reports instead of the workspace. */
	public void setViewer(ReportPanel viewer) {
		this.viewer = viewer;
	}

	public void showReport(ReportDetails details) {
		showReport(details, false);
	}

	/** Shows the details in the active document, or in a new tab when newWindow is set. */
	public void showReport(ReportDetails details, boolean newWindow) {
		if (details == null)
			return;
		if (viewer != null) {
			viewer.showReport(details, true);
			return;
		}
		ReportWorkspace workspace = getReportTabs();
		if (workspace == null)
			return;
		if (context.getMainPanel() != null)
			context.getMainPanel().showMainDisplay();
		// before the workspace selects the report, which rebuilds the user menu's recent list
		context.getStateManager().addMRU(details);
		workspace.showReport(details, newWindow || viewMode == 3 ? ReportWorkspace.MODE_NEW_IN_TAB : ReportWorkspace.MODE_REUSE);
		// the treatment picked in the report tree, else the report's auto-apply treatments
		if (details.getCurrentTreatment() != null)
			TreatmentManager.getInstance().applyTreatment(getCurrentReport(), details.getCurrentTreatment());
		else
			TreatmentManager.getInstance().applyAutoTreatments(getCurrentReport());
	}

	/** Shows the details in place of the container's report, in the same document. */
	public void showReport(ReportComponent container, ReportDetails details) {
		showReport(getContainerForContent(container), container, details);
	}

	/**
	 * Shows the details in the container, inside the owner's document; with no container they
	 * take the owner's whole document (kept in its history), or open in a new document (tab)
	 * when there is no owner either.
	 */
	public void showReport(ReportPanel owner, ReportComponent container, ReportDetails details) {
		showReport(owner, container, details, true);
	}

	public void showReport(ReportPanel owner, ReportComponent container, ReportDetails details, boolean refresh) {
		if (details == null)
			return;
		if (container == null && owner == null) {
			getReportTabs().showReport(details, ReportWorkspace.MODE_NEW_IN_TAB);
			return;
		}
		if (owner != null)
			owner.saveCurrentView();
		if (container == null) {
			owner.showReport(details, true);
			return;
		}
		container.setReportDetails(details, refresh);
		if (owner != null && container.isTopLevel())
			owner.refreshHeader();
	}

	/** Restores a container and its view kept in the history (back and forward). */
	public void showReport(ReportComponent container, AbstractReportView view) {
		getContainerForContent(container).showReportWithNotes(container, view);
	}

	/** Goes back to a state kept on a report (the composite parent of a full-screen child). */
	public void showReportState(ReportComponent container, ReportState state) {
		if (state == null)
			return;
		ReportPanel owner = getContainerForContent(container);
		if (state.getReporter() != null && owner != null) {
			owner.pushNavigation(state);
			showReport(state.getReporter(), state.getView());
		} else {
			showReport(owner, container, state.getDetails());
		}
	}

	public void showReportInContainer(ReportComponent container, ReportDetails details) {
		replaceReport(container, details);
	}

	/** Replaces the container's report by the details, keeping the container in its parent. */
	public void replaceReport(ReportComponent container, ReportDetails details) {
		if (details == null)
			return;
		ReportPanel owner = getContainerForContent(container);
		if (container.isTopLevel() && owner != null) {
			owner.saveCurrentView();
			owner.showReport(details, true);
		} else {
			container.setReportDetails(details, true);
		}
	}

	/** Shows the details in a child container that was just made inside the document. */
	public void registerContainer(ReportPanel owner, ReportComponent container, ReportDetails details, boolean refresh) {
		if (container.getViewer() == null)
			container.setViewer(owner);
		container.setReportDetails(details, refresh);
	}

	public void goBack(ReportComponent container) {
		ReportPanel owner = getContainerForContent(container);
		if (owner != null)
			owner.goBack();
	}

	/** The document (report panel) that holds the container. */
	public ReportPanel getContainerForContent(ReportComponent container) {
		if (container == null)
			return null;
		// a top-level container has no root container: it is its own
		ReportComponent root = container.getRootContainer();
		return (root == null ? container : root).getViewer();
	}

	public ReportComponent getCurrentReport() {
		ReportWorkspace workspace = getReportTabs();
		if (workspace == null || workspace.getActiveReportView() == null)
			return null;
		return workspace.getActiveReportView().getReportView();
	}

	public ReportComponent getActiveReport() {
		return getCurrentReport();
	}

	public AbstractReportView getCurrentView() {
		ReportComponent report = getCurrentReport();
		if (report instanceof SimpleReportContainer)
			return ((SimpleReportContainer) report).getView();
		return null;
	}

	public ReportDetails getCurrentReportDetails() {
		ReportComponent report = getCurrentReport();
		return report == null ? null : report.getReportDetails();
	}

	public ReportDetails getSelectedReportDetails() {
		ReportWorkspace workspace = getReportTabs();
		if (workspace == null || workspace.getActiveReportView() == null)
			return null;
		return workspace.getActiveReportView().getReportDetails();
	}

	// ------------------------------------------------------------------ report actions

	/** Runs the report's query again (request 109) and shows the new data in the container. */
	public void refreshReport(ReportComponent container, boolean isRefresh, boolean cache, boolean longQueryWarning) {
		if (container == null)
			container = getCurrentReport();
		if (container == null)
			return;
		final ReportDetails details = container.getReportDetails();
		runningQueries.incrementAndGet();
		try {
			ReportData data = ReportDataAccess.getInstance().getReportDataByKeys(details.getId(), details.getDatasourceId(),
					null, null, null, longQueryWarning, isRefresh, cache, details.getParameterValueMap(),
					details.getMasterKeyDetails());
			details.setReportData(data);
			Filter filter = (Filter) details.getContextInformation("CONTAINER_FILTER");
			if (filter != null && container instanceof SimpleReportContainer)
				applyFilter((SimpleReportContainer) container, filter);
			else
				container.setReportDetails(details, true);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		} finally {
			runningQueries.decrementAndGet();
		}
	}

	public void refreshView(ReportComponent container, boolean isRefresh, boolean cache, boolean longQueryWarning) {
		refreshReport(container, isRefresh, cache, longQueryWarning);
	}

	/** Runs the container's report again with new parameter values. */
	public void runReport(ReportComponent container, boolean showParameters, boolean checkValidity,
			Map<String, Object> parameters, boolean newWindow) {
		ReportDetails current = container.getReportDetails();
		ReportDetails details = loadReport(current.getId(), current.getMasterKeyDetails(), showParameters, checkValidity,
				(ReportState) current.getDrillDownParent(), parameters, true);
		if (details == null)
			return;
		details.setCurrentTreatment(current.getCurrentTreatment());
		if (newWindow)
			showReport(details, true);
		else
			replaceReport(container, details);
	}

	public void setAutoRefresh(ReportPanel panel, boolean start) {
		// the menu bar's items carry no panel: they act on the active report
		if (panel == null)
			panel = getReportTabs().getActiveReportView();
		if (!start) {
			panel.disableAutoRefresh();
			return;
		}
		String value = javax.swing.JOptionPane.showInputDialog(getParentComponent(),
				SMDResourceBundle.getInstance().getMessage("ReportPeer.AutoRefreshSeconds"));
		int seconds = Utils.getInt(value, -1);
		if (seconds > 0)
			panel.enableAutoRefresh(seconds);
	}

	public void saveReport(ReportComponent container) {
		saveReport(container, ReportUtils.getOutputFormatCode(container.getReportDetails()), null);
	}

	public void saveReport(ReportComponent container, int format, Object data) {
		ExportManager.getInstance().export(container, format, data);
	}

	/** Writes the report to a temporary file of the format and opens it with its program. */
	public void openInNewWindow(ReportComponent container, int format, Object data) {
		try {
			String file = ExportManager.getInstance().exportToTempFile(container, format, data);
			Desktop.getDesktop().open(new File(file));
		} catch (Exception e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	public void emailReport(ReportComponent container, int format, Object data) {
		new EmailDialog(getParentComponent(), container == null ? getCurrentReport() : container, format, data).setVisible(true);
	}

	/** Mails a link to the current report (format 4 = link only). */
	public void sendReportLink(ReportComponent container, int format, Object data, int emailType) {
		new EmailDialog(getParentComponent(), container == null ? getCurrentReport() : container, format, data, emailType)
				.setVisible(true);
	}

	public void sendSms(int defaultCountryCode) {
		new SmsDialog(getParentComponent(), defaultCountryCode).setVisible(true);
	}

	public void print(ReportComponent container) {
		printReport(container);
	}

	public void printReport(ReportComponent container) {
		try {
			ExportManager.getInstance().printReport(container, true, null);
		} catch (Exception e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	/**
	 * Prints a composite or split report: "ALL_CHILDS" prints the whole root report,
	 * "ONLY_CHILD_REPORT" only the given child.
	 */
	public void printComposite(ReportComponent container, String mode) {
		// a top-level container has no root container: it is its own
		ReportComponent root = container.getRootContainer();
		printReport("ALL_CHILDS".equals(mode) && root != null ? root : container);
	}

	public void showComments(ReportComponent container) {
		if (container == null)
			container = getCurrentReport();
		ReportDetails details = container.getReportDetails();
		ReportComment comment = new CommentDialog(container.getComponent()).editComment(details.getComments());
		if (comment != null) {
			details.setComments(comment);
			if (container instanceof SimpleReportContainer)
				((SimpleReportContainer) container).getView().updateComments();
		}
	}

	public void showReportHelp(ReportDetails details) {
		new ReportHelpDialog(getParentComponent(), details).setVisible(true);
	}

	public void showAboutReport(ReportDetails details) {
		showReportHelp(details);
	}

	public void showPreferences() {
		try {
			UserPreferencesDialog dialog = new UserPreferencesDialog(getParentComponent(),
					(com.prinonex.common.UserPreferences) ReportDataAccess.getInstance().getUserPreferences());
			dialog.setVisible(true);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	/** Saves the client log to a file the user picks. */
	public void saveSupportLog() {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setSelectedFile(new File("ClientLog.txt"));
		if (chooser.showSaveDialog(getParentComponent()) != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(chooser.getSelectedFile());
			out.write((ClientLogger.getSystemInfo() + "\n" + ClientLogger.getLogContents()).getBytes("UTF-8"));
		} catch (IOException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					ClientLogger.logException(e);
				}
		}
	}

	/** Writes an internet shortcut to the report on the desktop. */
	public void createDesktopShortcut(ReportDetails details) {
		if (details == null || applet == null)
			return;
		File file = new File(new File(System.getProperty("user.home"), "Desktop"), details.getName() + ".url");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(("[InternetShortcut]\r\nURL=" + applet.getDocumentBase() + "?report=" + details.getId() + "\r\n")
					.getBytes("UTF-8"));
		} catch (IOException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					ClientLogger.logException(e);
				}
		}
	}

	/** Adds (true) or removes the report to or from the favorites (request 120). */
	public void updateFavorites(String reportId, boolean add) {
		try {
			ReportDataAccess.getInstance().setFavoriteType(SMDConstants.FAVORITE_TYPE_REPORT, reportId, add ? "InsertControlType" : "DeleteControlType");
			context.getMainPanel().refreshMenus();
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	/** Schedules the report (request 107) with the values the wizard asks for. */
	public void scheduleReport(String reportId) {
		ReportDataAccess data = ReportDataAccess.getInstance();
		if (reportId == null && getCurrentReportDetails() != null)
			reportId = getCurrentReportDetails().getId();
		try {
			ReportDetails details = data.getReportDetails(reportId);
			if (details == null)
				return;
			ScheduleReportItem item = new ScheduleReportItem();
			item.setReportId(details.getId());
			item.setReportName(details.getName());
			item.setUserName(context.getUserInfo().getUserName());
			item.setPositionCode(context.getUserInfo().getPositionCode());
			ScheduleReportItem result = new ScheduleWizard(getParentComponent(), item, details,
					data.getHierarchyLevels(), true, null, false).showDialog();
			if (result == null)
				return;
			String error = data.scheduleReport(result, true);
			showMessage(Utils.checkNullEmpty(error)
					? SMDResourceBundle.getInstance().getMessage("ReportPeer.ReportScheduled") : error);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	public void showAllScheduledReports() {
		try {
			ScheduledReportDialog dialog = new ScheduledReportDialog(getParentComponent());
			dialog.setItems(ReportDataAccess.getInstance().getScheduledReports());
			dialog.setVisible(true);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	public void editNotes(ReportDetails details) {
		new com.prinonex.reporter.notes.NotesController(details).showNotes(getParentComponent());
	}

	// ------------------------------------------------------------------ parameters and filters

	/** Asks for parameter values; returns null on cancel. */
	public Map<String, Object> showParameterDialog(List<Parameter> parameters, String datasourceId,
			Map<String, Object> lovCache, MasterKeyDetails keyDetails, boolean modal, Map<String, Object> values,
			int columns, boolean showAll) {
		ParameterSelectionDialog dialog = new ParameterSelectionDialog(getParentComponent(), parameters, datasourceId,
				lovCache, keyDetails, values, columns, modal, showAll);
		return dialog.getSelectedValues();
	}

	public void showParameters(ReportComponent container) {
		ReportDetails details = container.getReportDetails();
		Map<String, Object> values = showParameterDialog(details.getParameters(), details.getDatasourceId(),
				details.getParameterValueMap(), details.getMasterKeyDetails(), true, details.getParameterValueMap(),
				Utils.getInt(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(),
						"PARA-DIALOG-COLUMN"), -1), details.getGeneralReportDefinition().isShowAllButton());
		if (values != null)
			runReport(container, false, false, values, false);
	}

	public void showFilterDialog(SimpleReportContainer container) {
		Filter filter = showFilterEditor(container, (Filter) container.getReportDetails().getContextInformation("CONTAINER_FILTER"));
		if (filter == null)
			return;
		try {
			applyFilter(container, filter);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			showMessage(e.getMessage());
		}
	}

	/** Edits a filter on the container's data; returns null on cancel. */
	public Filter showFilterEditor(ReportComponent container, Filter filter) {
		ReportData data = container.getReportDetails().getOriginalReportData();
		FilterDialog dialog = new FilterDialog((SimpleReportContainer) container);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.getColumns().size(); i++)
			names.add(data.getColumns().get(i).getColumnLabel());
		dialog.loadFilter(filter, names, data.getColumns(), data.getData());
		dialog.setVisible(true);
		return dialog.getFilter();
	}

	/**
	 * Filters the report's original data on the server (request 115); a null or empty filter
	 * brings the original data back.
	 */
	public void applyFilter(SimpleReportContainer container, Filter filter) throws ServerException {
		ReportDetails details = container.getReportDetails();
		ReportData original = details.getOriginalReportData();
		if (filter == null || (Utils.checkNullEmpty(filter.getFilterText()) && Utils.checkNullEmpty(filter.getFilterString())
				&& (filter.getHiddenColumns() == null || filter.getHiddenColumns().isEmpty()))) {
			details.setReportDataNoReset(original);
			details.setContextInformation("CONTAINER_FILTER", null);
		} else {
			String filterString = Utils.checkNullEmpty(filter.getFilterText()) ? filter.getFilterString() : filter.getFilterText();
			ReportData filtered = ReportDataAccess.getInstance().saveReportData(original, filterString,
					filter.getHiddenColumns(), null);
			details.setOriginalReportData(original);
			details.setReportDataNoReset(filtered);
			details.setContextInformation("CONTAINER_FILTER", filter);
		}
		container.setReportDetails(details, true);
	}

	public void setFilter(SimpleReportContainer container, Filter filter) throws ServerException {
		applyFilter(container, filter);
	}

	// ------------------------------------------------------------------ table views

	public void showSortDialog(TableReportView2 view) {
		SortDialog dialog = new SortDialog(view);
		dialog.loadSortOrder(view.getSortOrder());
		dialog.setVisible(true);
	}

	public void showSearchDialog(TableReportView2 view) {
		com.prinonex.ui.SearchDialog dialog = new com.prinonex.ui.SearchDialog(getParentComponent(), view.getTable());
		dialog.loadColumns();
		dialog.setVisible(true);
	}

	public void showColumnProperties(TableReportView2 view) {
		CustomiseViewDialog dialog = new CustomiseViewDialog(view);
		dialog.setTableLayout(view.getTableLayout());
		dialog.setVisible(true);
		if (dialog.isConfirmed()) {
			view.setTableLayout(dialog.getTableLayout());
			view.applyTableLayout();
		}
	}

	/**
	 * Shows count, sum, average, minimum and maximum of each column over the selected rows (all
	 * rows when none is selected); the last four only for numeric columns.
	 */
	public void showSummary(TableReportView2 view) {
		javax.swing.JTable table = view.getTable();
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			rows = new int[table.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = i;
		}
		List<String> names = new ArrayList<String>();
		List<List<Object>> summary = new ArrayList<List<Object>>();
		for (int col = 0; col < table.getColumnCount(); col++) {
			names.add(table.getColumnName(col));
			int count = 0;
			int numbers = 0;
			double sum = 0;
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int row : rows) {
				Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(col));
				if (value == null)
					continue;
				count++;
				if (value instanceof Number) {
					double d = ((Number) value).doubleValue();
					numbers++;
					sum += d;
					min = Math.min(min, d);
					max = Math.max(max, d);
				}
			}
			List<Object> values = new ArrayList<Object>();
			values.add(Integer.valueOf(count));
			if (numbers > 0) {
				values.add(Double.valueOf(sum));
				values.add(Double.valueOf(sum / numbers));
				values.add(Double.valueOf(min));
				values.add(Double.valueOf(max));
			}
			summary.add(values);
		}
		new SummaryDialog(getParentComponent(), names, summary).setVisible(true);
	}

	public void transposePivot(TableReportView2 view) {
		ReportComponent container = view.getReportHost();
		PivotManager.transposePivot(container.getReportDetails());
		container.setReportDetails(container.getReportDetails(), true);
	}

	// ------------------------------------------------------------------ pivot and explorer

	/** The pivot dialog (pivot, in a new window); with pivot false the report's own rows come back. */
	public void openPivotDialog(AbstractReportView view, boolean pivot) {
		ReportComponent container = view.getReportHost();
		ReportDetails details = container.getReportDetails();
		if (!pivot) {
			PivotManager.resetPivot(details);
			container.setReportDetails(details, true);
			return;
		}
		PivotDialog dialog = new PivotDialog();
		List<String> columns = new ArrayList<String>();
		for (int i = 0; i < details.getOriginalReportData().getColumns().size(); i++)
			columns.add(details.getOriginalReportData().getColumns().get(i).getColumnLabel());
		dialog.setConfiguration(details.getPivotConfig(), columns, columns);
		dialog.setVisible(true);
		if (dialog.isConfirmed())
			applyPivotConfiguration(container, details, dialog.getConfiguration(), true);
	}

	public void applyPivotConfiguration(ReportComponent container, ReportDetails details, PivotConfiguration config) {
		applyPivotConfiguration(container, details, config, false);
	}

	private void applyPivotConfiguration(ReportComponent container, ReportDetails details, PivotConfiguration config,
			boolean newWindow) {
		ReportDetails target = newWindow ? details.clone() : details;
		// the new pivot is built on the report's own rows, not on a pivot shown before
		if (target.isPivot())
			PivotManager.resetPivot(target);
		target.setPivotConfig(config);
		if (!PivotManager.applyPivot(target))
			return;
		if (newWindow)
			showReport(target, true);
		else
			container.setReportDetails(target, true);
	}

	/** Shows a chart (type) of the pivot cell or row clicked. */
	public void openPivotChart(AbstractReportView view, int type, Object rowData, Object columnData) {
		ReportComponent container = view.getReportHost();
		ReportDetails chart = new PivotManager().buildChartReport(container.getReportDetails(), type, rowData, columnData);
		if (chart != null)
			showReport(getContainerForContent(container), null, chart);
	}

	public void showGrexConfig(ReportComponent container) {
		GraphicalExplorerConfig config = showGrexEditor(container, container.getReportDetails().getGraphicalExplorerConfig());
		if (config != null)
			applyGraphicalExplorerConfig(container, config);
	}

	/** Edits a graphical explorer configuration of the container's data; returns null on cancel. */
	public GraphicalExplorerConfig showGrexEditor(ReportComponent container, GraphicalExplorerConfig config) {
		GraphicalExplorerConfigDialog dialog = new GraphicalExplorerConfigDialog(container.getComponent());
		List<String> columns = new ArrayList<String>();
		ReportData data = container.getReportDetails().getOriginalReportData();
		for (int i = 0; i < data.getColumns().size(); i++)
			columns.add(data.getColumns().get(i).getColumnLabel());
		dialog.applyConfig(config, columns, columns);
		dialog.setVisible(true);
		return dialog.isAccepted() ? dialog.getConfig() : null;
	}

	public void applyGraphicalExplorerConfig(ReportComponent container, GraphicalExplorerConfig config) {
		ReportDetails details = container.getReportDetails();
		details.setGraphicalExplorerConfig(config);
		GraphicalExplorer.initConfig(details);
		showReport(getContainerForContent(container), container, GraphicalExplorer.applyCurrentGrouping(details));
	}
}
