/*
 * Editable table model for FormatMask rows with five columns: column name, format type, mask,
 * extra info and group. getValueAt turns stored codes into display text and setValueAt turns
 * edited text back into codes, so both must use the same lookups. The extra info of a type 2 mask
 * is mapped through the table given to setExtraInfoChoices. A group edit asks the
 * GlobalFormatMasksDialog registered with setListener to refresh its group column editor.
 */
package com.prinonex.admin;

import com.prinonex.common.FormatMask;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

class FormatMaskTableModel extends RecordTableModel<FormatMask>
{
	private GlobalFormatMasksDialog listener; 
	private String[][] extraInfoChoices;
	
	private static final String[] COLUMN_NAMES = new String[] 
		{ 
			SMDResourceBundle.getInstance().getString("columnName.column"), 
			SMDResourceBundle.getInstance().getString("formatType.column"), 
			SMDResourceBundle.getInstance().getString("formatMask.column"), 
			SMDResourceBundle.getInstance().getString("extraInfo.column"),
			SMDResourceBundle.getInstance().getString("group.column"),	
		 };
	
    public FormatMaskTableModel()
    {
        super(COLUMN_NAMES);
    }

    public void setListener(GlobalFormatMasksDialog p_listener)
    {
    	listener = p_listener;
    }
    
    public Object getValueAt(int p_rowIndex, int p_colIndex)
    {
        FormatMask fmask = rows.get(p_rowIndex);
        
        Object res = null;
        if (p_colIndex == 0)
        {
            res = fmask.getColumnName();
        }
        else if (p_colIndex == 1)
        {
            res = ReportConstants.lookupPair("FORMAT_MASKS", String.valueOf(fmask.getType()));
        }
        else if (p_colIndex == 2)
        {
            res = fmask.getMaskValue();
        }
        else if (p_colIndex == 3)
        {
        	// Only type 2 masks show extra info as a label from extraInfoChoices; other types show
        	// the stored string as it is.
        	if (fmask.getType() == 2)
        	{
        		res = Utils.getDisplayString(extraInfoChoices, Utils.getString(fmask.getExtraInfo()));
        	}
        	else
        	{
	            res = Utils.getString(fmask.getExtraInfo());
        	}
        }
        else if (p_colIndex == 4)
        {
            res = fmask.getGroup();
        }        
        return res;
    }

    public void setValueAt(Object p_value, int p_rowIndex, int p_colIndex)
    {
        FormatMask fmask = rows.get(p_rowIndex);
        // Every call marks the mask modified, even when the column index matches no branch below.
        fmask.setModified(true);
        if (p_colIndex == 0)
        {
            fmask.setColumnName(Utils.getString(p_value));
        }
        else if (p_colIndex == 1)
        {
            String type = Utils.getString(p_value);
            // The display label is mapped back to its code in FORMAT_MASKS; Integer.parseInt
            // throws NumberFormatException if that code is not a number.
            fmask.setType(Integer.parseInt(ReportConstants.lookupPairAlt("FORMAT_MASKS", type)));
        }
        else if (p_colIndex == 2)
        {
            fmask.setMaskValue(Utils.getString(p_value));
        }
        else if (p_colIndex == 3)
        {
        	String info = Utils.getString(p_value);
            // The row's type is read back as display text through getValueAt and then converted to
            // its code, so the test below compares the code with "2".
            String type = ReportConstants.lookupPairAlt("FORMAT_MASKS", 
            		(String) getValueAt(p_rowIndex, 1));
            // translate to database enum values.
            if (String.valueOf(2).equals(type))
            {
            	info = Utils.getDatabaseString(extraInfoChoices, info);
            }
            
            fmask.setExtraInfo(info);
        }
        else if (p_colIndex == 4)
        {
            fmask.setGroup(Utils.getString(p_value));
            // Until setListener is called the listener is null, and the group is stored without a
            // refresh.
            if (listener != null)
            {
            	listener.refreshGroupColumnEditor();
            }
        }
    }
    

	public void setExtraInfoChoices(String[][] extraInfoChoices)
	{
		this.extraInfoChoices = extraInfoChoices;
	}
    
}
