package com.prinonex.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model. The view rows are the model rows in sorted order; the
 * to/getModel* methods map a view row back to its model row and the to/getView* methods the
 * other way. Unsorted, the view keeps the model's order; sorted, rows whose first cell is of the
 * pinned class (e.g. totals) follow the sorted rows, in model order.
 * A click on the header of the installed table sorts by that column, ascending first and
 * descending on the next click.
 */
public class ResultTableHelper extends TableModelWrapper {

    private static final long serialVersionUID = 1L;

    private final Class<?> pinnedRowClass;
    private final Collator collator = Collator.getInstance();
    private int[] viewToModel = new int[0];
    private int[] sortColumns = new int[0];
    private boolean[] ascending = new boolean[0];
    private Class<?>[] columnClasses;
    private JTable table;

    public ResultTableHelper(TableModel model) {
        this(model, null);
    }

    public ResultTableHelper(TableModel model, Class<?> pinnedRowClass) {
        this.pinnedRowClass = pinnedRowClass;
        setModel(model);
    }

    @Override
    public void setModel(TableModel model) {
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        super.setModel(model);
        reindex();
        fireTableStructureChanged();
    }

    public void setColumnClasses(Class<?>[] columnClasses) {
        this.columnClasses = columnClasses;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnClasses != null && columnIndex < columnClasses.length
                && columnClasses[columnIndex] != null) {
            return columnClasses[columnIndex];
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return model.getValueAt(getModelRow(rowIndex), columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        model.setValueAt(value, getModelRow(rowIndex), columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(getModelRow(rowIndex), columnIndex);
    }

    /** The underlying model changed: the rows are mapped and sorted anew. */
    @Override
    public void tableChanged(TableModelEvent tme) {
        for (int column : sortColumns) {
            if (column >= getColumnCount()) {
                sortColumns = new int[0];
                ascending = new boolean[0];
                break;
            }
        }
        reindex();
        if (tme.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableChanged(tme);
        } else {
            fireTableDataChanged();
        }
    }

    // ---- row mapping ----

    public int getModelRow(int viewRow) {
        return viewToModel[viewRow];
    }

    public int toModelRow(int viewRow) {
        return getModelRow(viewRow);
    }

    public int getModelIndex(int viewRow) {
        return getModelRow(viewRow);
    }

    public int toModelIndex(int viewRow) {
        return getModelRow(viewRow);
    }

    /** Returns the view row showing the given model row, or -1. */
    public int getViewIndex(int modelRow) {
        for (int i = 0; i < viewToModel.length; i++) {
            if (viewToModel[i] == modelRow) {
                return i;
            }
        }
        return -1;
    }

    public int toViewRow(int modelRow) {
        return getViewIndex(modelRow);
    }

    public int toViewIndex(int modelRow) {
        return getViewIndex(modelRow);
    }

    // ---- sorting ----

    /** 0 = sorted ascending, 1 = descending, -1 = not sorted by this model column. */
    public int getColumnSortState(int column) {
        for (int i = 0; i < sortColumns.length; i++) {
            if (sortColumns[i] == column) {
                return ascending[i] ? 0 : 1;
            }
        }
        return -1;
    }

    public void setSortColumn(int column, boolean sortAscending) {
        setSortColumns(new int[] { column }, new boolean[] { sortAscending });
    }

    public void setSortColumns(int[] columns, boolean[] sortAscending) {
        this.sortColumns = columns.clone();
        this.ascending = sortAscending.clone();
        resort();
    }

    /** Sorts the rows again by the current sort columns (after the data changed). */
    public void resort() {
        reindex();
        fireTableDataChanged();
    }

    public void clearSort() {
        sortColumns = new int[0];
        ascending = new boolean[0];
        resort();
    }

    public void resetSorting() {
        clearSort();
    }

    private void reindex() {
        int rows = getRowCount();
        List<Integer> pinned = new ArrayList<Integer>();
        List<Integer> sorted = new ArrayList<Integer>();
        for (int r = 0; r < rows; r++) {
            if (sortColumns.length > 0 && pinnedRowClass != null && model.getColumnCount() > 0
                    && pinnedRowClass.isInstance(model.getValueAt(r, 0))) {
                pinned.add(r);
            } else {
                sorted.add(r);
            }
        }
        if (sortColumns.length > 0) {
            sorted.sort((r1, r2) -> compareRows(r1, r2));
        }
        viewToModel = new int[rows];
        int i = 0;
        for (int r : sorted) {
            viewToModel[i++] = r;
        }
        for (int r : pinned) {
            viewToModel[i++] = r;
        }
    }

    private int compareRows(int row1, int row2) {
        for (int i = 0; i < sortColumns.length; i++) {
            int result = compareValues(model.getValueAt(row1, sortColumns[i]),
                    model.getValueAt(row2, sortColumns[i]));
            if (result != 0) {
                return ascending[i] ? result : -result;
            }
        }
        return 0;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compareValues(Object v1, Object v2) {
        // null sorts before any value
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        }
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass() && !(v1 instanceof String)) {
            return ((Comparable) v1).compareTo(v2);
        }
        return collator.compare(v1.toString(), v2.toString());
    }

    // ---- table binding ----

    /** Makes clicks on the table's header sort by the clicked column. */
    public void installSorter(JTable table) {
        if (this.table == table) {
            // already listening to this table's header
            return;
        }
        this.table = table;
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTable t = ResultTableHelper.this.table;
                int viewColumn = t.getColumnModel().getColumnIndexAtX(e.getX());
                if (e.getClickCount() != 1 || viewColumn < 0) {
                    return;
                }
                int column = t.convertColumnIndexToModel(viewColumn);
                setSortColumn(column, getColumnSortState(column) != 0);
                t.getTableHeader().repaint();
            }
        });
    }

    public void setTable(JTable table) {
        installSorter(table);
    }

    public void attachTable(JTable table) {
        installSorter(table);
    }

    public void install(JTable table) {
        installSorter(table);
    }

    public void bindTable(JTable table) {
        installSorter(table);
    }

    /** Binds the table; with keepSort the current sort is applied to the (new) rows. */
    public void bindTable(JTable table, boolean keepSort) {
        if (!keepSort) {
            sortColumns = new int[0];
            ascending = new boolean[0];
        }
        installSorter(table);
        resort();
    }
}
