/*
 * Table model that shows Timeout records in six columns. getValueAt maps each column index to a
 * getter and turns the two timeout numbers into strings. setValueAt marks the record modified and
 * writes the value back, parsing those numbers from text. The rows list comes from
 * RecordTableModel.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Timeout;
import com.prinonex.common.Utils;

class TimeoutTableModel extends RecordTableModel<Timeout> {
	private static final String[] COLUMN_NAMES = new String[] {
	/* 0 */ SMDResourceBundle.getInstance().getString("userName.column"),
	/* 1 */ SMDResourceBundle.getInstance().getString("datasource.column"),
	/* 2 */ SMDResourceBundle.getInstance().getString("startTime.column"),
	/* 3 */ SMDResourceBundle.getInstance().getString("endTime.column"),
	/* 4 */ SMDResourceBundle.getInstance().getString("timeoutWarning.column"),
	/* 5 */ SMDResourceBundle.getInstance().getString("timeoutError.column"),

	};

	public TimeoutTableModel() {
		super(COLUMN_NAMES);
	}

	public Object getValueAt(int row, int column) {
		Timeout timeout = rows.get(row);
		
		if (column == 0) {
			return timeout.getUserName();
		}
		else if (column == 1) {
			return timeout.getDatasource();
		}
		else if (column == 2) {
			return timeout.getStartTime();
		}
		else if (column == 3) {
			return timeout.getEndTime();
		}
		else if (column == 4) {
			return String.valueOf(timeout.getTimeoutWarning());
		}
		else if (column == 5) {
			return String.valueOf(timeout.getTimeoutError());
		}
		
		// Columns outside 0 to 5 yield null.
		return null;
	}


	
	public void setValueAt(Object obj, int row, int column) {
		Timeout timeout = rows.get(row);
		// The record is flagged modified before the column is checked, even for an unknown column.
		timeout.setModified(true);
		
		if (column == 0) {
			timeout.setUserName(Utils.getString(obj));
		}
		else if (column == 1) {
			// Column 1 must receive a DataSource; any other type fails the cast.
			timeout.setDatasource((DataSource)obj);
		}
		else if (column == 2) {
			timeout.setStartTime(Utils.getString(obj));
		}
		else if (column == 3) {
			timeout.setEndTime(Utils.getString(obj));
		}
		else if (column == 4) {
			// Null or empty text stores 0, so "" gives 0 and "30" gives 30. Other non-numeric text
			// makes Integer.parseInt throw NumberFormatException.
			timeout.setTimeoutWarning(Integer.parseInt(Utils.getString(obj) != null && Utils.getString(obj).length() != 0 ? Utils.getString(obj) : "0"));
		}
		else if (column == 5) {
			timeout.setTimeoutError(Integer.parseInt(Utils.getString(obj) != null && Utils.getString(obj).length() != 0 ? Utils.getString(obj) : "0"));
		}
		
	}

}
