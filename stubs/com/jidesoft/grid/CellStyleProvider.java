// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface CellStyleProvider {

    /** The style of a cell; rowIndex and columnIndex are those the table shows. */
    CellStyle getCellStyleAt(TableModel tableModel, int rowIndex, int columnIndex);
}
