/*
 * Table model for the import panels that lets the user change only the first, selection column.
 */
package com.prinonex.admin.importer;

import javax.swing.table.DefaultTableModel;

public class ImportTableModel extends DefaultTableModel {


    public ImportTableModel(String[] colNames) {
        // Starts with no rows; the import panels add them later.
        super(colNames, 0);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the selection column can be edited
        if (col == 0) {
            return true;
        } else {
            return false;
        }
    }
}
