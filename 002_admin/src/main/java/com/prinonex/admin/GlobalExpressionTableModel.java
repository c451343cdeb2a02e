/*
 * Adapts a list of GlobalExpression records to a five-column table: name, type, value, properties
 * and group. Reading maps each column to a getter and shows the numeric type as its label from the
 * GLOBAL_EXPRS_TYPE pairs. Writing maps a label back to its code, marks the record modified, and
 * after a group edit asks the optional GlobalExpressionsPanel listener to apply its group editor.
 */
package com.prinonex.admin;

import com.prinonex.common.GlobalExpression;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

public class GlobalExpressionTableModel extends RecordTableModel<GlobalExpression>
{
    /**
     * The listener is optional; while it is null, group edits notify no one.
     */
    private GlobalExpressionsPanel listener;
    private static String[] columnNames = {
            SMDResourceBundle.getInstance().getString("name.column"),
            SMDResourceBundle.getInstance().getString("type.column"),
            SMDResourceBundle.getInstance().getString("value.column"),
            SMDResourceBundle.getInstance().getString("properties.column"),
            SMDResourceBundle.getInstance().getString("group.column"),
    };

    public GlobalExpressionTableModel()
    {
        super(columnNames);
    }

    public void setListener(GlobalExpressionsPanel listener)
    {
        this.listener = listener;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        GlobalExpression exp = rows.get(rowIndex);
        if (columnIndex == 0)
        {
            return exp.getName();
        }
        else if (columnIndex == 1)
        {
            // The int type is turned into a string key for the lookup; for example, type 2 is
            // looked up as "2".
            return ReportConstants.lookupPair("GLOBAL_EXPRS_TYPE", String.valueOf(exp.getType()));
        }
        else if (columnIndex == 2)
        {
            return exp.getValue();
        }
        else if (columnIndex == 3)
        {
            return exp.getProperty();
        }
        else if (columnIndex == 4)
        {
            return exp.getGroup();
        }
        // Column indexes outside 0 to 4 read as null.
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        GlobalExpression exp = rows.get(rowIndex);
        // The record is marked modified before the column is checked, so any call marks it, even
        // one for a column with no setter.
        exp.setModified(true);
        if (columnIndex == 0)
        {
            exp.setName(Utils.getString(value));
        }
        else if (columnIndex == 1)
        {
            // This reverses the read path: the shown label is looked up to its code string, which
            // is then parsed to an int.
            exp.setType(Utils.getInt(ReportConstants.lookupPairAlt("GLOBAL_EXPRS_TYPE", Utils.getString(value))));
        }
        else if (columnIndex == 2)
        {
            exp.setValue(Utils.getString(value));
        }
        else if (columnIndex == 3)
        {
            exp.setProperty(Utils.getString(value));
        }
        else if (columnIndex == 4)
        {
            exp.setGroup(Utils.getString(value));
            // The listener is told after the new group is set, so it sees the updated value.
            if (listener != null)
                listener.applyGroupEditor();
        }
    }
}
