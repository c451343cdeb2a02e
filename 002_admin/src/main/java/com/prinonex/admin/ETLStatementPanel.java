/*
 * A one-column editable table of ETL SQL statements. After the base class loads the records,
 * setRecords puts a popup cell editor on column 0 that opens on a single click. filterRows keeps
 * only statements with non-empty SQL, and StatementTableModel maps column 0 to each statement's
 * SQL text and marks rows modified when they are written.
 */
package com.prinonex.admin;

import com.prinonex.common.ETLStatement;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.RecordTablePanel;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.RecordTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class ETLStatementPanel extends RecordTablePanel<ETLStatement> {

	public ETLStatementPanel(RecordTableModel<ETLStatement> model) {
		super(model, false, true);		
	}
	
	@Override
	public void setRecords(List<ETLStatement> rows) {
		// The editor is installed only after the base class has loaded the rows, and a new one is
		// created on every call.
		super.setRecords(rows);
		
		CellEditorPanel editor = new CellEditorPanel(this, new EditorOptions(true), true) {			
			protected void createPopup() {
				super.createPopup();
				// The popup size is set after the base popup has been created, so the base class
				// cannot override it.
				setPopupSize(100, 200);
			}			
		};
		editor.configure(true, true, true);
		ClickStartEditor clickEditor = new ClickStartEditor(editor);
		clickEditor.setClickCountToStart(1);
		table.getColumnModel().getColumn(0).setCellEditor(clickEditor);
	}
	
	protected void addNewRow() {
		model.addRow(new ETLStatement());
	}

	public List<ETLStatement> filterRows(List<ETLStatement> rows) {
		// Null or empty input returns a new empty list, never null.
		if (Utils.checkNullEmpty(rows))
			return new ArrayList<ETLStatement>();
		
		List<ETLStatement> filtered = new ArrayList<ETLStatement>();
		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			ETLStatement stmt = rows.get(rowIdx);
			// Statements whose SQL is null or empty are dropped; the rest keep their order.
			if (!Utils.checkNullEmpty(stmt.getSqlStatement())) {
				filtered.add(stmt);
			}			
		}
		return filtered;
	}

	
	
	protected JTable getTable() {
		return table;
	}
	

	public static class StatementTableModel extends RecordTableModel<ETLStatement> {
		
		private static final String[] columnNames = new String[] {
			SMDResourceBundle.getInstance().getString("ETLTablePanel.Statement.column")
		};
		
		public StatementTableModel() {
			super(columnNames);			
		}

		@Override
		public Object getValueAt(int row, int col) {
			ETLStatement stmt = rows.get(row);
			// Column 0 is the only column, and any other index returns null.
			if (col == 0)
				return stmt.getSqlStatement();
			else
				return null;
		}

		public void setValueAt(Object value, int row, int col) 
		{ 			
			ETLStatement stmt = rows.get(row);
			// The row is marked modified before the column is checked, so a write to any column
			// sets the flag.
			stmt.setModified(true);
			if (col == 0)
				stmt.setSqlStatement(Utils.getString(value));
		}
	}	
}
