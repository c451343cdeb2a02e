/*
 * A table model for report templates with name, description, update date and, optionally, template
 * path columns. getValueAt and setValueAt map fixed column indices to ReportTemplate properties.
 * Only name and description can be edited in the table.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

/**
 * Holds the columns for the report template editing table.
 */
public class ReportTemplateTableModel extends RecordTableModel<ReportTemplate>
{
	/**
	 * The order here must match the column indices that getValueAt and setValueAt use: 0 name, 1
	 * description, 2 date, 3 path.
	 */
	private static final String[] fullColumnNames = { 
		SMDResourceBundle.getInstance().getString("name.column"), 
		SMDResourceBundle.getInstance().getString("description.column"), 
		SMDResourceBundle.getInstance().getString("updateDate.column"),
		SMDResourceBundle.getInstance().getString("templatePath.column")
	};
	
	private static final String[] basicColumnNames = { 
		SMDResourceBundle.getInstance().getString("name.column"), 
		SMDResourceBundle.getInstance().getString("description.column"),  
		SMDResourceBundle.getInstance().getString("updateDate.column")  
	};
	
	public ReportTemplateTableModel()
	{
		this(true);
	}
	
	public ReportTemplateTableModel(boolean pathVisible)
	{
		// With pathVisible false, only three names are passed, so no path column has a header.
		super(pathVisible ? fullColumnNames : basicColumnNames);
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ReportTemplate t = rows.get(rowIndex);
		if (columnIndex == 0) return t.getName();
		if (columnIndex == 1) return t.getDescription(); 
		// A null update date shows as an empty string instead of a formatted date.
		if (columnIndex == 2) return (t.getUpdatedDate() == null ? "" : SMDDefaults.getInstance().getSMDDateFormat().format(t.getUpdatedDate())); 
		if (columnIndex == 3)
		{
			// A template with a rowid but no file name shows "DATABASE". Without a rowid the file
			// name is shown as is, even if it is null.
			if (t.getRowid() != null)
			{
				return (t.getFileName() == null ? "DATABASE" : t.getFileName());
			}
			else
			{
				return t.getFileName();
			}
		}
		return null;
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		ReportTemplate t = rows.get(rowIndex);
		// The row is marked modified before the column is checked, so a write to column 2 flags it
		// without changing anything.
		t.setModified(true);
		if (columnIndex == 0) t.setName(Utils.getString(value));
		else if (columnIndex == 1) t.setDescription(Utils.getString(value));
		else if (columnIndex == 3) t.setFileName(Utils.getString(value));
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		//Date and file name are not editable here
		if (columnIndex == 2 || columnIndex == 3) return false;
		return true;
	}
	
}
