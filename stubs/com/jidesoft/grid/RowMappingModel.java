// Helper of the stand-ins for the commercial JIDE grid wrappers (SortableTableModel, FilterableTableModel), which
// are not served by any registry: maps the rows a table shows to rows of the wrapped model, after value filters
// and an optional sort.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

abstract class RowMappingModel extends AbstractTableModel implements TableModelListener {
    private static final long serialVersionUID = 1L;

    final TableModel actualModel;
    /** view row -> row of the wrapped model */
    private int[] rows = new int[0];
    /** model column -> values that may show; no entry means no filter on that column */
    final Map<Integer, Set<Object>> filters = new HashMap<Integer, Set<Object>>();
    int sortColumn = -1;
    boolean ascending = true;

    RowMappingModel(final TableModel actualModel) {
        this.actualModel = actualModel;
        actualModel.addTableModelListener(this);
        remap();
    }

    /** Rebuilds the row map from the wrapped model, the filters and the sort. */
    final void remap() {
        final List<Integer> list = new ArrayList<Integer>();
        for (int r = 0; r < this.actualModel.getRowCount(); r++) {
            boolean shown = true;
            for (final Map.Entry<Integer, Set<Object>> f : this.filters.entrySet()) {
                if (!f.getValue().contains(this.actualModel.getValueAt(r, f.getKey()))) {
                    shown = false;
                    break;
                }
            }
            if (shown) {
                list.add(r);
            }
        }
        if (this.sortColumn >= 0 && this.sortColumn < this.actualModel.getColumnCount()) {
            final int c = this.sortColumn;
            Collections.sort(list, new Comparator<Integer>() {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public int compare(final Integer a, final Integer b) {
                    final Object x = RowMappingModel.this.actualModel.getValueAt(a, c);
                    final Object y = RowMappingModel.this.actualModel.getValueAt(b, c);
                    int result;
                    if (x == null || y == null) {
                        result = x == null ? (y == null ? 0 : -1) : 1;
                    } else if (x instanceof Comparable && x.getClass().isInstance(y)) {
                        result = ((Comparable) x).compareTo(y);
                    } else {
                        result = x.toString().compareTo(y.toString());
                    }
                    return RowMappingModel.this.ascending ? result : -result;
                }
            });
        }
        this.rows = new int[list.size()];
        for (int i = 0; i < this.rows.length; i++) {
            this.rows[i] = list.get(i);
        }
    }

    /** Filters the rows on the values of one model column; null removes the filter. */
    void setFilter(final int column, final Set<Object> values) {
        if (values == null) {
            this.filters.remove(column);
        } else {
            this.filters.put(column, values);
        }
        remap();
        fireTableDataChanged();
    }

    public int getActualRowAt(final int row) {
        return row < 0 || row >= this.rows.length ? -1 : this.rows[row];
    }

    /** The view row that shows the given row of the wrapped model, or -1. */
    int getVisualRowAt(final int actualRow) {
        for (int i = 0; i < this.rows.length; i++) {
            if (this.rows[i] == actualRow) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        return this.rows.length;
    }

    public int getColumnCount() {
        return this.actualModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return this.actualModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return this.actualModel.getColumnClass(column);
    }

    public Object getValueAt(final int row, final int column) {
        return this.actualModel.getValueAt(this.rows[row], column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return this.actualModel.isCellEditable(this.rows[row], column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        this.actualModel.setValueAt(value, this.rows[row], column);
    }

    public void tableChanged(final TableModelEvent e) {
        remap();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }
}
