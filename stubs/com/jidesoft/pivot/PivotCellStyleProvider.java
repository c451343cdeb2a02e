// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import com.jidesoft.grid.CellStyle;

/** Styles the cells of the three tables of a PivotTablePane. */
public interface PivotCellStyleProvider {

    CellStyle getRowHeaderCellStyleAt(HeaderTableModel model, int rowIndex, int columnIndex);

    CellStyle getColumnHeaderCellStyleAt(HeaderTableModel model, int rowIndex, int columnIndex);

    CellStyle getDataTableCellStyleAt(DataTableModel model, HeaderTableModel rowHeaderModel, HeaderTableModel columnHeaderModel,
            int rowIndex, int columnIndex);
}
