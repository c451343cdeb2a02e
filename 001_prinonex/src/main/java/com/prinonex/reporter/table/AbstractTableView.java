package com.prinonex.reporter.table;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections15.bidimap.DualHashBidiMap;

/**
 * Base of the report views that show the report's data in a table of type T (the flat table and
 * the pivot). The first report set builds the table (initTable, configureHeader, installListeners,
 * createContentPane); every report set loads its data (initView) and applies its theme.
 */
public abstract class AbstractTableView<T extends JTable> extends AbstractReportView {

    private static int[] popupActionIds = new int[]{2, 1, 5, 8, 6, 3, 7, 14};

    /** The table the view shows. */
    protected JTable table;
    /** The report's rows with its total rows, filled by the subclass. */
    protected ReportTableModel reportModel;
    /** The report's data rows only, in the order of the master keys. */
    protected DefaultTableModel baseModel;
    /** Per model column: the column name the format masks are applied for. */
    protected List<String> columnFormats;
    /** Per model column: the format masks of the column. */
    protected List<List<FormatMask>> columnMasks;
    /** Column name to column title (a BidiMap). */
    protected Map<String, String> columnLabels;
    protected ReportDataAccess client;
    protected ApplicationContext appContext;

    public AbstractTableView(ApplicationContext context) {
        super(context);
        appContext = context;
        client = ReportDataAccess.getInstance();
    }

    /** Builds the table; reportModel and baseModel exist, still empty. */
    protected abstract void initTable();

    /** The component that holds the table. */
    protected abstract JComponent createContentPane();

    protected void configureHeader() {
    }

    protected void installListeners() {
    }

    protected void applyTheme(ReportTheme theme) {
    }

    protected void onRefresh() {
    }

    protected void onClose() {
    }

    @Override
    protected void initComponents() {
        createHeaderPanel();
        reportModel = new ReportTableModel();
        baseModel = new DefaultTableModel();
        columnLabels = new DualHashBidiMap<String, String>();
        initTable();
        configureHeader();
        installListeners();
        chartPanel.add(createContentPane(), BorderLayout.CENTER);
        chartPanel.add(headerPanel, BorderLayout.NORTH);
    }

    @Override
    protected void refreshContent() throws DataFormatException {
        updateHeader();
        initView();
        applyTheme(ReportUtils.getReportTheme(reportDetails));
        onRefresh();
    }

    /**
     * Reads the columns of the report's data: names, format masks and titles, and fills baseModel
     * with the data rows.
     */
    protected void initView() throws DataFormatException {
        ReportData data = reportDetails.getReportData();
        Vector<String> columns = new Vector<String>();
        for (int i = 0; data != null && data.getColumns() != null && i < data.getColumns().size(); i++) {
            columns.add(data.getColumns().get(i).toString());
        }
        columnFormats = columns;
        columnMasks = FormatMaskUtils.createFormatMasksForColumns(reportDetails, columns);
        List<String> titles = data == null ? new ArrayList<String>() : FormatMaskUtils.getFormattedColumnNames(reportDetails);
        columnLabels.clear();
        for (int i = 0; i < columns.size(); i++) {
            columnLabels.put(columns.get(i), i < titles.size() ? titles.get(i) : columns.get(i));
        }
        if (data != null && data.getData() != null) {
            baseModel.setDataVector((Vector) Utils.getVector(data.getData()), columns);
        } else {
            baseModel.setDataVector(new Vector(), columns);
        }
        reportModel.setHyperlinkColumns(ReportTotals.getFlaggedColumns(reportDetails));
    }

    /**
     * Shows the values of each model column through its format masks; total cells show their
     * value.
     */
    protected void applyColumnFormats(TableModel model, List<String> formats, List<List<FormatMask>> masks) {
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount() && i < formats.size() && i < masks.size(); i++) {
            int viewColumn = table.convertColumnIndexToView(i);
            if (viewColumn != -1) {
                cm.getColumn(viewColumn).setCellRenderer(new ConverterRenderer(new FormatMaskConverter(formats.get(i), masks.get(i))));
            }
        }
    }

    /**
     * The master key of a row of reportModel; total rows have none, and the data rows are counted
     * without the total rows above them.
     */
    public MasterKeyDetails getRowDetails(int row) {
        ReportData data = reportDetails.getReportData();
        if (data == null || data.getMasterKeysData() == null || row < 0 || row >= reportModel.getRowCount()
                || reportModel.getValueAt(row, 0) instanceof TotalValue) {
            return null;
        }
        int index = row;
        for (int i = 0; i < row; i++) {
            if (reportModel.getValueAt(i, 0) instanceof TotalValue) {
                index--;
            }
        }
        MasterKeysData keys = data.getMasterKeysData();
        if (keys.getKeys() == null || index >= keys.getKeys().size()) {
            return null;
        }
        return keys.getMasterKeyDetails(index);
    }

    public JTable getDataTable() {
        return table;
    }

    public TableModel getTableModel() {
        return getDataTable() == null ? null : getDataTable().getModel();
    }

    public Component getParentComponent() {
        return getReportPanel();
    }

    public int[] getColumnWidths() {
        TableColumnModel cm = getDataTable().getColumnModel();
        int[] widths = new int[cm.getColumnCount()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = cm.getColumn(i).getWidth();
        }
        return widths;
    }

    /** The export types the view writes itself (exportByType), or null. */
    public int[] getSupportedTypes() {
        return null;
    }

    @Override
    protected JMenu createOpenMenu() {
        return ReportMenuBar.createOpenWindowMenu(getReportHost(), popupActionIds, null);
    }

    @Override
    protected JMenu createSaveMenu() {
        return ReportMenuBar.createSaveAsMenuWithItems(getReportHost(), popupActionIds, null);
    }

    @Override
    protected JMenu createEmailMenu() {
        return ReportMenuBar.createEmailMenu(getReportHost(), popupActionIds, null);
    }

    @Override
    public void setDisposed(boolean disposed) {
        if (disposed) {
            onClose();
        }
        super.setDisposed(disposed);
    }

    /** Draws a cell as the converter's text of its value. */
    @SuppressWarnings("serial")
    private static class ConverterRenderer extends DefaultTableCellRenderer {
        private final FormatMaskConverter converter;

        ConverterRenderer(FormatMaskConverter converter) {
            this.converter = converter;
        }

        @Override
        protected void setValue(Object value) {
            Object raw = value instanceof TotalValue ? ((TotalValue) value).getValue() : value;
            setHorizontalAlignment(raw instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
            String text = converter.toString(raw, converter.getContext());
            setText(text == null ? "" : text);
        }
    }
}
