package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserGroup;

/** table model that shows rows of groups */
class UserGroupTableModel extends RecordTableModel<UserGroup> {

    /** names of the columns */
    private static final String[] COLUMN_NAMES = new String[] {
		  SMDResourceBundle.getInstance().getString("name.column"),
		  SMDResourceBundle.getInstance().getString("desc.column"),
		  SMDResourceBundle.getInstance().getString("type.column"),
	};

    /**
     * Column order: name, description, type; getValueAt relies on this order.
     */
    public UserGroupTableModel() {
	super(COLUMN_NAMES);
    }

    /** returns the value in the given cell */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	UserGroup grp = rows.get(rowIndex);
	if(columnIndex == 0) {
	    return grp.getName();
        } else if (columnIndex == 1) {
	    return grp.getDescription();
        } else if (columnIndex == 2) {
	    // The type column shows a lookup from GROUP_TYPES rather than the raw group type.
	    return ReportConstants.lookupPair("GROUP_TYPES", grp.getGroupType());
	}
	return null;
    }

    /** returns whether the cell is editable */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	// Every cell is read-only; groups cannot be edited in this table.
	return false;
    }
}
