package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserProfile;

/**  A table model for user profiles, used for managing user profiles.
 */
class UserProfileTableModel extends RecordTableModel<UserProfile> {
	/**
	 * Display only: profiles are listed, never edited in the table.
	 */
	private static final String[] COLUMN_NAMES = new String[] {
		/* 0 */ SMDResourceBundle.getInstance().getString("name.column"),
		/* 1 */ SMDResourceBundle.getInstance().getString("desc.column"),
	};

	/**  Create the model.
	 */
	public UserProfileTableModel() {
		super(COLUMN_NAMES);
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		UserProfile r = rows.get(row);
		if (col == 0) {
			return r.getName();
		}
		else if (col == 1) {
			return r.getDescription();
		}
		return null;
	}

	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

}
