// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import com.jidesoft.grid.CellStyle;

/**
 * Summarises a table model by row, column and data fields: the rows that pass the filter fields are grouped by the
 * values of the row fields (one row header entry per group) and of the column fields (one column header entry per
 * group and data field), with optional subtotals per field and grand totals, and each data cell holds the summary
 * of its data field over the rows in both groups.
 */
public class PivotDataModel {

    /** A row or column header entry. */
    static final class Entry {
        static final int GROUP = 0;
        static final int SUBTOTAL = 1;
        static final int GRAND_TOTAL = 2;

        final Object[] key;
        /** how many leading key values the entry matches */
        final int level;
        final int kind;
        PivotField dataField;

        Entry(final Object[] key, final int level, final int kind) {
            this.key = key;
            this.level = level;
            this.kind = kind;
        }

        boolean samePrefix(final Entry other, final int length) {
            if (this.kind == GRAND_TOTAL || other.kind == GRAND_TOTAL || this.level < length || other.level < length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!eq(this.key[i], other.key[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final TableModel tableModel;
    private PivotField[] fields = new PivotField[0];
    private boolean showGrandTotalForColumn;
    private boolean showGrandTotalForRow;
    private SummaryCalculator summaryCalculator = new DefaultSummaryCalculator();
    PivotCellStyleProvider cellStyleProvider;
    PivotTablePane pane;

    List<Entry> rowEntries = new ArrayList<Entry>();
    List<Entry> columnEntries = new ArrayList<Entry>();
    Object[][] values = new Object[0][0];
    private List<Integer>[][] cellRows;

    final HeaderTableModel rowHeaderModel = new HeaderTableModel(this, true);
    final HeaderTableModel columnHeaderModel = new HeaderTableModel(this, false);
    final DataTableModel dataTableModel = new DataTableModel(this);

    public PivotDataModel(final TableModel tableModel) {
        this.tableModel = tableModel;
    }

    public TableModel getTableModel() {
        return this.tableModel;
    }

    /** Makes one field per column of the table model, in no area, and computes the (empty) pivot. */
    public void initialize() {
        this.fields = new PivotField[this.tableModel.getColumnCount()];
        for (int i = 0; i < this.fields.length; i++) {
            this.fields[i] = new PivotField(this.tableModel.getColumnName(i), i, this.tableModel.getColumnClass(i));
        }
        calculate();
    }

    public PivotField[] getFields() {
        return this.fields.clone();
    }

    public PivotField[] getRowFields() {
        return fieldsIn(0);
    }

    public PivotField[] getColumnFields() {
        return fieldsIn(1);
    }

    PivotField[] fieldsIn(final int area) {
        final List<PivotField> list = new ArrayList<PivotField>();
        for (final PivotField f : this.fields) {
            if (f.area == area) {
                list.add(f);
            }
        }
        Collections.sort(list, new Comparator<PivotField>() {
            public int compare(final PivotField a, final PivotField b) {
                return Integer.compare(a.areaIndex, b.areaIndex);
            }
        });
        return list.toArray(new PivotField[list.size()]);
    }

    /** Moves a field to the end of an area (-1 for none). */
    void moveField(final PivotField field, final int area) {
        int index = 0;
        for (final PivotField f : this.fields) {
            if (f.area == area && f != field) {
                index = Math.max(index, f.areaIndex + 1);
            }
        }
        field.area = area;
        field.areaIndex = index;
    }

    public void setShowGrandTotalForColumn(final boolean show) {
        this.showGrandTotalForColumn = show;
    }

    public boolean isShowGrandTotalForColumn() {
        return this.showGrandTotalForColumn;
    }

    public void setShowGrandTotalForRow(final boolean show) {
        this.showGrandTotalForRow = show;
    }

    public boolean isShowGrandTotalForRow() {
        return this.showGrandTotalForRow;
    }

    public void setSummaryCalculator(final SummaryCalculator summaryCalculator) {
        this.summaryCalculator = summaryCalculator;
    }

    public void setCellStyleProvider(final PivotCellStyleProvider cellStyleProvider) {
        this.cellStyleProvider = cellStyleProvider;
        if (this.pane != null) {
            this.pane.repaint();
        }
    }

    /** The rows of the table model summarised in a data cell. */
    public List<Integer> getDataAt(final int row, final int column) {
        if (this.cellRows == null || row < 0 || row >= this.cellRows.length || column < 0 || column >= this.cellRows[row].length) {
            return null;
        }
        return this.cellRows[row][column];
    }

    String label(final String key) {
        return this.pane == null ? PivotTablePane.defaultResourceString(key) : this.pane.getResourceString(key);
    }

    CellStyle style(final Object model, final int row, final int column) {
        if (this.cellStyleProvider == null) {
            return null;
        }
        if (model == this.rowHeaderModel) {
            return this.cellStyleProvider.getRowHeaderCellStyleAt(this.rowHeaderModel, row, column);
        }
        if (model == this.columnHeaderModel) {
            return this.cellStyleProvider.getColumnHeaderCellStyleAt(this.columnHeaderModel, row, column);
        }
        return this.cellStyleProvider.getDataTableCellStyleAt(this.dataTableModel, this.rowHeaderModel, this.columnHeaderModel, row, column);
    }

    /** Recomputes the entries and the data cells from the fields, then tells the three table models. */
    @SuppressWarnings("unchecked")
    void calculate() {
        final List<Integer> rows = new ArrayList<Integer>();
        for (int r = 0; r < this.tableModel.getRowCount(); r++) {
            boolean shown = true;
            for (final PivotField f : fieldsIn(2)) {
                if (f.filterValues != null && !f.filterValues.contains(this.tableModel.getValueAt(r, f.column))) {
                    shown = false;
                }
            }
            if (shown) {
                rows.add(r);
            }
        }
        final PivotField[] rowFields = getRowFields();
        final PivotField[] columnFields = getColumnFields();
        final PivotField[] dataFields = fieldsIn(3);
        this.rowEntries = entries(rows, rowFields, this.showGrandTotalForRow);
        this.columnEntries = new ArrayList<Entry>();
        for (final Entry e : entries(rows, columnFields, this.showGrandTotalForColumn)) {
            for (int d = 0; d < Math.max(1, dataFields.length); d++) {
                final Entry copy = new Entry(e.key, e.level, e.kind);
                copy.dataField = dataFields.length == 0 ? null : dataFields[d];
                this.columnEntries.add(copy);
            }
        }
        this.values = new Object[this.rowEntries.size()][this.columnEntries.size()];
        this.cellRows = new List[this.rowEntries.size()][this.columnEntries.size()];
        for (int r = 0; r < this.rowEntries.size(); r++) {
            final List<Integer> inRow = new ArrayList<Integer>();
            for (final Integer row : rows) {
                if (matches(this.rowEntries.get(r), rowFields, row)) {
                    inRow.add(row);
                }
            }
            for (int c = 0; c < this.columnEntries.size(); c++) {
                final Entry ce = this.columnEntries.get(c);
                final List<Integer> inCell = new ArrayList<Integer>();
                for (final Integer row : inRow) {
                    if (matches(ce, columnFields, row)) {
                        inCell.add(row);
                    }
                }
                this.cellRows[r][c] = inCell;
                if (ce.dataField != null) {
                    this.summaryCalculator.clear();
                    for (final Integer row : inCell) {
                        this.summaryCalculator.addValue(this.tableModel.getValueAt(row, ce.dataField.column));
                    }
                    this.values[r][c] = this.summaryCalculator.getSummaryResult(ce.dataField.summaryType);
                }
            }
        }
        this.dataTableModel.fireTableStructureChanged();
        this.rowHeaderModel.fireTableStructureChanged();
        this.columnHeaderModel.fireTableStructureChanged();
    }

    private boolean matches(final Entry e, final PivotField[] fields, final int row) {
        if (e.kind == Entry.GRAND_TOTAL) {
            return true;
        }
        for (int k = 0; k < e.level; k++) {
            if (!eq(this.tableModel.getValueAt(row, fields[k].column), e.key[k])) {
                return false;
            }
        }
        return true;
    }

    /** The groups of the rows by the fields' values, in value order, with subtotals after groups and the grand total last. */
    private List<Entry> entries(final List<Integer> rows, final PivotField[] fields, final boolean grandTotal) {
        final List<Entry> list = new ArrayList<Entry>();
        final int n = fields.length;
        if (n == 0) {
            list.add(new Entry(new Object[0], 0, Entry.GROUP));
            return list;
        }
        final TreeSet<Object[]> keys = new TreeSet<Object[]>(new Comparator<Object[]>() {
            public int compare(final Object[] a, final Object[] b) {
                for (int i = 0; i < a.length; i++) {
                    final int c = compareValues(a[i], b[i]);
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
        for (final Integer row : rows) {
            final Object[] key = new Object[n];
            for (int k = 0; k < n; k++) {
                key[k] = this.tableModel.getValueAt(row, fields[k].column);
            }
            keys.add(key);
        }
        Object[] previous = null;
        for (final Object[] key : keys) {
            if (previous != null) {
                for (int level = n - 1; level >= 1; level--) {
                    if (fields[level - 1].getSubtotalType() != PivotField.SUBTOTAL_NONE && !Arrays.equals(Arrays.copyOf(previous, level), Arrays.copyOf(key, level))) {
                        list.add(new Entry(previous, level, Entry.SUBTOTAL));
                    }
                }
            }
            list.add(new Entry(key, n, Entry.GROUP));
            previous = key;
        }
        for (int level = n - 1; previous != null && level >= 1; level--) {
            if (fields[level - 1].getSubtotalType() != PivotField.SUBTOTAL_NONE) {
                list.add(new Entry(previous, level, Entry.SUBTOTAL));
            }
        }
        if (grandTotal) {
            list.add(new Entry(new Object[n], 0, Entry.GRAND_TOTAL));
        }
        return list;
    }

    static boolean eq(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compareValues(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
