/*
 * Hosts the report viewing area: a card panel switches between a welcome HTML page and a
 * DocumentPane of report tabs, with dockable command bars around it. showReport and showReportIn
 * pass to openReport, which picks or creates a ReportPanel by display mode and wraps it in a
 * ReportDocument tab. Activating or closing a document calls updateForDocument, which shows the
 * command bars that fit the report type and passes the selected report to the state manager. Each
 * button's look comes from getToolbarButtonState, and button commands go through onAction. setBusy
 * drives the elapsed-time display and a loading overlay on the applet's glass pane while a report
 * runs.
 */
package com.prinonex.reporter.dialogs;

import com.jidesoft.action.DefaultDockableBarManager;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentComponentAdapter;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.events.ActionCallback;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.NamedCommandBar;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ReportWorkspace extends ContextHolder implements ActionCallback
{
    
    /**
     * Existing report view will be re-used. Display the report in the active viewer
     * and if there is no existing viewer opens a new one.
     */
    public static final int MODE_REUSE = 1;
    /**
     * Creates a new viewer for each report and displays it in a new document tab.
     */
    public static final int MODE_NEW_IN_TAB = 2;
    /**
     * Creates a new viewer for each report without opening it in the document pane.
     */
    public static final int MODE_NEW_DOCUMENT = 3;    
    private PaintedPanel cardContainer;
    private PaintedPanel dockingPane;
    private NamedCommandBar generalToolbar;
    private NamedCommandBar buttonToolbar;
    private NamedCommandBar layoutToolbar;
    private NamedCommandBar treatmentToolbar;
    private NamedCommandBar tableToolbar;
    private NamedCommandBar chartToolbar;
    private NamedCommandBar timerToolbar;
    private NamedCommandBar olapToolbar;
    private NamedCommandBar childToolbar;
    private DockableBarManager dockBarManager;
    private DocumentPane documentPane;
    /**
     * Static, so every workspace shares it; each new ReportDocument takes the next number to form
     * its unique document name, "Report: 0", "Report: 1" and so on. The pane uses that name as its
     * key in setActiveDocument and getDocument.
     */
    private static int documentCounter = 0;
    private LoadingGlassPane busyOverlay;
    private ElapsedTimer executionTimer;
    private CardLayout cardLayout;
    /**
     * The names under which cardContainer holds the document pane and the welcome page;
     * cardLayout.show switches between them by these names.
     */
    private static final String mainCardName = "MainDisplay";
    private static final String emptyCardName = "EmptyDisplay";

    public ReportWorkspace(ApplicationContext context)
    {
        super(context);
        // initDockingLayout reads cardContainer and every toolbar field, so initDocumentArea and
        // initToolbars must run before it.
        initState();
    }

    private void initState()
    {
        busyOverlay = LoadingGlassPane.createLoadingPanel();
        // Each tick writes the running seconds as the TIMER button text. When the timer stops, the
        // total goes into the button's tooltip instead. Both calls do nothing while the report
        // timer display is switched off.
        executionTimer = new ElapsedTimer()
        {
            @Override
            protected void onTick(double elapsedSeconds)
            {
                showTimerText(String.valueOf(elapsedSeconds), false);
            }

            @Override
            protected void onStopped(double elapsedSeconds)
            {
                showTimerText("Execution time(seconds): " + elapsedSeconds, true);
            }
        }
;
        dockingPane = new PaintedPanel();
        initDocumentArea();
        initToolbars();
        initDockingLayout();
    }

    private void initDocumentArea()
    {
        documentPane = new DocumentPane();
        documentPane.setTabbedPaneCustomizer(new DocumentPane.TabbedPaneCustomizer()
        {
            public void customize(JideTabbedPane tabbedPane)
            {
                tabbedPane.setShowCloseButton(true);
                tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
                tabbedPane.setShowCloseButtonOnTab(true);
                tabbedPane.setShowCloseButtonOnSelectedTab(true);
                tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
                tabbedPane.setContentBorderInsets(new Insets(0, 0, 0, 0));
                tabbedPane.setShowTabButtons(false);
                                
                // The tab row is hidden only when exactly one document is open at the moment the
                // customizer runs; with two or more, the tabs show.
                if (documentPane.getDocumentCount() == 1)
                    tabbedPane.setHideOneTab(true);
                else
                    tabbedPane.setHideOneTab(false);
                
                
            }
        });
        cardLayout  = new CardLayout();
        cardContainer = new PaintedPanel(cardLayout);
        // The welcome page is the card shown at start-up; showReportIn switches to the document
        // pane the first time a report is shown.
        JComponent contentPane = ReportUtils.createHtmlPane(context, SMDResourceBundle.getInstance().getString("WelcomePageHTML"));
        cardContainer.add(contentPane, emptyCardName);
        cardContainer.add(documentPane, mainCardName);       
        cardLayout.show(cardContainer, emptyCardName);
    }
    
    
    
    private void initDockingLayout()
    {
        dockBarManager = new DefaultDockableBarManager(ReportPeer.getInstance().getApplet(), dockingPane);
        dockBarManager.addDockableBar(timerToolbar);
        dockBarManager.addDockableBar(generalToolbar);
        dockBarManager.addDockableBar(chartToolbar);
        dockBarManager.addDockableBar(buttonToolbar);
        dockBarManager.addDockableBar(tableToolbar);
        dockBarManager.addDockableBar(childToolbar);
        dockBarManager.addDockableBar(treatmentToolbar);
        dockBarManager.addDockableBar(layoutToolbar);
        dockBarManager.addDockableBar(olapToolbar);
        dockBarManager.getMainContainer().setLayout(new BorderLayout());
        dockBarManager.getMainContainer().add(cardContainer, BorderLayout.CENTER);
        // The side panel is added only with a standard license. It is also stored as the context's
        // options, which showReportIn notifies through onReportShown.
        if(context.hasStandardLicense())
        	addSidePanel();                
        // The saved layout loads only after every bar is registered. Most bars are then hidden
        // until updateToolbars shows the ones that suit a report, and the bar under
        // POWERED_BY_TOOLBAR_KEY is made non-hidable.
        dockBarManager.loadLayoutData();
        dockBarManager.hideDockableBar("LAYOUT_TOOLBAR");
        dockBarManager.hideDockableBar("BUTTON_TOOLBAR");
        dockBarManager.hideDockableBar("TREATMENT_TOOLBAR");
        dockBarManager.hideDockableBar("CHILD_TOOLBAR");
        dockBarManager.hideDockableBar("TABLE_TOOLBAR");
        dockBarManager.hideDockableBar("CHART_TOOLBAR");
        dockBarManager.hideDockableBar("OLAP_TOOLBAR");
        dockBarManager.hideDockableBar("GENERAL_TOOLBAR");
        dockBarManager.getDockableBar("POWERED_BY_TOOLBAR_KEY").setHidable(false);
    }
    
    private void addSidePanel() {
    	AdvertPanel panel = new AdvertPanel();    	    	
        panel.setPreferredSize(new Dimension(185, 100));
    	dockBarManager.getMainContainer().add(panel, BorderLayout.EAST);
    	context.setOptions(panel);
	}

	private void initToolbars()
    {
        ReportToolbars toolbarFactory = new ReportToolbars(context);
        // setContext returns the bar that is kept as timerToolbar.
        timerToolbar = toolbarFactory.setContext(this);
        generalToolbar = toolbarFactory.createGeneralToolbar(this);
        buttonToolbar = toolbarFactory.createButtonToolbar(this);
        childToolbar = toolbarFactory.createChildToolbar(this);
        layoutToolbar = toolbarFactory.createLayoutToolbar(this);
        treatmentToolbar = toolbarFactory.createTreatmentToolbar(this);
        tableToolbar = toolbarFactory.createTableToolbar(this);
        chartToolbar = toolbarFactory.createChartToolbar(this);
        olapToolbar = toolbarFactory.createOlapToolbar(this);
        // Bars that share init index 0 are ordered within that row by their init subindex, and
        // bars with equal subindex values (button, table and child at 1) tie. The subindex of
        // 1000000 for the timer bar sorts it after the others.
        timerToolbar.setInitIndex(0);
        timerToolbar.setInitSubindex(1000000);
        generalToolbar.setInitIndex(0);
        buttonToolbar.setInitIndex(0);
        tableToolbar.setInitIndex(0);
        childToolbar.setInitIndex(0);
        chartToolbar.setInitIndex(0);
        layoutToolbar.setInitIndex(0);
        treatmentToolbar.setInitIndex(0);
        generalToolbar.setInitSubindex(0);
        buttonToolbar.setInitSubindex(1);
        tableToolbar.setInitSubindex(1);
        childToolbar.setInitSubindex(1);
        treatmentToolbar.setInitSubindex(2);
        layoutToolbar.setInitSubindex(3);
        chartToolbar.setInitSubindex(4);
        olapToolbar.setInitSubindex(5);
        // The TIMER and CANCEL_REPORT buttons start out visible only when the defaults ask for the
        // report timer to be shown.
        timerToolbar.getButton("TIMER").setVisible(context.getDefaults().isShowReportTimer());
        timerToolbar.getButton("CANCEL_REPORT").setVisible(context.getDefaults().isShowReportTimer());
    }

    public void showReport(ReportDetails details, int displayMode)
    {
        showReportIn(null, details, displayMode);
    }

    /**
     * The main card is shown and the main panel and options are notified before the null check. A
     * call with null details therefore still moves the view off the welcome page, but opens no
     * report.
     */
    public void showReportIn(ReportPanel reportView, ReportDetails details, int displayMode)
    {
        cardLayout.show(cardContainer, mainCardName);
        if(context.getMainPanel()!= null)
        	context.getMainPanel().showMainDisplay();
        if(context.getOptions()!=null)
        	context.getOptions().onReportShown();
        if(details == null)
            return;
        openReport(reportView, details, displayMode);
    }
    
    public ReportPanel createReportView(ReportDetails details)
    {
        return new ReportPanel(context, this);
    }

    /**
     * When no view is passed in, the mode picks one: both "new" modes create a fresh ReportPanel,
     * and MODE_REUSE takes the active document's panel or creates one if none is active. A view
     * the caller passes in is used as it is.
     */
    private ReportPanel openReport(ReportPanel reportView, ReportDetails details, int displayMode)
    {
        if(reportView == null)
            if(displayMode == MODE_NEW_IN_TAB || displayMode == MODE_NEW_DOCUMENT)
            {
                reportView = new ReportPanel(context, this);
            } else
            if(displayMode == MODE_REUSE)
            {
                ReportPanel activeView = getActiveReportView();
                if(activeView != null)
                    reportView = activeView;
                else
                    reportView = new ReportPanel(context, this);
            }
        ReportDocument document = null;
        boolean refreshRequired = false;
        ClientLogger.logMessage("Event Dispatch Thread-001: " + SwingUtilities.isEventDispatchThread());
        // MODE_NEW_DOCUMENT runs the report in its panel but opens no tab in the document pane.
        // Only MODE_NEW_IN_TAB wraps the panel in a ReportDocument and makes it active.
        if(displayMode == MODE_NEW_IN_TAB || displayMode == MODE_NEW_DOCUMENT)
        {
            reportView.setDisplayMode(displayMode);
            reportView.showReport(details, false);
            if(displayMode == MODE_NEW_IN_TAB)
            {
                document = new ReportDocument(reportView);
                documentPane.openDocument(document);
                reportView.setListener(this);
                documentPane.setActiveDocument(document.getName());
            }
        } else
        if(displayMode == MODE_REUSE)
        {
            // With an active document, the panel is put into that same document, which replaces
            // its component, title and icon. refreshRequired then makes this method update the
            // toolbars and selected report itself at the end. In the other branches that update
            // comes from the document's activation listener.
            ReportPanel activeView = getActiveReportView();
            if(activeView != null)
            {                
                reportView.setDisplayMode(displayMode);
                reportView.showReport(details, false);
                document = getActiveDocument();
                document.setReportView(reportView);
                refreshRequired = true;
                reportView.setListener(this);
                documentPane.setActiveDocument(document.getName());
            } else
            {
                reportView.setDisplayMode(displayMode);
                reportView.showReport(details, false);
                ClientLogger.logMessage("Event Dispatch Thread-002: " + SwingUtilities.isEventDispatchThread());
                document = new ReportDocument(reportView);
                documentPane.openDocument(document);
                reportView.setListener(this);
                documentPane.setActiveDocument(document.getName());
            }
        }
        if(refreshRequired)
            updateForDocument(document);
        return reportView;
    }

    /**
     * Returns null when no document is active, for example before the first report or after every
     * tab has been closed.
     */
    public ReportPanel getActiveReportView()
    {
        ReportDocument activeDocument = getActiveDocument();
        if(activeDocument != null)
            return activeDocument.getReportView();
        else
            return null;
    }

    private ReportDocument getActiveDocument()
    {
        // The cast holds because openDocument is only ever given ReportDocument instances in this
        // class.
        return (ReportDocument)documentPane.getActiveDocument();
    }

    public JComponent getDockingComponent()
    {
        return dockingPane;
    }

    /**
     * A null document leaves details null, which hides the report bars and clears the state
     * manager's selected report.
     */
    private void updateForDocument(ReportDocument document)
    {
        ReportDetails details = null;
        if(document != null)
        {
            ReportPanel canvas = document.getReportView();
            details = canvas.getReportDetails();
        }
        updateToolbars(details);
        context.getStateManager().setSelectedReport(details);        	
    }

    /**
     * When a report is present, the powered-by, general, child and button bars are always shown.
     * Table reports add the table and treatment bars, and type 34 also adds the layout bar. OLAP
     * reports add the OLAP bar and chart reports add the chart bar. Any bar that does not apply is
     * hidden. Without a report, every report bar is hidden and only the timer and powered-by bars
     * remain.
     */
    private void updateToolbars(ReportDetails details)
    {
        if(details != null)
        {
        	showToolbar("POWERED_BY_TOOLBAR_KEY");
            showToolbar("GENERAL_TOOLBAR");
        	showToolbar("CHILD_TOOLBAR");
            showToolbar("BUTTON_TOOLBAR");
            if(SMDUtils.isTableReport(details.getType()))
            {
                showToolbar("TABLE_TOOLBAR");
                showToolbar("TREATMENT_TOOLBAR");
                if(34 == details.getType())
                    showToolbar("LAYOUT_TOOLBAR");
                else
                    dockBarManager.hideDockableBar("LAYOUT_TOOLBAR");
            } else
            {
                dockBarManager.hideDockableBar("TABLE_TOOLBAR");
                dockBarManager.hideDockableBar("TREATMENT_TOOLBAR");
                dockBarManager.hideDockableBar("LAYOUT_TOOLBAR");
            }
            if(details.getType() == SMDConstants.REPORT_TYPE_OLAP)
                showToolbar("OLAP_TOOLBAR");
            else
                dockBarManager.hideDockableBar("OLAP_TOOLBAR");
            if(SMDUtils.isChartReport(details.getType()))
                showToolbar("CHART_TOOLBAR");
            else
                dockBarManager.hideDockableBar("CHART_TOOLBAR");
        } else
        {
            dockBarManager.hideDockableBar("LAYOUT_TOOLBAR");
            dockBarManager.hideDockableBar("BUTTON_TOOLBAR");
            dockBarManager.hideDockableBar("TREATMENT_TOOLBAR");
            dockBarManager.hideDockableBar("CHILD_TOOLBAR");
            dockBarManager.hideDockableBar("TABLE_TOOLBAR");
            dockBarManager.hideDockableBar("CHART_TOOLBAR");
            dockBarManager.hideDockableBar("OLAP_TOOLBAR");
            dockBarManager.hideDockableBar("GENERAL_TOOLBAR");
        }
    }

    /**
     * Shows the bar, then sets each button from its state. A state outside 1 to 4 leaves the
     * button as it is and does not count as visible. For example, states 3, 2, 1 give a count of
     * 2, so the bar stays with one disabled and one enabled button, while 3, 3, 3 give 0 and the
     * bar is hidden again.
     */
    private void showToolbar(String key)
    {
        dockBarManager.showDockableBar(key);
        NamedCommandBar toolbar = (NamedCommandBar)dockBarManager.getDockableBar(key);
        String buttonNames[] = toolbar.getButtonNames();
        int visibleCount = 0;
        // Enabled and disabled buttons share the normal colour; only state 4 uses the highlight
        // colour, which is looked up per button.
        Color enabledFg = SMDResourceBundle.getInstance().getColor("ToolbarButtonColor");
        int i = 0;
        // button states: 1 enabled, 2 disabled, 3 hidden, 4 highlighted
        for(int k = buttonNames.length; i < k; i++)
        {
            String buttonName = buttonNames[i];
            int buttonState = getToolbarButtonState(buttonName);
            AbstractButton button = toolbar.getButton(buttonName);
            if(buttonState == 3)
            {
                button.setVisible(false);
                continue;
            }
            if(buttonState == 1)
            {
                visibleCount++;
                button.setVisible(true);
                button.setEnabled(true);
                button.setForeground(enabledFg);
                continue;
            }
            if(buttonState == 4)
            {
                visibleCount++;
                button.setVisible(true);
                button.setEnabled(true);
                button.setForeground(SMDResourceBundle.getInstance().getColor("ToolbarButtonHighlightColor"));
                continue;
            }
            if(buttonState == 2)
            {
                visibleCount++;
                button.setVisible(true);
                button.setEnabled(false);
                button.setForeground(enabledFg);
            }
        }

        if(visibleCount == 0)
            dockBarManager.hideDockableBar(toolbar.getKey());
    }

    /**
     * Rebuilds the toolbar set from whichever document is active now, or hides the report bars
     * when none is.
     */
    public void refreshToolbars()
    {
        ReportPanel activeReport = getActiveReportView();
        updateToolbars(activeReport != null ? activeReport.getReportDetails() : null);
    }

    /**
     * Refreshes each open document's title and icon from its panel's current report details; a
     * null name array is treated as no documents.
     */
    private void refreshDocuments()
    {
        String documentNames[] = documentPane.getDocumentNames();        
        for(int i = 0; documentNames != null && i < documentNames.length; i++)
        {
            ReportDocument document = (ReportDocument)documentPane.getDocument(documentNames[i]);
            document.refreshTitle();
        }

    }

    public void refreshAll()
    {
        refreshDocuments();
        refreshToolbars();
    }

    /**
     * toolTip true writes the final total into the tooltip, and false replaces the button text
     * with the running value. Nothing changes while the timer display is off.
     */
    public void showTimerText(String text, boolean toolTip)
    {
        if(context.getDefaults().isShowReportTimer())
            if(toolTip)
                timerToolbar.getButton("TIMER").setToolTipText(text);
            else
                timerToolbar.getButton("TIMER").setText(text);
    }

    /**
     * Busy turns on the cancel button, starts the timer and centres the loading overlay on the
     * applet's glass pane, so an 800x600 pane places it at 400,300. Not busy reverses these steps
     * and hides the whole glass pane.
     */
    public void setBusy(boolean buzy)
    {
        timerToolbar.getButton("CANCEL_REPORT").setEnabled(buzy);
        if(buzy)
        {
            executionTimer.start();
            busyOverlay.setVisible(true);
            Container overlay = (Container)context.getApplet().getRootPane().getGlassPane();
            busyOverlay.showOnGlassPane(overlay, overlay.getWidth() / 2, overlay.getHeight() / 2);
        } else
        {
            executionTimer.stop();
            busyOverlay.setVisible(false);
            Container overlay = (Container)context.getApplet().getRootPane().getGlassPane();
            overlay.setVisible(false);
        }
    }

    /**
     * Checks run in order. A button with a feature alias is hidden (3) unless the feature resolves
     * to 1, and then its state comes from the active report. TIMER and CANCEL_REPORT are hidden
     * when the timer is off, and CANCEL_REPORT is disabled (2) unless a long query is running.
     * POWERED_BY is always enabled. Every other button takes its state from the active
     * ReportPanel, so these cases need an active document.
     */
    public int getToolbarButtonState(String buttonName)
    {
        String commandId = ReportToolbars.TOOLBAR_ALIASES.get(buttonName);
        if(commandId != null)
        {
            int status = FeatureResolver.getInstance().resolveFeature(commandId);
            if(status != 1)
                return 3;
        } else
        if(buttonName.equals("TIMER") || buttonName.equals("CANCEL_REPORT"))
        {
            if(context.getDefaults().isShowReportTimer())
            {
                if(buttonName.equals("CANCEL_REPORT"))
                    if(!ReportPeer.getInstance().isLongQueryRunning())
                        return 2;
                    else
                        return 1;
                else
                    return 1;
            } else
            {
                return 3;
            }
        } else if(buttonName.equals("POWERED_BY"))
        {
        	return 1;
        }
        return getActiveReportView().getCommandState(buttonName);
    }
    
    /**
     * POWERED_BY opens the product website and CANCEL_REPORT goes to ReportPeer. Any other command
     * is passed to the active report panel, which must exist.
     */
    public void onAction(ActionEvent actionevent, String cmdKey)
    {
    	// CANCEL_REPORT cancels the query the server runs for the session, not one per report.
    	if(cmdKey.equals("POWERED_BY"))
    		ReportPeer.getInstance().openUrl(SMDResourceBundle.getInstance().getString("BIPlusWebsiteURL"));
    	else if(cmdKey.equals("CANCEL_REPORT"))
            ReportPeer.getInstance().cancelQuery();
        else
            getActiveReportView().handleCommand(actionevent, cmdKey);
    }
    
    /**
     * Closing every document fires each one's closed listener, and the last one hides the report
     * toolbars.
     */
    public void closeAllDocuments()
    {
    	if(documentPane != null)
    		documentPane.closeAll();
    }

    /**
     * Inner (non-static) class, so its listeners use the enclosing workspace's documentPane and
     * updateForDocument. It shows a ReportPanel's main component as one tab.
     */
    public class ReportDocument extends DocumentComponent
    {

        public ReportPanel getReportView()
        {
            return reportView;
        }

        /**
         * Used when MODE_REUSE puts a new panel into the active tab: the displayed component and
         * the title/icon are replaced, while the document name stays the same.
         */
        public void setReportView(ReportPanel reportView)
        {
            this.reportView = reportView;
            setComponent(reportView.getMainComponent());
            refreshTitle();
        }

        public void refreshTitle()
        {
            ReportDetails details = reportView.getReportDetails();
            setTitle(details.getName());
            setIcon(IconLoader.getReportTypeIcon(details.getType()));
        }

        private ReportPanel reportView;


        public ReportDocument(ReportPanel reportView)
        {
            // The document name comes from the shared counter and the visible title is the report
            // name. The panel must already hold report details, which openReport ensures by
            // calling showReport before it builds a document.
            super(reportView.getMainComponent(), "Report: " + ReportWorkspace.documentCounter++, reportView.getReportDetails().getName());
            this.reportView = reportView;
            addDocumentComponentListener(new DocumentComponentAdapter()
            {
                // Activating a tab moves the toolbars and the selected report over to that tab's
                // report.
                public void documentComponentActivated(DocumentComponentEvent event)
                {
                    ReportDocument document = (ReportDocument)event.getDocumentComponent();
                    updateForDocument(document);
                }

                // Once no documents remain, the report toolbars are hidden and the selected report
                // is cleared. The closed tab's panel always has its refresh cancelled.
                public void documentComponentClosed(DocumentComponentEvent event)
                {
                    if(documentPane.getDocumentCount() == 0)
                        updateForDocument(null);
                    ReportDocument.this.reportView.cancelRefresh();
                }

            }
);
            setIcon(IconLoader.getReportTypeIcon(reportView.getReportDetails().getType()));            
        }
    }

}
