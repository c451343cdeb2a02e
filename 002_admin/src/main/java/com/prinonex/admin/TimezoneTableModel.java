/*
 * A table model that shows and edits each Timezone's city in column 0 and its offset in column 1.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Timezone;
import com.prinonex.common.Utils;

/**
 * The table model for the Timezone editable grid.
 */
class TimezoneTableModel extends RecordTableModel<Timezone>
{
	/**
	 * The column order here must match the indices used in getValueAt and setValueAt.
	 */
	private static String[] columnNames = { SMDResourceBundle.getInstance().getString("city.column"), SMDResourceBundle.getInstance().getString("offsetHrs.column") };
	
	public TimezoneTableModel()
	{
		super(columnNames);
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Timezone t = rows.get(rowIndex);
		if (columnIndex == 0) return t.getCity();
		if (columnIndex == 1) return t.getOffset();
		return null;
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		Timezone t = rows.get(rowIndex);
		// Any edit marks the row modified, whichever column it targets.
		t.setModified(true);
		if (columnIndex == 0) t.setCity(Utils.getString(value));
		else if (columnIndex == 1) t.setOffset(value.toString());
	}
}
