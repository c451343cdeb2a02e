// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The row header (one row per entry, one column per row field) or the column header (one column per entry, one
 * row per column field, plus a row of data field titles) of a pivot. An entry is a group of values, a subtotal of
 * a group or the grand total; a group value is shown only where it changes.
 */
public class HeaderTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final PivotDataModel pivot;
    private final boolean rows;

    HeaderTableModel(final PivotDataModel pivot, final boolean rows) {
        this.pivot = pivot;
        this.rows = rows;
    }

    private List<PivotDataModel.Entry> entries() {
        return this.rows ? this.pivot.rowEntries : this.pivot.columnEntries;
    }

    private int fieldCount() {
        return (this.rows ? this.pivot.getRowFields() : this.pivot.getColumnFields()).length;
    }

    /** Whether the entry at this index (row of the row header, column of the column header) is a subtotal. */
    public boolean isSubtotalRowOrColumn(final int index) {
        return index >= 0 && index < entries().size() && entries().get(index).kind == PivotDataModel.Entry.SUBTOTAL;
    }

    public boolean isGrandTotalRowOrColumn(final int index) {
        return index >= 0 && index < entries().size() && entries().get(index).kind == PivotDataModel.Entry.GRAND_TOTAL;
    }

    public int getRowCount() {
        if (this.rows) {
            return entries().size();
        }
        final int n = fieldCount();
        return n + (n == 0 || this.pivot.fieldsIn(3).length > 1 ? 1 : 0);
    }

    public int getColumnCount() {
        return this.rows ? Math.max(1, fieldCount()) : entries().size();
    }

    @Override
    public String getColumnName(final int column) {
        final PivotField[] fields = this.rows ? this.pivot.getRowFields() : this.pivot.getColumnFields();
        return this.rows && column < fields.length ? fields[column].getTitle() : "";
    }

    public Object getValueAt(final int row, final int column) {
        final int index = this.rows ? row : column;
        final int level = this.rows ? column : row;
        final PivotDataModel.Entry e = entries().get(index);
        if (level >= fieldCount()) {
            // column header: the data field row
            return e.dataField == null || (this.rows) ? "" : e.dataField.getTitle();
        }
        if (e.kind == PivotDataModel.Entry.GRAND_TOTAL) {
            return level == 0 ? this.pivot.label(this.rows ? "Renderer.grandTotal.column" : "Renderer.grandTotal") : "";
        }
        if (e.kind == PivotDataModel.Entry.SUBTOTAL && level == e.level - 1) {
            return e.key[level] + " " + this.pivot.label("Renderer.total");
        }
        if (level >= e.level) {
            return "";
        }
        final PivotDataModel.Entry previous = index == 0 ? null : entries().get(index - 1);
        return previous != null && previous.samePrefix(e, level + 1) ? "" : e.key[level];
    }
}
