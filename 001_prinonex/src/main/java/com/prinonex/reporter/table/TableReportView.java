/*
 * Shows a report as a sortable, searchable JIDE table. initView loads the report data into
 * reportModel, which tableModel wraps for sorting. It then applies column formats, sets the row
 * height, computes column widths and finally restores any saved table layout. Clicks on hyperlink
 * cells open the link, and other clicks are passed to the inherited click handling together with
 * the row's details. The cursor becomes handCursor over drill-down, hyperlink, explorer or pivot
 * targets. Menu actions open the pivot view, the search bar, the drill-down and explorer menus, or
 * save and clear the table layout through the client. Because initColumnWidths reads scrollPane,
 * createContentPane must have run first.
 */
package com.prinonex.reporter.table;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.SearchableUtils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.JideTableLayoutTreatment;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.ui.ContextMenu;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections15.BidiMap;

public class TableReportView<T extends SortableTable> extends AbstractTableView<T> {
   
   /**
    * Sorting happens in this wrapper, so view row numbers can differ from reportModel rows;
    * getActualRowAt converts a view row to a model row.
    */
   protected SortableTableModel tableModel;

   protected JScrollPane scrollPane;

   protected SearchableBar searchBar;

   /**
    * Preferred widths from ColumnWidthCalculator, indexed by column-model position; a zero width
    * hides that column. The array stays null until initColumnWidths runs.
    */
   protected int[]         columnWidths;

   /**
    * -1 means no positive ROW-HEIGHT flag was found.
    */
   private int             rowHeight = -1;

   public TableReportView(ApplicationContext context) {
      super(context);
   }

   @Override
   protected void initView() throws DataFormatException {
      super.initView();
      // The data must be loaded before formats and widths are applied, since those steps work on
      // the model's columns. The saved layout is applied last, so a stored preference is laid over
      // the computed widths.
      loadData();
      applyColumnFormats(tableModel, columnFormats, columnMasks);

      applyRowHeight();

      initColumnWidths();

      applyLayoutTreatment();
   }

   protected void applyRowHeight() {

      MultilineTableCellRenderer renderer = new MultilineTableCellRenderer() {
         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int rowIndex, int vColIndex) {
            JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                  rowIndex, vColIndex);
            // new Color(int) builds an opaque plain Color from the RGB value, so the background
            // loses any alpha and is no longer the look-and-feel's own color object.
            component.setBackground(new Color(component.getBackground().getRGB()));
            return component;
         }
      };
      renderer.setLineWrap(true);
      renderer.setWrapStyleWord(true);
      // Reads the ROW-HEIGHT flag from the advance options, with -1 as the fallback. For example,
      // "28" gives 28 px rows, while a value of 0 or less falls back to 20 px.
      rowHeight = Utils
            .getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "ROW-HEIGHT"),
                  -1);
      if (rowHeight > 0) {
         table.setRowHeight(rowHeight);
      } else {
         table.setRowHeight(20);
      }
   }

   /**
    * 
    * @throws DataFormatException
    */
   protected void loadData() throws DataFormatException {
      // Fixed at false, so fillTableModelOptions is called with true and then false for its last
      // two flags.
      boolean addRefEntityKey = false;
      if (reportDetails.getReportData() != null) {
         try {
            TableReportView2.fillTableModelOptions(reportDetails, reportModel,
                  reportDetails.getTableReportDefinition().isShowTotals(), !addRefEntityKey, addRefEntityKey);
         } catch (Exception e) {
            // Any failure is logged and rethrown as a DataFormatException that carries only the
            // message, which stops initView before formatting and sizing.
            ClientLogger.logException(e);
            throw new DataFormatException(e.getMessage());
         }
      } else {
         // Without report data the model gets no rows and no columns, so the later steps in
         // initView run over zero columns.
         reportModel.setDataVector(new Vector(), new Vector());
      }
   }

   protected void addTestColumnGroup() {
      // Requires a NestedTableHeader and at least two columns; otherwise the cast or getColumn
      // fails.
      NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
      TableColumnModel cm = table.getColumnModel();
      TableColumnGroup columnGroup = new TableColumnGroup("Test Group");
      columnGroup.add(cm.getColumn(0));
      columnGroup.add(cm.getColumn(1));
      header.addColumnGroup(columnGroup);
   }

   @Override
   protected void initTable() {
      // reportModel must already exist, because the sortable model wraps it.
      tableModel = new SortableTableModel(reportModel);
      table = new SortableTable(tableModel);
   }

   @Override
   protected JComponent createContentPane() {
      final JPanel panel = new JPanel(new BorderLayout());
      // The HIERARCHICAL_CHILD context flag selects the child scroll pane, whose resizes also
      // re-lay out the enclosing panel.
      if (Utils.getBoolean((String) reportDetails.getContextInformation("HIERARCHICAL_CHILD"))) {
         scrollPane = new HierarchicalTableView.ChildScrollPane(table);
         scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
               super.componentResized(e);

               panel.revalidate();
               panel.doLayout();
            }
         });
      } else {
         scrollPane = new JideScrollPane(table);
      }
      // Every resize of the scroll pane rechecks whether all columns fit the new viewport width.
      scrollPane.addComponentListener(new ComponentAdapter() {
         @Override
         public void componentResized(ComponentEvent e) {
            updateAutoResizeMode();
         }
      });
      Searchable searchable = SearchableUtils.installSearchable(table);
      // Searches wrap around at the end and continue from the current position instead of the
      // first row.
      searchable.setRepeats(true);
      searchable.setFromStart(false);
      panel.add(scrollPane, BorderLayout.CENTER);

      // add the searchable bar to the bottom
      searchBar = SearchableBar.install(searchable, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
            new SearchableBar.Installer() {
               @Override
               public void openSearchBar(SearchableBar searchableBar) {
                  // The panel is revalidated so its BorderLayout places the bar below the table at
                  // once; closeSearchBar reverses this.
                  panel.add(searchableBar, BorderLayout.AFTER_LAST_LINE);
                  panel.invalidate();
                  panel.revalidate();
               }

               @Override
               public void closeSearchBar(SearchableBar searchableBar) {
                  panel.remove(searchableBar);
                  panel.invalidate();
                  panel.revalidate();
               }
            });
      searchBar.setVisibleButtons(39);
      return panel;
   }

   @Override
   protected void configureHeader() {
      TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
      installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
      installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer() {
         protected String getDisplayColumnName(JTable table, int column) {
            // The model column name is mapped through columnLabels so the chooser lists display
            // labels.
            return columnLabels.get(reportModel.getColumnName(column));
         }
      });
      final ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
      table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int row, int column) {
            // columnLabels must be a BidiMap here; the header value, which is the column name, is
            // looked up to get its display label.
            JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, ((BidiMap) columnLabels).get(value),
                  isSelected, hasFocus, row, column);
            renderer.setBackground(theme.getTableHeaderBackground());
            // Raised bevel that uses the header background as highlight and gray as shadow.
            renderer.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, renderer.getBackground(),
                  Color.GRAY));
            renderer.setFont(theme.getTableHeaderFont().createJavaFont());
            renderer.setForeground(theme.getTableHeaderFont().getForeground());
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            return renderer;
         }
      });
      table.getTableHeader().setForeground(theme.getTableHeaderFont().getForeground());
      // With both row and column selection on, a single cell can be selected; showDrilldownMenu
      // reads the selected column from it.
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(true);
   }

   protected void onInit() {
   }

   protected void installAutoFilterHeader() {
      // Replaces the current header with a filter header that shows filter icons and allows
      // several values per column filter.
      AutoFilterTableHeader filterTableHeader = new AutoFilterTableHeader(table);
      filterTableHeader.setShowFilterIcon(true);
      filterTableHeader.setAllowMultipleValues(true);
      filterTableHeader.setAutoFilterEnabled(true);
      table.setTableHeader(filterTableHeader);
   }

   @Override
   protected void applyTheme(ReportTheme theme) {
      // When gridlines are off, the table keeps its current grid settings unchanged. When they are
      // on, the 1×1 intercell spacing leaves room for the lines.
      if (theme.isShowGridlines()) {
         table.setShowGrid(true);
         table.setShowHorizontalLines(true);
         table.setShowVerticalLines(true);
         table.setIntercellSpacing(new Dimension(1, 1));
         table.setGridColor(theme.getGridlinesColor());
      }
   }

   protected void applyLayoutTreatment() {
      final JideTableLayoutTreatment treatment = reportDetails.getTableReportDefinition().getJideTableLayout();
      // A layout is restored only when the treatment exists and has a non-empty layout string.
      if (treatment != null && !Utils.checkNullEmpty(treatment.getLayout())) {
         setTablePreference(treatment.getLayout());
      }
   }

   public String getTablePreference() {
      return TableUtils.getTablePreferenceByName(table);
   }

   public void setTablePreference(String preference) {
      TableUtils.setTablePreferenceByName(table, preference);
   }

   protected void initColumnWidths() {

      // Auto-resize is switched off first so the preferred widths set below are used as given;
      // updateAutoResizeMode decides the final mode afterwards.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      ColumnWidthCalculator widthCalculator = new ColumnWidthCalculator(reportDetails);
      columnWidths = widthCalculator.calculateWidths();

      TableColumnModel cm = table.getColumnModel();
      // columnWidths must have at least as many entries as the column model has columns.
      for (int i = 0; i < cm.getColumnCount(); i++) {
         // Zero limits are widened to a 15 px minimum and an unbounded maximum. A zero computed
         // width then overrides both, pinning the minimum and maximum to 0 so the column stays
         // hidden.
         if (cm.getColumn(i).getMinWidth() == 0) {
            cm.getColumn(i).setMinWidth(15);
         }
         if (cm.getColumn(i).getMaxWidth() == 0) {
            cm.getColumn(i).setMaxWidth(Integer.MAX_VALUE);
         }
         cm.getColumn(i).setPreferredWidth(columnWidths[i]);

         if (columnWidths[i] == 0) { // Width is 0, force to
            // hide the column
            cm.getColumn(i).setMinWidth(columnWidths[i]);
            cm.getColumn(i).setMaxWidth(columnWidths[i]);
         }
      }

      updateAutoResizeMode();

   }

   /**
    * Stretches the columns over the viewport when they all fit, otherwise lets the table scroll horizontally.
    */
   private void updateAutoResizeMode() {
      // Sums the computed widths, with hidden columns adding 0. For widths 100, 150 and 200 the
      // total is 450: a 500 px viewport stretches all columns, while a 400 px viewport turns
      // auto-resize off and scrolls. A null array sums to 0, which always fits.
      int totalWidth = 0;
      for (int i = 0; columnWidths != null && i < columnWidths.length; i++) {
         totalWidth += columnWidths[i];
      }

      if (totalWidth <= scrollPane.getViewport().getExtentSize().width) {
         table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      } else {
         table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      }
   }

   @Override
   protected void installListeners() {

      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            handleClick(e);
         }
      });

      table.addMouseMotionListener(new MouseMotionAdapter() {
         @Override
         public void mouseMoved(MouseEvent mouseEvent) {
            updateCursor(mouseEvent);
         }
      });
   }

   public MasterKeyDetails getDetailsAt(int rowIndex) {
      // rowIndex is a view row; it is converted to the model row before the details are fetched.
      // Callers handle a null result.
      return super.getRowDetails(tableModel.getActualRowAt(rowIndex));
   }

   /**
    * 
    * @param e
    */
   protected void handleClick(MouseEvent e) {
      // Both indices are -1 when the click falls outside any row or column.
      int rowIndex = table.rowAtPoint(e.getPoint());
      int colIndex = table.columnAtPoint(e.getPoint());
      if (rowIndex != -1 && colIndex != -1) {
         // All modifiers are compared for equality, so only a plain right-click skips the
         // hyperlink check; a right-click with Ctrl held is treated like any other click.
         if (e.getModifiers() != MouseEvent.BUTTON3_MASK) {
            // button3 - for Popup menu,
            // do not process the hyperlink
            int orColIndex = table.convertColumnIndexToModel(colIndex);
            // The view column is converted to the model column because columns can be reordered in
            // the view.
            if (reportModel.isHyperlinkColumn(orColIndex)) {
               String link = SMDUtils.getHrefLink(Utils.getString(table.getValueAt(rowIndex, colIndex)));
               if (!Utils.checkNullEmpty(link)) {
                  openLink(link);
               }
               // A click in a hyperlink column ends here even when the cell holds no link, so it
               // never reaches the click handling below.
               return;
            }
         }
         
         MasterKeyDetails details = getDetailsAt(rowIndex);
         Object keyValue = null;
         Object refEntityKey = null;
         Object measureValue = null;

         // The key is read from view column 0, which after reordering may not be the model's first
         // column.
         keyValue = table.getValueAt(rowIndex, 0);
         measureValue = table.getValueAt(rowIndex, colIndex);

         String columnTag = table.getColumnName(colIndex);
         // The last flag tells the handler whether row details were found.
         if (details != null) {
            handleMouseClickWithFlag(e, details, keyValue, columnTag, measureValue, true);
         } else {
            handleMouseClickWithFlag(e, null, keyValue, columnTag, measureValue, false);
         }
      } else {
         // A click outside every cell is still forwarded, with null values and false.
         handleMouseClickWithFlag(e, null, null, null, null, false);
      }
   }

   /**
    * 
    * @param e
    */
   protected void updateCursor(MouseEvent e) {
      int rowIndex = table.rowAtPoint(e.getPoint());
      int colIndex = table.columnAtPoint(e.getPoint());
      String columnTag = table.getColumnName(colIndex);

      // Drill-down reports are filtered by the tag of the column under the pointer.
      List<DrilldownReportData> drilldownReports = ReportUtils.filterDrilldownReports(
            reportDetails.getDrilldownReports(), columnTag);

      // handCursor is shown anywhere when the graphical explorer is enabled or the report is a
      // pivot; otherwise it is shown only over a cell whose column has drill-down reports.
      if ((rowIndex != -1 && colIndex != -1 && drilldownReports.size() != 0) || isGraphicalExplorerEnabled()
            || reportDetails.isPivot()) {
         table.setCursor(handCursor);
      } else {
         // As a fallback, hyperlink cells with a non-empty href also get handCursor.
         int orColIndex = table.convertColumnIndexToModel(colIndex);
         if (reportModel.isHyperlinkColumn(orColIndex)) {
            String link = SMDUtils.getHrefLink(Utils.getString(table.getValueAt(rowIndex, colIndex)));
            if (!Utils.checkNullEmpty(link)) {
               table.setCursor(handCursor);
            } else {
               table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         } else {
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   /**
    * 
    * 
    * @param link
    */
   public void openLink(String link) {
      // After the hyperlink is handled, the state manager is told which link was clicked.
      ReportUtils.handleHyperlink(getReportPanel(), reportHost, reportDetails, link, link);
      appContext.getStateManager().fireLinkedClicked(link);
   }

   @Override
   public int getMenuItemState(String action) {
      // action must be non-null because equals is called on it. SEARCH always returns 1; GREX and
      // PIVOT return 1 unless the host is combined-details-only, which requires the host to be a
      // SimpleReportContainer. TABLE_CONFIG returns 1 only for user type 5. DRILLDOWN returns 1
      // when any drill-down remains after filtering with a null column. Any other action goes to
      // the parent.
      if (action.equals("SEARCH")) {
         return 1;
      } else if (((action.equals("GREX") || action
            .equals("PIVOT")) && !((SimpleReportContainer) getReportHost()).isCombinedDetailsOnly())) {
         return 1;
      } else if (action.equals("TABLE_CONFIG") && appContext.getUserInfo().getUserType() == 5) {
         return 1;
      } else if (action.equals("DRILLDOWN")
            && !Utils.checkNullEmpty(ReportUtils.filterDrilldownReports(reportDetails.getDrilldownReports(), null))) {
         return 1;
      } else {
         return super.getMenuItemState(action);
      }
   }

   @Override
   public void handleMenuAction(ActionEvent e, String action) {
      // The comparisons tolerate null, and an unmatched action does nothing.
      if (Utils.checkEqualsIgnoreNull(action, "PIVOT")) {
         openPivotView();
      } else if (Utils.checkEqualsIgnoreNull(action, "SORT")) {
         toggleSort();
      } else if (Utils.checkEqualsIgnoreNull(action, "SEARCH")) {
         openSearch();
      } else if (Utils.checkEqualsIgnoreNull(action, "TABLE_CONFIG")) {
         showTableConfigMenu(e);
      } else if (Utils.checkEqualsIgnoreNull(action, "GREX")) {
         showGrexMenu(e);
      } else if (Utils.checkEqualsIgnoreNull(action, "DRILLDOWN")) {
         showDrilldownMenu(e);
      }
   }

   public void showDrilldownMenu(ActionEvent e) {
      final int rowIndex = table.getSelectedRow();
      // Without a selected row, a localized message is shown and no menu is built.
      if (rowIndex == -1) {
         IconLoader.showLocalizedMessage(getReportPanel(), "SimpleTableView.SelectRow");
         return;
      }
      MasterKeyDetails details = getDetailsAt(rowIndex);
      Object keyNumber = table.getValueAt(rowIndex, 0);
      String colTag = table.getColumnName(table.getSelectedColumn());

      java.util.List<DrilldownReportData> drilldownReports = ReportUtils.filterDrilldownReports(
            reportDetails.getDrilldownReports(), Utils.getString(colTag));
      JPopupMenu menu = null;
      if (drilldownReports != null && drilldownReports.size() > 0) {

         menu = new JPopupMenu();
         Map<JMenuItem, DrilldownReportData> menuItems = new HashMap<JMenuItem, DrilldownReportData>();
         // One listener serves every item and gets the row details, the key from view column 0 and
         // the selected column's tag.
         AbstractReportView.DrilldownActionListener listener = new AbstractReportView.DrilldownActionListener(
               getReportHost(), reportDetails, menuItems, details, keyNumber, colTag, null, true);

         for (int i = 0; i < drilldownReports.size(); i++) {
            DrilldownReportData report = drilldownReports.get(i);
            JMenuItem menuItem = new JMenuItem(report.getReportName());
            menu.add(menuItem);
            menuItems.put(menuItem, report);
            menuItem.addActionListener(listener);
         }

         // a single drilldown report is opened directly instead of showing the menu
         if (drilldownReports.size() == 1) {
            // The synthetic event uses the sole menu item as its source, so the listener handles
            // that report just as if the item had been clicked.
            listener.actionPerformed(new ActionEvent(menu.getComponent(0), 0, null));
            menu = null;
         }
      }

      if (menu != null) {
         // The event source must be a JButton; the menu opens just below it, at y equal to the
         // button's height.
         JButton button = (JButton) e.getSource();
         menu.show((Component) e.getSource(), 0, button.getHeight());
      }
   }

   /**
    * 
    * @param pivotLayoutTreatment
    */
   public void savePivotLayout(JidePivotLayoutTreatment pivotLayoutTreatment) {
      // The layout is stored in the report definition, and the report is then shown again through
      // the report tabs.
      reportDetails.getTableReportDefinition().setJidePivotLayout(pivotLayoutTreatment);
      ReportPeer.getInstance().getReportTabs().showReport(reportDetails, 1);
   }

   public void openPivotView() {
      // The clone keeps the original name under PIVOT_ORFINAL_REPORT_NAME and gets a suffixed
      // name, for example "Sales" becomes "Sales [Pivot]". It starts with an empty pivot layout.
      ReportDetails details = reportDetails.clone();
      details.setContextInformation("PIVOT_ORFINAL_REPORT_NAME", reportDetails.getName());
      details.setName(reportDetails.getName() + " [Pivot]");
      details.getTableReportDefinition().setJidePivotLayout(new JidePivotLayoutTreatment());
      ReportPeer.getInstance().getReportTabs().showReport(details, 2);
   }

   public void showGrexMenu(ActionEvent e) {
      MasterKeyDetails details = null;
      int rowIndex = table.getSelectedRow();
      // With no selected row the details stay null, but the explorer menu is still shown.
      if (rowIndex != -1) {
         details = getDetailsAt(rowIndex);
      }
      JPopupMenu menu = (JPopupMenu) createGraphicalExplorerMenu(details, null, null, null, true, null);

      JButton button = (JButton) e.getSource();
      menu.show((Component) e.getSource(), 0, button.getHeight());
   }

   public void toggleSort() {
      if (table.getTableHeader() instanceof AutoFilterTableHeader) {
         return;
      }
   }

   public void openSearch() {
      // Opens the bar through the same installer that Ctrl+F uses, so it appears at the bottom of
      // the content panel.
      searchBar.getInstaller().openSearchBar(searchBar);
   }

   public void showTableConfigMenu(ActionEvent e) {
      ContextMenu menu = new ContextMenu(new String[] { SMDResourceBundle.getInstance().getLabel("SimpleTableView.SaveTableConfig"),
            SMDResourceBundle.getInstance().getLabel("SimpleTableView.ClearTableConfig") }) {
         @Override
         public void onItemSelected(String label) {
            String preference = null;
            // The chosen label is matched against fresh lookups of the same localized labels.
            // Saving stores the current table preference, and clearing stores a null layout.
            if (SMDResourceBundle.getInstance().getLabel("SimpleTableView.SaveTableConfig").equals(label)) {
               preference = getTablePreference();
            } else if (SMDResourceBundle.getInstance().getLabel("SimpleTableView.ClearTableConfig").equals(label)) {
               preference = null;
            }
            try {
               JideTableLayoutTreatment layoutTreatment = new JideTableLayoutTreatment();
               layoutTreatment.setApplicationType(10);
               layoutTreatment.setLayout(preference);
               // The treatment is saved under the report's id. The null check on the preference
               // picks the "saved" or "cleared" message.
               client.saveTreatment(reportDetails.getId(),
                     layoutTreatment);
               if (preference != null) {
                  IconLoader.showPopupMessage(getReportPanel(),SMDResourceBundle.getInstance()
                        .getMessage("SimpleTableView.ConfigSaved"));
               } else {
                  IconLoader.showPopupMessage(getReportPanel(),SMDResourceBundle.getInstance()
                        .getMessage("SimpleTableView.ConfigCleared"));
               }
            } catch (ServerException e1) {
               // On a server failure the error is logged and shown, and no confirmation appears.
               ClientLogger.logException(e1);
               IconLoader.showMessage(getReportPanel(), e1.getMessage());
            }
         }
      };
      menu.showAt((JComponent) e.getSource());
   }

   @Override
   public int[] getColumnWidths() {
      // Returns the current rendered widths in view order, unlike columnWidths, which holds the
      // computed preferred widths.
      int[] widths = new int[table.getColumnModel().getColumnCount()];
      for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
         widths[i] = table.getColumnModel().getColumn(i).getWidth();
      }
      return widths;
   }

   @Override
   public TableModel getTableModel() {
      return tableModel;
   }

   @Override
   protected boolean addLayoutItems(JPopupMenu menu) {
      menu.add(createLayoutMenu());
      return true;
   }

   protected JMenuItem createShowOnlyTotalsItem() {
      JMenuItem item = new JCheckBoxMenuItem(SMDResourceBundle.getInstance().getMenu("showOnlyTotals"));
      // The check state mirrors the definition's showOnlyTotals setting.
      item.setSelected(reportDetails.getTableReportDefinition().isShowOnlyTotals());
      item.addActionListener(new ActionListener() {
         
         @Override
         public void actionPerformed(ActionEvent e) {
          
            
         }
      });
      return item;
   }

   @Override
   public void onRelease() {
      // Acts only when the model has at least one row and one column.
      if (reportModel.getRowCount() > 0 && reportModel.getColumnCount() > 0) {
         int row = 0, col = 0;
         // skip the leading total rows
         while (row < table.getRowCount() && table.getValueAt(row, 0) instanceof TotalValue) {
            row++;
         }
         // When every row is a total row, nothing is forwarded.
         if (row < table.getRowCount()) {
            // The view row goes through getDetailsAt, which converts it to the model row.
            MasterKeyDetails details = getDetailsAt(row);
            if (details != null) {
               // Simulates a single left click on column 0 of the found row, passing that row's
               // key and value.
               handleMouseClickWithFlag(
                     new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false), details,
                     table.getValueAt(row, 0), table.getColumnName(col), table.getValueAt(row, col), true);
            } else {
               handleMouseClickWithFlag(
                     new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false), null,
                     null, null, null, false);
            }
         }
      }
   }
   
   @Override
   public List<List<Object>> getRowData() {
     List<List<Object>> rowData = new ArrayList<List<Object>>();
     // The loop count comes from createTableModel, while the values are read from getDataTable
     // with the same index i, which getDetailsAt treats as a view row.
     for (int i=0;i<createTableModel().getRowCount();i++){
       List rowDetails = new ArrayList();
       // Each entry starts with the row details, then the column 0 value and the column 0 name.
       rowDetails.add(getDetailsAt(i));
       rowDetails.add(getDataTable().getValueAt(i, 0));
       rowDetails.add(getDataTable().getColumnName(0));
       // Each row entry stores the current row's column 0 value as its fourth item.
       rowDetails.add(getDataTable().getValueAt(i, 0));
       rowData.add(rowDetails);
     }
     return rowData;
   }

}
