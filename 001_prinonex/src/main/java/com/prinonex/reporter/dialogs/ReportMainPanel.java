/*
 * Root panel of the reporter client that uses a card layout to switch between a welcome page, the
 * main report workspace and a login panel. It also manages the menu bar attached to the applet.
 * The workspace and report tree are created on the first call to showHomePage, so methods that use
 * reportTree or reportPane expect that call to have happened. Login, logout and the home page each
 * set the menu's visibility and the card shown. setLayoutMode puts the tree beside the workspace
 * in a split pane or shows the workspace alone, and the divider position is saved to and restored
 * from preferences.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.export.ExportManager;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ReportMainPanel extends ContextHolder
{
    private JPanel rootPanel;

    private PaintedPanel cardPanel;
    private PaintedPanel contentPanel;
    private PaintedPanel welcomePanel;


    private ReportTreeEditor reportTree;
    private ReportWorkspace reportPane;

    private ReportMenuBar menuBar;

    private CardLayout cardLayout;

    private JSplitPane splitPane;

    private LoginDialog loginPanel;

    /**
     * Names under which the three cards are registered and shown.
     */
    private static final String MAIN_CARD = "MainDisplay";
    private static final String LOGIN_CARD = "LoginDisplay";
    private static final String EMPTY_CARD = "EmptyDisplay";
    /**
     * Set once showHomePage has built the workspace and tree.
     */
    private boolean initialized;
    /**
     * Fraction of the split pane's width used when expanding with no earlier positive divider
     * position.
     */
    private static final double DIVIDER_RATIO = 0.25;

    public ReportMainPanel(ApplicationContext context) {
        super(context);
        buildLayout();
    }

    private void buildLayout(){
        rootPanel = new JPanel(new BorderLayout(0, 0));
        // A full black border applies while the menu is hidden; setMenuVisible swaps it.
        rootPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));

        cardLayout = new CardLayout();

        cardPanel = new PaintedPanel(cardLayout);

        welcomePanel = new PaintedPanel();
        JComponent htmlPane = ReportUtils.createHtmlPane(context, getWelcomeHtml());
        welcomePanel.add(htmlPane, BorderLayout.CENTER);

        cardPanel.add(welcomePanel, EMPTY_CARD);

        contentPanel = new PaintedPanel(new BorderLayout(0, 0));
        cardPanel.add(contentPanel, MAIN_CARD);

        loginPanel = createLoginPanel();
        cardPanel.add(loginPanel, LOGIN_CARD);
        // Must come after rootPanel is created, because showing the menu sets the root panel's
        // border.
        initMenuBar();
        rootPanel.add(cardPanel, BorderLayout.CENTER);
    }

    protected void initReportPane()
    {
        // Only the workspace is added here; setLayoutMode can later place the tree beside it in a
        // split pane.
        reportPane = new ReportWorkspace(context);
        reportTree = createReportTree();
        reportTree.getEditorPanel().setBorder(null);
        contentPanel.add(reportPane.getDockingComponent());
    }

    public void showHomePage()
    {
        // The first call builds the workspace and tree. restoreDividerLocation takes effect only
        // if a split pane already exists by then.
        if (!initialized){
            initReportPane();
            restoreDividerLocation();
            initialized = true;
        }
        setMenuVisible(true);
        // Rebuilds the report menus, reloads the tree through refreshMenus, refreshes labels, then
        // shows the welcome card.
        menuBar.buildReportMenus();
        refreshMenus();
        menuBar.refreshLabels();
        cardLayout.show(cardPanel, EMPTY_CARD);
        context.getReportState().startBroadcasting();
        if (reportPane != null){
            // Every open document is closed each time the home page is shown.
            reportPane.closeAllDocuments();    
        }
        rootPanel.validate();
        // The MRU list is cleaned before the menu items are rebuilt from it.
        context.getStateManager().cleanMRUList();
        menuBar.rebuildMruItems();
    }

    public void showMainDisplay()
    {
        cardLayout.show(cardPanel, MAIN_CARD);
    }

    public void showLogin(boolean exitOnFailed)
    {
        // Uses an empty parameter map and no auto-login reference.
        showLoginWithParams(exitOnFailed, new HashMap(), null);
    }

    public void showLoginWithParams(boolean exitOnFailed, Map<String, Object> params, String autoLoginRef)
    {
        // Hides the menu, fills the login panel, shows its card, and only then calls tryLogin.
        setMenuVisible(false);
        loginPanel.populate(params, exitOnFailed, autoLoginRef);
        cardLayout.show(cardPanel, LOGIN_CARD);
        loginPanel.tryLogin();
    }

    private LoginDialog createLoginPanel()
    {
        return new LoginDialog(this, context.getApplet());
    }

    public boolean logout()
    {
        // The user info is cleared and the welcome card shown before any server call. A
        // ServerException while clearing LAST_USER is logged and skips the logout call, but the
        // menu teardown below still runs.
        context.setUserInfo((UserInfo)null);
        cardLayout.show(cardPanel, EMPTY_CARD);
        try {
            context.getReportData().getUiLayer().setPreference( "LAST_USER", null);
            context.getReportData().logout();
        } catch (ServerException e) {
            ClientLogger.logException(e);
        }
        setMenuVisible(false);

        menuBar.clearMenus();
        if (context.getOptions() != null){
            context.getOptions().stopRefresh();
        }

        // Always reports success.
        return true;
    }

    public void openReport(String reportId) {
        try {
            // Only loads the report's resource bundle, with the flag false; a server error is
            // shown in a message box.
            context.getReportData().loadResourceBundle(reportId, false);
        } catch (ServerException e) {
            IconLoader.showMessage(getRootPanel(), e.getMessage());
        }
    }

    public void refreshMenus()
    {
        try {
            // Clears the selected report. A failure here is logged and shown but does not stop the
            // tree reload below.
            context.getStateManager().setSelectedReport(null);
        }
        catch (Exception ex)
        {
            ClientLogger.logException(ex);
            IconLoader.showMessage(getRootPanel(),ex.getMessage());
        }

        try {
            // Fetches group info for the user's groups and loads it into the tree; reportTree must
            // already exist, which showHomePage ensures.
            List groups = context.getUserInfo().getUserGroups();
            List[] groupInfo = context.getReportData().getGroups(groups);
            reportTree.loadReports(groupInfo);
        } catch (ServerException e) {
            IconLoader.showMessage(getRootPanel(),e.getMessage());
        }
    }

    protected void preloadCache()
    {
        // Start a thread to preload Export Manager in the background
        context.getReportState().getThreadPool().execute(new Runnable() {
            public void run()
            {
                // Preload Exports
                ExportManager.getInstance();
            }
        });
    }

    public List<ReportItem> getReportItems()
    {
        return getReportTree().getReportItems();
    }

    /**
     * Linear search by id that returns the first match. Returns null when the list or the id is
     * null, or when nothing matches.
     */
    public static ReportItem findReportItem(List<ReportItem> reportItems, String reportId){
        if (reportItems == null || reportId == null){
            return null;
        }
        for (int i = 0; i < reportItems.size(); i++) {
            ReportItem reportItem = reportItems.get(i);
            if (reportItem.getId().equals(reportId)){
                return reportItem;
            }
        }
        return null;
    }

    public ReportItem getReportItem(String reportId){
        if (reportId == null){
            return null;
        }
        return findReportItem(getReportItems(), reportId);
    }

    /**
     * Creates editor panel for reports
     *
     * @return panel
     */
    protected ReportTreeEditor createReportTree()
    {
        return new ReportTreeEditor(context);
    }


    public void setLayoutMode(int mode)
    {
        // Mode 1 puts the tree and workspace in a horizontal split pane and switches to the main
        // card. Any other mode shows the workspace alone and leaves splitPane as it was.
        if (mode == 1)
        {
            contentPanel.removeAll();
            splitPane = new com.prinonex.ui.CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, reportTree.getEditorPanel(), reportPane.getDockingComponent());
            // The divider starts at the tree panel's current width.
            splitPane.setDividerLocation((int)reportTree.getEditorPanel().getSize().getWidth());
            splitPane.setBorder(null);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerSize(5);
            contentPanel.add(splitPane);
            showMainDisplay();
        } else {
            contentPanel.removeAll();
            contentPanel.add(reportPane.getDockingComponent());
        }
        contentPanel.validate();
        contentPanel.repaint();
    }

    protected void restoreDividerLocation()
    {
        // A saved value of -1 means no position was stored.
        if (ReporterPreferences.getInstance().getVerticalSplitLocation() != -1 && splitPane != null)
        {
            splitPane.setDividerLocation(ReporterPreferences.getInstance().getVerticalSplitLocation());
        }
    }

    public void saveDividerLocation()
    {
        // Saves -1 when there is no split pane, and restoreDividerLocation ignores that value.
        ReporterPreferences.getInstance().setVerticalSplitLocation(getDividerLocation());
    }

    /**
     * Creates the menu bar and shows it
     */
    private void initMenuBar()
    {
        menuBar = createMenuBar();
        setMenuVisible(true);
    }

    public ReportMenuBar getMenuBar()
    {
        return menuBar;
    }

    public void setMenuVisible(boolean visible)
    {
        // Showing the menu attaches it to the applet and drops the root panel's top border. Hiding
        // it detaches the menu and restores the full border. The applet is revalidated in both
        // cases.
        menuBar.getMenuBar().setVisible(visible);
        if (visible)
        {
            getRootPanel().setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.black));
            context.getApplet().setJMenuBar(menuBar.getMenuBar());
        }
        else
        {
            getRootPanel().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
            context.getApplet().setJMenuBar(null);
        }
        context.getApplet().validate();
    }

    public boolean isReportAvailable(String id)
    {
        return getReportTree().hasItem(id);
    }

    public boolean isAccessible(String id){
        if (getReportTree().selectItem(id)){
            return true;
        }
        return false;
    }
    
    public void toggleReportPane( boolean collapse )
    {
        // Collapsing moves the divider to 0. Expanding returns it to the last divider location if
        // that is positive, otherwise to a quarter of the width. Without a split pane nothing
        // happens.
        if ( collapse )
        {
            if ( splitPane != null )
            {
                splitPane.setDividerLocation(0);
            }
        }
        else
        {
            if ( splitPane != null )
            {
                if ( splitPane.getLastDividerLocation() > 0 )
                {
                    splitPane.setDividerLocation( splitPane.getLastDividerLocation() );
                }
                else
                {
                    splitPane.setDividerLocation( DIVIDER_RATIO );
                }
            }
        }
    }

    public String getWelcomeHtml(){
        return SMDResourceBundle.getInstance().getString("WelcomePageHTML");
    }

    protected ReportMenuBar createMenuBar()
    {
        return new ReportMenuBar(this);
    }

    public ReportWorkspace getReportPane()
    {
        return reportPane;
    }

    public ReportTreeEditor getReportTree()
    {
        return reportTree;
    }

    public void onClose(){}

    public AbstractReportView getCurrentReportView()
    {
        // Returns the inner view only when the active panel holds a SimpleReportContainer;
        // otherwise returns null.
        if (reportPane != null){
            ReportPanel panel = reportPane.getActiveReportView();
            if (panel != null){
                ReportComponent reportView = panel.getReportView();
                if (reportView != null && reportView instanceof SimpleReportContainer){
                    return((SimpleReportContainer)reportView).getView();
                }
            }
        }
        return null;
    }

    public ReportComponent getCurrentComponent()
    {
        if (reportPane != null){
            ReportPanel panel = reportPane.getActiveReportView();
            if (panel != null){
                return panel.getReportView();
            }
        }
        return null;
    }

    public int getDividerLocation()
    {
        // Returns -1 when there is no split pane.
        if (splitPane != null)
        {
            return splitPane.getDividerLocation();
        }
        return -1;
    }

    public JComponent getRootPanel()
    {
        return rootPanel;
    }

}
