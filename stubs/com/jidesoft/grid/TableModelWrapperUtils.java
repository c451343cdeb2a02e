// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public final class TableModelWrapperUtils {

    private TableModelWrapperUtils() {
    }

    /** Maps a row of a (possibly nested) wrapper model down to the row of the innermost model. */
    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof RowMappingModel && row >= 0) {
            row = ((RowMappingModel) model).getActualRowAt(row);
            model = ((RowMappingModel) model).actualModel;
        }
        return row;
    }
}
