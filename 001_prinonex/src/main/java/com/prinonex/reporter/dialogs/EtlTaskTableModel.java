/*
 * Shows a list of ETL tasks as a one-column table in which each task's name can be viewed and
 * edited, with the column header read from the resource bundle.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.RecordTableModel;

/**
* Table model listing ETL tasks by name.
*/
class EtlTaskTableModel extends RecordTableModel<ETLTask> {

    private static final String columnNames[] = {SMDResourceBundle.getInstance().getString("ETLTargetsTablePanel.ETLTask.column")};

    public EtlTaskTableModel() {
        super(columnNames);
    }

    public Object getValueAt(int row, int col) {
        ETLTask bObj = rows.get(row);
        if (col == 0) {
            return bObj.getName();
        }
        return null;
    }

    public void setValueAt(Object aValue, int row, int col) {
        ETLTask bObj = rows.get(row);
        // The task is flagged as modified before the column is checked, so a call for any column,
        // even one other than 0, marks the task as changed.
        bObj.setModified(true);
        switch (col) {
            case 0:
                bObj.setName(Utils.getString(aValue));
        }
    }
}
