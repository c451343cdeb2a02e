/*
 * Provides the shared frame of a report view: a grid bag splits a content area between a chart
 * panel and an HTML info text panel, with comment, truncation-warning and clear-filter elements
 * around them. setReportDetails is the entry point; it runs initComponents once, rebuilds the
 * layout from the report's layout style and output scale, then calls the subclass's
 * refreshContent. Clicks funnel through handleMouseEvent, which opens a context or drill-down menu
 * and forwards the event to listeners and the host. Menus come from overridable add hooks gated by
 * feature flags, and paintReport and the RTF exports render the blocks in one fixed order.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.Filter;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.RTFUtils;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.reporter.table.AbstractTableView;
import com.prinonex.reporter.table.PivotTableView;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.reporter.events.MasterKeyListener;
import com.prinonex.reporter.events.ReportState;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLDocument;

/**
 * Base class for report views.
 */
public abstract class AbstractReportView extends ContextHolder
        implements PivotLabels, ToolbarActions {
    /**
     * Panel that subclasses fill with the chart or table; setReportDetails places it in the layout
     * grid and exportRtfChart images it.
     */
    protected PaintedPanel    chartPanel;
    protected PaintedPanel    textPanel;
    protected PaintedPanel    reportPanel;
    protected PaintedPanel    commentPanel;
    protected PaintedPanel    layoutPanel;
    protected PaintedPanel    contentPanel;
    /**
     * Strip under the info text that holds the clear-filter label only while a container filter
     * with text is active.
     */
    protected PaintedPanel    clearFilterPanel;
    protected ReportDetails   reportDetails;
    /**
     * Set after the one-time initComponents call in setReportDetails, so later reports reuse the
     * shared components.
     */
    protected boolean         initialized;
    /**
     * Listeners told of mouse and action events, always before the host is told.
     */
    protected List<MasterKeyListener> actionHandlers;
    protected boolean         disposed;
    /**
     * Host container of this view; several methods cast it to SimpleReportContainer, and
     * setDisposed clears it.
     */
    protected ReportComponent reportHost;
    protected JTextPane       textPane;
    protected JEditorPane     commentPane;
    private boolean           headerVisible;
    /**
     * Info text of the current report as placed by setReportDetails; null while no report is set.
     */
    private String            htmlText;
    protected static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    protected JLabel          truncateLabel;
    protected JLabel          clearFilterLabel;
    protected ReportUtils.HyperlinkHandler hyperlinkListener;
    protected boolean         rendered;
    protected int             rowOffset = 0;
    protected PaintedPanel    headerPanel;
    protected JEditorPane     headerPane;

    /**
     * Creates every panel and label up front, so later calls find them non-null. createTextPanel
     * also fills textPane, hyperlinkListener and clearFilterPanel as side effects, so it must run
     * before setReportHost, which hands the host to hyperlinkListener. The header panel is not
     * built here; subclasses call createHeaderPanel when they want one.
     */
    public AbstractReportView(ApplicationContext context) {
        super(context);
        actionHandlers = new ArrayList<MasterKeyListener> ();
        reportPanel = new PaintedPanel(new BorderLayout(0, 0));
        contentPanel = new PaintedPanel(new BorderLayout(0, 0));
        chartPanel = new PaintedPanel(new BorderLayout(0, 0));
        layoutPanel = new PaintedPanel();
        clearFilterLabel = createClearFilterLabel();
        textPanel = createTextPanel();
        commentPanel = createCommentPanel();
        truncateLabel = createTruncateLabel();
    }

    /**
     * Shared components are initialized here. This method is called before the first report
     * is set in the view.
     */
    protected abstract void initComponents();

    /**
     * Builds the optional header pair. Until this runs, updateHeader returns at once and
     * paintReport counts the header as zero height; the placeholder text is replaced by
     * updateHeader.
     */
    protected void createHeaderPanel() {
        headerPanel = new PaintedPanel(new BorderLayout(0, 0));
        
        headerPanel.setBackground(Color.white);
        headerPane = new JEditorPane();
        headerPane.setBackground(Color.white);
        headerPane.setEditable(false);
        headerPane.setContentType("text/html");
        headerPanel.add(headerPane, BorderLayout.CENTER);
        headerPane.setText("ReportTitle");
    }

    /**
     * Builds the HTML info text area placed next to the chart, with the clear-filter strip below
     * it. Besides returning the panel it assigns the textPane, hyperlinkListener and
     * clearFilterPanel fields, which setReportDetails and setReportHost later rely on.
     */
    protected PaintedPanel createTextPanel() {
        PaintedPanel textPanel = new PaintedPanel(new BorderLayout(0, 0));
        textPane = new JTextPane();
        textPane.setBackground(Color.white);
        textPane.setMargin(new Insets(0, 0, 0, 0));
        textPane.setEditable(false);
        textPane.setContentType("text/html");
        // Setting the document base lets relative image references in the generated HTML resolve
        // against the report image location; the type check skips this if the kit installed a
        // non-HTML document.
        if (textPane.getDocument() instanceof HTMLDocument) {
            ((HTMLDocument)textPane.getDocument()).setBase(ReportUtils.getImageBaseUrl());
        }

        textPane.addMouseListener(new MouseAdapter() {
                                      public void mouseClicked(MouseEvent event) {
                                          // Clicks on the text pass no key or coordinates and
                                          // false for allowChildReports, so a double click here
                                          // reaches showDrilldownMenu in its restricted mode.
                                          handleMouseClickWithFlag(event, null, null, null, null, false);
                                      }
                                  });
        // The handler gets the host and report known at this moment; setReportHost later points it
        // at the real host.
        hyperlinkListener = new ReportUtils.HyperlinkHandler(getReportHost(), reportDetails);
        textPane.addHyperlinkListener(hyperlinkListener);

        textPanel.add(textPane, BorderLayout.CENTER);
        // Emptied and refilled on every setReportDetails call; shares its background colour key
        // with the clear-filter label.
        clearFilterPanel = new PaintedPanel(new BorderLayout(0, 0),
                                            SMDResourceBundle.getInstance().getColor("ClearFilterBackground"));
        textPanel.add(clearFilterPanel, BorderLayout.SOUTH);
        return textPanel;
    }

    /**
     * Builds the plain-text comment area. The pale yellow background is only a starting value,
     * since updateComments replaces colours and font from the report theme.
     */
    protected PaintedPanel createCommentPanel() {
        PaintedPanel commentPanel = new PaintedPanel(new BorderLayout(0, 0));
        commentPanel.setBackground(new Color(255, 255, 210));
        commentPane = new JEditorPane();
        commentPane.setBackground(new Color(255, 255, 210));
        commentPane.setEditable(false);
        commentPane.setContentType("text/plain");

        commentPane.addMouseListener(new MouseAdapter() {
                                         public void mouseClicked(MouseEvent event) {
                                             handleMouseClickWithFlag(event, null, null, null, null, false);
                                         }
                                     });

        commentPanel.add(commentPane);
        return commentPanel;
    }

    /**
     * Builds the warning strip shown when only a window of rows was fetched. Clicking it opens a
     * paging menu built from the current ReportData range at click time, so it always pages
     * relative to the window now shown.
     */
    protected JLabel createTruncateLabel() {
        JLabel truncateLabel = new JLabel();
        truncateLabel.setOpaque(true);
        truncateLabel.setBackground(SMDResourceBundle.getInstance().getColor("DataSizeStatusBackground"));
        truncateLabel.setForeground(SMDResourceBundle.getInstance().getColor("DataSizeStatusForeground"));
        truncateLabel.addMouseListener(new MouseAdapter() {
                                           public void mouseClicked(MouseEvent event) {
                                               JPopupMenu menu = new JPopupMenu();
                                               final ReportData rdata = reportDetails.getReportData();
                                               
                                               // Next page is offered only when rows remain after
                                               // the window. Example: range 0..499 of 2000 rows
                                               // with a client limit of 500 gives 499 < 1999, and
                                               // the item fetches rows 500 to 999.
                                               if (rdata.getMaxRange() < rdata.getTotalRows() - 1) {
                                                   JMenuItem   mi = new JMenuItem(MessageFormat.format(SMDResourceBundle.getInstance().getMenu("ReportView.ShowNextRecords"),
                                                                                                       String.valueOf(SMDDefaults.getInstance().getMaxRowsToClient())));
                                                   mi.addActionListener(new ActionListener() {
                                                                            public void actionPerformed(ActionEvent event) {
                                                                                ReportPeer.getInstance().fetchRecords(reportHost, rdata.getMaxRange() + 1,
                                                                                                                      rdata.getMaxRange() +
                                                                                                                      SMDDefaults.getInstance().getMaxRowsToClient());
                                                                            }
                                                                        });
                                                   menu.add(mi);
                                               }

                                               // Previous page is offered only when the window does
                                               // not start at row 0; with range 500..999 and a
                                               // limit of 500 it fetches rows 0 to 499.
                                               if (rdata.getMinRange() > 0) {
                                                   JMenuItem mi = new JMenuItem(MessageFormat.format(SMDResourceBundle.getInstance().getMenu("ReportView.ShowPreviousRecords"),
                                                                                                     String.valueOf(SMDDefaults.getInstance().getMaxRowsToClient())));
                                                   mi.addActionListener(new ActionListener() {
                                                                            public void actionPerformed(ActionEvent event) {
                                                                                ReportPeer.getInstance().fetchRecords(reportHost,
                                                                                                                      rdata.getMinRange() -
                                                                                                                      SMDDefaults.getInstance().getMaxRowsToClient(),
                                                                                                                      rdata.getMinRange() -
                                                                                                                      1);
                                                                            }
                                                                        });
                                                   menu.add(mi);
                                               }

                                               JMenuItem mi = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ReportView.ShowAllRecords"));
                                               mi.addActionListener(new ActionListener() {
                                                                        public void actionPerformed(ActionEvent event) {
                                                                            // An end of -1 matches the maxRange value that
                                                                            // setReportDetails treats as an untruncated result,
                                                                            // so no warning strip is shown afterwards.
                                                                            ReportPeer.getInstance().fetchRecords(reportHost, 0, -1);
                                                                        }
                                                                    });
                                               menu.add(mi);

                                               menu.show((Component)event.getSource(), event.getX(), event.getY());
                                           }
                                       });

        return truncateLabel;
    }

    /**
     * Builds an underlined bold-italic label whose popup clears the container filter by passing a
     * null Filter for the host.
     */
    protected JLabel createClearFilterLabel() {
        JLabel label = new JLabel("<HTML><U>" + SMDResourceBundle.getInstance().getLabel("ReportView.ClearFilter") +
                                  "</U></HTML>");
        label.setOpaque(true);
        label.setBackground(SMDResourceBundle.getInstance().getColor("ClearFilterBackground"));
        label.setForeground(SMDResourceBundle.getInstance().getColor("ClearFilterForeground"));
        
        label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        label.addMouseListener(new MouseAdapter() {
                                   public void mouseClicked(MouseEvent event) {
                                       JPopupMenu menu = new JPopupMenu();
                                       JMenuItem mi = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ReportView.ClearFilter"));
                                       mi.addActionListener(new ActionListener() {
                                                                public void actionPerformed(ActionEvent e) {
                                                                    try {
                                                                        // The host is cast to SimpleReportContainer, so this
                                                                        // only works for hosts of that type; any failure is
                                                                        // logged and its message shown in a box over the
                                                                        // report panel.
                                                                        ReportPeer.getInstance().setFilter((SimpleReportContainer)reportHost,
                                                                                                           (Filter)null);
                                                                    }
                                                                    catch (Exception ex) {
                                                                        ClientLogger.logException(ex);
                                                                        IconLoader.showMessage(getReportPanel(),
                                                                                               ex.getMessage());
                                                                    }
                                                                }
                                                            });

                                       menu.add(mi);
                                       menu.show((Component)event.getSource(), event.getX(), event.getY());
                                   }
                               });

        return label;
    }

    protected abstract void refreshContent() throws DataFormatException;

    /**
     * Applies the report definition to the view
     * @param newReport the new report definition, or null if clearing content
     */
    public void setReportDetails(ReportDetails newReport) throws DataFormatException {
        // The report and info text are reset first, so a null report leaves getHtmlText returning
        // null.
        reportDetails = newReport;
        htmlText = null;

        // initComponents runs exactly once, on the first call and before any layout, as its
        // contract requires.
        if (!initialized) {
            initComponents();
            initialized = true;
        }
        reportPanel.removeAll();
        contentPanel.removeAll();

        // A null report clears the view: both panels were just emptied and nothing else is built.
        if (reportDetails == null) {
            return;
        }

        // Defaults used when the layout style is not S, N, E or W: the chart in a 10 by 10 cell at
        // the origin taking all extra space, the text at (10,10) spanning 90 by 90 with zero
        // weight.
        int     chartx = 0;
        int     texty = 10;
        int     charty = 0;
        int     textx = 10;
        int     chartwidth = 10;
        int     chartHeight = 10;
        double  chartwxv = 1;
        double  chartwyv = 1;
        double  textwxv = 0;
        double  textwyv = 0;
        String  layoutStyle = reportDetails.getGeneralReportDefinition().getLayoutStyle();
        int     gridSize = 100;

        /**
         * If we have size 10%, scaleFactor = 90
         */
        int     scaleFactor = 100 - reportDetails.getGeneralReportDefinition().getOutputScale();
        // compRatio is the chart's share of the 100-cell grid. Example: an output scale of 30
        // gives scaleFactor 70 and compRatio 70*100/100 = 70, so the chart gets 70 cells and
        // weight 0.7 along the split axis, the text 30 cells and 0.3.
        int     compRatio = scaleFactor * 100 / gridSize;

        // The info text is built from the report and converted to HTML when needed before it is
        // placed in textPane.
        htmlText = ReportUtils.getReportInfoText(reportDetails);
        htmlText = SMDUtils.getPlainTextAsHTMLAfterCheck(htmlText);

        // A marker prefix means the text names a page to load; the rest after the 12-character
        // marker is passed to URL. A malformed address or load failure is logged and its message
        // shown instead of the text.
        if (htmlText != null &&
            htmlText.trim().startsWith("<<HTTP_URL>>")) {
            String  htmlURL = htmlText.trim().substring(12);
            try {
                textPane.setPage(new URL(htmlURL));
            }
            catch (Exception ex) {
                ClientLogger.logException(ex);
                textPane.setText(ex.getMessage());
            }
        }
        else {
            textPane.setText(htmlText);
        }

        // S puts the chart on top and the text below: for compRatio 70 the chart spans rows 0 to
        // 69 in one column, and the text starts at row 70 spanning 99 columns by 30 rows.
        if ("S".equals(layoutStyle)) {
            chartx = 0;
            charty = 0;
            chartwidth = 1;
            chartHeight = compRatio;
            textx = 0;
            texty = compRatio;
            chartwxv = 1;
            chartwyv = 1.0 * compRatio / (1.0 * gridSize);
            textwxv = 1;
            textwyv = 1 - 1.0 * compRatio / (1.0 * gridSize);
        } else

        if ("N".equals(layoutStyle)) {
            chartx = 0;
            charty = gridSize - compRatio;
            chartwidth = 1;
            chartHeight = compRatio;
            textx = 0;
            texty = 0;
            chartwxv = 1;
            chartwyv = 1.0 * compRatio / (1.0 * gridSize);
            textwxv = 1;
            textwyv = 1 - 1.0 * compRatio / (1.0 * gridSize);
        } else

        if ("E".equals(layoutStyle)) {
            chartx = 0;
            charty = 0;
            chartwidth = compRatio;
            chartHeight = 1;
            textx = compRatio;
            texty = 0;
            chartwxv = 1.0 * compRatio / (1.0 * gridSize);
            chartwyv = 1;
            textwxv = 1 - 1.0 * compRatio / (1.0 * gridSize);
            textwyv = 1;
        } else

        if ("W".equals(layoutStyle)) {
            chartx = gridSize - compRatio;
            charty = 0;
            chartwidth = compRatio;
            chartHeight = 1;
            textx = 0;
            texty = 0;
            chartwxv = 1.0 * compRatio / (1.0 * gridSize);
            chartwyv = 1;
            textwxv = 1 - 1.0 * compRatio / (1.0 * gridSize);
            textwyv = 1;
        }
        // Visibility follows shouldShowFilter; getLayoutStyle applies the same test to return H,
        // which paintReport and exportRtfText treat as having no text block.
        if (ReportUtils.shouldShowFilter(reportDetails)) {
            textPanel.setVisible(true);
        }
        else {
            textPanel.setVisible(false);
        }

        // The text cell size is the grid size minus the chart's size on each axis, so chart and
        // text together cover the 100-cell span along the split.
        GridItem[] gbl = new GridItem[2];

        gbl[0] = new GridItem(chartPanel,
                                 chartx, charty, chartwidth, chartHeight, chartwxv, chartwyv,
                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                                 0, 0);
        gbl[1] = new GridItem(textPanel,
                                 textx, texty, gridSize - chartwidth, gridSize - chartHeight, textwxv, textwyv,
                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                                 0, 0);

        // layoutPanel is reused across calls, while contentPanel was emptied above, so the layout
        // is re-added each time.
        GridItem.layout(layoutPanel, gbl);
        contentPanel.add(layoutPanel, BorderLayout.CENTER);
        // updateComments needs contentPanel to already hold the layout, since it places the
        // comment panel north or south of it.
        updateComments();
        reportPanel.add(contentPanel, BorderLayout.CENTER);

        PaintedPanel  chartCompPanel = new PaintedPanel();
        chartCompPanel.setLayout(new BorderLayout());

        // The truncation warning appears only when data is present and maxRange is not -1. The
        // range is shown one-based: rows 0..499 of 2000 read as 1, 500 and 2000.
        if (reportDetails.getReportData() != null) {
            if (reportDetails.getReportData().getData() != null) {
                if (reportDetails.getReportData().getMaxRange() != -1) {
                    chartCompPanel.add(truncateLabel, BorderLayout.NORTH);
                    truncateLabel.setText(MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ReportView.TruncateWarning"),
                                                               String.valueOf(reportDetails.getReportData().getMinRange() +
                                                                      1),
                                                               String.valueOf(reportDetails.getReportData().getMaxRange() + 1),
                                                               String.valueOf(reportDetails.getReportData().getTotalRows())));
                }
            }
        }

        // chartCompPanel is new on each call, so a warning strip from an earlier report does not
        // linger above the content.
        reportPanel.add(chartCompPanel, BorderLayout.NORTH);

        clearFilterPanel.removeAll();


        // The host is cast without a type check, so only a SimpleReportContainer host fits here; a
        // null host skips the clear-filter label.
        SimpleReportContainer   szContainer = (SimpleReportContainer)reportHost;
        Filter containerFilter = (Filter)reportDetails.getContextInformation("CONTAINER_FILTER");
        if (szContainer != null &&
            containerFilter != null &&
            !Utils.checkNullEmpty(containerFilter.getFilterText())) {
            clearFilterPanel.add(clearFilterLabel, BorderLayout.CENTER);
        }

        // Validation errors are only logged, so refreshContent still runs.
        try {
            contentPanel.validate();
            reportPanel.validate();
        }
        catch (Exception ex) {
            ClientLogger.logMessage("Exception: " + ex);
        }
        // The subclass fills its content only after the frame is laid out; a DataFormatException
        // from it reaches the caller and the final repaint is skipped.
        refreshContent();
        reportPanel.repaint();
    }

    /**
     * Reapplies theme colours and font to the comment area and re-places it. It reads
     * reportDetails without a null check, so it may only be called while a report is set.
     */
    public void updateComments() {
        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        commentPanel.setBackground(theme.getReportCommentBackground());
        commentPane.setBackground(theme.getReportCommentBackground());
        commentPane.setForeground(theme.getReportCommentFont().getForeground());
        commentPane.setFont(theme.getReportCommentFont().createJavaFont());

        ReportComment   comments = reportDetails.getComments();
        commentPane.setText(comments == null ? null : comments.getText());
        // Removing first keeps repeated calls from stacking the panel; it is re-added only when
        // getCommentLocation finds non-blank text with a location other than -1.
        contentPanel.remove(commentPanel);

        if (getCommentLocation() != -1) {
            // getCommentLocation has ruled out a null comment here. Location 1 goes north; any
            // other accepted location goes south.
            if (comments.getLocation() == 1) {
                contentPanel.add(commentPanel, BorderLayout.NORTH);
            }
            else {
                contentPanel.add(commentPanel, BorderLayout.SOUTH);
            }
        }
        contentPanel.validate();
    }

    /**
     * Prepares the table model depending on the data in the report definition
     */
    public TableModel createTableModel() {
        // Rows come from ReportData and headers from each column's toString; with no ReportData
        // the model has no rows and no columns.
        DefaultTableModel   model = new DefaultTableModel();
        if (reportDetails.getReportData() != null) {
            Vector  data = Utils.getVector(reportDetails.getReportData().getData());
            List    ltitles = reportDetails.getReportData().getColumns();

            Vector  titles = new Vector();
            for (int i = 0; i < ltitles.size(); i++) {
                titles.add(((ColumnData)ltitles.get(i)).toString());
            }
            model.setDataVector(data, titles);
        }
        else {
            model.setDataVector(new Vector(), new Vector());
        }
        return model;
    }

    /**
     * Hook with no action here; subclasses may take state over from the view being replaced.
     */
    public void onAttach(AbstractReportView old) {
    }

    public JComponent getReportPanel() {
        return reportPanel;
    }

    public JComponent getMainComponent() {
        return getReportPanel();
    }

    public boolean isScrollable() {
        return true;
    }

    /**
     * Base views report the info text as hidden, so paintReport leaves the text and comment blocks
     * out unless a subclass overrides this.
     */
    public boolean isHtmlTextHidden() {
        return true;
    }

    public JComponent getTextPanel() {
        return textPanel;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public JComponent getCommentPanel() {
        return commentPanel;
    }

    public String getLayoutStyle() {
        // Returns H whenever the info text is not shown, so painting and RTF export skip the text
        // block even when the definition names N or S.
        if (ReportUtils.shouldShowFilter(reportDetails)) {
            return reportDetails.getGeneralReportDefinition().getLayoutStyle();
        }
        else {
            return "H";
        }
    }

    public int getCommentLocation() {
        // Collapses every case with nothing to show, whether no comment, location -1, null or
        // blank text, to -1 so callers test a single value.
        ReportComment   comments = reportDetails.getComments();
        if (comments == null ||
            comments.getLocation() == -1 ||
            comments.getText() == null ||
            comments.getText().trim().length() == 0) {
            return -1;
        }
        return comments.getLocation();
    }

    protected int[] getDefaultDisplayTypes() {
        // Base default is null; getCompatibleDisplayTypes stores whatever this returns into the
        // report.
        return null;
    }

    public ReportDetails getReportDetails() {
        return reportDetails;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setDisposed(boolean disposed) {
        // Disposing drops the host and report references; methods that read reportDetails or
        // reportHost, such as the menu builders, must not be called afterwards.
        this.disposed = disposed;
        if (this.disposed) {
            reportHost = null;
            reportDetails = null;
        }
    }

    public ReportComponent getReportHost() {
        return reportHost;
    }

    public void setReportHost(ReportComponent reportHost) {
        // Also retargets the hyperlink handler made in createTextPanel, so links in the info text
        // act on the new host.
        this.reportHost = reportHost;
        hyperlinkListener.setView(this.reportHost);
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }
    
    public void onDisplay() {
    }
    
    public void onRelease() {
    }

    public List<List<Object>> getRowData() {
        return new ArrayList<List<Object>>();
    }

    public boolean isGraphicalExplorerEnabled() {
        // True only for non-pivot reports whose explorer config has view type 1; this decides
        // whether drill menus list explorer child reports or filtered drilldown reports.
        return !reportDetails.isPivot() &&
            reportDetails.getGraphicalExplorerConfig() != null &&
            reportDetails.getGraphicalExplorerConfig().getViewType() == 1;
    }

    public void addActionHandler(MasterKeyListener listener) {
        actionHandlers.add(listener);
    }

    protected void fireActionEvent(ActionEvent e, MasterKeyDetails keyDetails, Object x, Object y, Object cellValue) {
        // Notifies listeners in registration order and then the host; unlike handleMouseEvent it
        // calls the host without a null check, so a host must be attached.
        for (int i = 0; i < actionHandlers.size(); i++) {
            actionHandlers.get(i).onActionEvent(e, keyDetails, x, y, cellValue);
        }
        reportHost.fireActionEvent(e, keyDetails, x, y, cellValue);
    }
    
    protected void handleMouseClick(MouseEvent e, MasterKeyDetails keyDetails, Object x, Object y, Object cellValue) {
        // Content clicks carrying key data allow child reports; text and comment panes call
        // handleMouseClickWithFlag directly to turn that off.
        handleMouseClickWithFlag(e, keyDetails, x, y, cellValue, true);
    }

    protected void handleMouseClickWithFlag(MouseEvent e, MasterKeyDetails keyDetails, Object x, Object y, Object cellValue, boolean allowChildReports) {
        handleMouseEvent(e, e.getClickCount(), keyDetails, x, y, cellValue, allowChildReports);
    }

    /**
     * Handler for all mouse events from the content: right click opens the context menu,
     * a double click drills down. The event is then forwarded to the listeners and the host.
     */
    protected void handleMouseEvent(MouseEvent e, int clickCount, MasterKeyDetails keyDetails, Object x, Object y, Object cellValue, boolean allowChildReports) {
        // The exact modifier match accepts a right click only with no modifier key held. A right
        // click takes precedence over the click count, so a right double click opens only the
        // context menu.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
            JPopupMenu  menu = createContextMenu(keyDetails, x, y, cellValue, allowChildReports);
            menu.show((Component)e.getSource(), e.getX(), e.getY());
        } else if (clickCount >= 2) {
            showDrilldownMenu(e, keyDetails, x, y, cellValue, allowChildReports);
        }

        //forward event
        for (int i = 0; i < actionHandlers.size(); i++) {
            // Forwarding happens for every click, whether or not a menu was shown.
            actionHandlers.get(i).onMouseEvent(e, keyDetails, x, y, cellValue);
        }

        if (reportHost != null) {
            reportHost.fireMouseEvent(e, keyDetails, x, y, cellValue);
        }
    }

    protected void showDrilldownMenu(MouseEvent e, MasterKeyDetails keyDetails, Object x, Object y, Object cellValue, boolean allowChildReports) {
        // With the explorer enabled the choices are its child reports; otherwise they are the
        // drilldown reports filtered by the string form of the clicked y value.
        boolean grexEnabled = isGraphicalExplorerEnabled();
        List    drillReports = grexEnabled ? ReportUtils.createChildReportData(reportDetails.getGrexChildReports()) :
            ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(),
                                               Utils.getString(y));


        // When child reports are not allowed, as for clicks on the info or comment text, and real
        // drilldown choices exist, a message asks the user to click a value instead.
        if (!allowChildReports &&
            !grexEnabled &&
            drillReports != null &&
            drillReports.size() != 0) {
            IconLoader.showMessage(getReportPanel(),
                                   SMDResourceBundle.getInstance().getMessage("ReportView.DrillDownOnValue"));
        }
        else {
            JPopupMenu              menu = null;

            if (drillReports != null &&
                drillReports.size() > 0) {
            menu = new JPopupMenu();
            Map                     itemMap = new HashMap();
            DrilldownActionListener listener = new DrilldownActionListener(getReportHost(), reportDetails,
                    itemMap,
                    keyDetails, x, y,
                    cellValue,
                    true);

            for (int i = 0; i < drillReports.size(); i++) {
                DrilldownReportData data = (DrilldownReportData)drillReports.get(i);
                JMenuItem           mi = new JMenuItem(data.getReportName());
                menu.add(mi);

                itemMap.put(mi, data);
                mi.addActionListener(listener);
            }
            // A single plain drilldown choice runs at once: the listener is fired with the lone
            // item as source so its itemMap lookup succeeds, and the menu is then dropped.
            if (drillReports.size() == 1 && !grexEnabled) {
                listener.actionPerformed(new ActionEvent(menu.getComponent(0), 0, null));
                menu = null;
            }

            }
            // Explorer entries are appended after a separator to any drill menu built above, or
            // form a new popup; if the explorer builder returns null, no menu is shown.
            if (grexEnabled &&
                FeatureResolver.getInstance().resolveFeature("GRAPHICAL_EXPLORER") != 3) {

                menu = (JPopupMenu)createGraphicalExplorerMenu(keyDetails,
                                                        x,
                                                        y,
                                                        cellValue, true,
                                                        menu);
            }
            if (menu != null) {
                menu.show((Component)e.getSource(), e.getX(), e.getY());
            }

            // For pivot reports with a clicked column value and cell, the pivot detail report is
            // also opened directly, after any menu is shown.
            if (reportDetails.isPivot() &&
                x != null &&
                cellValue != null) {
                createPivotDetailListener(keyDetails, x, y, cellValue).actionPerformed(new ActionEvent(getReportPanel(), 0, null));
            }
        }
    }

    protected JPopupMenu createContextMenu(MasterKeyDetails keyDetails, Object x,
                                           Object y,
                                           Object cellValue,
                                           boolean allowChildReports) {
        // Sections are separated only when they added something: needseparator is set by each
        // section and cleared when its separator is placed, so empty sections add no separator.
        // Any feature resolved to 3 is left out.
        JPopupMenu              menu = new JPopupMenu();
        Map                     itemMap = new HashMap();
        List                    drillReports = isGraphicalExplorerEnabled() ? ReportUtils.createChildReportData(reportDetails.
                                                   getGrexChildReports()) :
            ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(),
                                               Utils.getString(y));

        // view mode 3 only offers the open, save and email entries
        if (reportHost.getViewer().getDisplayMode() != 3) {
            // addDrilldownItems returns true when it added a back-to-parent item or a child-report
            // menu.
            if (addDrilldownItems(menu, itemMap,
                                  drillReports,
                                  keyDetails, x, y,
                                  cellValue, allowChildReports)) {
                menu.addSeparator();
            }
            boolean needseparator = addFullScreenItem(menu, itemMap);
            if (needseparator) {
                menu.addSeparator();
                needseparator = false;
            }

            // The explorer submenu needs the feature, the GREX item state, a non-pivot report, and
            // for chart reports an explorer config of view type 1.
            if (FeatureResolver.getInstance().resolveFeature("GRAPHICAL_EXPLORER") != 3 &&
                1 == getMenuItemState("GREX") &&
                !reportDetails.isPivot() &&
                (!SMDUtils.isChartReport(reportDetails.getType()) ||
                 (SMDUtils.isChartReport(reportDetails.getType()) &&
                 reportDetails.getGraphicalExplorerConfig().getViewType() == 1))) {
                JMenu   grexMenu = (JMenu)createGraphicalExplorerMenu(keyDetails,
                        x,
                        y,
                        cellValue,
                        false, null);
                if (grexMenu != null) {
                    menu.add(grexMenu);
                    needseparator = true;
                }
            }

            if (FeatureResolver.getInstance().resolveFeature("PIVOT_ANALYSIS") != 3) {
                if (addPivotItems(menu, keyDetails, x, y, cellValue)) {
                    needseparator = true;
                }
                if (addPivotChartItem(menu)) {
                    needseparator = true;
                }
            }

            if (needseparator) {
                menu.addSeparator();
                needseparator = false;
            }

            // The parameters item appears only when the report has at least one user parameter.
            if (reportDetails != null &&
                ParameterUtils.getUserParameterCount(reportDetails.
                                                     getParameters()) > 0) {
                menu.add(ReportMenuBar.createShowParametersItem(getReportHost()));
                needseparator = true;
            }
            if (needseparator) {
                menu.addSeparator();
                needseparator = false;
            }

            if (FeatureResolver.getInstance().resolveFeature("COPY_DATA") != 3) {
                if (addCopyDataItems(menu)) {
                    needseparator = true;
                }
            }
            if (addDataItems(menu)) {
                needseparator = true;
            }

            if (addReportItems(menu)) {
                needseparator = true;
            }

            if (FeatureResolver.getInstance().resolveFeature("FILTER") != 3 &&
                1 == getMenuItemState("FILTER")) {
                if (addFilterItems(menu)) {
                    needseparator = true;
                }
            }
            if (addGroupItems(menu)) {
                needseparator = true;
            }

            if (FeatureResolver.getInstance().resolveFeature("CUSTOMISE_VIEW") != 3) {
                if (addCustomiseViewItems(menu)) {
                    needseparator = true;
                }
            }
            if (needseparator) {
                menu.addSeparator();
                needseparator = false;
            }

            if (FeatureResolver.getInstance().resolveFeature("LAYOUT") != 3) {
                if (addLayoutItems(menu)) {
                    needseparator = true;
                }
            }

            if (FeatureResolver.getInstance().resolveFeature("TREATMENT") != 3) {
                if (addTreatmentItems(menu)) {
                    needseparator = true;
                }
            }

            if (needseparator) {
                menu.addSeparator();
            }

            if (FeatureResolver.getInstance().resolveFeature("COMMENTS") != 3) {
                menu.add(ReportMenuBar.createCommentItem(getReportHost()));
                menu.addSeparator();
            }

        }
        // Export entries appear in every display mode; this second flag records whether any were
        // added, so the print and refresh block is separated from them only then.
        boolean needlineseparator2 = false;

        if (FeatureResolver.getInstance().resolveFeature("OPEN_AS") != 3) {
            menu.add(createOpenMenu());
            needlineseparator2 = true;
        }

        if (FeatureResolver.getInstance().resolveFeature("SAVE_AS") != 3) {
            menu.add(createSaveMenu());
            needlineseparator2 = true;
        }

        if (FeatureResolver.getInstance().resolveFeature("EMAIL_AS") != 3) {
            menu.add(createEmailMenu());
            needlineseparator2 = true;
        }


        if (reportHost.getViewer().getDisplayMode() != 3) {
            if (FeatureResolver.getInstance().resolveFeature("PRINT") != 3) {
                menu.add(ReportMenuBar.createPrintItem(getReportHost()));
                needlineseparator2 = true;
            }

            if (needlineseparator2) {
                menu.addSeparator();
            }

            menu.add(ReportMenuBar.createRefreshItemFor(getReportHost(), false));
            // A second refresh item, built with the true flag, is offered only when caching is
            // enabled and the definition allows user refresh.
            if (FeatureResolver.getInstance().resolveFeature("REFRESH_REPORT_CACHE") != 3 &&
                reportDetails.isCachingEnabled() &&
                reportDetails.getGeneralReportDefinition().isUserRefresh()) {
                menu.add(ReportMenuBar.createRefreshItemFor(getReportHost(), true));
            }

            if (FeatureResolver.getInstance().resolveFeature("AUTO_REFRESH") != 3 &&
                getReportHost().getViewer().getReportDetails().getGeneralReportDefinition().
                getRefreshTime() > 0) {
                // The auto-refresh item is created with the opposite of the viewer's current
                // active state, so choosing it switches that state.
                if (getReportHost().getViewer().isAutoRefreshActive()) {
                    menu.add(ReportMenuBar.createAutoRefreshItem(getReportHost().getViewer(), false));
                }
                else {
                    menu.add(ReportMenuBar.createAutoRefreshItem(getReportHost().getViewer(), true));
                }
            }
        }
        return menu;
    }

    /**
     * Adds the back-to-parent item and the child report menu to the context menu
     * @return true if items were added
     */
    protected boolean addDrilldownItems(JPopupMenu menu, Map<JMenuItem, Object> itemMap,
                                List<DrilldownReportData> drillReports,
                                MasterKeyDetails keyDetails, Object x,
                                Object y,
                                Object cellValue,
                                boolean allowChildReports) {
        // The back item maps to the PARENT key through a listener with drillDown false, which
        // sends the host back. Child items use their own map and a drillDown true listener,
        // because that listener casts every looked-up value to DrilldownReportData.
        boolean             needseparator = false;
        ReportState         parentState = null;
        String              parentLabel = null;

        if (reportDetails.getDrillDownParent() != null) {
            parentState = (ReportState)reportDetails.getDrillDownParent();
            parentLabel = "PARENT";
        }

        if (parentState != null) {
            DrilldownActionListener listener = new DrilldownActionListener(getReportHost(), reportDetails,
                    itemMap,
                    keyDetails, x, y,
                    cellValue, false);
            JMenuItem               mi = new JMenuItem(MessageFormat.
                    format(SMDResourceBundle.getInstance().getMenu("BackToParentReport"),
                           parentState.getDetails().getName()));
            menu.add(mi);
            needseparator = true;
            itemMap.put(mi, parentLabel);
            mi.addActionListener(listener);
        }

        // child reports
        Map<JMenuItem, Object>                  childItemMap = new HashMap();
        DrilldownActionListener listener = new DrilldownActionListener(getReportHost(), reportDetails,
                childItemMap,
                keyDetails, x, y,
                cellValue, true);

        // Child reports are listed when the caller allows them or when the explorer supplies them,
        // even for text clicks.
        if ((allowChildReports || isGraphicalExplorerEnabled()) &&
            drillReports != null &&
            drillReports.size() > 0) {
            JMenu   drilMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("ChildReports"));

            for (int i = 0; i < drillReports.size(); i++) {
                DrilldownReportData data = drillReports.get(i);
                JMenuItem           mi = new JMenuItem(data.getReportName());
                drilMenu.add(mi);

                childItemMap.put(mi, data);
                mi.addActionListener(listener);
            }
            needseparator = true;
            menu.add(drilMenu);
        }

        return needseparator;
    }

    /**
     * Add back to full screen menu item for a parent report
     * @param menu the menu being built
     * @param itemMap the action map
     * @return true if we need a separator
     */
    protected boolean addFullScreenItem(JPopupMenu menu, Map<JMenuItem, Object> itemMap) {
        // Two cases: inside a composite root, a FullScreen item opens a copy of this report on its
        // own; outside one but with a composite parent, a CompositeViewScreen item returns to the
        // composite through the FULLSCREEN key of DrilldownActionListener.
        boolean needsSeparator = false;

        if (reportHost.getRootContainer() != null &&
            reportHost.getRootContainer() instanceof CompositeReportView) {
            JMenuItem   fullScreenItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("FullScreen"));
            menu.add(fullScreenItem);
            needsSeparator = true;

            itemMap.put(fullScreenItem, reportDetails);
            fullScreenItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Marks the host report as full screen and records the composite as
                        // parent, so the FULLSCREEN path can later reset the flag and restore it.
                        reportHost.getReportDetails().setContextInformation("IS_FULLSCREEN", "true");
                        reportDetails.setCompositeParent(ReportUtils.createReportContext(reportHost.getViewer().getReportDetails(),
                                reportHost.getViewer().getReportView()));

                        // The clone drops its drill-down parent and treatment flag, so the
                        // full-screen copy opens as a fresh top report.
                        ReportDetails   details = reportDetails.clone();
                        details.setDrillDownParent(null);
                        details.setTreatmentApplied(false);
                        context.getReportState().showReport(context.getReportState().getContainerForContent(reportHost),
                                                        null, details);
                    }
                });
        }
        else if (reportDetails.getCompositeParent() != null &&
                 (reportHost.getRootContainer() == null ||
                  !(reportHost.getRootContainer() instanceof CompositeReportView))) {
            DrilldownActionListener fullsListener = new DrilldownActionListener(getReportHost(), reportDetails,
                    itemMap,
                    null, null, null,
                    null, false);

            JMenuItem   fullScreenItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("CompositeViewScreen"));
            menu.add(fullScreenItem);

            itemMap.put(fullScreenItem, "FULLSCREEN");
            fullScreenItem.addActionListener(fullsListener);
            needsSeparator = true;
        }
        return needsSeparator;
    }

    /**
     * Builds the explorer entries either as a JMenu or as a popup, appending to lmenu after a
     * separator when one is given. Returns null when there is no config or no report data.
     */
    protected JComponent createGraphicalExplorerMenu(final MasterKeyDetails keyDetails, Object x,
                                               Object y,
                                               Object cellValue,
                                               boolean asPopup, JPopupMenu lmenu) {
        JMenu   menu = null;
        JPopupMenu  pmenu = null;
        final GraphicalExplorerConfig   config = reportDetails.getGraphicalExplorerConfig();

        if (config == null ||
            reportDetails.getReportData() == null) {
            return null;
        }

        if (asPopup) {
            if (lmenu == null) {
                pmenu = new JPopupMenu();
            }
            else {
                pmenu = lmenu;
                pmenu.addSeparator();
            }
        }
        else {
            menu = new JMenu(SMDResourceBundle.getInstance().getMenu("GraphicalExplorer"));
        }

        List    groupingColumns = config.getGroupingColumns();
        JMenu   currentMenu = null;

        /**
         * If no selected explorer column, show all columns
         */
        List    allColumns = reportDetails.getReportData().getColumns();
        // With no chosen grouping columns, every report column is offered.
        if (groupingColumns == null) {
            groupingColumns = allColumns;
        }

        // Labels come from the explorer's detail data when present, otherwise from the report
        // data.
        ReportData  data = reportDetails.getGraphicalExplorerConfig().getDetailData() == null ?
                reportDetails.getReportData() : reportDetails.getGraphicalExplorerConfig().getDetailData();
        List   columnNames = FormatMaskUtils.getFormattedColumnNames(reportDetails,
                data,
                groupingColumns);
        List    columns = new ArrayList();
        {
            for (int i = 0; i < allColumns.size(); i++) {
                columns.add(((ColumnData)allColumns.get(i)).toString());
            }
        }

        // view types 0 and 2 only offer columns present in the report data
        int     enabledMembers = 0;
        // First pass only counts the members to offer, so the second pass knows whether to group
        // them into submenus. Skipped are the current grouping, any measure column and, for view
        // types 0 and 2, columns absent from the report data. Both passes must keep this test
        // identical.
        for (int i = 0; groupingColumns != null && i < groupingColumns.size(); i++) {
            String  groupMember = groupingColumns.get(i).toString();

            if ((config.getCurrentGrouping() != null &&
                 groupMember.equalsIgnoreCase(config.getCurrentGrouping())) ||
                Utils.containsIgnoreCase(config.getMeasureColumns(),
                                         groupMember) ||
                ((config.getViewType() == 0 ||
                  config.getViewType() == 2) &&
                 !Utils.containsIgnoreCase(columns, groupMember))) {
                continue;
            }
            enabledMembers++;
        }

        int     idx = 0;
        for (int i = 0; groupingColumns != null && i < groupingColumns.size(); i++) {
            String  groupMember = groupingColumns.get(i).toString();

            if ((config.getCurrentGrouping() != null &&
                 groupMember.equalsIgnoreCase(config.getCurrentGrouping())) ||
                Utils.containsIgnoreCase(config.getMeasureColumns(),
                                         groupMember) ||
                ((config.getViewType() == 0 ||
                  config.getViewType() == 2) &&
                 !Utils.containsIgnoreCase(columns, groupMember))) {
                continue;
            }

            // columnNames is indexed by position in groupingColumns, not by the count of offered
            // items.
            JMenuItem   mi = new JMenuItem("Group By " + (String)columnNames.get(i));
            mi.addActionListener(new ActionListener() {
                                     public void actionPerformed(ActionEvent e) {
                                         Object  currentKey = keyDetails == null ? null : keyDetails.getKeyValue("MASTER_KEY");
                                         // Marking the config changed enables the explorer
                                         // configuration save item in the treatments menu.
                                         config.setChanged(true);
                                         ReportDetails   explorerDetails = GraphicalExplorer.buildExplorerReport(reportDetails,
                                                 groupMember,
                                                 config.getCurrentGrouping(),
                                                 currentKey,
                                                 false);

                                         // For view type 1 with no clicked key the explorer report
                                         // opens without a drill-down parent; otherwise it links
                                         // back to this report.
                                         if (config.getViewType() == 1 &&
                                             currentKey == null) {

                                         }
                                         else {
                                             explorerDetails.setDrillDownParent(ReportUtils.createReportContext(reportDetails, reportHost));
                                         }
                                         context.getReportState().showReport(context.getReportState().getContainerForContent(reportHost),
                                                                         reportHost, explorerDetails);
                                     }
                                 });

            // more than 20 members are split into submenus of 20
            boolean hasViewMenu = enabledMembers > 20;
            // Example with 45 offered members: items go into submenus labelled 1-20, 21-40 and
            // 41-45, a new one opened whenever idx is a multiple of 20. Each item re-adds its
            // submenu, and Swing moves an already added component, so each submenu appears once.
            if (hasViewMenu &&
                idx % 20 == 0) {
                currentMenu = new JMenu("Group By Column " + (idx + 1) +
                                        "-" + Math.min(idx + 20, enabledMembers));
            }

            if (currentMenu == null) {
                if (asPopup) {
                    pmenu.add(mi);
                }
                else {
                    menu.add(mi);
                }
            }
            else {
                currentMenu.add(mi);
                if (asPopup) {
                    pmenu.add(currentMenu);
                }
                else {
                    menu.add(currentMenu);
                }
            }
            idx++;
        }

        if (enabledMembers > 0) {
            if (asPopup) {
                pmenu.addSeparator();
            }
            else {
                menu.addSeparator();
            }
        }

        // Only view type 1 offers a detail view entry, built from the clicked master key.
        if (config.getViewType() == 1) {
            JMenuItem   detailItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GraphicalExplorer.DetailView"));
            detailItem.addActionListener(new ActionListener() {
                                             public void actionPerformed(ActionEvent event) {
                                                 drillDownToDetailView(config, keyDetails);
                                             }
                                         });
            if (asPopup) {
                pmenu.add(detailItem);
                pmenu.addSeparator();
            }
            else {
                menu.add(detailItem);
                menu.addSeparator();
            }
        }

        JMenuItem   configItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GraphicalExplorer.Configuration"));
        configItem.addActionListener(new ActionListener() {
                                         public void actionPerformed(ActionEvent event) {
                                             ReportPeer.getInstance().showGrexConfig(getReportHost());
                                         }
                                     });

        if (asPopup) {
            pmenu.add(configItem);
        }
        else {
            menu.add(configItem);
        }
        return asPopup ? pmenu : menu;
    }

    protected void drillDownToDetailView(GraphicalExplorerConfig config, MasterKeyDetails keyDetails) {
        // Builds the explorer report in detail mode with no new grouping, filtered by the clicked
        // master key if any, and links it back to this report as drill-down parent.
        ReportDetails   explorerDetails = GraphicalExplorer.buildExplorerReport(reportDetails, null,
                config.getCurrentGrouping(),
                keyDetails == null ? null : keyDetails.getKeyValue("MASTER_KEY"), true);

        explorerDetails.setDrillDownParent(ReportUtils.createReportContext(reportDetails, reportHost));
        context.getReportState().showReport(context.getReportState().getContainerForContent(reportHost), reportHost, explorerDetails);
    }

    protected boolean addPivotItems(JPopupMenu menu, MasterKeyDetails keyDetails, Object x, Object y,
                                    Object cellValue) {
        // Hook returning false; views with pivot support add their items and return true.
        return false;
    }

    protected boolean addPivotChartItem(JPopupMenu menu) {
        // Offered only on a pivot chart built from a pivot table, whose ReportState is kept under
        // PIVOT_TABLE_RESULT; choosing it shows that state again.
        if ("true".equalsIgnoreCase((String)reportDetails.getContextInformation("PIVOT_CHART"))) {
            JMenuItem   item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("pivotChartToPivotTable"));
            item.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent event) {
                                           ReportState result = (ReportState)reportDetails.getContextInformation("PIVOT_TABLE_RESULT");
                                           ReportPeer.getInstance().showReportState(reportHost, result);
                                       }
                                   });
            menu.add(item);
            return true;
        }
        return false;
    }


    /**
     * Each concrete view supplies its own open, save and email menus; createContextMenu adds them
     * when their features are not resolved to 3.
     */
    protected abstract JMenu createSaveMenu();
    protected abstract JMenu createOpenMenu();

    protected abstract JMenu createEmailMenu();

    protected boolean addLayoutItems(JPopupMenu menu) {
        return false;
    }

    protected JMenu createLayoutMenu() {
        // Builds a layout submenu for subclasses to use from addLayoutItems: display-type choices
        // when any are compatible, record-count and date-time items, then composite tab positions.
        JMenu   layoutsMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("layout"));
        int  types[] = getCompatibleDisplayTypes(reportDetails);
        if (types != null &&
            types.length != 0) {
            JMenuItem   items[] = ReportMenuBar.createDisplayTypeItems((SimpleReportContainer)getReportHost(),
                                                                       types);
            JMenu       menu = new JMenu(SMDResourceBundle.getInstance().getMenu("ChangeDisplayType"));
            for (JMenuItem mi : items) {
                menu.add(mi);
            }
            layoutsMenu.add(menu);
            layoutsMenu.addSeparator();
        }
        
        // Record count is offered for top-level hosts and for nested ones with a visible header;
        // date and time only for top-level hosts.
        if (reportHost.isTopLevel() ||
            !reportHost.isTopLevel() && isHeaderVisible()) {
            layoutsMenu.add(ReportMenuBar.createRecordCountItem(getReportHost()));
            if (reportHost.isTopLevel()) {
                layoutsMenu.add(ReportMenuBar.createDateTimeItem(getReportHost()));
            }
        }
        addTabPositionItems(layoutsMenu);
        layoutsMenu.addSeparator();
        return layoutsMenu;
    }

    public int[] getCompatibleDisplayTypes(ReportDetails report) {
        // The default types are stored into the report the first time, so later calls and
        // showDisplayTypeMenu read the stored array.
        int     types[] = report.getCompatibleDisplayTypes();

        if (report.getCompatibleDisplayTypes() == null) {
            types = getDefaultDisplayTypes();
            report.setCompatibleDisplayTypes(types);
        }

        return types;
    }

    protected boolean addReportItems(JPopupMenu menu) {
        return false;
    }

    protected boolean addGroupItems(JPopupMenu menu) {
        return false;
    }

    protected boolean addCustomiseViewItems(JPopupMenu menu) {
        return false;
    }

    protected boolean addDataItems(JPopupMenu menu) {
        return false;
    }

    protected boolean addCopyDataItems(JPopupMenu menu) {
        return false;
    }


    protected boolean addFilterItems(JPopupMenu menu) {
        // Pivot reports get no filter item.
        if (!reportDetails.isPivot()) {
            menu.add(ReportMenuBar.createFilterItem(getReportHost()));
            return true;
        }
        return false;
    }

    protected boolean addTreatmentItems(JPopupMenu menu) {
        menu.add(createTreatmentsMenu(getReportHost()));
        return true;
    }

    public boolean addTabPositionItems(JMenu menu) {
        // Offers radio items for each tab position of the composite parent, with its current
        // position selected; applies only when the report has a composite parent and the host sits
        // in a CompositeReportView.
        if (reportDetails.getCompositeParent() != null &&
            reportHost.getParentContainer() != null &&
            reportHost.getParentContainer() instanceof CompositeReportView) {
            JMenu   tabPositionMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("ReportView.CompositeTabPosition"));
            ButtonGroup bg = new ButtonGroup();
            int     positions[] = {1, 2, 3, 4, 0};
            int     pos = ((ReportState)reportDetails.getCompositeParent()).
                    getDetails().getCompositeReportDefinition().getTabPosition();

            for (final int position : positions) {
                JRadioButtonMenuItem    mi = new JRadioButtonMenuItem(OptionCatalog.toLabel("TAB_POSITIONS",
                        String.valueOf(position)));
                if (position == pos) {
                    mi.setSelected(true);
                }
                mi.addActionListener(new ActionListener() {
                                         public void actionPerformed(ActionEvent event) {
                                             ((CompositeReportView)reportHost.getParentContainer()).setTabPosition2(position);
                                         }
                                     });
                bg.add(mi);
                tabPositionMenu.add(mi);
            }
            menu.add(tabPositionMenu);
            return true;
        }

        return false;
    }

    public static JMenu createTreatmentsMenu(ReportComponent host) {
        // Static builder needing only a host. It fills a Save submenu in mode 1, an Apply submenu
        // in mode 2 and a manage item; items are created and their enabled state set even when a
        // feature flag keeps them out of the menu. A null host or report yields a disabled, empty
        // menu.
        JMenu   menu = new JMenu(SMDResourceBundle.getInstance().getMenu("Treatments"));
        if (host == null ||
            host.getReportDetails() == null) {
            menu.setEnabled(false);
        }
        else {
            ReportDetails   report = host.getReportDetails();

            // save treatments (mode 1)
            JMenu   saveMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Treatment.Save"));
            {
                JMenuItem   item = ReportMenuBar.createTreatmentParametersItem(host, 1);
                saveMenu.add(item);
                item.setEnabled(false);
                // Saving parameters is enabled only when the report has parameters.
                if (report.getParameters() != null &&
                    report.getParameters().size() != 0) {
                    item.setEnabled(true);
                }
            }

            // Pivot config save is listed for TableReportView2 hosts with pivot analysis on and a
            // pivot report, and is enabled only when a pivot config exists.
            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof TableReportView2) {
                JMenuItem   item = ReportMenuBar.createPivotConfigItem(host, 1);
                if (FeatureResolver.getInstance().resolveFeature("PIVOT_ANALYSIS") != 3 &&
                    report.isPivot()) {
                    saveMenu.add(item);
                }

                item.setEnabled(false);
                if (report.getPivotConfig() != null) {
                    item.setEnabled(true);
                }
            }

            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof PivotTableView) {
                JMenuItem   item = ReportMenuBar.createPivotConfigNewItem(host, 1);
                if (FeatureResolver.getInstance().resolveFeature("PIVOT_ANALYSIS") != 3) {
                    saveMenu.add(item);
                }
                item.setEnabled(true);
            }

            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof TableReportView2) {
                JMenuItem   item = ReportMenuBar.createCustomiseViewItem(host, 1);
                if (FeatureResolver.getInstance().resolveFeature("CUSTOMISE_VIEW") != 3) {
                    saveMenu.add(item);
                }
                item.setEnabled(false);
                if (report.getTableLayoutInformation() != null) {
                    item.setEnabled(true);
                }
            }

            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof TableReportView) {
                 JMenuItem  item = ReportMenuBar.createTableLayoutItem(host, 1);
                 saveMenu.add(item);
                 item.setEnabled(true);
             }

            menu.add(saveMenu);
            {
                JMenuItem   item = ReportMenuBar.createGrexConfigItem(host, 1);
                if (FeatureResolver.getInstance().resolveFeature("GRAPHICAL_EXPLORER") != 3 &&
                    host.getFlagIndex("GREX") == 1) {
                    saveMenu.add(item);
                }

                // The explorer config save is enabled only after the config was marked changed, as
                // the Group By actions do.
                item.setEnabled(false);
                if (report.getGraphicalExplorerConfig() != null &&
                    report.getGraphicalExplorerConfig().isChanged()) {
                    item.setEnabled(true);
                }

            }
            {
                JMenuItem   item = ReportMenuBar.createFilterTreatmentItem(host, 1);
                if (FeatureResolver.getInstance().resolveFeature("FILTER") != 3 &&
                    host.getFlagIndex("FILTER") == 1) {
                    saveMenu.add(item);
                }
                item.setEnabled(false);
                // Filter save needs a container filter on a SimpleReportContainer host.
                Filter  filter = (Filter)report.getContextInformation("CONTAINER_FILTER");
                if (host instanceof SimpleReportContainer &&
                    filter != null) {
                    item.setEnabled(true);
                }
            }

            // apply treatments (mode 2)
            JMenu   applyMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Treatment.Apply"));
            {
                JMenuItem   item = ReportMenuBar.createTreatmentParametersItem(host, 2);
                applyMenu.add(item);

                item.setEnabled(false);

                // Applying parameters needs at least one stored treatment of type 1.
                if (TreatmentManager.getInstance().getTreatmentsOfType(report, 1) != null &&
                    TreatmentManager.getInstance().getTreatmentsOfType(report, 1).size() != 0) {
                    item.setEnabled(true);
                }
            }


            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof TableReportView2) {
                JMenuItem   item2 = ReportMenuBar.createPivotConfigItem(host, 2);
                JMenuItem   item3 = ReportMenuBar.createPivotConfigNewItem(host, 2);
                if (FeatureResolver.getInstance().resolveFeature("PIVOT_ANALYSIS") != 3 &&
                    host.getFlagIndex("PIVOT") == 1) {
                    applyMenu.add(item2);
                    applyMenu.add(item3);
                }

                // Each apply item is enabled by setItemEnabledByTreatment, checking stored
                // treatments of its own type number.
                setItemEnabledByTreatment(report, item2, 2);
                setItemEnabledByTreatment(report, item3, 12);
            }

            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof PivotTableView) {
                JMenuItem   item2 = ReportMenuBar.createPivotConfigNewItem(host, 2);
                if (FeatureResolver.getInstance().resolveFeature("PIVOT_ANALYSIS") != 3) {
                    applyMenu.add(item2);
                }
                setItemEnabledByTreatment(report, item2, 12);
            }

            if (host instanceof SimpleReportContainer &&
                ((SimpleReportContainer)host).getView() instanceof TableReportView2) {
                JMenuItem   item = ReportMenuBar.createCustomiseViewItem(host, 2);

                if (FeatureResolver.getInstance().resolveFeature("CUSTOMISE_VIEW") != 3) {
                    applyMenu.add(item);
                }
                setItemEnabledByTreatment(report, item, 7);
            }

            if (host instanceof SimpleReportContainer &&
                    ((SimpleReportContainer)host).getView() instanceof TableReportView) {
                 JMenuItem  item = ReportMenuBar.createTableLayoutItem(host, 2);
                 applyMenu.add(item);
                 setItemEnabledByTreatment(report, item, 11);
            }
                   
            menu.add(applyMenu);

            {
                JMenuItem   item = ReportMenuBar.createGrexConfigItem(host, 2);
                if (FeatureResolver.getInstance().resolveFeature("GRAPHICAL_EXPLORER") != 3 &&
                    host.getFlagIndex("GREX") == 1) {
                    applyMenu.add(item);
                }
                setItemEnabledByTreatment(report, item, 3);
            }
            {
                JMenuItem   item = ReportMenuBar.createFilterTreatmentItem(host, 2);
                if (FeatureResolver.getInstance().resolveFeature("FILTER") != 3 &&
                    host.getFlagIndex("FILTER") == 1) {
                    applyMenu.add(item);
                }
                setItemEnabledByTreatment(report, item, 4);
            }

            // The group item follows a separator, while the manage item goes on the top menu
            // instead of a submenu.
            applyMenu.addSeparator();        
            {
                JMenuItem   item = ReportMenuBar.createGroupItem(host);
                applyMenu.add(item);
                setItemEnabledByTreatment(report, item, 6);
            }

            {
                JMenuItem   item = ReportMenuBar.createManageItem(host);
                menu.add(item);
            }
        }
        return menu;
    }


    protected static void setItemEnabledByTreatment(ReportDetails report, JMenuItem item, int treatmentType) {
        // Enables the item only when the TreatmentManager holds at least one treatment of the
        // given type; null and empty lists both disable it.
        List    treatments = TreatmentManager.getInstance().getTreatmentsOfType(report,
                treatmentType);
        if (treatments == null ||
            treatments.size() == 0) {
            item.setEnabled(false);
        }
        else {
            item.setEnabled(true);
        }
    }

    protected JMenuItem createPivotDetailItem(MasterKeyDetails keyDetails, Object x, Object y,
                                              Object cellValue) {
        // Menu item around the same listener that showDrilldownMenu fires directly for pivot
        // clicks.
        JMenuItem   detailItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Pivot.DetailView"));
        detailItem.addActionListener(createPivotDetailListener(keyDetails, x, y, cellValue));
        return detailItem;
    }

    protected ActionListener createPivotDetailListener(final MasterKeyDetails keyDetails, final Object x, final Object y,
                                              final Object cellValue) {
        return new ActionListener() {
                   public void actionPerformed(ActionEvent event) {
                       // This assumes the concrete view is a TableReportView2 or an AbstractTableView. The listener
                       // copies the visible table model row by row to build the pivot detail
                       // report.
                       TableModel          model = AbstractReportView.this instanceof TableReportView2 ? ((TableReportView2)AbstractReportView.this).getTableModel()
                           : ((AbstractTableView)AbstractReportView.this).getTableModel();
                       // Row by row copy of the visible model: a 3 by 2 model becomes three lists
                       // of two values, which pivotDrillDetails receives together with the clicked
                       // x and y.
                       List<List<Object>>  data = new ArrayList<List<Object>> ();

                       for (int i = 0; i < model.getRowCount(); i++) {
                           List<Object>    row = new ArrayList<Object> ();

                           for (int j = 0; j < model.getColumnCount(); j++) {
                               row.add(model.getValueAt(i, j));
                           }
                           data.add(row);
                       }
                       ReportDetails   details = PivotManager.pivotDrillDetails(data, reportDetails,
                               x, y);
                       // The detail report links back to this report as its drill-down parent.
                       details.setDrillDownParent(ReportUtils.createReportContext(reportDetails, reportHost));

                       context.getReportState().showReport(context.getReportState().getContainerForContent(reportHost),
                                                       reportHost, details);
                       
                        // In a split detail parent, the parent reattaches its click handler to the
                        // host's view once the detail report is shown.
                        if (reportHost.getParentContainer() instanceof SplitDetailReportView) {
                            ((SplitDetailReportView)reportHost.getParentContainer()).attachClickHandler(((SimpleReportContainer)reportHost).getView());
                        }
                  }
        };
    }

    /**
     * Updates header info for the report.
     */
    public void updateHeader() {
        // Does nothing until createHeaderPanel has run. The header is hidden when no report is set
        // or it is switched off; otherwise it is filled with themed header text.
        if (headerPanel == null || headerPane == null) {
            return;
        }
        
        if (reportDetails == null || !isHeaderVisible()) {
            headerPanel.setVisible(false);
            return;
        }
        
        headerPanel.setVisible(true);

        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        String text = ReportUtils.getReportHeaderText(reportDetails, getReportHost(), false);

        headerPane.setText(text);
        headerPanel.setBackground(theme.getReportHeaderBackground());
        headerPane.setBackground(theme.getReportHeaderBackground());
    }

    /**
     * Paints header, comments, text and content scaled to the given width
     * @return the size of the painted area
     */
    public Dimension paintReport(Graphics g, int ax,
                                 int ay,
                                 int rowBreakPoints[],
                                 Map<String, Object> additionalData) {
        // With g null it only measures. Blocks are scaled down, never up, to the available width.
        // Example: ax 400 with an 800 by 600 main component gives xfactor 0.5, so it is painted at
        // 400 by 300; ax -1 uses the component's own width.
        Graphics2D  g2 = (Graphics2D)g;
        int         headerh = headerPane == null ? 0 : (!isHeaderVisible() ? 0 : headerPane.getHeight());
        int         headerw = headerPane == null ? 0 : (!isHeaderVisible() ? 0 : headerPane.getWidth());

        int         texth = isHtmlTextHidden() ? 0 : textPanel.getHeight();
        int         textw = isHtmlTextHidden() ? 0 : textPanel.getWidth();

        int         commenth = isHtmlTextHidden() ? 0 : commentPanel.getHeight();
        int         commentw = isHtmlTextHidden() ? 0 : commentPanel.getWidth();

        JComponent  component = getMainComponent();
        int         width = component.getWidth();
        int         height = component.getHeight();

        double      aw = ax == -1 ? width : ax;

        double      xfactor = aw / (double)width;
        xfactor = Math.min(xfactor, 1);

        int         componentw = (int)(width * xfactor);
        int         componenth = (int)(height * xfactor);

        // For text and comment a zero width yields factor 0; the header factor is 0 whenever the
        // header is hidden. Scaled heights then become 0, and zero-height blocks are not painted.
        double      textsfactor = Math.min(textw == 0 ? 0 : aw / (double)textw, 1); //factor for text
        double      commentfactor = Math.min(commentw == 0 ? 0 : aw / (double)commentw, 1); //factor for comment
        double      headerfactor = Math.min(!isHeaderVisible() ? 0 : aw / (double)headerw, 1); //factor for header

        headerw = (int)(headerw * headerfactor);
        headerh = (int)(headerh * headerfactor);

        textw = (int)(textw * textsfactor);
        texth = (int)(texth * textsfactor);

        commentw = (int)(commentw * commentfactor);
        commenth = (int)(commenth * commentfactor);

        // Total height adds the header, the main component, the comment only when one is placed,
        // and the text unless the layout is H.
        int   totalh = headerh + componenth + (getCommentLocation() != -1 ? commenth : 0);
        totalh = totalh + (getLayoutStyle().equals("H") ? 0 : texth);

        Dimension   d = new Dimension((int)aw, totalh);

        if (g2 == null) {
            return d;
        }

        // Blocks are painted at the current origin, which then moves down by the block's height,
        // giving the order header, top comment, north text, main component, south text, bottom
        // comment.
        if (headerh != 0) {
            g2.setColor(headerPane.getBackground());
            g2.fillRect(0, 0, (int)aw, headerh);

            IconLoader.paintScaled(headerPane,
                                   g2,
                                   headerw,
                                   headerh, headerfactor);
            g2.translate(0.0, headerh);
        }

        if (commenth != 0 &&
            getCommentLocation() == 1) {
            g2.setColor(commentPanel.getBackground());
            g2.fillRect(0, 0, (int)aw, commenth);

            IconLoader.paintScaled(commentPanel,
                                   g2,
                                   commentw,
                                   commenth,
                                   commentfactor);

            g2.translate(0.0, commenth);
        }

        if (texth != 0 &&
            getLayoutStyle().equals("N")) {
            IconLoader.paintScaled(textPanel,
                                   g2,
                                   textw, texth, textsfactor);
            g2.translate(0.0, texth);
        }

        IconLoader.paintScaled(component, g2, componentw, componenth, xfactor);
        if (texth != 0 &&
            getLayoutStyle().equals("S")) {
            IconLoader.paintScaled(textPanel,
                                   g2,
                                   textw, texth, textsfactor);

            g2.translate(0.0, texth);
        }

        if (commenth != 0 &&
            getCommentLocation() == 2) {
            g2.setColor(commentPanel.getBackground());
            g2.fillRect(0, 0, (int)aw, commenth);

            IconLoader.paintScaled(commentPanel,
                                   g2,
                                   commentw,
                                   commenth, commentfactor);

            g2.translate(0.0, commenth);
        }


        g2.translate(0, -headerh - commenth - texth);
        return d;
    }

    public Object exportByType(int type, OutputStream stream,
                               Map<String, Object> additionalData) throws IOException {
        // Only type 5 writes anything, as a JPEG image of the report panel; every type returns
        // null.
        if (type == 5) {
            exportRtfImage(stream, additionalData);
        }
        return null;
    }

    public Object exportRtfImage(OutputStream stream, Map<String, Object> additionalData) throws IOException {
        // With a shared RTF document under RTF_DOCUMENT the image is added to it; otherwise an RTF
        // image is written straight to the stream.
        Object  document = additionalData.get("RTF_DOCUMENT");
        byte[]  bdata = IconLoader.toImageBytes(reportPanel, "jpeg");

        if (document != null) {
            RTFUtils.addImage(document, bdata, additionalData);
        }
        else {
            RTFUtils.writeImageAsRTF(stream, bdata);
        }
        return null;
    }

    public Object exportRtfText(OutputStream stream, Map<String, Object> additionalData) throws IOException {
        // Writes the same order as paintReport: header, top comment, north text, chart image,
        // south text, bottom comment. Unlike exportRtfImage it always writes into the document
        // from additionalData.
        Object  document = additionalData.get("RTF_DOCUMENT");

        if (isHeaderVisible()) {
            RTFUtils.addHtmlText(document,
                                 headerPane.getText(), additionalData);
        }

        if (getCommentLocation() == 1) {
            RTFUtils.addHtmlText(document,
                                 commentPane.getText(), additionalData);
        }

        if (getLayoutStyle().equals("N")) {
            RTFUtils.addHtmlText(document, textPane.getText(), additionalData);
        }

        exportRtfChart(stream, additionalData);

        if (getLayoutStyle().equals("S")) {
            RTFUtils.addHtmlText(document, textPane.getText(), additionalData);
        }

        if (getCommentLocation() == 2) {
            RTFUtils.addHtmlText(document,
                                 commentPane.getText(), additionalData);
        }

        return null;
    }

    public Object exportRtfChart(OutputStream stream, Map<String, Object> additionalData) throws IOException {
        // Only the chart panel is imaged, not the whole report panel.
        ReportUtils.addComponentImage(additionalData.get("RTF_DOCUMENT"),
                                      chartPanel,
                                      additionalData);
        return null;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    /**
     * Tells whether an action should be shown in a menu for this view.
     * @param itemKey the action key
     * @return 1 if enabled, 3 otherwise
     */
    public int getMenuItemState(String itemKey) {
        // FILTER is enabled for non-pivot reports, REPORT_HELP when help text exists,
        // CHANGE_DISPLAY_TYPE when compatible types exist; other keys and failed tests fall
        // through to 3.
        if (itemKey.equals("FILTER") &&
            !reportDetails.isPivot()) {
            return 1;
        }
        else if (itemKey.equals("REPORT_HELP") &&
            !Utils.checkNullEmpty(reportDetails.getHelpText())) {
            return 1;
        }
        else if (itemKey.equals("CHANGE_DISPLAY_TYPE")) {
            int len[] = getCompatibleDisplayTypes(reportDetails);
            if (len != null &&
                len.length > 0) {
                return 1;
            }            
        }

        return 3;
    }

    /**
     * Allows this view to handle a menu action
     * @param event The Action event object from the menuitem/button
     * @param actionKey The action key associated for the action
     */
    public void handleMenuAction(ActionEvent event, String actionKey) {
        // Only the display-type action is handled here; other keys are ignored.
        if (Utils.checkEqualsIgnoreNull(actionKey, "CHANGE_DISPLAY_TYPE")) {
            showDisplayTypeMenu(event);
        }
    }

    public void showDisplayTypeMenu(ActionEvent event) {
        // Default types are stored as in getCompatibleDisplayTypes. The event source must be a
        // JButton, since its height places the popup just below it.
        int     types[] = reportDetails.getCompatibleDisplayTypes();
        JPopupMenu  menu = new JPopupMenu();

        if (reportDetails.getCompatibleDisplayTypes() == null) {
            types = getDefaultDisplayTypes();
            reportDetails.setCompatibleDisplayTypes(types);
        }

        if (types != null &&
            types.length != 0) {
            JMenuItem   items[] = ReportMenuBar.createDisplayTypeItems((SimpleReportContainer)getReportHost(),
                                                                       types);
            for (int i = 0; i < items.length; i++) {
                menu.add(items[i]);
            }            
        }
        JButton source = (JButton)event.getSource();
        menu.show((Component)event.getSource(), 0, source.getHeight());
    }

    /**
     * Shared listener for drill menu items, looking up the clicked item in itemMap. With drillDown
     * true the value must be a DrilldownReportData and a child report is built and shown; with
     * false it is PARENT or FULLSCREEN for navigation.
     */
    public class DrilldownActionListener implements ActionListener {
        private ReportDetails     report;
        private Map               itemMap;
        private Object            xValue;
        private Object            yValue;
        private MasterKeyDetails  keyDetails;
        private Object            cellValue;
        private boolean           drillDown;
        private ReportComponent host;

        public DrilldownActionListener(ReportComponent host,
                                       ReportDetails report,
                                       Map itemMap,
                                       MasterKeyDetails keyDetails, Object xValue, Object yValue,
                                       Object cellValue, boolean drillDown) {
            this.host = host;
            this.report = report;
            this.itemMap = itemMap;
            this.keyDetails = keyDetails;
            this.xValue = xValue;
            this.yValue = yValue;
            this.cellValue = cellValue;
            this.drillDown = drillDown;
        }

        public void actionPerformed(ActionEvent e) {
            // The event source must be one of the items registered in itemMap.
            Object  key = itemMap.get(e.getSource());
            if (drillDown) {
                DrilldownReportData data = (DrilldownReportData)key;
                ReportState parentReference = ReportUtils.createReportContext(report, host);

                /**
                 * Drilldown parameters: the report's parameter values plus the
                 * x, y and cell values of the click.
                 */
                Map     dparamMap = new HashMap();
                // The parent report's parameter values are copied first; the click values are then
                // stored under X_VALUE, Y_VALUE and CELL_VALUE.
                if (report.getParameterValueMap() != null) {
                    dparamMap.putAll(report.getParameterValueMap());
                }
                dparamMap.put("X_VALUE", xValue);
                dparamMap.put("Y_VALUE", yValue);
                dparamMap.put("CELL_VALUE", cellValue);

                // A created MasterKeyDetails stays in the field, so later clicks through this
                // listener reuse it.
                if (keyDetails == null) {
                    keyDetails = new MasterKeyDetails();
                }
                // The explorer config and the drilldown type are read from the enclosing view's
                // current report, not from the report field.
                GraphicalExplorerConfig config = reportDetails.getGraphicalExplorerConfig();
                if (config != null && config.getViewType() == 1) {
                    // For view type 1 the clicked master key is also passed under GREX_KEY plus
                    // the upper-cased current grouping, with a matching filter string under
                    // GREX_FILTER.
                    dparamMap.put("GREX_KEY:" + config.getCurrentGrouping().toUpperCase(),
                                  keyDetails.getKeyValue("MASTER_KEY"));
                    dparamMap.put("GREX_FILTER",
                                  GraphicalExplorer.buildFilterString(reportDetails, config.getCurrentGrouping(),
                            keyDetails.getKeyValue("MASTER_KEY")));
                }

                keyDetails.setParentKey(parentReference.getDetails().
                                        getMasterKeyDetails());
                List    paraMap = data.getParaMap();

                if (paraMap != null) {
                    Map     currentMap = new HashMap();
                    currentMap.putAll(dparamMap);
                    if (keyDetails != null) {
                        currentMap.putAll(keyDetails.getAllKeyMap());
                    }
                    // Each mapping entry lists a target name then a source name, and the source is
                    // looked up among parameters and key values. Example: an entry of REGION and
                    // X_VALUE with an x of North sets REGION to North. A missing source is only
                    // logged.
                    for (int i = 0; i < paraMap.size(); i++) {
                        List    para = (List)paraMap.get(i);
                        Object  pvalue = currentMap.get(para.get(1));
                        if (pvalue != null) {
                            dparamMap.put(para.get(0), pvalue);
                        }
                        else {
                            ClientLogger.logMessage("Parameter / Masterkey: " + (String)para.get(1) + " for mapping " + (String)para.get(0) + " not found");
                        }
                    }
                }

                ReportDetails   ndetails = ReportPeer.getInstance().buildDrilldownReport(data.getReportId(),
                        keyDetails, true, parentReference,
                        dparamMap);

                // Drilldown type 2 shows the child in the same host; otherwise a new view opens
                // when isNewViewRequired says so, else the current report is replaced.
                if (reportDetails.getGeneralReportDefinition().
                    getDrilldownType() == 2) {
                    context.getReportState().showReportInContainer(host, ndetails);
                }
                else {

                    if (ReportUtils.isNewViewRequired(host, reportDetails, ndetails)) {

                        // When the parent is nested, the child's drill-down parent becomes the
                        // root container's report, so going back returns to the top level.
                        if (parentReference.getReporter() != null &&
                            !parentReference.getReporter().isTopLevel()) {
                            ReportComponent container = host.getRootContainer();
                            ndetails.setDrillDownParent(ReportUtils.createReportContext(container.getReportDetails(),
                                    container));
                        }
                        context.getReportState().
                            showReport(context.getReportState().
                                       getContainerForContent(host),
                                       null,
                                       ndetails);
                    }
                    else {
                        context.getReportState().replaceReport(host,
                                ndetails);
                    }
                }
            }
            else {
                // Navigation errors are only logged.
                try {
                    if ("PARENT".equals(key)) {
                        ReportPeer.getInstance().goBack(host);
                    }
                    else if ("FULLSCREEN".equals(key)) {
                        // Clears the full-screen flag set by addFullScreenItem and shows the
                        // composite parent again.
                        host.getReportDetails().setContextInformation("IS_FULLSCREEN",
                                "false");
                        ReportPeer.getInstance().showReportState(host,
                                (ReportState)report.getCompositeParent());
                    }
                }
                catch (Exception ex) {
                    ClientLogger.logMessage("Exception: " + ex);
                }
            }
        }
    }
}
