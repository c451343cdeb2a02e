/*
 * Hosts one report view under a two-part header: a customer header pane and a title pane. The
 * customer header is HTML built from a template with parameter tokens replaced. showReport picks
 * the view type for the report and starts or stops auto refresh. It then rebuilds the header and
 * records the report in a navigation history that goBack and goForward replay through ReportPeer.
 * Toolbar commands go through getCommandState for their integer state and through handleCommand
 * for the action. The reportDetails field is set only by updateHeader, so showReport calls
 * updateHeader before handing this.reportDetails to the view.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.events.ReportHistory;
import com.prinonex.reporter.events.ReportState;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.html.HTMLDocument;

public class ReportPanel extends ContextHolder {
    // Workspace
    private ReportWorkspace listener;
    /**
     * Root component returned by getMainComponent: headerPanel sits in the north and
     * headerContainer (title above content) in the centre.
     */
    private JPanel mainPanel;
    private ReportDetails reportDetails;

    /**
     * Holds the current report view's component; showReport and showReportWithNotes empty it
     * before adding a new one.
     */
    private PaintedPanel contentPanel;
    private PaintedPanel headerPanel;
    private PaintedPanel headerContainer;
    private JEditorPane customerHeaderPane;
    private JEditorPane titlePane;
    private JEditorPane hiddenPane;

    private ReportComponent reportView;
    /**
     * Toggled by the parameter commands; getCommandState maps it to the states of the hide and
     * show buttons.
     */
    private boolean parametersHidden;
    /**
     * Back and forward states; each entry pairs report details with the view that showed them.
     */
    private ReportHistory navigationHistory;
    private int displayMode;
    private RefreshScheduler autoRefreshTimer;

    /**
     * buildComponents runs before the history and timer exist, so it must not touch either of
     * them.
     */
    public ReportPanel(ApplicationContext context, ReportWorkspace listener) {
        super(context);

        this.listener = listener;
        buildComponents();
        this.navigationHistory = new ReportHistory();
        this.autoRefreshTimer = new RefreshScheduler(this);
    }

    protected void buildComponents() {
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setLayout(new BorderLayout());

        contentPanel = new PaintedPanel();

        titlePane = new JEditorPane();
        titlePane.setBackground(ReportTheme.DEFAULT_REPORT_HDR_BG);
        titlePane.setEditable(false);
        titlePane.setContentType("text/html");
        titlePane.setBorder(new EmptyBorder(new Insets(3, 0, 3, 0)));

        hiddenPane = new JEditorPane();
        hiddenPane.setEditable(false);
        hiddenPane.setContentType("text/html");
        hiddenPane.setVisible(false);

        headerPanel = new PaintedPanel();
        customerHeaderPane = new JEditorPane();
        customerHeaderPane.setEditable(false);
        customerHeaderPane.setContentType("text/html");

        // When a data access instance exists, the customer header document gets the server URL
        // (with a trailing slash ensured) as its base. Relative links and images in the header
        // HTML then resolve against that URL. Any failure is logged, and the header is still
        // built, just without a base.
        if (ReportDataAccess.getInstance() != null) {
            String sBaseUrl = Utils.ensureSlash(ReportDataAccess.
                                                getInstance().
                                                getUrlString());

            try {
                HTMLDocument doc = (HTMLDocument)customerHeaderPane.getDocument();
                doc.setBase(new URL(sBaseUrl));
            } catch (Exception ex) {
                ClientLogger.logException(ex);
            }
        }

        headerPanel.add(customerHeaderPane, BorderLayout.CENTER);
        
        headerContainer = new PaintedPanel();
        headerContainer.add(titlePane, BorderLayout.NORTH);
        headerContainer.add(contentPanel, BorderLayout.CENTER);

        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(headerContainer, BorderLayout.CENTER);
    }

    public void updateHeader(ReportDetails reportDetails) {
        this.reportDetails = reportDetails;

        // A null report clears both panes, resets the title background to white and hides the
        // customer header.
        if (this.reportDetails == null) {
            this.titlePane.setText(null);
            this.titlePane.setBackground(Color.WHITE);
            this.headerPanel.setVisible(false);
            this.customerHeaderPane.setText(null);
        } else {
            ReportTheme header_theme = ReportUtils.getReportTheme(this.reportDetails);

            // Cached data only changes the title background; font and foreground keep whatever
            // values an earlier uncached report set.
            if (this.reportDetails.getReportData() != null &&
                this.reportDetails.getReportData().isCachedData()) {
                this.titlePane.setBackground(header_theme.
                                             getReportHeaderCachedBackground());
            } else {
                this.titlePane.setBackground(header_theme.getReportHeaderBackground());
                this.titlePane.setFont(header_theme.getReportHeaderFont().createJavaFont());
                this.titlePane.setForeground(header_theme.getReportHeaderFont().getForeground());
            }

            this.headerPanel.setVisible(true);

            // The CUSTOMER-HEADER advance option picks the header. "HIDE" in any case hides it. An
            // empty value falls back to the bundle's CustomerHeaderTemplate string. Any other
            // value is used as the template itself.
            String ucReportCustomerHeadFlag = Utils.getFlagValue(
                    reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                    "CUSTOMER-HEADER");

            if (Utils.checkEqualsIgnoreNullAndCase(ucReportCustomerHeadFlag,
                                                   "HIDE")) {
                this.customerHeaderPane.setText(null);
                this.headerPanel.setVisible(false);
            } else {
                if (Utils.checkNullEmpty(ucReportCustomerHeadFlag)) {
                    ucReportCustomerHeadFlag = SMDResourceBundle.getInstance().
                                               getCommonString("CustomerHeaderTemplate");
                }


                // If the chosen value is exactly the literal key name, no header is shown.
                if (Utils.checkEquals("CustomerHeaderTemplate",
                                      ucReportCustomerHeadFlag)) {
                    this.customerHeaderPane.setText(null);
                    this.headerPanel.setVisible(false);
                } else {
                    String ucCustomerHeadTemplate = ucReportCustomerHeadFlag;

                    // Tokens in the template are replaced from this report's details, and the
                    // resulting HTML becomes the header text.
                    String ucReportHeader = ParameterUtils.
                                            replaceParameterTokens(
                                    ucCustomerHeadTemplate, this.reportDetails);
                    this.customerHeaderPane.setText(ucReportHeader);
                }
            }

            // A side colour gives headerContainer a left-only matte border of the configured
            // width; with no colour the border is removed entirely.
            Color sidecol = ReportUtils.getSideBorderColor(this.reportDetails);
            if (sidecol != null) {
                int width = ReportUtils.getSideBorderWidth(this.reportDetails);
                MatteBorder border = new MatteBorder(0, width, 0, 0, sidecol);
                EmptyBorder e = new EmptyBorder(0, 0, 0, 0);
                this.headerContainer.setBorder(new CompoundBorder(border, e));
            } else {
                this.headerContainer.setBorder(null);
            }

            // The title height is scaled by 25 to get a default pixel height, and
            // REPORT-TITLE-HEIGHT is read with that default. For example, a title height of 1.2
            // gives 30.0, so with no flag the pane is 30 pixels tall, while a flag of "40" gives
            // 40. The preferred width is kept as it was.
            final double DPI_FACTOR = 25.0;
            double normal_height = this.reportDetails.getGeneralReportDefinition().
                                   getTitleHeight();

            normal_height *= DPI_FACTOR;
            double pane_height = Utils.getInt(Utils.getFlagValue(
                    reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                    "REPORT-TITLE-HEIGHT"), (int)normal_height);
            this.titlePane.setPreferredSize(new Dimension((int)this.titlePane.
                    getPreferredSize().getWidth(), (int)pane_height));
        }
        if (this.reportDetails != null) {
            // Passes false so the title text is refreshed without activating the view again.
            this.updateHeaderText(false, -1);
        }
        mainPanel.validate();
    }

    public void showReport(ReportDetails reportDetails,
                           boolean update_dataflow) {

        this.contentPanel.removeAll();

        // With no report, an empty simple container is shown so that reportView is never left null
        // after this call.
        if (reportDetails == null) {
            reportView = new SimpleReportContainer(getContext(), null);

            contentPanel.add(reportView.getComponent(), BorderLayout.CENTER);
            contentPanel.validate();
        } else {
            // Master-detail is checked first, so a master-detail report gets the split view even
            // if its type is composite.
            if (reportDetails.isMasterDetailReport()) {
                reportView = new SplitDetailReportView(getContext(),
                        reportDetails);
            } else if (reportDetails.getType() == SMDConstants.REPORT_TYPE_COMPOSITE) {
                reportView = new CompositeReportView(getContext(),
                        reportDetails);
            } else
                reportView = new SimpleReportContainer(getContext(),
                        reportDetails);

            // The timer restarts only when auto refresh is on and an Integer interval is stored
            // under AUTO_REFERSH_TIME; enableAutoRefresh stores it under that same key.
            if (reportDetails != null &&
                    reportDetails.isAutoRefresh() &&
                    reportDetails.getContextInformation("AUTO_REFERSH_TIME") !=
                    null)
                autoRefreshTimer.refresh(((Integer)reportDetails.
                        getContextInformation(
                                "AUTO_REFERSH_TIME")).intValue());

            contentPanel.add(reportView.getComponent(), BorderLayout.CENTER);
        }

        // Must come before setReportDetails below, because this call is what assigns
        // this.reportDetails.
        updateHeader(reportDetails);

        contentPanel.validate();
        reportView.setViewer(this);

        // Also covers a null report, so a timer left running by the previous report stops.
        if (reportDetails == null || !reportDetails.isAutoRefresh())
            autoRefreshTimer.stopRefresh();

        reportView.setReportDetails(this.reportDetails, false);
        mainPanel.validate();
        if (reportDetails != null)
            reportView.onActivate();

        // Showing the same details again updates the current history entry in place. Different
        // details set a new current state built from this view.
        ReportState top = navigationHistory.getCurrent();

        if (top != null &&
            Utils.checkEquals(top.getDetails(), reportDetails)) {
            saveCurrentView();
        } else {
            ReportState rec = ReportUtils.createReportContext(reportDetails,
                    reportView);

            navigationHistory.setCurrentReport(rec);
        }

        // Callers pass false when the workspace should not be told to refresh all of its parts.
        if (update_dataflow)
            notifyListener();
    }

    public void notifyListener() {
        if (listener != null)
            listener.refreshAll();
    }

    public void showReportWithNotes(ReportComponent repContainer,
                                    AbstractReportView repView) {
        // Unlike showReport, this path leaves the history and the auto-refresh timer untouched and
        // always notifies the listener.
        this.contentPanel.removeAll();
        setCurrentView(repContainer, true);
        updateHeader(repContainer.getReportDetails());
        // Only a simple container takes the given notes view; any other container type shows its
        // own view.
        if (repContainer instanceof SimpleReportContainer)
            ((SimpleReportContainer)repContainer).setView(repView);

        contentPanel.validate();
        contentPanel.repaint();
        if (reportDetails != null)
            repContainer.onActivate();

        notifyListener();
    }

    /**
     * True gives the theme's header background for the current details; false gives plain white.
     */
    private void updateHeaderBackground(boolean display) {
        if (display) {
            ReportTheme header_theme = ReportUtils.getReportTheme(reportDetails);
            titlePane.setBackground(header_theme.getReportHeaderBackground());
        } else
            titlePane.setBackground(Color.WHITE);
    }

    public void refreshHeader() {
        // Passes display true so the current view is activated again after the text changes.
        this.updateHeaderText(true, -1);
    }

    public void refreshHeaderWithIndex(int index) {
        this.updateHeaderText(true, index);
    }

    private void updateHeaderText(boolean display, int index) {
        // An empty header text hides the title pane rather than leaving an empty strip above the
        // report.
        String text = ReportUtils.getReportHeaderText(reportDetails, reportView, false);
        this.titlePane.setText(text);

        if (Utils.checkNullEmpty(text))
            titlePane.setVisible(false);
        else
            titlePane.setVisible(true);

        if (display && reportView != null)
            reportView.onActivate();
    }

    public void applyParameterVisibility(boolean hide, boolean setView) {
        // With setView false only the flag is recorded. Either way the listener's toolbars are
        // refreshed whenever a listener is set.
        this.parametersHidden = hide;

        if (setView) {
            ReportComponent view = getReportView();

            if (view != null)
                view.setParametersShown(this.parametersHidden);
        }

        if (getListener() != null)
            getListener().refreshToolbars();
    }

    public ReportDetails getReportDetails() {
        return reportDetails;
    }

    public AbstractReportView getNotes() {
        return null;
    }

    public ReportComponent getReportView() {
        return(reportView);
    }

    public JComponent getHeaderComponent() {
        return headerPanel;
    }

    /**
     * The customer header as shown, as an image; when no header is shown, an image whose width and
     * height are 0.
     */
    public BufferedImage getHeaderImage() {
        if (!headerPanel.isVisible() || headerPanel.getWidth() <= 0 || headerPanel.getHeight() <= 0) {
            // BufferedImage rejects a zero width or height, so a one-pixel image is subclassed to
            // report 0 for both while its raster still holds one pixel.
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB) {
                @Override
                public int getWidth() {
                    return 0;
                }

                @Override
                public int getHeight() {
                    return 0;
                }
            };
        }
        // Paints the header at its current on-screen size into an RGB image and disposes the
        // graphics afterwards.
        BufferedImage image = new BufferedImage(headerPanel.getWidth(), headerPanel.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        headerPanel.paint(g);
        g.dispose();
        return image;
    }

    public JComponent getTitleComponent() {
        return titlePane;
    }

    public void saveCurrentView() {
        // Stores the live view into the current history entry so that coming back to this report
        // restores it.
        navigationHistory.updateCurrent(this.getReportView(), this.getNotes());
    }

    public void goBack() {
        // Does nothing without a back entry. Otherwise the current view is saved first, so a later
        // goForward returns to it as it was left.
        if (!navigationHistory.hasBack())
            return;

        saveCurrentView();

        ReportState state = navigationHistory.back();
        ReportDetails details = state.getDetails();

        // Logs details.getType(), so each history entry reached here is expected to hold non-null
        // details.
        ClientLogger.logMessage("Got Back report:  " + details +
                                ", Type: " +
                                details.getType());

        AbstractReportView view = state.getView();
        ReportComponent rview = state.getReporter();
        ReportPeer.getInstance().showReport(rview, view);
    }

    public void goForward() {
        // Mirror of goBack, moving one entry forward in the history.
        if (!navigationHistory.hasForward())
            return;

        saveCurrentView();

        ReportState state = navigationHistory.forward();
        ReportDetails details = state.getDetails();

        ClientLogger.logMessage("Got Forward report: " + details +
                                ", Type: " +
                                details.getType());

        AbstractReportView view = state.getView();
        ReportComponent rview = state.getReporter();
        ReportPeer.getInstance().showReport(rview, view);
    }

    public void pushNavigation(ReportState state) {
        // Saves the current view, then passes the state to the history's discardIfCurrent.
        saveCurrentView();
        navigationHistory.discardIfCurrent(state);
    }

    public void setViewQuietly(ReportComponent container) {
        setCurrentView(container, false);
    }

    /**
     * Adds the container without clearing contentPanel; showReportWithNotes empties the panel
     * before calling this.
     */
    public void setCurrentView(ReportComponent container,
                               boolean update_statusbar_report_type) {
        this.reportView = container;

        contentPanel.add(reportView.getComponent(), BorderLayout.CENTER);
        contentPanel.validate();
    }

    public void clearNavigation() {
        navigationHistory.clear();
    }

    /**
     * Needs non-null report details. The interval is stored on the details as an Integer under
     * AUTO_REFERSH_TIME, so showing these details again restarts the timer with the same number of
     * seconds.
     */
    public void enableAutoRefresh(int seconds) {
        reportDetails.setAutoRefresh(true);
        reportDetails.setContextInformation("AUTO_REFERSH_TIME", Integer.valueOf(seconds));
        autoRefreshTimer.refresh(seconds);
    }

    public void disableAutoRefresh() {
        // Only the timer stops; the details keep their auto-refresh flag and interval, so a later
        // showReport of them starts it again.
        autoRefreshTimer.stopRefresh();
    }

    public boolean isAutoRefreshActive() {
        return autoRefreshTimer.isRefreshing();
    }

    public void cancelRefresh() {
        this.disableAutoRefresh();
    }

    /**
     * BACK and FORWARD give 1 when a move is possible and 2 otherwise. The parameter commands are
     * matched only when the report has user parameters. Because the parameter count is evaluated
     * first, every command other than BACK and FORWARD needs non-null report details. Commands
     * with no branch of their own are passed to the view's getFlagIndex, or give 3 when there is
     * no view.
     */
    public int getCommandState(String command) {
        if (Utils.checkEqualsIgnoreNull(command, "BACK")) {
            return (navigationHistory.hasBack() ? 1 : 2);
        } else if (Utils.checkEqualsIgnoreNull(command, "FORWARD")) {
            return (navigationHistory.hasForward() ? 1 : 2);
        } else if (ParameterUtils.getUserParameterCount(this.reportDetails.
                getParameters()) > 0 &&
                   Utils.checkEqualsIgnoreNull(command, "HIDE_PARAMETERS")) {
            return (parametersHidden ? 1 : 3);
        } else if (ParameterUtils.getUserParameterCount(this.reportDetails.
                getParameters()) > 0 &&
                   Utils.checkEqualsIgnoreNull(command, "SHOW_PARAMETERS")) {
            return (parametersHidden ? 3 : 1);
        } else if (Utils.checkEqualsIgnoreNull(command, "REPORT_STOP")) {
            return 1;
        } else if (command.equals("NOTES")) {
            if (this.reportDetails.isNotesAttached())
                return 4;
            else
                return 1;

        } else if (Utils.checkEqualsIgnoreNull(command, "PRINT") ||
                   Utils.checkEqualsIgnoreNull(command, "SAVE") ||
                   Utils.checkEqualsIgnoreNull(command, "REFRESH")) {
            // PRINT, SAVE and REFRESH give 1 with a view and 2 without one.
            return this.reportView != null ? 1 : 2;
        } else {
            if (reportView != null) {
                return reportView.getFlagIndex(command);
            } else
                return 3;
        }
    }

    public void handleCommand(ActionEvent evt, String command) {
        // Both parameter commands flip the current flag. Unmatched commands go to the view's
        // handleAction and are dropped when there is no view.
        if (Utils.checkEqualsIgnoreNull(command, "BACK")) {
            goBack();
        } else if (Utils.checkEqualsIgnoreNull(command, "FORWARD")) {
            goForward();
        } else if (Utils.checkEqualsIgnoreNull(command, "HIDE_PARAMETERS")) {
            applyParameterVisibility(!parametersHidden, true);
        } else if (Utils.checkEqualsIgnoreNull(command, "SHOW_PARAMETERS")) {
            applyParameterVisibility(!parametersHidden, true);
        } else if (Utils.checkEqualsIgnoreNull(command, "REPORT_STOP")) {
            ReportPeer.getInstance().cancelQuery();
        } else if (command.equals("NOTES")) {
            ReportPeer.getInstance().editNotes(this.reportDetails);
        } else if (Utils.checkEqualsIgnoreNull(command, "PRINT")) {
            ReportPeer.getInstance().printReport(this.reportView);
        } else if (Utils.checkEqualsIgnoreNull(command, "SAVE")) {
            ReportPeer.getInstance().saveReport(this.reportView);
        } else if (Utils.checkEqualsIgnoreNull(command, "REFRESH")) {
            ReportPeer.getInstance().refreshReport(this.reportView, true, false,
                    false);
        } else if (reportView != null) {
            reportView.handleAction(evt, command);
        }
    }

    public void setListener(ReportWorkspace listener) {
        this.listener = listener;
    }

    public ReportWorkspace getListener() {
        return listener;
    }

    public JComponent getMainComponent() {
        return this.mainPanel;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public JComponent getContentComponent() {
        return contentPanel;
    }

    /**
     * Reads the RTF document from objs under RTF_DOCUMENT. Only the title pane is added to it as
     * an image, and only when the pane has a positive laid-out size. The method always returns
     * null.
     */
    public Object writeRtf(OutputStream ostream, Map<String,Object> objs) throws IOException{
     Object doc = objs.get("RTF_DOCUMENT");
     if(headerPanel.isVisible()){
     }
     if(titlePane.getWidth()>0 && titlePane.getHeight()>0)
     ReportUtils.addComponentImage(doc,titlePane,objs);
     return null;
    }   
}
