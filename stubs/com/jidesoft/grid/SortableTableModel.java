// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Wraps a table model and shows its rows sorted on one column (SortableTable sorts on header clicks).
 */
public class SortableTableModel extends RowMappingModel {
    private static final long serialVersionUID = 1L;

    public SortableTableModel(final TableModel model) {
        super(model);
    }

    /** Header click: unsorted or other column -> ascending -> descending -> unsorted. */
    void toggleSort(final int column) {
        if (this.sortColumn != column) {
            this.sortColumn = column;
            this.ascending = true;
        } else if (this.ascending) {
            this.ascending = false;
        } else {
            this.sortColumn = -1;
        }
        remap();
        fireTableDataChanged();
    }
}
