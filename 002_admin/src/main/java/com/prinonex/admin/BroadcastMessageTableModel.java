package com.prinonex.admin;

import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

/**
 * Table model for broadcast messages with three columns: name, message and status.
 */
class BroadcastMessageTableModel extends RecordTableModel<BroadCastMessage>
{
    private static final String[] columnNames = new String[3];
    static {
    	columnNames[0] = SMDResourceBundle.getInstance().getString("name.column");
    	columnNames[1] = SMDResourceBundle.getInstance().getString("message.column");
    	columnNames[2] = SMDResourceBundle.getInstance().getString("status.column");
    }
    
    public BroadcastMessageTableModel()
    {
    	super(columnNames);
    }

    
    /**
     * Returns the value for the cell at columnIndex and rowIndex. 
     * @param row  the row whose value is to be queried
     * @param column  the column whose value is to be queried
     * @return the value Object at the specified cell 
     */
    public Object getValueAt(int row, int column)
    {
    	BroadCastMessage rec = rows.get(row);

        if (column == 0)
            return rec.getName();
        
        if (column == 1)
            return rec.getMessage();
        
        // The stored status is converted to its display label through the status lookup; any other
        // column index returns null.
        if (column == 2)
            return ReportConstants.lookupPair("BROADCAST_MESSAGE_STATUS", 
            		Utils.getString(rec.getStatus()));
        
        return null;
    }
	    
    /**
     * Sets the object value for the cell at columnIndex and rowIndex. 
     */
    public void setValueAt(Object aValue, int row, int col)
    {
    	BroadCastMessage rec = rows.get(row);    	
    	// Any edit flags the record as modified even if the value is the same; status labels are
    	// mapped back to their stored code before being saved.
    	rec.setModified(true);
    	
        if (col == 0)
            rec.setName(Utils.getString(aValue));
        else if (col == 1)
            rec.setMessage(Utils.getString(aValue));
    	else if (col == 2)
            rec.setStatus(Utils.getInt(ReportConstants.lookupPairAlt("BROADCAST_MESSAGE_STATUS",
            		Utils.getString(aValue))));    		
    }
}
