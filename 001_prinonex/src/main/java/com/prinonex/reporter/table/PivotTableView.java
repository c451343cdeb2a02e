/*
 * Shows report rows as a pivot table built with the JIDE pivot library. Users can toggle totals,
 * open the source rows behind a cell as a normal report, save or clear the pivot layout, and
 * export to Excel. initTable wraps baseModel in a filterable model and then a PivotDataModel, and
 * builds the pane and its data table. createContentPane puts four total checkboxes above the pane.
 * initView runs initializePivot, which rebuilds the fields, titles and styles, then loads any
 * saved layout through setLayout and syncToggles. dataModel, pivotPane and dataTable are shared by
 * every handler, so initTable must run before the other hooks use them.
 */
package com.prinonex.reporter.table;

import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.hssf.HssfPivotTableUtils;
import com.jidesoft.hssf.HssfTableUtils;
import com.jidesoft.pivot.DefaultSummaryCalculator;
import com.jidesoft.pivot.PivotDataModel;
import com.jidesoft.pivot.PivotField;
import com.jidesoft.pivot.PivotTablePane;
import com.jidesoft.pivot.PivotTablePersistenceUtils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.ContextMenu;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

public class PivotTableView extends AbstractTableView<SortableTable> {

    /**
     * Export type codes this view accepts. getSupportedTypes hands out a clone so callers cannot
     * change this shared static array. The single entry matches the type that exportByType routes
     * to exportToExcel.
     */
    private static int[] supportedTypes = {6};

    private PivotPane pivotPane;
    private PivotDataModel dataModel;
    /**
     * The pane's own data table, cached from pivotPane.getDataTable in initTable. Mouse handling,
     * theming and getDataTable all use this reference.
     */
    private JTable dataTable;

    /**
     * The four total toggles are created in createContentPane. syncToggles updates them after a
     * layout load, so setLayout must not run before createContentPane.
     */
    private CheckBoxField grandTotalBox;
    private CheckBoxField rowTotalBox;
    private CheckBoxField groupTotalBox;
    private CheckBoxField pivotTotalBox;

    /**
     * Stays null until initView reads it from the report's context information, and stays null if
     * the context has no entry.
     */
    private ReportDetails originalDetails = null;

    public PivotTableView(ApplicationContext appContext) {
        super(appContext);
    }

    @Override
    protected void initTable() {
        // The pivot model reads baseModel through a FilterableTableModel. Row numbers the pivot
        // reports are therefore wrapper rows, and they must be mapped back with
        // TableModelWrapperUtils before indexing baseModel or the report data.
        dataModel = new PivotDataModel(new FilterableTableModel(baseModel));
        dataModel.setShowGrandTotalForColumn(true);
        dataModel.setShowGrandTotalForRow(true);
        // The custom calculator returns whole-number summaries as Integer or Long when every value
        // added was Integer or Long. A mixed or fractional set keeps the library's result.
        dataModel.setSummaryCalculator(new DefaultSummaryCalculator() {

            // Per-cell flag. clear resets it to true before the next summary, and one non-integral
            // addValue turns it off.
            private boolean allIntegral = true;

            @Override
            public void addValue(Object value) {
                super.addValue(value);
                if (!(value instanceof Integer || value instanceof Long)) {
                    allIntegral = false;
                }
            }

            @Override
            public void clear() {
                super.clear();
                allIntegral = true;
            }

            @Override
            public Object getSummaryResult(int column) {
                Object value = super.getSummaryResult(column);
                // A NaN result is returned as null rather than as a Double.
                if(value instanceof Double && ((Double)value).isNaN()){
                    return null;
                }
                // Example: Integer values 10 and 20 give a Number of 30.0. Casting 30.0 to int
                // loses nothing, so it comes back as Integer 30. A summary of 7.5 fails the check
                // and is returned unchanged.
                if (allIntegral && (value instanceof Number)) {
                    double doubleValue = ((Number) value).doubleValue();
                    // The cast to int saturates at Integer.MAX_VALUE. A larger whole value
                    // therefore leaves a nonzero difference and is returned unchanged. The Long
                    // branch is reached only when the value equals Integer.MAX_VALUE exactly.
                    if ((int) doubleValue - doubleValue == 0) {
                        if (doubleValue < Integer.MAX_VALUE) {
                            return (int) doubleValue;
                        } else if (doubleValue < Long.MAX_VALUE) {
                            return (long) doubleValue;
                        }
                    }
                }
                return value;
            }
        });
        pivotPane = new PivotPane(dataModel);
        dataTable = pivotPane.getDataTable();
        // Empties and hides the library's popup for the data table. The only click response on
        // cells is then the mouse listener below.
        pivotPane.setDataTablePopupMenuCustomizer(new PivotTablePane.PopupMenuCustomizer() {
            @Override
            public void customize(JPopupMenu popup, Component component) {
                popup.removeAll();
                popup.setVisible(false);
            }
        });
        // Every click, of any button, goes through handleMouseClickWithFlag with leftClick false.
        // The view row and column are passed unchanged as the drill-down coordinates.
        dataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object cellValue = null;
                int row = dataTable.rowAtPoint(e.getPoint());
                int col = dataTable.columnAtPoint(e.getPoint());
                // rowAtPoint and columnAtPoint return -1 off the grid. In that case cellValue
                // stays null, and showDrilldownMenu then does nothing.
                if (row != -1 && col != -1) {
                    cellValue = dataTable.getValueAt(row, col);
                }
                // Row and column are passed as boxed ints. createPivotDetailListener casts them back to
                // Integer, so they must stay Integer here.
                handleMouseClickWithFlag(e, null, dataTable.rowAtPoint(e.getPoint()), dataTable.columnAtPoint(e.getPoint()), cellValue, false);
            }
        });
        // Styling needs the pane's field-area components, so it runs only after the pane is built.
        pivotPane.styleFieldAreas();
    }

    @Override
    protected void onClose() {

    }

    /**
     * Builds a style provider from the report's theme and installs it on the pivot model, so cell
     * styles follow reportDetails at the time this runs.
     */
    private void applyCellStyles() {
        TableCellStyleProvider provider = new TableCellStyleProvider();
        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        provider.applyTheme(reportDetails, theme);
        dataModel.setCellStyleProvider(provider);
    }

    @Override
    protected JComponent createContentPane() {
        JPanel grandTotalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        grandTotalBox = new CheckBoxField("PivotTableView.GrandTotal");
        rowTotalBox = new CheckBoxField("PivotTableView.RowTotal");
        groupTotalBox = new CheckBoxField("PivotTableView.GroupTotal");
        pivotTotalBox = new CheckBoxField("PivotTableView.PivotTotal");
        // grandTotalBox drives the model's row grand total and rowTotalBox its column grand total.
        // Each listener refreshes only the matching header.
        grandTotalBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dataModel.setShowGrandTotalForRow(grandTotalBox.isSelected());
                pivotPane.rowHeaderUpdated();
            }
        });
        rowTotalBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dataModel.setShowGrandTotalForColumn(rowTotalBox.isSelected());
                pivotPane.columnHeaderUpdated();
            }
        });
        groupTotalBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Example: with row fields A, B and C, ticking sets subtotal type 1 on A and B,
                // and unticking sets 0. The last field, C, is never touched. With one row field or
                // none, nothing changes, but the header is still refreshed.
                boolean isSelected = groupTotalBox.isSelected();
                PivotField[] fields = dataModel.getRowFields();
                if (fields.length > 1) {
                    int totalType = 0;
                    if (isSelected) totalType = 1;
                    for (int i = 0; i < fields.length - 1; i++) {
                        fields[i].setSubtotalType(totalType);
                    }
                }
                pivotPane.rowHeaderUpdated();
            }
        });
        pivotTotalBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same rule as the group toggle, applied to column fields: every column field but
                // the last gets subtotal type 1 when ticked and 0 when unticked.
                boolean isSelected = pivotTotalBox.isSelected();
                PivotField[] fields = dataModel.getColumnFields();
                if (fields.length > 1) {
                    int totalType = 0;
                    if (isSelected) totalType = 1;
                    for (int i = 0; i < fields.length - 1; i++) {
                        fields[i].setSubtotalType(totalType);
                    }
                }
                pivotPane.columnHeaderUpdated();
            }
        });
        grandTotalPanel.add(grandTotalBox);
        grandTotalPanel.add(rowTotalBox);
        grandTotalPanel.add(groupTotalBox);
        grandTotalPanel.add(pivotTotalBox);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(grandTotalPanel, BorderLayout.NORTH);
        panel.add(pivotPane, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void initView() throws DataFormatException {
        super.initView();
        // This is the report this pivot was built from, if the context holds one. getMenuItemState
        // and openUnpivotedReport prefer it over reportDetails.
        originalDetails = (ReportDetails) reportDetails.getContextInformation("ORIGINAL_REPORT_DETAILS");
        // initializePivot reads reportDetails and columnLabels, so it follows the superclass
        // setup.
        initializePivot();
    }

    private void initializePivot() {
        // initialize() rebuilds the fields from the base model. The totals set on in
        // initTable are then switched off, and only a saved layout applied below can bring
        // them back.
        dataModel.initialize();
        dataModel.setShowGrandTotalForColumn(false);
        dataModel.setShowGrandTotalForRow(false);
        // Each field is titled from columnLabels by its field name. The titles are set before
        // fieldsUpdated so the pane shows them when it refreshes.
        PivotField[] fields = dataModel.getFields();
        for (PivotField field : fields) {
            field.setTitle(columnLabels.get(field.getName()));
        }
        pivotPane.fieldsUpdated();
        // Styles go on before the layout load so that setLayout works on a fully set-up model.
        applyCellStyles();
        applyPivotLayout();
    }

    /**
     * Copies model state into the checkboxes after a layout load. The two grand-total boxes follow
     * the model directly. A subtotal box is ticked if any field on its axis has subtotal type 1,
     * and the loop stops at the first match. No box is unticked here.
     */
    private void syncToggles() {
        grandTotalBox.setSelected(dataModel.isShowGrandTotalForRow());
        rowTotalBox.setSelected(dataModel.isShowGrandTotalForColumn());
        PivotField[] fields = dataModel.getColumnFields();
        for (PivotField field : fields) {
            if (field.getSubtotalType() == 1) {
                pivotTotalBox.setSelected(true);
                break;
            }
        }
        fields = dataModel.getRowFields();
        for (PivotField field : fields) {
            if (field.getSubtotalType() == 1) {
                groupTotalBox.setSelected(true);
                break;
            }
        }
    }

    @Override
    public int[] getSupportedTypes() {
        return supportedTypes == null ? null : supportedTypes.clone();
    }

    private void applyPivotLayout() {
        // Loads the layout stored with the report definition. A missing treatment, or a null or
        // empty layout, leaves the totals switched off by initializePivot.
        JidePivotLayoutTreatment treatment = reportDetails.getTableReportDefinition().getJidePivotLayout();
        if(treatment != null && !Utils.checkNullEmpty(treatment.getLayout())){
            setLayout(treatment.getLayout());
        }
    }

    @Override
    protected void applyTheme(ReportTheme theme) {
        // Grid settings are changed only when the theme turns gridlines on. Otherwise the table
        // keeps whatever grid it already had. An intercell spacing of 1 by 1 leaves room for the
        // lines to be drawn.
        if (theme.isShowGridlines()) {
            dataTable.setShowGrid(true);
            dataTable.setShowHorizontalLines(true);
            dataTable.setShowVerticalLines(true);
            dataTable.setIntercellSpacing(new Dimension(1, 1));
            dataTable.setGridColor(theme.getGridlinesColor());
        }
    }

    protected void applyThemeFormats(ReportTheme theme, List<FormatMask> formatMasks) {

    }

    /**
     * Serialises the pane's current pivot state to an in-memory buffer and decodes it as UTF-8
     * XML, which is what setLayout expects back. On any failure it logs the error, shows the
     * message and returns null.
     */
    public String getLayoutXml() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PivotTablePersistenceUtils.save(pivotPane, baos);
            String xml = baos.toString("UTF-8");
            ClientLogger.logMessage("Get Layout:\n" + xml);
            return xml;
        } catch (Exception e) {
            ClientLogger.logException(e);
            IconLoader.showMessage(getParentComponent(), e.getMessage());
            return null;
        }
    }

    /**
     * Counterpart of getLayoutXml: the string is encoded as UTF-8 and loaded into the pane, then
     * fields are refreshed and the checkboxes re-synced. A null or empty layout is only logged. A
     * load error is logged and shown, with no rethrow.
     */
    public void setLayout(String layout) {
        ClientLogger.logMessage("Set Layout:\n" + layout);
        try {
            if (!Utils.checkNullEmpty(layout)) {
                ByteArrayInputStream bais = new ByteArrayInputStream(layout.getBytes("UTF-8"));
                PivotTablePersistenceUtils.load(pivotPane, bais);
                pivotPane.fieldsUpdated();
                syncToggles();
            }
        } catch (Exception e) {
            ClientLogger.logException(e);
            IconLoader.showMessage(getParentComponent(), e.getMessage());
        }
    }

    @Override
    protected boolean addPivotItems(JPopupMenu popupMenu, MasterKeyDetails keyDetails, Object table, Object column, Object value) {
        // A detail item is added only for a non-null cell value. The return value tells the caller
        // whether the menu gained an entry.
        if (value != null) {
            popupMenu.add(createPivotDetailItem(keyDetails, table, column, value));
            return true;
        }
        return false;
    }

    @Override
    protected JMenuItem createPivotDetailItem(MasterKeyDetails keyDetails, Object table, Object column, Object value) {
        JMenuItem mi = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Pivot.DetailView"));
        mi.addActionListener(createPivotDetailListener(keyDetails, table, column, value));
        return mi;
    }

    @Override
    protected ActionListener createPivotDetailListener(MasterKeyDetails keyDetails, final Object row, final Object column, Object value) {
        return new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // row and column arrive as Objects and are unboxed here. A caller passing anything
                // other than Integer gets a ClassCastException when the action fires.
                int modelRow = (Integer) row;
                int modelColumn = (Integer) column;

                // getDataAt returns the pivot-model row numbers summarised in this cell. A null
                // list leaves both loops empty, and openDetailReport then opens a report with no
                // rows.
                List<Integer> pivotData = dataModel.getDataAt(modelRow, modelColumn);
                List<List<Object>> allRows = new ArrayList<List<Object>>();
                for (int i = 0; pivotData != null && i < pivotData.size(); i++) {
                    int baseRow = pivotData.get(i);
                    int dataRow = TableModelWrapperUtils.getActualRowAt(dataModel.getTableModel(), baseRow);
                    List<Object> rowList = new ArrayList<Object>();
                    for (int j = 0; j < baseModel.getColumnCount(); j++) {
                        Object dataValue = baseModel.getValueAt(dataRow, j);
                        rowList.add(dataValue);
                    }
                    allRows.add(rowList);
                }
                openDetailReport(pivotData);
            }

        };
    }

    /**
     * Opens a non-pivot copy of this report holding only the data rows behind one pivot cell. The
     * copy's pivot layout is cleared and its general display settings are reset.
     */
    protected void openDetailReport(List<Integer> masterRows) {
        try {
            ReportDetails detailReport = reportDetails.clone();
            // The context map is copied into a new HashMap, so changes made to the copy's context
            // go to its own map.
            detailReport.setContextInformation(new HashMap(detailReport.getContextInformation()));
            detailReport.getTableReportDefinition().setJidePivotLayout(null);
            detailReport.getGeneralReportDefinition().setShowTime(false);
            detailReport.getGeneralReportDefinition().setShowRecordCount(true);
            detailReport.getGeneralReportDefinition().setTitleVisible(true);
            detailReport.getGeneralReportDefinition().setLayoutStyle("N");
            detailReport.getGeneralReportDefinition().setOutputScale(1);

            ReportData filteredData = (ReportData) detailReport.getReportData().clone();
            List<List<Object>> allKeys = reportDetails.getReportData().getMasterKeysData().getKeys();
            List<List<Object>> allData = reportDetails.getReportData().getData();

            List<List<Object>> newKeys = new ArrayList<List<Object>>();

            List<List<Object>> newData = new ArrayList<List<Object>>();

            // Each pivot row is unwrapped through the filterable model to a baseModel row. That
            // row then indexes both the original data and the original keys, so both lists must be
            // in the same row order as baseModel. Example: rows [4, 9] with no filter active
            // select data rows 4 and 9 and their keys.
            for (int i = 0; masterRows != null && i < masterRows.size(); i++) {
                int modelRow = masterRows.get(i);
                int dataRow = TableModelWrapperUtils.getActualRowAt(dataModel.getTableModel(), modelRow);
                newData.add(allData.get(dataRow));
                newKeys.add(allKeys.get(dataRow));
            }
            filteredData.setData(newData);
            // the matched rows' keys go in a new key set, so this report keeps its own
            MasterKeysData filteredKeys = new MasterKeysData();
            filteredKeys.setKeyNames(filteredData.getMasterKeysData().getKeyNames());
            filteredKeys.setKeys(newKeys);
            filteredData.setMasterKeysData(filteredKeys);
            detailReport.setReportData(filteredData);
            detailReport.setPivot(false);
            ReportPeer.getInstance().showReport(detailReport, true);
        } catch (CloneNotSupportedException e) {
            ClientLogger.logException(e);
        }
    }

    @Override
    protected void showDrilldownMenu(MouseEvent e, MasterKeyDetails keyDetails, Object table, Object column, Object value, boolean leftClick) {
        // A click with a non-null value opens the detail report at once, through the same listener
        // the menu item uses, with no menu shown.
        if (value != null) {
            //get the detail view
            ActionListener detailAction = createPivotDetailListener(keyDetails, table, column, value);
            detailAction.actionPerformed(new ActionEvent(getParentComponent(), 0, null));
        }
    }

    @Override
    public int getMenuItemState(String capability) {
        // These capabilities all get state 3. UNPIVOT always gets 1. PIVOT_CONFIG gets 1 only for
        // user type 5 when the source report is type 33, and otherwise defers to the superclass,
        // as does anything else.
        if (capability.equals("FILTER") || capability.equals("DRILLDOWN") || capability.equals("SORT") || capability.equals("SEARCH") || capability.equals("GREX") || capability.equals("PIVOT")) {
            return 3;
        } else if(capability.equals("PIVOT_CONFIG")){
            int record = appContext.getUserInfo().getUserType();
            ReportDetails rDetails = null;
            if(originalDetails == null){
                rDetails = reportDetails;
            } else {
                rDetails = originalDetails;
            }
            if(record == 5){
                if(rDetails.getType() == 33){
                    return 1;
                } else {
                    return super.getMenuItemState(capability);
                }
            } else {
                return super.getMenuItemState(capability);
            }
        } else  if(capability.equals("UNPIVOT")){
            return 1;
        } else {
            return super.getMenuItemState(capability);
        }
    }

    @Override
    public void handleMenuAction(ActionEvent e, String capability) {
        // PIVOT_CONFIG is matched null-tolerantly and UNPIVOT with a plain equals. Any other
        // capability is ignored here.
        if (Utils.checkEqualsIgnoreNull(capability, "PIVOT_CONFIG")) {
            showPivotConfigMenu(e);
        } else if(capability.equals("UNPIVOT")){
            openUnpivotedReport();
        }
    }

    public void showPivotConfigMenu(ActionEvent e) {
        // Menu entries are matched back by their resolved label text, so the save and clear labels
        // must differ.
        ContextMenu popupMenu = new ContextMenu(new String[]{SMDResourceBundle.getInstance().getLabel("PivotTableView.SavePivotConfig"), SMDResourceBundle.getInstance().getLabel("PivotTableView.ClearPivotConfig")}) {
            @Override
            public void onItemSelected(String label) {
                String xml = null;
                if (SMDResourceBundle.getInstance().getLabel("PivotTableView.SavePivotConfig").equals(label)) {
                    xml = getLayoutXml();
                } else if (SMDResourceBundle.getInstance().getLabel("PivotTableView.ClearPivotConfig").equals(label)) {
                    xml = null;
                }
                // Saving and clearing both store a treatment of application type 10 under this
                // report's id. Clearing differs only in storing a null layout. A server error is
                // logged and shown, and no confirmation appears.
                try {
                    JidePivotLayoutTreatment treatment = new JidePivotLayoutTreatment();
                    treatment.setApplicationType(10);
                    treatment.setLayout(xml);
                    client.saveTreatment(reportDetails.getId(), treatment);
                    if(xml == null){
                        IconLoader.showPopupMessage(getParentComponent(), SMDResourceBundle.getInstance().getMessage("PivotTableView.ConfigCleared"));
                    } else {
                        IconLoader.showPopupMessage(getParentComponent(), SMDResourceBundle.getInstance().getMessage("PivotTableView.ConfigSaved"));
                    }
                } catch (ServerException e1) {
                    ClientLogger.logException(e1);
                    IconLoader.showMessage(getParentComponent(), e1.getMessage());
                }
            }
        };
        popupMenu.showAt((JComponent) e.getSource());
    }

    public void openUnpivotedReport() {
        // The clone takes this report's type, or the original report's type when one was recorded
        // in initView. Its name is replaced by the context's PIVOT_ORFINAL_REPORT_NAME entry when
        // that entry is present.
        ReportDetails unpivot = reportDetails.clone();
        unpivot.setType(reportDetails.getType());

        if(originalDetails != null){
            unpivot.setType(originalDetails.getType());
        }

        String reportName = (String) reportDetails.getContextInformation("PIVOT_ORFINAL_REPORT_NAME");
        if(reportName != null){
            unpivot.setName(reportName);
        }
        // The pivot layout is cleared on the copy, so the reopened report does not carry this
        // view's saved layout.
        unpivot.getTableReportDefinition().setJidePivotLayout(null);
        ReportPeer.getInstance().getReportTabs().showReport(unpivot, 1);
    }

    @Override
    public Object exportByType(int type, OutputStream outputStream, Map<String, Object> exportOptions) throws IOException {
        // Type 6 is exported from the pivot pane itself. Every other type falls back to the
        // superclass.
        if (type == 6) {
            return exportToExcel(outputStream, exportOptions);
        }
        return super.exportByType(type, outputStream, exportOptions);
    }

    @Override
    public JTable getDataTable() {
        return dataTable;
    }

    public Object exportToExcel(OutputStream outputStream, Map<String, Object> exportOptions) throws IOException {
        // Exports the pane to a sheet named Pivot. Double values get data format 2, Date values
        // get 15, and all other values take the default converter's choice.
        Object result = HssfPivotTableUtils.export(pivotPane, outputStream, "Pivot", new HssfTableUtils.DefaultCellValueConverter() {
            @Override
            public int getDataFormat(JTable table, Object value, int vRowIndex, int vColumnIndex) {
                if(value instanceof Double){
                    return 2;
                } else if(value instanceof Date){
                    return 15;
                }
                return super.getDataFormat(table, value, vRowIndex, vColumnIndex);
            }
        });
        return result;
    }

    /**
     * Pane subclass that exposes the library's protected field-area components for styling and
     * replaces area titles and grand-total captions with bundle labels.
     */
    private class PivotPane extends PivotTablePane {
        public PivotPane(PivotDataModel dataModel) {
            super(dataModel);
        }

        public JComponent getColumnFieldsArea() {
            return _columnFieldsArea;
        }

        public JComponent getRowFieldsArea() {
            return _rowFieldsArea;
        }

        public JComponent getDataFieldsArea() {
            return _dataFieldsArea;
        }

        public JComponent getFilterFieldsArea() {
            return _filterFieldsArea;
        }

        @Override
        public String getFieldAreaName(int area) {
            // A null or empty bundle label falls back to the library's own name for the area, as
            // does any area number outside 0 to 3.
            String areaTitle = getAreaTitle(area);
            if (Utils.checkNullEmpty(areaTitle)) {
                return super.getFieldAreaName(area);
            } else {
                return areaTitle;
            }
        }

        @Override
        public String getResourceString(String key) {
            // Both grand-total captions come from the bundle and are passed through the report's
            // column-name formatting. Every other key keeps the library's text.
            if (key.equals("Renderer.grandTotal.column")) { // row grand total
                String title = SMDResourceBundle.getInstance().getLabel("PivotTableView.GrandTotalRow");
                return FormatMaskUtils.getFormattedColumnName(reportDetails, title);
            } else if (key.equals("Renderer.grandTotal")) { // column grand total
                String title = SMDResourceBundle.getInstance().getLabel("PivotTableView.GrandTotalColumn");
                return FormatMaskUtils.getFormattedColumnName(reportDetails, title);
            }
            return super.getResourceString(key);
        }

        @Override
        public String getFieldAreaMessage(int area) {
            // Uses the same bundle label as getFieldAreaName and the same fallback, so an area's
            // message and name show the same text whenever a label exists.
            String areaTitle = getAreaTitle(area);
            if (Utils.checkNullEmpty(areaTitle)) {
                return super.getFieldAreaMessage(area);
            } else {
                return areaTitle;
            }
        }

        /**
         * Maps area numbers 0 to 3 to row, column, filter and measure labels. Any other number
         * gives null.
         */
        private String getAreaTitle(int area) {
            String areaTitle = null;
            switch (area) {
                case 0:
                    areaTitle = SMDResourceBundle.getInstance().getLabel("PivotTableView.RowFields");
                    break;
                case 1:
                    areaTitle = SMDResourceBundle.getInstance().getLabel("PivotTableView.ColumnFields");
                    break;
                case 2:
                    areaTitle = SMDResourceBundle.getInstance().getLabel("PivotTableView.Filters");
                    break;
                case 3:
                    areaTitle = SMDResourceBundle.getInstance().getLabel("PivotTableView.Measures");
                    break;
            }
            return areaTitle;
        }

        /**
         * Each field area gets a raised bevel border using its own background as the highlight and
         * gray as the shadow, black text, and one shared bold font built from the default font.
         */
        public void styleFieldAreas() {
            getColumnFieldsArea().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, getColumnFieldsArea().getBackground(), Color.gray));
            getRowFieldsArea().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, getRowFieldsArea().getBackground(), Color.gray));
            getDataFieldsArea().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, getDataFieldsArea().getBackground(), Color.gray));
            getFilterFieldsArea().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, getFilterFieldsArea().getBackground(), Color.gray));

            getColumnFieldsArea().setForeground(Color.black);
            getRowFieldsArea().setForeground(Color.black);
            getDataFieldsArea().setForeground(Color.black);
            getFilterFieldsArea().setForeground(Color.black);
            SMDFont smdFont = SMDFont.createDefaultFont();
            smdFont.setBold(true);
            Font boldFont = smdFont.createJavaFont();
            getColumnFieldsArea().setFont(boldFont);
            getRowFieldsArea().setFont(boldFont);
            getDataFieldsArea().setFont(boldFont);
            getFilterFieldsArea().setFont(boldFont);
        }

    }
}
