/*
 * Table model that lists report themes in two read-only columns: the theme name, and whether the
 * theme is the default, decided against the defaultThemeId held here.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;

public class ReportThemeTableModel extends RecordTableModel<ReportTheme> {

	private static final String columnNames[] = {
			SMDResourceBundle.getInstance().getString("ReportThemes.name.column"),
			SMDResourceBundle.getInstance().getString("ReportThemes.default.column")
	};

	private String defaultThemeId;

	public ReportThemeTableModel() {
		super(columnNames);
	}

	public String getDefaultThemeId() {

		return defaultThemeId;
	}

	public void setDefaultThemeId(String defaultThemeId) {

		this.defaultThemeId = defaultThemeId;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Get record.
		ReportTheme theme = rows.get(rowIndex);

		// Column 1 is true only when the theme has an id equal to defaultThemeId. A theme without
		// an id is never shown as the default, even when no default id is set.
		if (columnIndex == 0)
			return theme.getName();
		else if (columnIndex == 1)
			return theme.getId() != null && theme.getId().equals(defaultThemeId);

		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

}
