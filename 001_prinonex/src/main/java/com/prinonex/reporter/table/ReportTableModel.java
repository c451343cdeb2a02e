package com.prinonex.reporter.table;

import com.prinonex.common.TotalValue;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a table report. With "show only totals" on, only the total rows (first cell a
 * TotalValue) are in the model; the other rows come back when it is turned off.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class ReportTableModel extends DefaultTableModel {
	private Vector allRows = new Vector();
	private boolean showOnlyTotals;
	private boolean[] hyperlinkColumns = new boolean[0];

	/** Replaces the rows and the column names. */
	public void setDataVector(Vector rows, Vector columnNames) {
		allRows = rows == null ? new Vector() : rows;
		super.setDataVector(visibleRows(), columnNames);
	}

	/** Replaces the rows and keeps the columns. */
	public void setData(Vector rows) {
		setDataVector(rows, new Vector(columnIdentifiers));
	}

	public void clearData() {
		allRows = new Vector();
		setRowCount(0);
	}

	public void setShowOnlyTotals(boolean showOnlyTotals) {
		this.showOnlyTotals = showOnlyTotals;
		super.setDataVector(visibleRows(), new Vector<String>(columnIdentifiers));
	}

	/** Flags, per column, the columns whose values are links. */
	public void setHyperlinkColumns(boolean[] hyperlinkColumns) {
		this.hyperlinkColumns = hyperlinkColumns == null ? new boolean[0] : hyperlinkColumns;
	}

	public boolean isHyperlinkColumn(int column) {
		return column >= 0 && column < hyperlinkColumns.length && hyperlinkColumns[column];
	}

	private Vector visibleRows() {
		if (!showOnlyTotals)
			return allRows;
		Vector totals = new Vector();
		for (Object row : allRows)
			if (!((Vector) row).isEmpty() && ((Vector) row).get(0) instanceof TotalValue)
				totals.add(row);
		return totals;
	}
}
