/*
 * Table model that shows report users read-only. It uses either the full layout of login id, first
 * and last name and five role flags, or a basic layout of login id and the two names only.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;

public class ReportUserTableModel extends RecordTableModel<ReportUser> {

	/**
	 * The order here must match the column indexes that getValueAt maps to user fields.
	 */
	private static final String columnNames[] = new String[]{
			SMDResourceBundle.getInstance().getString("loginId.column"),
			SMDResourceBundle.getInstance().getString("firstName.column"),
			SMDResourceBundle.getInstance().getString("lastName.column"),
			SMDResourceBundle.getInstance().getString("admin.column"),
			SMDResourceBundle.getInstance().getString("developer.column"),
			SMDResourceBundle.getInstance().getString("reporter.column"),
			SMDResourceBundle.getInstance().getString("powerUser.column"),
			SMDResourceBundle.getInstance().getString("remoteUser.column")
	};

	private static final String basicColumnNames[] = new String[]{
			SMDResourceBundle.getInstance().getString("loginId.column"),
			SMDResourceBundle.getInstance().getString("firstName.column"),
			SMDResourceBundle.getInstance().getString("lastName.column")
	};

	/**
	 * fullColumns picks the column set. The basic set is the first three full columns in the same
	 * order, so getValueAt serves both layouts with one index mapping.
	 */
	public ReportUserTableModel(boolean fullColumns) {

		super(fullColumns ? columnNames : basicColumnNames);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Get record.
		ReportUser user = rows.get(rowIndex);

		// Indexes 0 to 2 give strings and 3 to 7 give the Boolean role flags. Any index past 7
		// yields null.
		if (columnIndex == 0)
			return user.getLoginId();
		else if (columnIndex == 1)
			return user.getFirstName();
		else if (columnIndex == 2)
			return user.getLastName();
		else if (columnIndex == 3)
			return user.isAdminUser();
		else if (columnIndex == 4)
			return user.isDevUser();
		else if (columnIndex == 5)
			return user.isReporterUser();
		else if (columnIndex == 6)
			return user.isPowerUser();
		else if (columnIndex == 7)
			return user.isRemoteUser();
		else
			return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// all cells are read-only
		return false;
	}
}
