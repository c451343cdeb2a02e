/*
 * Shows report data in a Swing JTable with a numbered row-header table, grouped column headers,
 * format-mask rendering, sorting, column sizing and a context menu, and provides static helpers
 * that build table models with report and break total rows inserted. initComponents builds the
 * tables, listeners and scroll pane once. refreshContent then calls loadData, which clears and
 * refills the shared ReportTableModel through fillTableModelOptions and rebuilds masks, names,
 * widths, header groups and theme; restoreViewContext finally reapplies sort, scroll and
 * selection. Clicks, selection changes and header clicks go through getMasterKeyDetailsAt, which
 * maps a view row to a master key while skipping inserted TotalValue rows. saveViewContext and
 * restoreViewContext exchange state through the report's context information map.
 */
package com.prinonex.reporter.table;

import com.jidesoft.swing.JideLabel;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.ColumnData;
import com.prinonex.common.ColumnProperties;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.SortOrder;
import com.prinonex.common.TableLayoutProperties;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.export.ExportManager;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.CompositeReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.RowCountTableModel;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.ResultScrollPane;
import com.prinonex.ui.header.ColumnGroup;
import com.prinonex.ui.header.GroupableTableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Report view built on AbstractReportView. The main table reads through columnModel, a
 * ResultTableHelper wrapping tableModel, so view row indexes differ from tableModel rows once a
 * sort is applied.
 */
public class TableReportView2 extends AbstractReportView {

    /**
     * Holds the report rows plus the inserted TotalValue rows. It is created in initComponents and
     * then refilled in place by loadData rather than replaced.
     */
    private ReportTableModel tableModel;
    /** Main JTable. */
    private JTable mainTable;
    /** JTable for row headers. */
    private JTable rowHeaderTable;

    /** Model to control row header content. */
    private RowCountTableModel rowHeaderModel;
    /** viewport for row headers. */
    private JViewport rowHeaderViewport;
    /** JScrollPane included all tables. */
    private JScrollPane scrollPane;
    /**
     * Copied from the general report definition only when the host's root container is a
     * CompositeReportView.
     */
    private int titleAlignment;
    /** Renderer for all cells in one JTable */
    private FormatCellRenderer mainRenderer;
    /**
     * Second FormatCellRenderer, built with the row-header flag true. applyFormatMasksToRenderers
     * configures it together with mainRenderer, so both draw with the same masks.
     */
    private FormatCellRenderer rowHeaderRenderer;
    /**
     * One mask list per model column, built in loadData from the report columns.
     * getFormattedValueAt and calculateFitWidths convert view indexes to model indexes before
     * reading it, and autoSizeColumns does nothing while it is null.
     */
    private List<List<FormatMask>> formatMasks;

    /**
     * Sorting wrapper that the main table actually displays; getTableModel returns it. Its
     * getModelRow is used to map view rows back to rows of tableModel.
     */
    private ResultTableHelper columnModel;
    // Keep track of the header MouseListeners so we can remove it before
    // adding a new one when data are reloaded.
    private List<MouseListener> headerMouseListeners = new ArrayList<MouseListener>();

    /**
     * Formatted column labels indexed by model column; applyColumnLabels overwrites entries with
     * labels from a table layout.
     */
    private List<String> columnNames;
    /**
     * Labels the header renderer shows, indexed by model column. When the list is set it replaces
     * the header value, and a label containing <br> is wrapped in HTML.
     */
    private List<String> htmlColumnNames;
    /**
     * Unformatted column names from the report data in model order. Sort items store these names,
     * and applySortOrder looks columns up in this list by name.
     */
    private List<String> rawColumnNames;
    /**
     * Set by the header sort listener and applySortOrder before reloadData, and reset by a full
     * refresh. loadData passes it as lazyLoad, and with it set skips rebuilding break totals,
     * masks, widths and headers.
     */
    private boolean reloading;
    /**
     * View row and column of the last clicked or selected cell, -1 when none. loadData resets
     * both; saveViewContext stores them so restoreViewContext can reselect the cell.
     */
    private int drilldownRow = -1;
    private int drilldownColumn = -1;
    /**
     * Last sort applied by a header click or applySortOrder, kept as raw column names.
     * refreshContent clears it after loading, and restoreViewContext may set it again from the
     * saved context.
     */
    private SortOrder sortOrder;
    /**
     * Widths last applied by setColumnWidths, indexed by view position. updateAutoResizeMode sums
     * them, and getColumnWidths hands out a copy.
     */
    private int[] columnWidths;
    /**
     * Array last passed to applyUserColumnWidths. While it is non-null, a resize of the chart
     * panel reapplies it instead of auto-sizing the columns.
     */
    private int[] userColumnWidths;
    /**
     * Per-model-column flags from ReportTotals.getFlaggedColumns. A click in a flagged column
     * opens the href found in the cell value instead of drilling down.
     */
    private boolean[] linkColumns;
    /**
     * Whether columns are fitted to their content. refreshContent resets it to false, and the
     * layout menu's auto-fit item is built from it.
     */
    private boolean autoFit;
    /**
     * Pairs of column names recorded by the column model listener each time a column is dragged to
     * a new position. refreshContent starts a new list.
     */
    private List<String[]> movedColumns;
    /**
     * Layout stored by setTableLayout and applied by applyTableLayout.
     */
    private TableLayoutProperties tableLayout;
    /**
     * Check box built by createShowOnlyTotalsItem; it stays null until the layout menu is first
     * built.
     */
    private JMenuItem showOnlyTotalsItem;
    /** Time of the last mouse click on the table. */
    protected long lastClickTime;

    /**
     * Action ids passed unchanged to the open, save-as and e-mail menus built by ReportMenuBar.
     */
    private int[] popupActionIds = new int[]{2, 1, 5, 8, 6, 3, 7, 14};


    /**
     * Passes the context to AbstractReportView; no components are built here.
     */
    public TableReportView2(ApplicationContext context) {
        super(context);
    }

    /**
     * Builds the main table and its listeners, the fixed-width row-number table that shares its
     * selection model, the scroll pane and the panel layout. tableModel and columnModel must exist
     * before the JTable is constructed, because the table and its header are built from
     * columnModel.
     */
    @Override
    protected void initComponents() {
        createHeaderPanel();
        tableModel = new ReportTableModel();
        PaintedPanel mainPanel = new PaintedPanel(new BorderLayout(0, 0));
        columnModel = new ResultTableHelper(tableModel, TotalValue.class);
        // Anonymous JTable whose tooltip comes from the report's mouse-over configuration for the
        // hovered column and row key. It uses a GroupableTableHeader so that multi-level column
        // groups can be drawn.
        mainTable = new JTable(columnModel)
        {
            // Last text computed by getToolTipText. getToolTipLocation reads it to decide whether
            // to offset the tip, so it relies on the text having been computed for the same event.
            private String tooltipText;

            @Override
            public String getToolTipText(MouseEvent event)
            {
                // Outside any cell there is no row key to describe, so the text is cleared in the
                // else branch.
                int row = rowAtPoint(event.getPoint());
                int col = columnAtPoint(event.getPoint());
                if (row != -1 && col != -1)
                {
                    tooltipText =
                        ReportUtils.getMouseOverText(reportDetails, mainTable.getColumnName(col),
                            getMasterKeyDetailsAt(row));
                }
                else
                {
                    tooltipText = null;
                }
                // A configured text of {{HIDE}}, compared ignoring case, suppresses the tooltip by
                // returning null. tooltipText itself keeps the marker.
                if (Utils.checkEqualsIgnoreNullAndCase(tooltipText, "{{HIDE}}"))
                {
                    return null;
                }
                else
                {
                    return tooltipText;
                }
            }

            @Override
            public Point getToolTipLocation(MouseEvent event)
            {
                // The tip is placed 20 pixels right of and 3 below the pointer; for example, a
                // pointer at (100, 40) shows it at (120, 43). Null leaves placement to Swing.
                if (tooltipText != null)
                {
                    return new Point(((int) event.getPoint().getX()) + 20,
                            ((int) event.getPoint().getY()) + 3);
                }
                else
                {
                    return null;
                }
            }

            @Override
            protected JTableHeader createDefaultTableHeader()
            {
                // Replaces the default header so that the column groups added in
                // updateHeaderGroups can span several columns.
                return new GroupableTableHeader(columnModel);
            }
        };
        // Registration is needed because getToolTipText is overridden rather than set through
        // setToolTipText, which would register the component by itself.
        ToolTipManager.sharedInstance().registerComponent(mainTable);
        mainTable.setRowHeight(20);
        mainTable.getTableHeader().setBackground(ReportTheme.DEFAULT_TBL_HDR_BG);
        mainTable.getTableHeader().setForeground(ReportTheme.DEFAULT_TBL_HDR_FG);
        mainTable.setRowSelectionAllowed(true);
        mainTable.setColumnSelectionAllowed(true);
        // Columns keep their own widths and the table scrolls sideways; updateAutoResizeMode
        // switches to fill mode only when all columns fit.
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Click handler: records the click time, widens a shift-click to the whole row, opens
        // hyperlinks in flagged columns, and otherwise passes the cell's key, group and column to
        // handleMouseClickWithFlag.
        mainTable.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // Lets the selection listener below ignore the selection change this click causes
                // within the next 500 ms, so the click is not handled twice.
                lastClickTime = System.currentTimeMillis();
                final int row = mainTable.rowAtPoint(e.getPoint());
                final int col = mainTable.columnAtPoint(e.getPoint());
                if (row != -1 && col != -1)
                {
                    // A shift-click with at most one selected column selects every column of the
                    // clicked row; on a 6-column table, row 3 becomes cells (3,0) through (3,5).
                    if (e.isShiftDown() && mainTable.getSelectedColumnCount() <= 1)
                    {
                        mainTable.clearSelection();
                        mainTable.addRowSelectionInterval(row, row);
                        mainTable.addColumnSelectionInterval(0, mainTable.getColumnCount() - 1);
                    }
                    // A click whose modifier value is exactly 4 skips the link check and is
                    // treated as a drilldown click, even on a link column.
                    if (e.getModifiers() != 4)
                    {
                        int convertColIndex = mainTable.convertColumnIndexToModel(col);
                        // linkColumns is indexed by model column, so the view index is converted
                        // first. A flagged column consumes the click even when its cell holds no
                        // href.
                        if (linkColumns.length > convertColIndex && linkColumns[convertColIndex])
                        {
                            String link =
                                SMDUtils
                                .getHrefLink(Utils.getString(mainTable.getValueAt(row, col)));
                            if (!Utils.checkNullEmpty(link))
                            {
                                openLink(link);
                            }
                            return;
                        }
                    }
                    // Remembered so that saveViewContext can store it and restoreViewContext can
                    // reselect it.
                    drilldownRow = row;
                    drilldownColumn = col;
                    MasterKeyDetails masterKeyDetails = getMasterKeyDetailsAt(row);
                    Object groupName = null;
                    Object columnName = null;
                    // In a pivot the row and column indexes identify the cell. Otherwise the group
                    // is the first column's value and the column is its header name.
                    if (reportDetails.isPivot())
                    {
                        groupName = row;
                        columnName = col;
                    }
                    else
                    {
                        groupName = mainTable.getValueAt(row, 0);
                        columnName = mainTable.getColumnName(col);
                    }
                    // The final flag tells the handler whether a master key was found. Total rows
                    // and rows past the key list give null.
                    if (masterKeyDetails != null)
                    {
                        handleMouseClickWithFlag(e, masterKeyDetails, groupName, columnName, mainTable.getValueAt(row, col), true);
                    }
                    else
                    {
                        handleMouseClickWithFlag(e, null, groupName, columnName, mainTable.getValueAt(row, col), false);
                    }
                }
                else
                {
                    // A click outside any cell is still reported, with every value null.
                    handleMouseClickWithFlag(e, null, null, null, null, false);
                }
            }
        });
        // Keyboard and programmatic selection changes fire the same drilldown action as a click,
        // through fireActionEvent with no mouse event.
        mainTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {

                    private boolean adjusting = false;

                    public void valueChanged(ListSelectionEvent event)
                    {
                        // An event is handled only when neither it nor the previous event was
                        // adjusting, so the settling event that ends a drag is skipped as well.
                        boolean wasAdjusting = adjusting;
                        adjusting = event.getValueIsAdjusting();
                        if (wasAdjusting || adjusting)
                        {
                            return;
                        }
                        // Changes within 500 ms of a mouse click were already handled by the click
                        // listener and are dropped here.
                        if (System.currentTimeMillis() - lastClickTime <= 500)
                        {
                            return;
                        }
                        // getSelectedRow and getSelectedColumn give the first selected index, so
                        // for a range the top-left cell is reported.
                        final int row = mainTable.getSelectedRow();
                        final int col = mainTable.getSelectedColumn();
                        if (row != -1 && col != -1)
                        {
                            drilldownRow = row;
                            drilldownColumn = col;
                            MasterKeyDetails masterKeyDetails = getMasterKeyDetailsAt(row);
                            Object groupName = null;
                            Object columnName = null;
                            if (reportDetails.isPivot())
                            {
                                groupName = row;
                                columnName = col;
                            }
                            else
                            {
                                groupName = mainTable.getValueAt(row, 0);
                                columnName = mainTable.getColumnName(col);
                            }

                            if (masterKeyDetails != null)
                            {
                                fireActionEvent(null, masterKeyDetails, groupName, columnName,
                                        mainTable.getValueAt(row, col));
                            }
                            else
                            {
                                fireActionEvent(null, null, groupName, columnName,
                                        mainTable.getValueAt(row, col));
                            }
                        }
                        else
                        {
                            // A selection that became empty fires with all values null.
                            fireActionEvent(null, null, null, null, null);
                        }
                    }
                });
        // Hand cursor over columns that have a drilldown report, over every cell when graphical
        // explorer is enabled or the report is a pivot, and over flagged link cells whose value
        // holds an href.
        mainTable.addMouseMotionListener(new MouseMotionAdapter()
        {

            @Override
            public void mouseMoved(MouseEvent e)
            {
                /**
                 * Show the hand cursor over drilldown columns and links.
                 */
                int row = mainTable.rowAtPoint(e.getPoint());
                int col = mainTable.columnAtPoint(e.getPoint());
                String columnName = mainTable.getColumnName(col);
                List<DrilldownReportData> reports =
                    ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(),
                            columnName);
                if ((row != -1 && col != -1 && reports.size() != 0)
                        || isGraphicalExplorerEnabled()
                        || reportDetails.isPivot())
                {
                    mainTable.setCursor(handCursor);
                }
                else
                {
                    // linkColumns is null until the first full load finishes, hence the null check
                    // in this test.
                    int modelConvertedColumn = mainTable.convertColumnIndexToModel(col);
                    if (linkColumns != null
                            && linkColumns.length > modelConvertedColumn
                            && linkColumns[modelConvertedColumn]
                            && !Utils.checkNullEmpty(SMDUtils.getHrefLink(Utils.getString(mainTable
                                    .getValueAt(row, col)))))
                    {
                        mainTable.setCursor(handCursor);
                    }
                    else
                    {
                        mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });

        // Header cells draw the HTML label when one is set, and turn vertical for vertical headers
        // or for pivot-only columns under vertical pivot headers. Their alignment comes from the
        // header format masks.
        mainTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(columnModel)
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
            {
                // htmlColumnNames is in model order, so the view column is converted before the
                // lookup; name keeps the original header value for mask matching.
                int modelIndex = table.convertColumnIndexToModel(column);
                String name = value == null ? "" : value.toString();
                String label = name;
                if (htmlColumnNames != null)
                {
                    label = htmlColumnNames.get(modelIndex);
                }
                String writeName = null;
                // Only labels with a <br> tag, in any case, are wrapped in <HTML> so that Swing
                // renders the line break; other labels stay plain text.
                if (label.toLowerCase().indexOf("<br>") != -1)
                {
                    writeName = "<HTML>" + label + "</HTML>";
                }
                else
                {
                    writeName = label;
                }
                JLabel component = null;
                boolean fVertical = reportDetails.getTableReportDefinition().isVerticalHeaders();
                boolean pivotVertical =
                    reportDetails.isPivot() && reportDetails.getPivotConfig() != null
                    && reportDetails.getPivotConfig().isVerticalPivotHeaders();
                // The pivot test looks up the view column index in the pivot-only column indices.
                if (fVertical
                        || (pivotVertical && reportDetails.getPivotConfig().getPivotOnlyColumnIndices()
                                .contains(column)))
                {
                    // A JideLabel is used because it can draw rotated text. It copies colour and
                    // font from the normal renderer component so vertical and horizontal headers
                    // match.
                    component = new JideLabel();
                    JLabel baseComponent =
                        (JLabel) super.getTableCellRendererComponent(table, writeName, isSelected,
                                hasFocus, row, column);
                    component.setForeground(baseComponent.getForeground());
                    component.setFont(baseComponent.getFont());
                    ((JideLabel) component).setText(writeName);
                    ((JideLabel) component).setOrientation(JideLabel.VERTICAL);
                    ((JideLabel) component).setClockwise(false);
                }
                else
                {
                    component =
                            (JLabel) super.getTableCellRendererComponent(table, writeName, isSelected,
                                hasFocus, row, column);
                }
                // Each header cell gets a raised bevel using its own background and gray.
                component.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                        component.getBackground(), Color.gray));
                // Masks of kind 26 are scanned in order, and each value is parsed as a Swing
                // alignment constant. An ALL-COLUMNS mask sets a default; a mask matching this
                // header's name sets the alignment and stops the scan, so it wins whichever order
                // the two come in.
                List<FormatMask> allMasks =
                        FormatMaskUtils.getFormatMasks(reportDetails, 26);
                for (int i = 0; i < allMasks.size(); i++)
                {
                    FormatMask mask = allMasks.get(i);
                    if (Utils.checkEquals(mask.getColumnName(), "ALL-COLUMNS"))
                    {
                        component.setHorizontalAlignment(Integer.parseInt(mask.getMaskValue()));
                    }

                    if (mask.isColumnMatched(name))
                    {
                        component.setHorizontalAlignment(Integer.parseInt(mask.getMaskValue()));
                        break;
                    }
                }
                return component;
            }
        });
        // Ctrl+C runs CopyAction only when the COPY_DATA feature resolves to 1. Otherwise the
        // table's "copy" action is replaced by one that does nothing, which also disables the
        // JTable's own copy.
        final KeyStroke copyKey;
        if (FeatureResolver.getInstance().resolveFeature("COPY_DATA") == 1)
        {
            copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
            mainTable.registerKeyboardAction(new CopyAction(), "Copy", copyKey,
                    JComponent.WHEN_FOCUSED);
        }
        else
        {
            mainTable.getActionMap().put("copy", new AbstractAction()
            {

                public void actionPerformed(ActionEvent e)
                {

                }
            });
        }

        /** Set up row header table. */
        rowHeaderModel = new RowCountTableModel();
        // Row numbers come from RowCountTableModel. This table shares the main selection model,
        // set below, so a selected row is highlighted in both tables.
        rowHeaderTable = new JTable(rowHeaderModel) {};

        // Configure the appearance of the row header table
        rowHeaderTable.setForeground(UIManager.getColor("TableHeader.foreground"));
        rowHeaderTable.setBackground(new Color(220, 220, 220));
        rowHeaderTable.setFont(UIManager.getFont("TableHeader.font"));

        rowHeaderTable.setRowSelectionAllowed(true);
        rowHeaderTable.setColumnSelectionAllowed(false);
        rowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The row header gets its own viewport, so it scrolls vertically with the main table while
        // staying fixed horizontally.
        rowHeaderViewport = new JViewport();
        rowHeaderViewport.setBackground(Color.white);
        rowHeaderViewport.setView(rowHeaderTable);
        // set sizes of the row header viewport
        TableColumn rowHeaderColumn = rowHeaderTable.getColumnModel().getColumn(0);
        // Min, max and preferred widths are all 35 pixels, so the user cannot resize the
        // row-number column.
        rowHeaderColumn.setPreferredWidth(35);
        rowHeaderColumn.setMinWidth(35);
        rowHeaderColumn.setMaxWidth(35);
        rowHeaderViewport.setPreferredSize(rowHeaderTable.getMaximumSize());

        TableModel model = mainTable.getModel();
        // Listens to the model the table displays and keeps the row-number count equal to its
        // rows. With no rows the row header is removed; otherwise updateRowHeader decides from the
        // show-line-number setting.
        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                if (model.getColumnCount() != 0)
                {
                    rowHeaderModel.setRowCount(model.getRowCount());
                    if (model.getRowCount() == 0)
                    {
                        scrollPane.setRowHeader(null);
                    }
                    else
                    {
                        updateRowHeader();
                    }
                }
                else
                {
                    // With no columns the row numbers are cleared, but the row header viewport is
                    // left as it was.
                    rowHeaderModel.setRowCount(0);
                }
            }
        });
        // An equal row height keeps each row number aligned with its row.
        rowHeaderTable.setRowHeight(mainTable.getRowHeight());
        // Because the selection model is shared, clicking a row number selects that row in the
        // main table.
        rowHeaderTable.setSelectionModel(mainTable.getSelectionModel());
        // Apply renderer
        mainRenderer = new FormatCellRenderer(this, columnModel, rowHeaderTable, false);
        mainTable.setDefaultRenderer(Object.class, mainRenderer);

        rowHeaderRenderer = new FormatCellRenderer(this, columnModel, rowHeaderTable, true);
        rowHeaderTable.setDefaultRenderer(Object.class, rowHeaderRenderer);

        // A zero preferred viewport size stops the table's preferred size from forcing the
        // enclosing layout larger; the scroll pane takes whatever space the panel gives it.
        mainTable.setPreferredScrollableViewportSize(new Dimension(0, 0));
        // Hierarchical child views get a ChildScrollPane, and each of their resizes also lays out
        // chartPanel again.
        if (Utils.getBoolean((String) reportDetails.getContextInformation("HIERARCHICAL_CHILD")))
        {
            scrollPane = new HierarchicalTableView.ChildScrollPane(mainTable);
            scrollPane.addComponentListener(new ComponentAdapter()
            {

                @Override
                public void componentResized(ComponentEvent e)
                {
                    super.componentResized(e);
                    chartPanel.revalidate();
                    chartPanel.doLayout();
                }
            });
        }
        else
        {
            scrollPane = new ResultScrollPane(mainTable);
        }
        // Handle clicks on the scroll pane outside the table.
        scrollPane.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                handleMouseClickWithFlag(e, null, null, null, null, false);
            }
        });
        scrollPane.setRowHeader(rowHeaderViewport);
        scrollPane.getViewport().setBackground(Color.white);

        /**
         * Update the auto-resize mode when the scroll pane is resized.
         */
        scrollPane.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                updateAutoResizeMode();
            }

        });

        mainPanel.add(scrollPane);
        chartPanel.add(mainPanel);
        // Header panel at the top of the report.
        chartPanel.add(headerPanel, BorderLayout.NORTH);
        // Each resize of the chart panel recomputes widths from the new viewport width, using the
        // user widths when any were applied.
        chartPanel.addComponentListener(new ComponentAdapter()
        {

            @Override
            public void componentResized(ComponentEvent e)
            {
                if (userColumnWidths != null)
                {
                    applyUserColumnWidths(userColumnWidths);
                }
                else
                {
                    autoSizeColumns();
                }
            }
        });
    }

    /**
     * Sums the applied widths. It switches to AUTO_RESIZE_ALL_COLUMNS only when userColumnWidths
     * is set, every entry is -1 and the sum fits the viewport. For example, widths of 100 and 150
     * in a 300-pixel viewport are stretched to fill it, while a total of 400 keeps AUTO_RESIZE_OFF
     * and a horizontal scroll bar. With userColumnWidths null, auto-resize stays off.
     */
    private void updateAutoResizeMode()
    {
        int width = 0;
        for (int i = 0; columnWidths != null && i < columnWidths.length; i++)
        {
            width += columnWidths[i];
        }
        // If all columns are automatic and fit the viewport, then set auto-resize
        // to AUTO_RESIZE_ALL_COLUMNS, otherwise turn auto-resize off.
        boolean allAuto = false;
        if (userColumnWidths != null)
        {
            allAuto = true;
            for (int uw : userColumnWidths)
            {
                if (uw != -1)
                {
                    allAuto = false;
                }
            }
        }
        if (allAuto && width <= scrollPane.getViewport().getExtentSize().width)
        {
            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        else
        {
            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }

    /**
     * Sends handleMouseClickWithFlag a synthetic left click on column 0 of the first row that is
     * not a TotalValue row. With two report total rows on top, row 2 is used. An empty table, or
     * one holding only total rows, is left alone.
     */
    @Override
    public void onRelease()
    {

        if (tableModel.getRowCount() <= 0 || tableModel.getColumnCount() <= 0)
        {
            return;
        }
        int row = 0;
        int col = 0;
        while (row < mainTable.getRowCount() && mainTable.getValueAt(row, 0) instanceof TotalValue)
        {
            row++;
        }
        if (row >= mainTable.getRowCount())
        {
            return;
        }
        MasterKeyDetails masterKeyDetails = getMasterKeyDetailsAt(row);
        if (masterKeyDetails != null)
        {
            handleMouseClickWithFlag(
                    new MouseEvent(mainTable, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false),
                    masterKeyDetails, mainTable.getValueAt(row, 0),
                    mainTable.getColumnName(col),
                    mainTable.getValueAt(row, col),
                    true);
        }
        else
        {
            handleMouseClickWithFlag(
                    new MouseEvent(mainTable, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false),
                    null, null, null, null, false);
        }

    }

    /**
     * One entry per model row with four items: the master key, the first column's value, the first
     * column's name, then the first column's value again. Rows are read through the main table, so
     * they follow the view's sorted order.
     */
    @Override
    public List<List<Object>> getRowData()
    {
        List<List<Object>> returnValue = new ArrayList<List<Object>>();
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            List<Object> rowValue = new ArrayList<Object>();
            rowValue.add(getMasterKeyDetailsAt(i));
            rowValue.add(mainTable.getValueAt(i, 0));
            rowValue.add(mainTable.getColumnName(0));
            rowValue.add(mainTable.getValueAt(i, 0));
            returnValue.add(rowValue);
        }
        return returnValue;
    }

    /**
     * Takes the model row for the view row and subtracts one for each TotalValue row above it in
     * the view. For example, model row 5 with two total rows above gives key index 3. Returns null
     * for total rows, when there is no report data, or when the index is past the key list.
     */
    public MasterKeyDetails getMasterKeyDetailsAt(int row)
    {
        if (reportDetails.getReportData() == null || mainTable.getValueAt(row, 0) instanceof TotalValue)
        {
            return null;
        }
        int index = columnModel.getModelRow(row);
        for (int i = 0; i < row; i++)
        {
            if (mainTable.getValueAt(i, 0) instanceof TotalValue)
            {
                index--;
            }
        }
        if (index < reportDetails.getReportData().getMasterKeysData().getKeys().size())
        {
            return reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Get formatted string representing the value at (row, col) in the view.
     * @param row row
     * @param col column
     * @return formatted value
     */
    public String getFormattedValueAt(int row, int col)
    {
        // formatMasks is read by model column, while formatCell takes the view column for the name
        // lookup.
        Object value = mainTable.getValueAt(row, col);
        int modelCol = mainTable.convertColumnIndexToModel(col);
        List<FormatMask> colMasks = formatMasks.get(modelCol);
        return formatCell(col, value, colMasks);
    }

    /**
     * Return formatted string representing value in (row, col) for the current
     * format masks.
     *
     * @param col
     *            column in JTable
     * @param value
     *            value to be formatted
     * @param masks
     *            table format for given column
     * @return string representing cell
     */
    public String formatCell(int col, Object value, List<FormatMask> masks)
    {
        // Formatting is looked up by the view column's header name together with the given masks.
        return FormatMaskUtils.applyFormatting(masks, mainTable.getColumnName(col), value);
    }

    /**
     * Full refresh: clears auto-fit and the moved-column history, reloads everything with
     * reloading false, drops the old sort, then reapplies the saved view context. sortOrder is
     * nulled after loadData, so only a sort stored in the context is brought back.
     */
    @Override
    protected void refreshContent() throws DataFormatException
    {
        this.autoFit = false;
        movedColumns = new ArrayList<String[]>();
        loadData(false);
        sortOrder = null;
        restoreViewContext();
    }

    /**
     * Clears the model and refills it from the report data. With reloading true only the rows
     * change. Otherwise masks, names, widths, row height, sort listener, column classes, theme,
     * headers, scroll position and link flags are rebuilt as well. Failures while filling are
     * logged and rethrown as DataFormatException.
     */
    private void loadData(boolean reloading) throws DataFormatException
    {
        drilldownRow = -1;
        drilldownColumn = -1;
        // Reset the sorted model and clear the data before refreshing.
        columnModel.resort();
        tableModel.clearData();
        this.reloading = reloading;

        /**
         * If the view panel has zero size (is being initialized), then set the
         * auto-resize mode for the table to JTable.AUTO_RESIZE_ALL_COLUMNS so
         * the sizes can be calculated.
         */
        if (getReportPanel().getSize().getWidth() == 0)
        {
            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        else
        {
            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        if (reportHost != null
                && reportHost.getRootContainer() instanceof CompositeReportView)
        {
            titleAlignment = reportDetails.getGeneralReportDefinition().getTitleAlignment();
        }
        updateHeader();
        // Populate the table, adding totals.
        if (reportDetails.getReportData() != null)
        {
            try
            {
                // Totals are included when the definition shows them. Break totals are recomputed
                // only on a full load, and a reload passes lazy loading so ReportTableModel
                // receives the rows through setData.
                fillTableModelOptions(reportDetails, tableModel,
                        reportDetails.getTableReportDefinition().isShowTotals(), !reloading,
                        reloading);
            }
            catch (Exception e)
            {
                ClientLogger.logException(e);
                throw new DataFormatException(e.getMessage());
            }
        }
        else
        {
            // Without report data the model ends up with no rows and no columns.
            tableModel.setDataVector(new Vector(), new Vector());
        }
        // No need to redo format and everything already set up if reloading.
        if (!reloading)
        {
            // Starts empty, so a report without data gives zero columns and empty name lists.
            List<?> columnsData = new ArrayList<ColumnData>();
            if (reportDetails.getReportData() != null)
            {
                columnsData = reportDetails.getReportData().getColumns();
            }

            Vector<String> columnsVector = new Vector<String>();
            rawColumnNames = new ArrayList<String>();

            for (int i = 0; columnsData != null && i < columnsData.size(); i++)
            {
                String columnName = columnsData.get(i).toString();
                columnsVector.add(columnName);
                rawColumnNames.add(columnName);
            }

            // Masks, renderer configuration and both name lists are built before autoSizeColumns,
            // which returns early while formatMasks is null.
            formatMasks = FormatMaskUtils.createFormatMasksForColumns(reportDetails, columnsVector);
            applyFormatMasksToRenderers();
            columnNames = FormatMaskUtils.getFormattedColumnNames(reportDetails);
            htmlColumnNames = FormatMaskUtils.getFormattedColumnNames(reportDetails, false);

            autoSizeColumns();
            // A positive ROW-HEIGHT in the advanced options replaces the default 20 pixels;
            // otherwise the default is used.
            int userRowHeight =
                    Utils.getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                                    "ROW-HEIGHT"), -1);
            if (userRowHeight > 0)
            {
                mainTable.setRowHeight(userRowHeight);
            }
            else
            {
                mainTable.setRowHeight(20);
            }
            // The sort wrapper is pointed at the refilled model and the header listener is
            // replaced on every full load. addHeaderSortListener removes the listeners it added
            // earlier, so a click sorts once.
            columnModel.setModel(tableModel);
            addHeaderSortListener();

            if (reportDetails.getReportData() != null)
            {
                // Classes are read from each ColumnData in model order and handed to the sort
                // wrapper.
                Class[] columnClasses = new Class[columnsData.size()];
                for (int i = 0; i < columnsData.size(); i++)
                {
                    columnClasses[i] = ((ColumnData) columnsData.get(i)).getColumnClass();
                }
                columnModel.setColumnClasses(columnClasses);
            }
            applyTheme(ReportUtils.getReportTheme(reportDetails));
            updateRowHeader();
            updateHeaderGroups();
            mainTable.repaint();
            // Scroll bars return to the top-left; restoreViewContext may later move them back to
            // saved positions.
            scrollPane.getHorizontalScrollBar().setValue(0);
            scrollPane.getVerticalScrollBar().setValue(0);

            // Link flags are assigned last, so during a full load linkColumns still holds the
            // previous flags up to this point.
            linkColumns = ReportTotals.getFlaggedColumns(reportDetails);
        }
    }

    /**
     * Both renderers get the same mask list. A configuration error is logged and shown as a
     * message rather than thrown. Called after every sort as well as on load.
     */
    protected void applyFormatMasksToRenderers()
    {
        try
        {
            mainRenderer.configure(reportDetails, formatMasks);
            rowHeaderRenderer.configure(reportDetails, formatMasks);
        }
        catch (DataFormatException e)
        {
            ClientLogger.logException(e);
            IconLoader.showMessage(getReportPanel(), e.getMessage());
        }
    }

    /**
     * Builds nested ColumnGroup headers from the span layers and sets the header height. Each view
     * column starts as a list holding its TableColumn. Layers are walked from last to first, and
     * each group takes the current top item of every column in its extent and becomes that
     * column's new top, so the first layer ends outermost. Only the top group of each column is
     * registered with the header, once.
     */
    protected void updateHeaderGroups()
    {
        // The row count starts from ReportTotals.getDecimalPlaces and gains one for each extra
        // header row; with a value of 1 and two group layers this gives 3 rows, or 66 pixels at 22
        // each.
        int columnHeaderDecimalPlaces = ReportTotals.getDecimalPlaces(reportDetails);
        List<List<List<Object>>> spanLayers = ReportTotals.groupSpanLayers(reportDetails);
        GroupableTableHeader tableHeader = (GroupableTableHeader) mainTable.getTableHeader();
        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        if (spanLayers == null || spanLayers.isEmpty())
        {
            // No column groups: reordering is allowed.
            tableHeader.setReorderingAllowed(true);
        }
        else
        {
            TableColumnModel columnModel = mainTable.getColumnModel();
            // Each list starts with the column itself and grows as layers wrap it.
            List<Object>[] layerLists = new List[columnModel.getColumnCount()];
            for (int i = 0; i < layerLists.length; i++)
            {
                List<Object> group = new ArrayList<Object>();
                group.add(columnModel.getColumn(i));
                layerLists[i] = group;
            }
            for (int layerIndex = spanLayers.size() - 1; layerIndex >= 0; layerIndex--)
            {
                List<List<Object>> layer = spanLayers.get(layerIndex);
                for (int groupIndex = 0; groupIndex < layer.size(); groupIndex++)
                {
                    List<?> group = layer.get(groupIndex);
                    String label = (String) group.get(0);
                    // extents hold the start column, the span and a row style index, where -1
                    // means no style; {2, 3, -1} covers view columns 2 to 4 with no style.
                    int[] extents = (int[]) group.get(1);
                    ColumnGroup headerCell = new ColumnGroup(null, label,
                            (extents[2] == -1 ? null : theme.getRowStyle(extents[2])));
                    for (int i = extents[0]; i < extents[0] + extents[1]; i++)
                    {
                        List<Object> groupList = layerLists[i];
                        headerCell.add(groupList.get(groupList.size() - 1));
                        groupList.add(headerCell);
                    }
                }
            }
            List<ColumnGroup> groupsAdded = new ArrayList<ColumnGroup>();
            int columnHeaderRowCount = 1;
            for (int colIndex = 0; colIndex < layerLists.length; colIndex++)
            {
                List<Object> group = layerLists[colIndex];
                Object lastCell = group.get(group.size() - 1);
                columnHeaderRowCount = Math.max(columnHeaderRowCount, group.size());
                if (lastCell instanceof ColumnGroup && !groupsAdded.contains(lastCell))
                {
                    groupsAdded.add((ColumnGroup) lastCell);
                    tableHeader.addColumnGroup((ColumnGroup) lastCell);
                }
            }
            columnHeaderDecimalPlaces += (columnHeaderRowCount - 1);
            // Reordering is turned off because the groups were built against these column
            // positions.
            tableHeader.setReorderingAllowed(false);
        }
        // TABLE-HEADER-HEIGHT in the advanced options overrides the computed height. For a pivot,
        // a header height other than -1 in the pivot config overrides both.
        int height = Utils.getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                        "TABLE-HEADER-HEIGHT"), (columnHeaderDecimalPlaces * 22));
        if (reportDetails.isPivot())
        {
            height =
                    (reportDetails.getPivotConfig().getHeaderHeight() == -1 ? height
                            : reportDetails.getPivotConfig().getHeaderHeight());
        }
        tableHeader.setHeaderHeight(height);
    }

    /**
     * A null theme falls back to a default ReportTheme. Gridlines are applied to both tables
     * alike, and with gridlines off the intercell spacing is zeroed so no gap shows between cells.
     * Header colours and font are set last in both cases.
     */
    protected void applyTheme(ReportTheme theme)
    {
        if (theme == null)
        {
            theme = new ReportTheme();
        }
        if (theme.isShowGridlines())
        {
            mainTable.setShowGrid(true);
            mainTable.setShowHorizontalLines(true);
            mainTable.setShowVerticalLines(true);
            mainTable.setIntercellSpacing(new Dimension(1, 1));
            mainTable.setGridColor(theme.getGridlinesColor());

            rowHeaderTable.setShowGrid(true);
            rowHeaderTable.setShowHorizontalLines(true);
            rowHeaderTable.setShowVerticalLines(true);
            rowHeaderTable.setIntercellSpacing(new Dimension(1, 1));
            rowHeaderTable.setGridColor(theme.getGridlinesColor());
        }
        else
        {
            mainTable.setShowGrid(false);
            mainTable.setShowHorizontalLines(false);
            mainTable.setShowVerticalLines(false);
            mainTable.setIntercellSpacing(new Dimension(0, 0));

            rowHeaderTable.setShowGrid(false);
            rowHeaderTable.setShowHorizontalLines(false);
            rowHeaderTable.setShowVerticalLines(false);
            rowHeaderTable.setIntercellSpacing(new Dimension(0, 0));
        }
        mainTable.getTableHeader().setBackground(theme.getTableHeaderBackground());
        mainTable.getTableHeader().setFont(theme.getTableHeaderFont().createJavaFont());
        mainTable.getTableHeader().setForeground(theme.getTableHeaderFont().getForeground());
    }

    /**
     * Add a header listener that sorts by the clicked column, replacing any
     * previously added one.
     */
    public void addHeaderSortListener()
    {

        // A single click on a header sorts that column, switching direction from its current
        // state; clicks are ignored while only totals are shown.
        MouseAdapter listMouseListener = new MouseAdapter()
        {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (reportDetails.getTableReportDefinition().isShowOnlyTotals())
                {
                    return;
                }
                // The x position gives the view column, which is converted to a model index
                // because sort state and rawColumnNames are indexed by model. A click past the
                // last column gives -1 and is ignored.
                int viewColumn = mainTable.getColumnModel().getColumnIndexAtX(e.getX());
                int convertColIndex = mainTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && convertColIndex != -1)
                {
                    boolean sortAscending;
                    // A sort state of 0 leads to a descending sort; any other state leads to an
                    // ascending one.
                    if (columnModel.getColumnSortState(convertColIndex) == 0)
                    {
                        sortAscending = false;
                    }
                    else
                    {
                        sortAscending = true;
                    }
                    // Marks the next reload as partial and clears the suppressed duplicate column
                    // count before sorting.
                    reloading = true;
                    reportDetails.getTableReportDefinition().setSuppressDuplicateColumnCount(0);
                    // Sorting a pivot that shows group totals is refused with a localised message.
                    if (reportDetails.isPivot() && reportDetails.getPivotConfig() != null
                            && reportDetails.getPivotConfig().isShowGroupTotal())
                    {
                        IconLoader.showLocalizedMessage(getReportPanel(),
                                "TableReportView.SortWithPivotGroup");
                        return;
                    }
                    // With totals shown and present, the rows are reloaded through reloadData
                    // before the sort is applied.
                    if (reportDetails.getTableReportDefinition().isShowTotals()
                            && (reportDetails == null || reportDetails.getTotals().size() != 0))
                    {
                        reloadData();
                    }
                    mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    columnModel.setSortColumn(convertColIndex, sortAscending);
                    mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    applyFormatMasksToRenderers();

                    // Stored by raw name, with OptionCatalog's first sort order meaning ascending,
                    // which matches how applySortOrder reads items back.
                    SortOrder newOrder = new SortOrder();
                    List<SortOrder.SortItem> sortItems = new ArrayList<SortOrder.SortItem>();
                    sortItems.add(new SortOrder.SortItem(rawColumnNames.get(convertColIndex),
                            OptionCatalog.getSortOrders()[(sortAscending ? 0 : 1)]));
                    newOrder.setSortItems(sortItems);
                    sortOrder = newOrder;
                }
            }
        };

        // Listeners added by earlier calls are removed from the header before the new one is
        // added, so after several full loads a click still sorts once.
        JTableHeader header = mainTable.getTableHeader();
        for (int i = 0; i < headerMouseListeners.size(); i++)
        {
            header.removeMouseListener(headerMouseListeners.get(i));
        }
        header.addMouseListener(listMouseListener);
        headerMouseListeners.add(listMouseListener);
    }

    /**
     * Apply the given sort order over the current contents of the view.
     * @param order sort order to apply
     */
    public void applySortOrder(SortOrder order)
    {
        // Applies a multi-column sort. Each item's raw column name is looked up in rawColumnNames,
        // and the item counts as ascending when its order equals OptionCatalog's first sort order.
        // For example, items (Region, first order) and (Sales, second order) with raw names
        // [Region, Sales] give sortColumns {0, 1} and ascending {true, false}. A name that is not
        // found gives index -1.
        sortOrder = order;
        reloading = true;
        reportDetails.getTableReportDefinition().setSuppressDuplicateColumnCount(0);

        if (reportDetails.getTableReportDefinition().isShowTotals()
                && reportDetails.getTotals().size() != 0)
        {
            reloadData();
        }

        List<SortOrder.SortItem> items = order.getSortItems();
        int[] sortColumns = new int[items.size()];
        boolean[] sortAscending = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++)
        {
            SortOrder.SortItem item = items.get(i);
            sortColumns[i] = rawColumnNames.indexOf(item.getColumn());
            sortAscending[i] = item.getOrder().equals(OptionCatalog.getSortOrders()[0]);
        }
        mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        columnModel.setSortColumns(sortColumns, sortAscending);
        mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        applyFormatMasksToRenderers();
        mainTable.getTableHeader().repaint();

    }

    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    public List<String> getRawColumnNames()
    {
        return rawColumnNames;
    }

    public List<String[]> getMovedColumns()
    {
        // Name pairs recorded since the last refresh.
        return movedColumns;
    }

    /**
     * Returns a copy, so callers cannot change the stored widths; null before any widths were
     * applied.
     */
    public int[] getColumnWidths()
    {
        return (columnWidths == null ? null : columnWidths.clone());
    }

    /**
     * Columns with a width mask get that width. The rest share the viewport width equally, but
     * never less than getMinColumnWidth. Nothing happens before the table and masks exist.
     */
    protected void autoSizeColumns()
    {
        if (mainTable == null || formatMasks == null)
        {
            return;
        }
        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        int[] widths =
                computeColumnWidths(formatMasks, theme.getFont(), getMinColumnWidth(), this.scrollPane
                        .getViewport().getExtentSize().width, true);
        setColumnWidths(widths);
        return;
    }

    /**
     * Records the requested widths first, even when the table is not ready, so the next chart
     * resize applies them. The -1 entries are filled by fillUnsetWidths, which writes into the
     * same array.
     */
    protected void applyUserColumnWidths(int[] widths)
    {
        userColumnWidths = widths;
        if (mainTable == null || formatMasks == null)
        {
            return;
        }
        widths =
                fillUnsetWidths(widths, getMinColumnWidth(), this.scrollPane.getViewport()
                        .getExtentSize().width, true);
        setColumnWidths(widths);
        return;
    }

    /**
     * Applies widths by view position. A min or max width of 0 is first reset to 15 and to
     * unlimited, so a column hidden earlier can grow again. A width of 0 then pins min and max to
     * 0, which hides the column.
     */
    protected void setColumnWidths(int[] widths)
    {
        columnWidths = widths;
        TableColumnModel columnModel = mainTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            if (columnModel.getColumn(i).getMinWidth() == 0)
            {
                columnModel.getColumn(i).setMinWidth(15);
            }
            if (columnModel.getColumn(i).getMaxWidth() == 0)
            {
                columnModel.getColumn(i).setMaxWidth(Integer.MAX_VALUE);
            }
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
            if (widths[i] == 0)
            {
                columnModel.getColumn(i).setMinWidth(widths[i]);
                columnModel.getColumn(i).setMaxWidth(widths[i]);
            }
        }
        // Each call adds a column model listener. Its columnMoved records name pairs in
        // movedColumns and clears the suppressed duplicate count when a move touches one of the
        // suppressed leading columns.
        TableColumnModelListener listener =
                new TableColumnModelListener()
                {

                    public void columnAdded(TableColumnModelEvent e)
                    {}

                    public void columnRemoved(TableColumnModelEvent e)
                    {}

                    public void columnMoved(TableColumnModelEvent e)
                    {
                        int fromIndex = e.getFromIndex();
                        int toIndex = e.getToIndex();
                        // With a count of 2, moving view column 1 to 4 clears the count, while
                        // moving 3 to 5 keeps it.
                        if(fromIndex < reportDetails.getTableReportDefinition().getSuppressDuplicateColumnCount() ||
                            toIndex < reportDetails.getTableReportDefinition().getSuppressDuplicateColumnCount())
                        {
                            reportDetails.getTableReportDefinition().setSuppressDuplicateColumnCount(0);
                        }
                        if (fromIndex != toIndex)
                        {
                            // Names are read after the move from the from and to positions. A drag
                            // also fires columnMoved with equal indexes, and such events are not
                            // recorded.
                            movedColumns.add(new String[]{mainTable.getColumnName(fromIndex),
                                                          mainTable.getColumnName(toIndex)});
                        }
                    }

                    public void columnMarginChanged(ChangeEvent e)
                    {}

                    public void columnSelectionChanged(ListSelectionEvent e)
                    {}

                };
        columnModel.addColumnModelListener(listener);
        // Rechecks whether the new total fits the viewport.
        updateAutoResizeMode();
    }

    /**
     * MIN-COLUMN-WIDTH is a count of characters multiplied by the theme font's average character
     * width; 12 characters at 7 pixels give 84. Without the option the minimum is 100 pixels.
     */
    public int getMinColumnWidth()
    {
        int minWidth =
                Utils.getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                                "MIN-COLUMN-WIDTH"), -1);
        if (minWidth == -1)
        {
            return 100;
        }
        else
        {
            return IconLoader.measureAverageCharWidth(ReportUtils.getReportTheme(reportDetails)
                            .getFont(), true)
                            * minWidth;
        }
    }

    /**
     * Calculate width for each column based on the masks of the report.
     *
     * @param details
     *            structure for which to calculate column width.
     * @param minWidth
     *            minimum column width, or -1 for none.
     * @param availableWidth
     *            Total width available in viewport.
     * @return Array of widths.
     */
    public static int[] computeColumnWidths(ReportDetails details, int minWidth, int availableWidth)
    {
        // Measures the character width with allAutomatic false.
        return computeWidths(details, minWidth, availableWidth, false);
    }

    /**
     * Static path for callers without a view: builds masks from the report's column names and
     * computes widths the same way as autoSizeColumns. A report without data gives an empty array.
     */
    public static int[] computeWidths(ReportDetails details, int minWidth, int availableWidth,
            boolean allAutomatic)
    {
        if (details.getReportData() == null)
        {
            return new int[0];
        }
        List<?> columnsData = details.getReportData().getColumns();
        Vector<String> columnsVector = new Vector<String>();

        for (int i = 0; columnsData != null && i < columnsData.size(); i++)
        {
            columnsVector.add(columnsData.get(i).toString());
        }
        List<List<FormatMask>> formatMasks =
                FormatMaskUtils.createFormatMasksForColumns(details, columnsVector);
        return computeColumnWidths(formatMasks, ReportUtils.getReportTheme(details).getFont(), minWidth,
                availableWidth, allAutomatic);
    }

    /**
     * Mask widths are computed first, and the unset ones are then filled from the remaining space.
     */
    public static int[] computeColumnWidths(
            List<List<FormatMask>> formatMasks, SMDFont font, int minWidth, int availableWidth, boolean allAutomatic)
    {
        int[] widths = computeMaskWidths(formatMasks, font, allAutomatic);
        return fillUnsetWidths(widths, minWidth, availableWidth, allAutomatic);
    }

    /**
     * Fills in any unset width values, spreading the remaining space among all
     * unset columns.
     * @param widths array of currently set widths
     * @param minWidth minimum column width, or -1 for none.
     * @param availableWidth total width available, or -1 if no limit.
     * @return modified widths array (warning, this modifies the input array).
     */
    public static int[] fillUnsetWidths(int[] widths, int minWidth, int availableWidth, boolean allAutomatic)
    {
        // Sums the widths already set and shares what is left of availableWidth among the rest.
        int currentTotal = 0;
        int currentAutoColumns = 0;
        if (availableWidth == 0)
        {
            // Return the current set widths without changing anything.
            return widths;
        }
        // Sum the widths already set and count those columns so we can
        // calculate how to divide the remaining width.
        for (int width : widths)
        {
            if (width != -1)
            {
                currentTotal += width;
                // This counter holds the number of columns that already have a width.
                currentAutoColumns++;
            }
        }
        // With widths {120, -1, -1}, availableWidth 500 and minWidth 100, each unset column gets
        // (500 - 120) / 2 = 190. With availableWidth 300 the share would be 90, so it is raised to
        // 100. When availableWidth is -1, unset columns get minWidth.
        int remainingSize = minWidth;
        if (availableWidth != -1 && widths.length - currentAutoColumns > 0)
        {
            remainingSize = (availableWidth - currentTotal) / (widths.length - currentAutoColumns);
        }
        if (minWidth != -1 && remainingSize < minWidth)
        {
            remainingSize = minWidth;
        }
        for (int i = 0; i < widths.length; i++)
        {
            // Any negative entry is filled, while the sum above left out only entries equal to -1.
            if (widths[i] < 0)
            {
                widths[i] = remainingSize;
            }
        }
        return widths;
    }

    /**
     * Looks up each view column's identifier in the map and converts a width in characters to
     * pixels by the average character width. Missing columns and -1 stay automatic. {Region: 15}
     * with 7-pixel characters sets that column to 105 pixels.
     */
    public void applyWidthMap(Map<String, Integer> widthMap)
    {
        TableColumnModel columnModel = mainTable.getColumnModel();
        int[] widthArray = new int[columnModel.getColumnCount()];
        Arrays.fill(widthArray, -1);
        int charWidth = IconLoader.measureAverageCharWidth(ReportUtils.getReportTheme(reportDetails).getFont(), true);

        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            Integer width = widthMap.get(columnModel.getColumn(i).getIdentifier());
            if (width != null)
            {
                int userColumnWidth = (int) width;
                if (userColumnWidth != -1)
                {
                    widthArray[i] = userColumnWidth * charWidth;
                }
            }
        }
        applyUserColumnWidths(widthArray);
    }

    /**
     * Estimates widths from the width masks of each column; columns without a
     * width mask are left at -1.
     * @param formatMasks masks to use on width calculations
     * @param font font used in cells
     * @param allAutomatic passed on to the character width measurement
     * @return estimated widths.
     */
    private static int[] computeMaskWidths(
            List<List<FormatMask>> formatMasks, SMDFont font, boolean allAutomatic)
    {
        // Mask type 6 entries are read as widths in characters. Only the first non-empty one per
        // column counts, and a negative or unparseable value leaves -1. A value of 8.5 at 7 pixels
        // per character gives 59.
        int charWidth = IconLoader.measureAverageCharWidth(font, allAutomatic);
        int[] widths = new int[formatMasks.size()];
        Arrays.fill(widths, -1);
        for (int i = 0; i < formatMasks.size(); i++)
        {
            List<FormatMask> columnMasks = formatMasks.get(i);
            for (int maskIndex = 0; maskIndex < columnMasks.size(); maskIndex++)
            {
                FormatMask mask = columnMasks.get(maskIndex);
                // only want the first width mask found.
                if (mask.getType() != 6 || mask.getMaskValue() == null
                        || mask.getMaskValue().length() == 0)
                {
                    continue;
                }
                double width = Utils.getDouble(mask.getMaskValue(), -1.0);
                if (width >= 0)
                {
                    widths[i] = (int) (width * charWidth);
                }
                break;
            }
        }
        return widths;
    }

    public int[] getMaskWidths()
    {
        // Uses the same search as computeMaskWidths, but returns the mask value itself, parsed as
        // an integer, instead of multiplying it by a character width.
        int[] widths = new int[formatMasks.size()];
        Arrays.fill(widths, -1);
        for (int i = 0; i < formatMasks.size(); i++)
        {
            List<FormatMask> columnMasks = formatMasks.get(i);
            int width = -1;
            for (int maskIndex = 0; maskIndex < columnMasks.size(); maskIndex++)
            {
                FormatMask mask = columnMasks.get(maskIndex);
                // only want the first width mask found.
                if (mask.getType() != 6 || mask.getMaskValue() == null
                        || mask.getMaskValue().length() == 0)
                {
                    continue;
                }
                width = Integer.parseInt(mask.getMaskValue());
                widths[i] = width;
                break;
            }
        }
        return widths;
    }

    /**
     * Build an array reflecting the width of each column if the content had been
     * fitted to size. Columns with a width mask keep the width from the mask.
     */
    private int[] calculateFitWidths()
    {
        // Columns with a width mask keep it. Every other column gets the width of its widest
        // formatted cell text, measured with the theme font, plus 20 pixels; a longest text of 80
        // pixels gives 100. Every row is scanned, so the cost grows with rows times columns.
        SMDFont font = ReportUtils.getReportTheme(reportDetails).getFont();
        int[] widths = computeMaskWidths(formatMasks, font, true);
        FontMetrics metrics = mainRenderer.getComponent().getFontMetrics(font.createJavaFont());

        for (int col = 0; col < mainTable.getColumnCount(); col++)
        {
            if (widths[col] == -1)
            {
                int maxWidth = 0;
                int modelCol = mainTable.convertColumnIndexToModel(col);
                for (int row = 0; row < mainTable.getRowCount(); row++)
                {
                    String text =
                            formatCell(col, mainTable.getValueAt(row, col), formatMasks.get(modelCol));
                    if (text != null)
                    {
                        maxWidth =
                                Math.max(maxWidth, metrics.stringWidth(text));
                    }
                }
                widths[col] = (maxWidth + 20);
            }
        }
        return widths;
    }

    /**
     * If set to true, each column will be fitted to show enough space to display
     * the values in that column.
     */
    public void setAutoFit(boolean autoFit)
    {
        // Turning auto-fit off returns to mask- and viewport-based sizing rather than to any user
        // widths.
        this.autoFit = autoFit;
        if (autoFit)
        {
            setColumnWidths(calculateFitWidths());
        }
        else
        {
            autoSizeColumns();
        }
    }

    /**
     * Returns whether the columns are fitted to their content.
     */
    public boolean isAutoFit()
    {
        return autoFit;
    }

    /**
     * A new model of the report's rows with totals (report totals when refreshTotals, break
     * totals when refreshBreakTotals); the values of the columns flagged in stringColumns become
     * text, so exports keep them as text cells.
     */
    public static DefaultTableModel createTableModel(ReportDetails details, boolean refreshTotals,
            boolean[] stringColumns, boolean refreshBreakTotals, boolean lazyLoad) throws DataFormatException
    {
        DefaultTableModel model = new DefaultTableModel();
        // A report without data gives an empty model with no columns.
        if (details.getReportData() == null)
        {
            return model;
        }
        fillTableModelOptions(details, model, refreshTotals, refreshBreakTotals, lazyLoad);
        // The conversion covers every model row and as many columns as both stringColumns and the
        // model have. TotalValue cells keep their type, so total rows can still be recognised.
        for (int row = 0; stringColumns != null && row < model.getRowCount(); row++)
        {
            for (int col = 0; col < stringColumns.length && col < model.getColumnCount(); col++)
            {
                Object value = model.getValueAt(row, col);
                if (stringColumns[col] && value != null && !(value instanceof TotalValue))
                {
                    model.setValueAt(String.valueOf(value), row, col);
                }
            }
        }
        return model;
    }

    /**
     * Non-lazy overload.
     */
    public static DefaultTableModel createTableModel(ReportDetails details, boolean refreshTotals,
            boolean[] stringColumns, boolean refreshBreakTotals) throws DataFormatException
    {
        return createTableModel(details, refreshTotals, stringColumns, refreshBreakTotals, false);
    }

    /**
     * Non-lazy overload with no string columns.
     */
    public static DefaultTableModel createTableModel(ReportDetails details, boolean refreshTotals,
            boolean refreshBreakTotals) throws DataFormatException
    {
        return createTableModel(details, refreshTotals, null, refreshBreakTotals, false);
    }

    /** The rows with report totals and break totals. */
    public static DefaultTableModel getDefaultTableModel(ReportDetails details) throws DataFormatException
    {
        return createTableModel(details, true, true);
    }

    /** The rows with report totals, and break totals when refreshBreakTotals. */
    public static TableModel getTableModel(ReportDetails details, boolean refreshBreakTotals) throws DataFormatException
    {
        return createTableModel(details, true, refreshBreakTotals);
    }

    /** createTableModel for this view's report. */
    public TableModel buildTableModel(boolean[] stringColumns, boolean refreshTotals, boolean refreshBreakTotals)
            throws DataFormatException
    {
        return createTableModel(reportDetails, refreshTotals, stringColumns, refreshBreakTotals, false);
    }

    /**
     * Fills the model with report and break totals, without lazy loading.
     */
    public static void fillTableModel(ReportDetails details, DefaultTableModel tableModel,
            boolean refreshTotals) throws DataFormatException
    {
        fillTableModelFull(details, tableModel, refreshTotals, true);
    }

    /**
     * Non-lazy variant that lets the caller choose whether break totals are added.
     */
    public static void fillTableModelFull(ReportDetails details, DefaultTableModel tableModel,
            boolean refreshTotals, boolean refreshBreakTotals) throws DataFormatException
    {
        fillTableModelOptions(details, tableModel, refreshTotals, refreshBreakTotals, false);
    }

    /**
     * Builds a copy of the data with report total rows inserted at the top and appended at the
     * end, and break totals inside, then loads it into the model. Totals are added only when
     * refreshTotals is set, the report has totals and there is at least one data row; otherwise
     * the data goes in unchanged. Lazy loading applies only to a ReportTableModel, which then
     * receives the rows through setData.
     */
    public static void fillTableModelOptions(ReportDetails details, DefaultTableModel tableModel,
            boolean refreshTotals, boolean refreshBreakTotals, boolean lazyLoad) throws DataFormatException
    {
        List<List<Object>> newData;
        // Report data is not null-checked here; the callers in this class check it first.
        List<List<Object>> data = details.getReportData().getData();
        List<?> columns = details.getReportData().getColumns();
        Vector<String> columnNames = new Vector<String>();

        for (int i = 0; columns != null && i < columns.size(); i++)
        {
            columnNames.add(columns.get(i).toString());
        }

        // Totals of type Report are separated from all other kinds.
        List<BreakTotal> breakTotals = details.getTotals();
        // Populate the model with the result set records, adding report totals
        // and, if requested, the other break totals.
        if (refreshTotals && breakTotals.size() != 0 && data.size() > 0)
        {
            newData = new ArrayList<List<Object>>(data);
            List<BreakTotal> reportTotals = new ArrayList<BreakTotal>();
            List<BreakTotal> notReportTotals = new ArrayList<BreakTotal>();
            for (int i = 0; i < breakTotals.size(); i++)
            {
                if ("Report".equals(breakTotals.get(i).getType()))
                {
                    reportTotals.add(breakTotals.get(i));
                }
                else
                {
                    notReportTotals.add(breakTotals.get(i));
                }
            }

            // One TotalValue(1, null) per column, passed to both report-total calls below.
            List<TotalValue> totalValues = new ArrayList<TotalValue>();
            for (int i = columnNames.size() - 1; i >= 0; i--)
            {
                totalValues.add(new TotalValue(1, null));
            }

            try
            {
                // indices holds, for each data row, how many rows were inserted before it in
                // newData, so data row i sits at i + indices[i]. Two report total rows on top put
                // data row 0 at newData index 2.
                int[] indices = new int[data.size()];
                // Add the first report total rows, then shift the data row
                // indices by the number of rows added.
                int shift =
                        ReportTotals.appendTotalRows(details,
                                SMDResourceBundle.getInstance()
                                        .getCommonString("report.label"), data, newData,
                                columnNames, reportTotals, 0, data.size() - 1, 0,
                                totalValues, true);
                for (int i = 0; i < indices.length; i++)
                {
                    indices[i] += shift;
                }
                // Add the remaining report total rows at the end of the data.
                ReportTotals.appendTotalRows(details,
                        SMDResourceBundle.getInstance()
                                .getCommonString("report.label"), data, newData,
                        columnNames, reportTotals, 0, data.size() - 1, newData.size(),
                        totalValues, false);
                if (refreshBreakTotals)
                {
                    applyBreakTotals(details, data, newData, columnNames, notReportTotals,
                            indices);
                }
            }
            catch (NumberFormatException e)
            {
                // A number that cannot be parsed while totalling becomes a DataFormatException
                // carrying a localised report format message.
                throw new DataFormatException(SMDResourceBundle.getInstance()
                        .getMessage("ReportFormatError"));
            }
            if (lazyLoad && tableModel instanceof ReportTableModel)
            {
                ((ReportTableModel) tableModel).setData(Utils.getVector(newData));
            }
            else
            {
                tableModel.setDataVector((Vector) Utils.getVector(newData), columnNames);
            }
        }
        else
        {
            if (lazyLoad && tableModel instanceof ReportTableModel)
            {
                ((ReportTableModel) tableModel).setData(Utils.getVector(data));
            }
            else
            {
                tableModel.setDataVector((Vector) Utils.getVector(data), columnNames);
            }
        }
    }

    /**
     * Applies the "break totals".
     */
    protected static void applyBreakTotals(
            ReportDetails details, List<List<Object>> data,
            List<List<Object>> newData, Vector<String> columnNames,
            List<BreakTotal> breakTotals, int[] indices)
    {

        // The outer loop, whose variable is named row, runs over column positions up to the column
        // count. For each position it collects break totals grouped on that column, or on a later
        // one when they are not group-only, and moves Empty Line totals to the end. The inner
        // loop, whose variable is named col, walks the data rows and inserts totals around each
        // group.
        List<TotalValue> totalValues = new ArrayList<TotalValue>();
        List formatMasksList = details.getAllFormatMasks();
        // Fill totals with null value markers to match columns count.
        for (int i = columnNames.size() - 1; i >= 0; i--)
        {
            totalValues.add(new TotalValue(2, null));
        }

        for (int row = 0; row < columnNames.size(); row++)
        {
            int start = 0;
            List<BreakTotal> rowBreakTotals = new ArrayList<BreakTotal>();
            List<BreakTotal> emptyLineTotals = new ArrayList<BreakTotal>();
            for (int j = 0; j < breakTotals.size(); j++)
            {
                BreakTotal breakTotal = breakTotals.get(j);
                boolean onlyGroupColumn = breakTotal.isOnlyGroupColumn();
                int groupColumn = Utils.getInt(breakTotal.getGroupColumn());
                // groupColumn is 1-based. A group-only total with group column 2 applies only at
                // column position 1, while one that is not group-only with group column 3 applies
                // at positions 0, 1 and 2.
                if ((onlyGroupColumn && groupColumn == row + 1)
                        ||
                        (!onlyGroupColumn && groupColumn >= row + 1))
                {
                    // handle empty lines seperately.
                    if(breakTotal.getFunction().equals("Empty Line"))
                    {
                        emptyLineTotals.add(breakTotal);
                    }
                    else
                    {
                        rowBreakTotals.add(breakTotal);
                    }
                }
            }
            // add empty lines to the end of the queue
            rowBreakTotals.addAll(emptyLineTotals);
            if (rowBreakTotals.size() > 0)
            {
                for (int col = 0; col < data.size(); col++)
                {
                    // needsGroupBreak receives the data row, then the column position, and reports
                    // a break when this column, or any to its left, changes on the next row.
                    if (needsGroupBreak(data, col, row))
                    {
                        int index1 = col;
                        // Rows before the group go at start + indices[start], the newData position
                        // of the group's first data row. The offset of that row and of every later
                        // row then grows by the rows added.
                        int shiftValue =
                                ReportTotals.appendTotalRows(details, FormatMaskUtils.applyFormatting(formatMasksList,
                                        columnNames.get(row), data.get(col).get(row)), data, newData, columnNames,
                                        rowBreakTotals, start, index1, start + indices[start], totalValues, true);
                        // Update the indices from the group's first row on
                        for (int i = start; i < indices.length; i++)
                        {
                            indices[i] += shiftValue;
                        }
                        // Rows after the group go right after its last row, at index1 +
                        // indices[index1] + 1, and only later rows are shifted. For data rows 0 to
                        // 2 with one row inserted before them, indices[2] is 1 and these rows
                        // start at newData index 4.
                        shiftValue =
                                ReportTotals.appendTotalRows(details, FormatMaskUtils.applyFormatting(formatMasksList,
                                        columnNames.get(row), data.get(col).get(row)), data, newData, columnNames,
                                        rowBreakTotals, start, index1,
                                        index1 + indices[index1] + 1, totalValues,
                                        false);
                        // Update only subsequent indices
                        for (int i = index1 + 1; i < indices.length; i++)
                        {
                            indices[i] += shiftValue;
                        }
                        // The next group begins with the row after this one.
                        start = index1 + 1;
                    }
                }
            }
        }

    }

    /**
     * Return true if there should be a group break for the element in row, rowIndex
     * in column number columnIndex.
     * @param data table data
     * @param rowIndex row of the element
     * @param columnIndex column of the element
     * @return true if group break should be rendered.
     */
    public static boolean needsGroupBreak(List<List<Object>> data, int rowIndex, int columnIndex)
    {
        // The last row always breaks. Otherwise a break occurs when this column's value differs
        // from the next row's value, or when any column to the left breaks (checked recursively).
        // Null against non-null counts as different; two nulls do not. For rows (A,1) and (B,1),
        // column 1 is equal but column 0 changes, so row 0 breaks at column 1 too. rowIndex must
        // be a valid data row, since the value is read before the bounds check.
        Object thisValue = data.get(rowIndex).get(columnIndex);
        if (rowIndex >= data.size() - 1)
        {
            return true;
        }
        Object nextValue = null;
        if (rowIndex < data.size() - 1)
        {
            nextValue = data.get(rowIndex + 1).get(columnIndex);
        }
        if (rowIndex < data.size() - 1 && (thisValue != null && !thisValue.equals(nextValue))
                || (thisValue == null && nextValue != null))
        {
            return true;
        }
        else
        {
            // Check if any previous column indicates to insert a group break for the current row.
            if (columnIndex >= 1 && needsGroupBreak(data, rowIndex, columnIndex - 1))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Reloads with the current reloading flag, which the sort paths set to true, so only the rows
     * are refilled. Errors are logged and shown rather than thrown.
     */
    public void reloadData()
    {
        try
        {
            loadData(reloading);
        }
        catch (DataFormatException e)
        {
            ClientLogger.logException(e);
            IconLoader.showMessage(getReportPanel(), e.getMessage());
        }

    }

    /**
     * Shows the row-number column only when the table definition asks for line numbers.
     */
    public void updateRowHeader()
    {
        if (reportDetails.getTableReportDefinition().isShowLineNumber())
        {
            scrollPane.setRowHeader(rowHeaderViewport);
        }
        else
        {
            scrollPane.setRowHeader(null);
        }
    }

    /**
     * Returns the same list as getColumnNames.
     */
    public List<String> getFormattedColumnNames()
    {
        return columnNames;
    }

    public List<String> getColumnNames()
    {
        return columnNames;
    }

    public JTable getTable()
    {
        return mainTable;
    }

    public JTable getRowHeaderTable()
    {
        return rowHeaderTable;
    }

    /**
     * Returns the sorting wrapper the table displays, not tableModel, so row indexes match the
     * view.
     */
    public TableModel getTableModel()
    {
        return columnModel;
    }

    /**
     * Stores the flag in the definition, where the header sort listener and the menu builders read
     * it, and passes it to the model. Firing a data change refreshes the table and, through the
     * model listener, the row numbers.
     */
    protected void setShowOnlyTotals(boolean flag)
    {
        reportDetails.getTableReportDefinition().setShowOnlyTotals(flag);
        tableModel.setShowOnlyTotals(flag);
        tableModel.fireTableDataChanged();
    }

    /**
     * Apply the given column widths and sort order, then move the columns
     * as listed in movedColumns.
     */
    public void applyViewState(Map<String, Integer> columnWidths, SortOrder sortOrder, List<?> movedColumns)
    {
        // Apply saved column widths and sorting.
        applyWidthMap(columnWidths);
        // An absent or empty sort order leaves the current sort unchanged.
        if (sortOrder != null && !Utils.checkNullEmpty(sortOrder.getSortItems()))
        {
            applySortOrder(sortOrder);
        }

        // Move columns according to saved order.
        for (int i = 0; movedColumns != null && i < movedColumns.size(); i++)
        {
            int col = -1;
            int dest = -1;
            // Entries may be pairs of view indexes or pairs of column names. Names are matched
            // against the current headers ignoring case, and moves with an unknown or out-of-range
            // column are skipped.
            if (movedColumns.get(i) instanceof int[])
            {
                int[] indices = (int[]) movedColumns.get(i);
                col = indices[0];
                dest = indices[1];
            }
            else
            {
                String[] names = (String[]) movedColumns.get(i);
                col = findColumnIndex(names[0]);
                dest = findColumnIndex(names[1]);
            }
            if (col != -1 && dest != -1 && col < mainTable.getColumnCount()
                    && dest < mainTable.getColumnCount())
            {
                mainTable.moveColumn(col, dest);
            }
        }
    }

    /**
     * Searches view positions by header name ignoring case; the first match wins, and -1 means
     * absent.
     */
    public int findColumnIndex(String columnName)
    {
        for (int i = 0; i < mainTable.getColumnCount(); i++)
        {
            if (Utils.checkEqualsIgnoreNullAndCase(mainTable.getColumnName(i), columnName))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the link to ReportUtils as both target and label, then tells the state manager that a
     * link was clicked.
     */
    public void openLink(String link)
    {
        ReportUtils.handleHyperlink(getReportPanel(), reportHost, reportDetails, link, link);
        context.getStateManager().fireLinkedClicked(link);
    }

    /**
     * Moves each listed column to its position in the list, in order, and does nothing when the
     * layout lists more columns than the table has. Earlier moves shift positions, so
     * findColumnIndex is run again for each entry.
     */
    private void moveColumnsToLayout(List<ColumnProperties> properties)
    {
        if (properties == null || properties.size() > mainTable.getColumnCount())
        {
            return;
        }
        for (int i = 0; properties != null && i < properties.size(); i++)
        {
            int columnIndex = findColumnIndex(properties.get(i).getName());
            if (columnIndex != -1 && i != columnIndex)
            {
                mainTable.moveColumn(columnIndex, i);
            }
        }
    }

    /**
     * Writes the new label, or the plain label when the new one is empty, into both name lists at
     * the column's model index. The HTML list gets line breaks replaced for the header renderer.
     */
    private void applyColumnLabels(List<ColumnProperties> properties)
    {
        for (int i = 0; properties != null && i < properties.size(); i++)
        {
            String columnName = properties.get(i).getName();
            String newLabel = properties.get(i).getNewLabel();
            int index = findColumnIndex(columnName);
            if (index != -1)
            {
                int convertedIndex = mainTable.convertColumnIndexToModel(index);
                newLabel =
                    (Utils.checkNullEmpty(newLabel) ? properties.get(i).getLabel() : newLabel);
                columnNames.set(convertedIndex, newLabel);
                htmlColumnNames.set(convertedIndex, SMDUtils.replaceLineBreaks(newLabel));
            }
        }
    }

    public TableLayoutProperties getTableLayout()
    {
        return tableLayout;
    }

    public void setTableLayout(TableLayoutProperties tableLayout)
    {
        this.tableLayout = tableLayout;
    }

    /**
     * Stores the layout in the report details even when it is null. A non-null layout then has its
     * widths and sort applied, its columns moved into layout order and relabelled. Null is passed
     * for moved columns because moveColumnsToLayout does the moves.
     */
    public void applyTableLayout()
    {
        reportDetails.setTableLayoutInformation(tableLayout);
        if (tableLayout != null)
        {
            applyViewState(TableLayoutProperties
                    .createColumnWidthMap(tableLayout.getColumnProperties()), TableLayoutProperties
                    .createSortOrder(tableLayout.getColumnProperties()), null);

            moveColumnsToLayout(tableLayout.getColumnProperties());
            applyColumnLabels(tableLayout.getColumnProperties());

            mainTable.repaint();
            mainTable.validate();
        }
    }

    /**
     * Adds a pivot detail item for a non-null cell of a pivot. Unless the pivot config executes on
     * the server, it also adds the item from createPivotItem with true and, for pivots, the one
     * with false plus options and chart menus. The result tells the caller whether anything was
     * added.
     */
    @Override
    protected boolean addPivotItems(JPopupMenu menu, MasterKeyDetails masterKeyDetails,
            Object groupColumnValue, Object tableColumnName, Object cellValue)
    {
        boolean addSeparator = false;
        if (reportDetails.isPivot() && cellValue != null)
        {
            menu.add(createPivotDetailItem(masterKeyDetails, groupColumnValue, tableColumnName,
                    cellValue));
            addSeparator = true;
        }
        if (reportDetails.getPivotConfig() == null
                || !reportDetails.getPivotConfig().isExecuteOnServer())
        {
            menu.add(ReportMenuBar.createPivotItem(this, true));
            addSeparator = true;
            if (reportDetails.isPivot())
            {
                menu.add(ReportMenuBar.createPivotItem(this, false));
                menu.add(ReportMenuBar.createPivotOptionsItem(this));
                menu.add(createPivotChartMenu(masterKeyDetails, groupColumnValue, tableColumnName,
                        cellValue));
            }
        }
        return addSeparator;
    }

    /**
     * Three items each call openPivotChart for the clicked group and column, each with its own
     * mode value: all values, pivot values and row fields.
     */
    protected JMenu createPivotChartMenu(final MasterKeyDetails masterKeyDetails,
                                         final Object groupColumnValue, final Object tableColumnName,
                                         final Object cellValue)
    {
        JMenu pivotChartMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("PivotChart"));
        JMenuItem allItem =
            new JMenuItem(SMDResourceBundle.getInstance().getMenu("PivotChart.AllValues"));
        allItem.setToolTipText(SMDResourceBundle.getInstance().getString(
                    "TableReportView.AllValuesToolTip"));
        allItem.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ReportPeer.getInstance().openPivotChart(TableReportView2.this,
                        13, groupColumnValue, tableColumnName);
            }
        });
        pivotChartMenu.add(allItem);
        JMenuItem pivotValueItem =
            new JMenuItem(SMDResourceBundle.getInstance().getMenu("PivotChart.Pivot"));
        pivotValueItem.setToolTipText(SMDResourceBundle.getInstance().getString(
                    "TableReportView.PivotValueToolTip"));
        pivotValueItem.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ReportPeer.getInstance().openPivotChart(TableReportView2.this,
                        11, groupColumnValue, tableColumnName);
            }
        });
        pivotChartMenu.add(pivotValueItem);
        JMenuItem pivotRowFieldItem =
            new JMenuItem(SMDResourceBundle.getInstance().getMenu("PivotChart.RowFields"));
        pivotRowFieldItem.setToolTipText(SMDResourceBundle.getInstance().getString(
                    "TableReportView.RowFieldValueToolTip"));
        pivotRowFieldItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ReportPeer.getInstance().openPivotChart(TableReportView2.this,
                        12, groupColumnValue, tableColumnName);
            }
        });
        pivotChartMenu.add(pivotRowFieldItem);
        return pivotChartMenu;
    }

    @Override
    protected JMenu createOpenMenu()
    {
        // The open, save-as and e-mail menus all receive the same popupActionIds.
        return ReportMenuBar.createOpenWindowMenu(getReportHost(), popupActionIds, null);
    }

    @Override
    protected JMenu createSaveMenu()
    {
        return ReportMenuBar.createSaveAsMenuWithItems(getReportHost(), popupActionIds, null);
    }

    @Override
    protected JMenu createEmailMenu()
    {
        return ReportMenuBar.createEmailMenu(getReportHost(), popupActionIds, null);
    }

    /**
     * The layout menu always gets auto-fit. Totals items are added only when the report has
     * totals, and the suppress-duplicates item only while a suppressed column count is set.
     */
    @Override
    protected boolean addLayoutItems(JPopupMenu menu)
    {
        JMenu layoutMenu = createLayoutMenu();
        layoutMenu.add(ReportMenuBar.createAutoFitItem(TableReportView2.this, autoFit));
        if (reportDetails != null && reportDetails.getTotals().size() > 0)
        {
            layoutMenu.add(ReportMenuBar.createShowTotalsItem(getReportHost()));
            layoutMenu.add(createShowOnlyTotalsItem());
        }
        if (reportDetails != null &&
                reportDetails.getTableReportDefinition().getSuppressDuplicateColumnCount() > 0)
        {
            layoutMenu.add(ReportMenuBar.createSuppressDuplicateItem(getReportHost()));
        }
        menu.add(layoutMenu);
        return true;
    }

    /**
     * Builds a new check box on each call and keeps the latest one in showOnlyTotalsItem. A
     * pending reset from ReportMenuBar shows it unchecked, and checking it clears that reset
     * before the flag is applied.
     */
    public JMenuItem createShowOnlyTotalsItem()
    {
        showOnlyTotalsItem =
            new JCheckBoxMenuItem(SMDResourceBundle.getInstance().getMenu("showOnlyTotals"));
        // A pending reset leaves the item unselected.
        if (ReportMenuBar.isShowOnlyTotalsReset())
        {
            showOnlyTotalsItem.setSelected(false);
        }
        else
        {
            showOnlyTotalsItem.setSelected(reportDetails.getTableReportDefinition()
                    .isShowOnlyTotals());
        }
        showOnlyTotalsItem.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                if (showOnlyTotalsItem.isSelected())
                {
                    ReportMenuBar.clearShowOnlyTotalsReset();
                }
                setShowOnlyTotals(showOnlyTotalsItem.isSelected());
            }
        });
        return showOnlyTotalsItem;
    }

    /**
     * Unchecks the menu item only; the definition and the model keep their flag.
     */
    public void clearShowOnlyTotals()
    {
        showOnlyTotalsItem.setSelected(false);
    }

    /**
     * False when no item has been built yet; otherwise the item's selection state.
     */
    public boolean isShowOnlyTotalsSelected()
    {
        return Utils.checkNullEmpty(showOnlyTotalsItem) ? false : !Utils.checkEquals(
                showOnlyTotalsItem.isSelected(), false);
    }

    @Override
    protected boolean addReportItems(JPopupMenu menu)
    {
        menu.add(ReportMenuBar.createReportItem(this));
        return true;
    }

    /**
     * No group item for pivots with group totals or while only totals are shown; the result tells
     * the caller whether an item was added.
     */
    @Override
    protected boolean addGroupItems(JPopupMenu menu)
    {
        if (reportDetails.isPivot() && reportDetails.getPivotConfig() != null && reportDetails.getPivotConfig().isShowGroupTotal())
        {
            return false;
        }
        else if (!reportDetails.getTableReportDefinition().isShowOnlyTotals())
        {
            menu.add(ReportMenuBar.createGroupItem(getReportHost()));
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    protected boolean addCustomiseViewItems(JPopupMenu menu)
    {
        // Customise view is offered only for non-pivot reports that are not showing only totals.
        if (!reportDetails.isPivot() && !reportDetails.getTableReportDefinition().isShowOnlyTotals())
        {
            menu.add(ReportMenuBar.createCustomiseViewItem(this));
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    protected boolean addDataItems(JPopupMenu menu)
    {
        menu.add(ReportMenuBar.createDataItem(this));
        return true;
    }

    @Override
    protected boolean addCopyDataItems(JPopupMenu menu)
    {
        menu.add(createCopyItem());
        menu.addSeparator();
        return true;
    }

    /**
     * Disabled while no row is selected. It uses the same CopyAction as Ctrl+C but is added
     * whatever the COPY_DATA feature resolves to.
     */
    private JMenuItem createCopyItem()
    {
        JMenuItem copy =
                new JMenuItem(SMDResourceBundle.getInstance().getCommonString("copy.label"));
        if (mainTable.getSelectedRow() == -1)
        {
            copy.setEnabled(false);
        }
        copy.addActionListener(new CopyAction());
        return copy;
    }

    /**
     * Return Map of properties used to define view state.
     *
     * @return view related context information
     */
    public Map<String, Object> saveViewContext()
    {
        // Puts the drilldown cell, scroll positions and sort order into the map returned by
        // getContextInformation and returns it; restoreViewContext reads the same keys.
        Map<String, Object> context = reportDetails.getContextInformation();
        context.put("DRILLDOWN_ROW", drilldownRow);
        context.put("DRILLDOWN_COLUMN", drilldownColumn);
        context.put("HBAR_LOCATION", scrollPane
                .getHorizontalScrollBar().getValue());
        context.put("VBAR_LOCATION", scrollPane
                .getVerticalScrollBar().getValue());
        context.put("SORT_ORDER", sortOrder);

        return context;

    }

    /**
     * The sort is reapplied first. Scroll positions are then set later on the event queue, and the
     * saved drilldown cell is selected if its row still exists.
     */
    public void restoreViewContext()
    {
        /**
         * Restores the sort order, the scrollbar positions and the selection.
         */
        SortOrder sortOrder =
                (SortOrder) reportDetails.getContextInformation("SORT_ORDER");
        if (sortOrder != null && !Utils.checkNullEmpty(sortOrder.getSortItems()))
        {
            applySortOrder(sortOrder);
        }
        if (reportDetails.getContextInformation("HBAR_LOCATION") != null
                || reportDetails.getContextInformation("VBAR_LOCATION") != null)
        {

            Runnable runner = new Runnable()
            {
                public void run()
                {
                    if (reportDetails
                            .getContextInformation("HBAR_LOCATION") != null)
                    {
                        Integer loc =
                                (Integer) reportDetails
                                        .getContextInformation("HBAR_LOCATION");
                        scrollPane.getHorizontalScrollBar().setValue(loc);
                    }
                    if (reportDetails.getContextInformation("VBAR_LOCATION") != null)
                    {
                        Integer loc =
                                (Integer) reportDetails
                                        .getContextInformation("VBAR_LOCATION");
                        scrollPane.getVerticalScrollBar().setValue(loc);
                    }
                }
            };
            /**
             * Execute later so that the view is rendered before the
             * scrollbars are restored.
             */
            SwingUtilities.invokeLater(runner);
        }

        Integer row = (Integer) reportDetails.getContextInformation("DRILLDOWN_ROW");
        // A row index at or past the current row count is not selected, but a saved column is
        // still added to the column selection.
        if (row != null)
        {
            if (row != -1 && row < mainTable.getRowCount())
            {
                mainTable.setRowSelectionInterval(row, row);
            }

            Integer col = (Integer) reportDetails.getContextInformation("DRILLDOWN_COLUMN");
            if (col != null && col != -1)
            {
                mainTable.addColumnSelectionInterval(col, col);
            }
        }

        this.getReportPanel().validate();
    }

    /**
     * Copies the selected cells to the system clipboard as tab-separated text.
     */
    public class CopyAction implements ActionListener
    {

        /**
         * When row or column selection is turned off, every row or column is copied; with column
         * selection off and rows 2 and 5 selected, both whole rows are copied. Nothing is copied
         * when neither kind of selection is allowed.
         */
        public void actionPerformed(final ActionEvent e)
        {
            int[] rowSelection = null;
            int[] colSelection = null;
            if (!mainTable.getRowSelectionAllowed() && !mainTable.getColumnSelectionAllowed())
            {
                return;
            }
            // Take all rows or columns when that kind of selection is not allowed.
            if (!mainTable.getRowSelectionAllowed())
            {
                rowSelection = new int[mainTable.getRowCount()];
                for (int i = 0; i < rowSelection.length; i++)
                {
                    rowSelection[i] = i;
                }
            }
            else
            {
                rowSelection = mainTable.getSelectedRows();
            }
            if (!mainTable.getColumnSelectionAllowed())
            {
                colSelection = new int[mainTable.getColumnCount()];
                for (int i = 0; i < colSelection.length; i++)
                {
                    colSelection[i] = i;
                }
            }
            else
            {
                colSelection = mainTable.getSelectedColumns();
            }
            if (rowSelection == null || colSelection == null || rowSelection.length == 0
                    || colSelection.length == 0)
            {
                return;
            }
            // Cells are formatted as displayed and joined by tabs, one line per row, with each
            // row's trailing tab and the final newline removed; a 2x2 selection gives a, tab, b,
            // newline, c, tab, d.
            StringBuffer plainTextCopy = new StringBuffer();
            StringBuffer htmlCopy = new StringBuffer();
            htmlCopy.append("<html>\n<body>\n<table>\n");

            for (int row : rowSelection)
            {
                htmlCopy.append("<tr>\n");
                for (int col : colSelection)
                {
                    String formattedVal = getFormattedValueAt(row, col);
                    plainTextCopy.append(formattedVal).append("\t");
                    htmlCopy.append("  <td>").append(formattedVal).append("</td>\n");
                }
                plainTextCopy.deleteCharAt(plainTextCopy.length() - 1).append("\n");
                htmlCopy.append("</tr>\n");
            }
            plainTextCopy.deleteCharAt(plainTextCopy.length() - 1);
            htmlCopy.append("</table>\n</body>\n</html>");
            StringSelection selection = new StringSelection(plainTextCopy.toString());
            // The selection object acts as its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);

        }
    }

    /**
     * Returns 1 for: sort, filter and drilldown on non-pivot reports, where drilldown also needs
     * at least one drilldown report; search always; graphical explorer and pivot outside
     * combined-details hosts, where pivot also needs graphical explorer off; unpivot on pivots.
     * Everything else, including a drilldown with no reports, goes to the superclass.
     */
    @Override
    public int getMenuItemState(String featureCode)
    {
        if ((featureCode.equals("SORT") && !reportDetails.isPivot()))
        {
            return 1;
        }
        else if ((featureCode.equals("SEARCH")))
        {
            return 1;
        }
        else if ((featureCode.equals("DRILLDOWN") && !reportDetails.isPivot()))
        {
            if(!Utils.checkNullEmpty(ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(), null)))
            {
                return 1;
            }
        }
        else if ((featureCode.equals("FILTER") && !reportDetails.isPivot()))
        {
            return 1;
        }
        else if ((featureCode.equals("GREX") && !reportDetails.isPivot() && !((SimpleReportContainer) getReportHost())
                .isCombinedDetailsOnly()))
        {
            return 1;
        }
        else if ((featureCode.equals("PIVOT") || featureCode
                .equals("ADVANCED_PIVOT")) && !isGraphicalExplorerEnabled()
                && !reportDetails.isPivot() && !((SimpleReportContainer) getReportHost()).isCombinedDetailsOnly())
        {
            return 1;
        }
        else if ((featureCode.equals("UNPIVOT") &&
                   reportDetails.isPivot()))
        {
            return 1;
        }
        return super.getMenuItemState(featureCode);
    }

    /**
     * Dispatches command strings. CHANGE_DISPLAY_TYPE goes to the superclass, and any unlisted
     * command is ignored.
     */
    @Override
    public void handleMenuAction(ActionEvent e, String commandString)
    {
        if (Utils.checkEqualsIgnoreNull(commandString, "ADVANCED_PIVOT"))
        {
            ReportPeer.getInstance().openPivotDialog(TableReportView2.this, true);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "PIVOT"))
        {
            openPivotView(2, null);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "GREX"))
        {
            showGrexMenu(e);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "DRILLDOWN"))
        {
            showDrilldownMenu(e);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "SORT"))
        {
            ReportPeer.getInstance().showSortDialog(this);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "SEARCH"))
        {
            ReportPeer.getInstance().showSearchDialog(this);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "UNPIVOT"))
        {
            ReportPeer.getInstance().openPivotDialog(TableReportView2.this, false);
        }
        else if (Utils.checkEqualsIgnoreNull(commandString, "CHANGE_DISPLAY_TYPE"))
        {
            super.handleMenuAction(e, commandString);
        }
    }

    /**
     * Uses the selected row's key when a row is selected. The menu opens below the button that
     * fired the event, which must be a JButton.
     */
    public void showGrexMenu(ActionEvent e)
    {
        int row = mainTable.getSelectedRow();
        MasterKeyDetails details = null;
        if (row != -1)
        {
            details = getMasterKeyDetailsAt(row);
        }
        JPopupMenu menu = (JPopupMenu) createGraphicalExplorerMenu(details, null, null, null, true, null);
        JButton source = (JButton) e.getSource();
        menu.show((Component) e.getSource(), 0, source.getHeight());
    }

    /**
     * Requires a selected row, and filters the drilldown reports by the selected column's name. A
     * single match runs at once without a menu; two matches produce a two-item popup under the
     * button.
     */
    public void showDrilldownMenu(ActionEvent e)
    {
        int row = mainTable.getSelectedRow();
        if (row == -1)
        {
            IconLoader.showLocalizedMessage(getReportPanel(), "SimpleTableView.SelectRow");
            return;
        }
        MasterKeyDetails details = getMasterKeyDetailsAt(row);
        Object group = mainTable.getValueAt(row, 0);
        int selectedColumn = mainTable.getSelectedColumn();
        String column = selectedColumn == -1 ? null : mainTable.getColumnName(selectedColumn);
        List<DrilldownReportData> drilldowns = ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(), Utils.getString(column));
        JPopupMenu menu = null;
        if (drilldowns != null && drilldowns.size() > 0)
        {
            menu = new JPopupMenu();
            Map<JMenuItem, DrilldownReportData> drilldownMap =
                    new HashMap<JMenuItem, DrilldownReportData>();
            AbstractReportView.DrilldownActionListener drilldownListener =
                new AbstractReportView.DrilldownActionListener(getReportHost(), reportDetails, drilldownMap,
                        details, group, column, null, true);

            for (int i = 0; i < drilldowns.size(); i++)
            {
                DrilldownReportData drilldown = drilldowns.get(i);
                JMenuItem menuItem = new JMenuItem(drilldown.getReportName());
                menu.add(menuItem);
                drilldownMap.put(menuItem, drilldown);
                menuItem.addActionListener(drilldownListener);
            }

            if (drilldowns.size() == 1)
            {
                drilldownListener
                        .actionPerformed(new ActionEvent(menu.getComponent(0), 0, null));
                menu = null;
            }
        }
        if(menu != null)
        {
            JButton source = (JButton) e.getSource();
            menu.show((Component) e.getSource(), 0, source.getHeight());
        }

    }

    /**
     * Opens a clone of the report as a new tab, with the clone's type set to 33 and the original
     * name and details stored in its context. Without a layout the clone gets a " [Pivot]" name
     * suffix and a new pivot layout. With one, the layout is handed to whichever view became
     * active after showReport.
     */
    public void openPivotView(int dialogId, JidePivotLayoutTreatment layout)
    {
        ReportDetails pivotReportDetails = reportDetails.clone();
        pivotReportDetails.setType(33);
        pivotReportDetails
                .setContextInformation("PIVOT_ORFINAL_REPORT_NAME", reportDetails
                        .getName());
        pivotReportDetails.setContextInformation("ORIGINAL_REPORT_DETAILS",
                reportDetails);
        if (layout == null)
        {
            pivotReportDetails.setName(reportDetails.getName() + " [Pivot]");
            pivotReportDetails.getTableReportDefinition().setJidePivotLayout(new JidePivotLayoutTreatment());
        }

        ReportPeer.getInstance().getReportTabs().showReport(pivotReportDetails, dialogId);
        if (layout != null)
        {
            SimpleReportContainer container =
                (SimpleReportContainer) ReportPeer.getInstance().getReportTabs()
                    .getActiveReportView().getReportView();
            AbstractReportView view = container.getView();
            if (view instanceof TableReportView)
            {
                TableReportView tableView = (TableReportView) view;
                tableView.savePivotLayout(layout);
            }
            else if (view instanceof PivotTableView)
            {
                PivotTableView pivotView = (PivotTableView) view;
                pivotView.setLayout(layout.getLayout());
            }
        }

    }

    /**
     * Panel that paints its background, then the image at the top-left at its natural size, then
     * its border. Children are not painted because paint is replaced entirely.
     */
    public static class ImagePanel extends JPanel
    {

        private Image image;

        public ImagePanel(Image image)
        {
            this.image = image;
        }

        @Override
        public void paint(Graphics g)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(image, 0, 0, this);
            paintBorder(g);
        }


    }

    /**
     * Adds the header image when the header is visible and has height. The text panel goes before
     * the table section for layout style N and after it for S. Returns null.
     */
    @Override
    public Object exportRtfText(OutputStream out, Map<String, Object> parameters) throws IOException
    {
        Object doc = parameters.get("RTF_DOCUMENT");
        if (isHeaderVisible() && headerPane.getHeight() > 0)
        {
            ReportUtils.addComponentImage(doc, headerPane, parameters);
        }
        if (getLayoutStyle().equals("N"))
        {
            ReportUtils.addComponentImage(doc, textPanel, parameters);
        }
        ExportManager.getInstance().exportRtfSection(this, parameters);
        if (getLayoutStyle().equals("S"))
        {
            ReportUtils.addComponentImage(doc, textPanel, parameters);
        }
        return null;
    }

    /**
     * Chart export writes only the table section, without the header or text panel.
     */
    @Override
    public Object exportRtfChart(OutputStream out, Map<String, Object> parameters) throws IOException
    {
        ExportManager.getInstance().exportRtfSection(this, parameters);
        return null;
    }

}
