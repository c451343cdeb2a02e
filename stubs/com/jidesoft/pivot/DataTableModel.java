// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import javax.swing.table.AbstractTableModel;

/** The summary values of a pivot: one row per row header entry, one column per column header entry. */
public class DataTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final PivotDataModel pivot;

    DataTableModel(final PivotDataModel pivot) {
        this.pivot = pivot;
    }

    public int getRowCount() {
        return this.pivot.rowEntries.size();
    }

    public int getColumnCount() {
        return this.pivot.columnEntries.size();
    }

    public Object getValueAt(final int row, final int column) {
        return this.pivot.values[row][column];
    }
}
