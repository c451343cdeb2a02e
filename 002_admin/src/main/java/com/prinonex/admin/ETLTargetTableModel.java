/*
 * Read-only table model that shows one ETLTask per row in four columns: name, target data source,
 * table name and insert mode. getValueAt takes the task from the inherited rows list and maps the
 * column index to a getter. The numeric insert mode is turned into display text through the
 * ETL_INSERT_MODES lookup.
 */
package com.prinonex.admin;

import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDResourceBundle;

public class ETLTargetTableModel extends RecordTableModel<ETLTask>
{
    private static final long serialVersionUID = 350105L;
    
    /**
     * Header labels are read from the resource bundle once, when the class loads, and their order
     * must match the column indexes handled in getValueAt.
     */
    private static final String[] COLUMN_NAMES = new String [] 
        { 
        SMDResourceBundle.getInstance().getString ("ETLTarget.name.column"), 
        SMDResourceBundle.getInstance().getString ("ETLTarget.datasource.column"), 
        SMDResourceBundle.getInstance().getString ("ETLTarget.tableName.column"), 
        SMDResourceBundle.getInstance().getString ("ETLTarget.insertType.column") 
        };

    public ETLTargetTableModel()
    {
        super(COLUMN_NAMES);
    }

    public Object getValueAt(int p_rowIndex, int p_colIndex)
    {
        ETLTask target = rows.get(p_rowIndex);
        if (p_colIndex == 0)
        {
            return target.getName();
        }
        else if (p_colIndex == 1)
        {
            return target.getTargetDatasourceObj();
        }
        else if (p_colIndex == 2)
        {
            return target.getTableName();
        }
        else if (p_colIndex == 3)
        {
            return ReportConstants.lookupPair("ETL_INSERT_MODES", String.valueOf(target.getInsertMode()));
        }
        // A column index above 3 yields null for the cell.
        return null;
    }

    public boolean isCellEditable(int p_rowIndex, int p_colIndex)
    {
        return false;
    }
}
