/*
 * Hosts the admin client's panel as a card layout with three cards: a welcome page loaded from a
 * URL, a login card, and a main card whose split pane holds the report tree beside editor and
 * viewer tabs. The main card's contents are built on the first showMainDisplay call, so
 * reportEditor, reportViewer and reportList stay null until then, and logout and confirmDiscard
 * are meant for use after it. showLoginWithParams hides the menu and shows the login card,
 * showMainDisplay rebuilds the menu and reloads reports, and logout returns to the welcome card.
 * The divider position and SQL helper layout persist through FileDialogSettings.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.CustomSplitPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AdminMainWindow extends BasePanel {
	private Component parentComponent;

	private ReportEditorPanel reportEditor;

	private ReportViewPanel reportViewer;

	private final JTabbedPane tabbedPane = new JTabbedPane();

	private BasePanel cardPanel;

	private BasePanel mainPanel;

	private ReportTreePanel reportList;

	private AdminMenuBar adminMenu;

	private CardLayout cardLayout;

	private JSplitPane splitPane;

	private LoginDialog loginPanel;

	/**
	 * Set after the first showMainDisplay has built the tabs, so later logins reuse the same
	 * editor, viewer and tree and only recreate the menu.
	 */
	private boolean initialized;

	/**
	 * Share of the split pane given to the report tree; as a double it is applied proportionally,
	 * e.g. an 800-pixel pane with a 5-pixel divider gives (800 - 5) * 0.25, so the divider sits at
	 * 198.
	 */
	private static final double DIVIDER_RATIO = .25d;

	/**
	 * Keys under which the three cards are added to cardPanel; every cardLayout.show call must
	 * pass one of these same strings.
	 */
	private static final String MAIN_CARD = "MainDisplay";

	private static final String LOGIN_CARD = "LoginDisplay";

	private static final String EMPTY_CARD = "EmptyDisplay";

	/**
	 * MainWindow constructor. Called to initialize the GUI
	 */
	public AdminMainWindow(Component parent) {
		this.parentComponent = parent;
		// onCreate runs before buildLayout, so an override runs before any card or tab exists.
		onCreate();
		buildLayout();
	}

	/**
	 * Empty hook called from the constructor; in a subclass its own field initialisers have not
	 * yet run when this executes.
	 */
	protected void onCreate() {
	}

	public Component getParentComponent() {
		return parentComponent;
	}

	protected JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	private void buildLayout() {
		// Starts from an empty panel, so the card panel ends up as the only child, in the center.
		removeAll();
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
		setLayout(new BorderLayout(0, 0));

		cardLayout = new CardLayout();
		cardPanel = new BasePanel(cardLayout);

		// Create first panel card - welcome page
		JComponent welcomePanel = createWelcomePage();
		// Added first, so CardLayout shows the welcome page until another card is selected.
		cardPanel.add(welcomePanel, EMPTY_CARD);

		// Create remaining card - main editor panel
		mainPanel = new BasePanel(new BorderLayout(0, 0));
		cardPanel.add(mainPanel, MAIN_CARD);

		loginPanel = createLoginPanel();

		cardPanel.add(loginPanel, LOGIN_CARD);
		add(cardPanel, BorderLayout.CENTER);
	}

	/**
	 * Build tab-panels into the main interface.
	 */
	protected void buildTabs() {

		// The editor is added to the tabs first and so sits at index 0, which the change listener
		// relies on when it calls setSelectedIndex(0).
		reportEditor = new ReportEditorPanel();
		reportEditor.setBorder(null);
		reportEditor.setName(SMDResourceBundle.getInstance().getLabel("AdminMainWindow.reportEditor"));

		reportViewer = new ReportViewPanel(this);
		reportViewer.setName(SMDResourceBundle.getInstance().getLabel("AdminMainWindow.reportViewer"));

		tabbedPane.add(SMDResourceBundle.getInstance().getLabel("AdminMainWindow.reportEditor"), reportEditor);
		tabbedPane.add(SMDResourceBundle.getInstance().getLabel("AdminMainWindow.reportViewer"), reportViewer);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					Component source = tabbedPane.getSelectedComponent();

					// Selecting the editor tab needs no work; only switching to the viewer tab
					// triggers a preview.
					if (source == null || source.equals(reportEditor)) {
						return;
					}

					if (source.equals(reportViewer)) {
						boolean visible = true;
						int type = reportEditor.getEditorPanel().getReportType();
						// these report types cannot be shown in the viewer
						if (type == 3 || type == 36 || type == 1) {
							DialogUtils.showError(AdminMainWindow.this,
									SMDResourceBundle.getInstance().getMessage("AdminMainWindow.CannotView"));
							// Reselecting the editor tab fires this listener again, which then
							// returns at the editor check above.
							tabbedPane.setSelectedIndex(0);
							visible = false;
						}

						else if (type == 31) {
							// Type 31 asks a question first; any answer other than 0 returns to
							// the editor without a preview.
							int dr = DialogUtils.showQuestion(AdminMainWindow.this,
									SMDResourceBundle.getInstance().getMessage("AdminMainWindow.LinkReportView"));
							if (dr != 0) {
								tabbedPane.setSelectedIndex(0);
								visible = false;
							}
						}

						// Reached for every type not rejected above, and for type 31 only when the
						// question was answered with 0.
						if (visible) {
							// Only type 0 passes true to previewReport.
							if (type == 0) {
								reportEditor.getEditorPanel().previewReport(reportViewer, true);
							}
							else {
								reportEditor.getEditorPanel().previewReport(reportViewer, false);
							}
						}
					}
				}
				catch (Exception ex) {
					// A failing preview is only logged; the viewer tab stays selected.
					ClientLogger.logException(ex);
				}
			}
		});

		reportList = new ReportTreePanel();
		reportList.setBorder(null);
		splitPane = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, reportList, tabbedPane);
		splitPane.setDividerLocation(DIVIDER_RATIO);
		splitPane.setBorder(null);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(5);
		mainPanel.add(splitPane);
	}

	/**
	 * Restore divider location from saved value
	 */
	protected void restoreDividerLocation() {
		// A stored value of -1 means no location was saved, which saveSettings writes when the
		// split pane was never built; any other value is used as a pixel position.
		if (FileDialogSettings.getInstance().getVerticalSplitLocation() != -1) {
			splitPane.setDividerLocation(FileDialogSettings.getInstance().getVerticalSplitLocation());
		} else {
			// A ratio only works on a split pane that has its size, which the new pane gets at the
			// next layout, so the default ratio is applied after it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					splitPane.setDividerLocation(DIVIDER_RATIO);
				}
			});
		}
	}

	public void saveSettings() {
		// getDividerLocation returns -1 before the tabs exist, which restoreDividerLocation later
		// reads as no saved location.
		FileDialogSettings.getInstance().setVerticalSplitLocation(getDividerLocation());

		// reportEditor stays null until the first showMainDisplay, so the SQL helper settings are
		// only saved once the main display has been shown.
		if (reportEditor != null) {
			FileDialogSettings.getInstance().setSqlHelperTableLocation(reportEditor.getEditorPanel().getSqlPanel().getEditorDividerLocation());
			FileDialogSettings.getInstance().setSqlHelperColumnLocation(reportEditor.getEditorPanel().getSqlPanel().getResultsDividerLocation());
			FileDialogSettings.getInstance().setShowSqlHelperDesc(reportEditor.getEditorPanel().getSqlPanel().isDescriptionShown());
		}
	}

	/**
	 * Log into the server
	 * 
	 * @param dbUser
	 *            - user to log in with.
	 */
	public void logIn(String dbUser) {
		try {
			// Server errors are shown in a dialog rather than passed to the caller.
			AdminServerClient.getInstance().loadResourceBundle(dbUser, true);
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
		}
	}

	public void showMainDisplay() {
		// Only the first call builds the tabs, restores the divider and adds the tree's move key
		// bindings; both branches recreate the menu through initMenu.
		if (!initialized) {
			buildTabs();
			restoreDividerLocation();
			initialized = true;
			reportList.addMoveKeyBindings();
			initMenu();
		}else{
			initMenu();
		}
		setMenuVisible(true);

		adminMenu.buildLoggedInMenus();
		adminMenu.refreshMenuText();
		adminMenu.updateSchedulerLabel();

		cardLayout.show(cardPanel, MAIN_CARD);
		
		// Once the main card is shown, editor history, tree selection, the current report and the
		// metadata cache are cleared so nothing from a previous session carries over.
		reportEditor.clearHistory();

		reportList.clearTreeSelection();

		try {
			AdminContext.getInstance().getConfig().setReport((AdminReportDetails) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		refreshReports();

		MetadataCache.getInstance().clear();

		reportEditor.updateFormats();

		if (reportViewer != null) {
			reportViewer.reset();
		}
	}

	/**
	 * Reload the list of reports from the server
	 */
	public void refreshReports() {
		try {
			reportList.clearTreeSelection();
			try {
				AdminContext.getInstance().getConfig().setReport((AdminReportDetails) null);
			} catch (Exception e) {
				ClientLogger.logException(e);
				DialogUtils.showError(this, e.getMessage());
			}

			// Selection and current report are cleared before reloading so nothing points at a
			// report from the old list; the array of lists from getGroups(null) is handed to the
			// tree to rebuild it.
			List[] reports = getService().getGroups(null);
			reportList.setReportLists(reports);
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
		}
	}

	public JComponent createWelcomePage() {
		// Create a JTextPane to show the HTML welcome page
		JTextPane textPn = new JTextPane();
		textPn.setEditable(false);
		textPn.setContentType("text/html");
		textPn.setBorder(null);
		textPn.setBackground(Color.white);
		
		try {
			// The page address is the data access URL string followed by the welcome resource
			// string; a load failure is logged and leaves the pane empty.
			textPn.setPage(ReportDataAccess.getInstance().getUrlString() + getWelcomeHtml());
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		return textPn;
	}

	public int getDividerLocation() {
		if (splitPane != null) {
			return splitPane.getDividerLocation();
		}
		return -1;
	}

	public void refreshList() {
		refreshReports();
	}

	protected LoginDialog createLoginPanel() {
		return new LoginDialog(this, AdminReportPeer.peer().getApplet());
	}

	protected AdminMenuBar createMenu() {
		return new AdminMenuBar(this);
	}

	public List<AdminReportItem> getReportItems() {
		return getReportList().getReportItems();
	}

	public ReportTreePanel getReportList() {
		return reportList;
	}

	/**
	 * Set the value of the menu Bar for the applet
	 * <p>
	 * 
	 * @param menuVisible
	 *            display the menu bar for the widget
	 */
	public void setMenuVisible(boolean menuVisible) {
		// With the menu shown, the top border line is dropped; hiding restores all four sides.
		// Only JApplet and JFrame parents get or lose the menu bar, other parents only see the
		// border change.
		if (menuVisible) {
			setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.black));
			if (parentComponent instanceof JApplet) {
				((JApplet) parentComponent).setJMenuBar(adminMenu.getMenuBar());
			} else if (parentComponent instanceof JFrame) {
				((JFrame) parentComponent).setJMenuBar(adminMenu.getMenuBar());
			}
		} else {
			setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
			if (parentComponent instanceof JApplet) {
				((JApplet) parentComponent).setJMenuBar(null);
			} else if (parentComponent instanceof JFrame) {
				((JFrame) parentComponent).setJMenuBar(null);
			}
		}
		// Lays out the parent again so the added or removed menu bar takes effect.
		parentComponent.validate();
	}

	public boolean selectReport(String id) {
		// Returns false without further action when no tree node has that id; on success onShown
		// lets the tree react to the new selection.
		if (getReportList().selectNodeById(id)) {
			getReportList().onShown();
			return true;
		} else {
			return false;
		}
	}

	protected void initMenu() {
		// Each call builds a new AdminMenuBar, replacing the one used by the logged-in and logout
		// menu calls.
		adminMenu = createMenu();
		setMenuVisible(true);
	}

	public static AdminMainWindow getInstance() {
		return AdminContext.getInstance().getMainWindow();
	}

	public ReportEditorPanel getReportEditor() {
		return reportEditor;
	}

	/**
	 * Return the report matching a list of reports and a given id
	 * 
	 * @param list
	 *            list of reports to search
	 * @param id
	 *            report ID to match
	 * @return report object that matches that ID
	 */
	public static AdminReportItem findReportById(List<AdminReportItem> list, String id) {
		// Linear search with equals on the id; the first match wins, so with duplicate ids the
		// earliest item is returned, and a null list or id gives null.
		if (list == null || id == null) {
			return null;
		}
		AdminReportItem report;
		for (int i = 0; i < list.size(); i++) {
			report = list.get(i);
			if (report.getId().equals(id)) {
				return report;
			}
		}
		return null;
	}

	public AdminReportItem findReport(String id) {
		if (id == null) {
			return null;
		}
		return findReportById(getReportItems(), id);
	}

	protected ReportDataAccess getService() {
		return AdminServerClient.getInstance();
	}

	/**
	 * Return the currently selected report
	 * 
	 * @return selected object of the report list (pass through method)
	 */
	public Object getSelectedReport() {
		return getReportList().getSelectedObject();
	}

	public String getWelcomeHtml() {
		return SMDResourceBundle.getInstance().getString("WelcomeAdminPageHTML");
	}

	public void showLogin(boolean loggedInAutomatically) {
		// Logs in with no extra parameters, through an empty map.
		showLoginWithParams(loggedInAutomatically, new HashMap());
	}

	/**
	 * Set when the current user's own privileges changed: the session no longer matches them, so
	 * the login is shown again, with the same discard check as the login menu item.
	 */
	public void setReloginRequired(boolean reloginRequired) {
		// Nothing happens when the flag is false, or when the user cancels the discard prompt.
		if (reloginRequired && confirmDiscard()) {
			showLogin(false);
		}
	}

	public void showLoginWithParams(boolean loggedInAutomatically, Map<String, String> params) {

		// The menu is hidden and the fields filled before the login card is shown;
		// tryLoginIfFilled runs last, with the card already visible.
		setMenuVisible(false);
		loginPanel.initFields(params, loggedInAutomatically);
		cardLayout.show(cardPanel, LOGIN_CARD);
		loginPanel.tryLoginIfFilled();
	}

	public boolean logout() {
		// Same save-or-discard prompt as confirmDiscard: 0 saves via updateReport(true), 1 goes on
		// without saving, anything else aborts with false.
		if (reportEditor.getEditorPanel().isChanged()) {
			int dr = DialogUtils.showConfirm(parentComponent, SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ReportChanged"),
					SMDResourceBundle.getInstance().getCommonString("message.title"), 1);
			if (dr == 0) {
				reportEditor.getEditorPanel().updateReport(true);
			} else if (dr != 1) {
				return false;
			}
		}
		// A server error while clearing the last user or logging out is only logged; the menus are
		// still cleared and true is returned.
		reportViewer.setReportName(null);

		AdminContext.getInstance().setUserInfo((UserInfo) null);
		
		cardLayout.show(cardPanel, EMPTY_CARD);
		try {
			getService().getUiLayer().setPreference("LAST_USER", null);
			getService().logout();
		} catch (ServerException e) {
			ClientLogger.logException(e);
		} 

		setMenuVisible(false);
		adminMenu.clearMenus();
		// Options may be absent, so their refresh is stopped only when present.
		if (AdminContext.getInstance().getOptions() != null) {
			AdminContext.getInstance().getOptions().stopRefresh();
		}
		return true;
	}

	/**
	 * Returns true when there are no unsaved changes, or the answer is 0 (report saved with
	 * updateReport(true)) or 1 (changes left unsaved); any other answer returns false so the
	 * caller stops.
	 */
	public boolean confirmDiscard() {
		if (reportEditor.getEditorPanel().isChanged()) {
			int dr = DialogUtils.showConfirm(parentComponent, SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ReportChanged"),
					SMDResourceBundle.getInstance().getCommonString("message.title"), 1);
			if (dr == 0) {
				reportEditor.getEditorPanel().updateReport(true);
			} else if (dr != 1) {
				return false;
			}
		}
		return true;
	}
}
