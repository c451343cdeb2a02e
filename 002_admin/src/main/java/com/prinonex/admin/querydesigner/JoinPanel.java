/*
 * Shows and edits the joins of a graphic query designer as a table, keeping each table row in step
 * with a JoinLine drawn on the designer's tables panel. The two lists joinRows and joinObjects are
 * parallel, so index i of one always belongs with index i of the other, and every add, remove and
 * swap changes both before firing the matching table event and repainting. Cell edits pass from
 * the JTable through JoinTableModel into setJoinValue, which updates the row array and its
 * JoinLine. A change of join type is copied to every other row that links the same two tables.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class JoinPanel extends BasePanel {


	private JTable table;

	private DefaultTableModel tableModel;

	private TableButtonPanel tablePanel;

	private JButton addButton;

	private JButton deleteButton;

	private JButton upButton;

	private JButton downButton;

	private GraphicQueryDesigner designer;

	/**
	 * One JoinLine per entry of joinRows, at the same index; lookups by indexOf here give the
	 * index into joinRows.
	 */
	private List<JoinLine> joinObjects;

	/**
	 * Each array holds left table, left column, operator, right table, right column, join type and
	 * one trailing null, and it backs the table directly.
	 */
	private List<String[]> joinRows;

	/**
	 * Headings for the six visible columns; the seventh slot of a row array has no column, so the
	 * model never reads it.
	 */
	private final String[] columnNames = { SMDResourceBundle.getInstance().getString("JoinPanel.leftTable.column"),
			SMDResourceBundle.getInstance().getString("JoinPanel.leftColumn.column"),
			SMDResourceBundle.getInstance().getString("JoinPanel.operator.column"),
			SMDResourceBundle.getInstance().getString("JoinPanel.rightTable.column"),
			SMDResourceBundle.getInstance().getString("JoinPanel.rightColumn.column"),
			SMDResourceBundle.getInstance().getString("JoinPanel.joinType.column") };

	/**
	 * Row 0 holds the localized join type names shown in the table, and row 1 the SQL keywords
	 * stored in the rows, matched by position.
	 */
	private final static String[][] joinTypeValues = {
			{ SMDResourceBundle.getInstance().getString("JoinPanel.INNER_JOIN"),
					SMDResourceBundle.getInstance().getString("JoinPanel.LEFT_OUTER_JOIN"),
					SMDResourceBundle.getInstance().getString("JoinPanel.RIGHT_OUTER_JOIN"),
					SMDResourceBundle.getInstance().getString("JoinPanel.FULL_OUTER_JOIN") },
			{ "INNER JOIN", "LEFT OUTER JOIN", "RIGHT OUTER JOIN", "FULL OUTER JOIN" } };

	/**
	 * Choices offered by the combo editor of column 2.
	 */
	private final static String[] operators = { "=", "!=", "<", "<=", ">", ">=", "<>" };

	public JoinPanel(GraphicQueryDesigner designer) {
		this.designer = designer;
		this.joinRows = new ArrayList<String[]>();
		this.joinObjects = new ArrayList<JoinLine>();
		// Runs after both lists exist because the table model built here reads joinRows for its
		// row count.
		buildUi();
	}

	public void loadJoins(List<JoinSpec> joinSpecs, List<String[]> joinRows) {
		// The panel keeps and edits the caller's list itself, so changes made here are visible to
		// whoever passed it in.
		this.joinRows = joinRows;
		this.joinObjects = new ArrayList<JoinLine>();
		for (int i = 0; i < joinRows.size(); i++) {
			String[] joinRow = joinRows.get(i);
			// Skips index 2, the operator, since a JoinLine is built only from tables, columns and
			// join type.
			addJoinObject(joinRow[0], joinRow[1], joinRow[3], joinRow[4], joinRow[5]);
		}

		tableModel.fireTableDataChanged();
		// Editors are installed here rather than in buildUi, so they take effect only once joins
		// have been loaded.
		if (table.getDefaultEditor(Object.class) != null) {
			// Edit an object with a single click
			((DefaultCellEditor) table.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}
		JComboBox operatorCombo = new JComboBox(new DefaultComboBoxModel(operators));
		TableColumnModel tcm = table.getColumnModel();
		tcm.getColumn(2).setCellEditor(new DefaultCellEditor(operatorCombo));

		// Offers the localized names from row 0 of the designer's join types; the JTable override
		// then turns the chosen name back into its SQL keyword.
		tcm.getColumn(5).setCellEditor(
				new DefaultCellEditor(new JComboBox(designer.fixJoinTypes(joinTypeValues)[0])));
		setColumnEditors(joinSpecs);
	}

	public void setColumnEditors(List<?> joinSpecs) {
		TableColumnModel tcm = table.getColumnModel();

		tcm.getColumn(0).setCellEditor(designer.createComboEditor(joinSpecs));
		tcm.getColumn(1).setCellEditor(designer.createValueEditor(0, false));
		tcm.getColumn(3).setCellEditor(designer.createComboEditor(joinSpecs));
		tcm.getColumn(4).setCellEditor(designer.createValueEditor(3, false));
	}

	public void stopTableEditing() {
		DialogUtils.stopCellEditing(table);
	}

	public void removeInvalidJoins() {
		DialogUtils.stopCellEditing(table);
		// Walks a copy from the end so that removing row i leaves indices below i unchanged,
		// keeping joinObjects.get(i) aligned with the row being checked.
		List<String[]> jRows = new ArrayList<String[]>(joinRows);
		for (int i = jRows.size() - 1; i >= 0; i--) {
			String[] joinRow = jRows.get(i);
			if (QueryDesignerData.findTable(designer.getTables(), joinRow[0], true) == null
					|| QueryDesignerData.findTable(designer.getTables(), joinRow[3], true) == null) {
				removeJoinObject(joinObjects.get(i));
			}
		}
	}

	public void addJoin(QueryTableFrame tempPtr, String colName, QueryTableFrame newPtr,
			String newColName, String joinType) {
		ClientLogger.logMessage("Adding Join- Left: " + tempPtr.getTableInfo() + "." + colName
				+ ", Right: " + newPtr.getTableInfo() + "." + newColName);
		// Builds the line from the frames themselves, while the row records each table by its
		// display name.
		JoinLine jo = new JoinLine(designer.getTablesPanel(), tempPtr, colName, newPtr,
				newColName, joinType);
		joinObjects.add(jo);
		joinRows.add(new String[] { tempPtr.getTableInfo().getDisplayName(), colName,
				"=", newPtr.getTableInfo().getDisplayName(), newColName, "INNER JOIN", null });
		tableModel.fireTableRowsInserted(joinRows.size() - 1, joinRows.size() - 1);
		designer.getTablesPanel().repaint();
	}

	public void addJoinObject(String leftTable, String leftColName, String rightTable,
			String rightColName, String joinType) {
		// Adds only the drawn line, with no row; loadJoins relies on this because its rows already
		// exist, and appendJoinRow adds the row itself.
		JoinLine jo = new JoinLine(designer.getTablesPanel(), designer.getTablesPanel()
				.findFrameByTable(leftTable), leftColName, designer.getTablesPanel()
				.findFrameByTable(rightTable), rightColName, joinType);
		joinObjects.add(jo);
	}

	public void addEmptyJoin() {
		// Places a blank row with an INNER JOIN default, for the user to fill in by editing cells.
		appendJoinRow((String) null, (String) null, (String) null, (String) null,
				"INNER JOIN");
	}

	public void appendJoinRow(String leftTable, String leftColName, String rightTable,
			String rightColName, String joinType) {
		addJoinObject(leftTable, leftColName, rightTable, rightColName, joinType);
		joinRows.add(new String[] { leftTable, leftColName, "=", rightTable, rightColName,
				joinType, null });
		tableModel.fireTableRowsInserted(joinRows.size() - 1, joinRows.size() - 1);
		designer.getTablesPanel().repaint();
	}

	public void removeJoinObject(JoinLine jo) {
		// The index must be found before the line is removed, because the row at that index is
		// removed with it.
		int index = joinObjects.indexOf(jo);
		if (index != -1) {
			joinRows.remove(index);
		}
		joinObjects.remove(jo);
		tableModel.fireTableRowsDeleted(index, index);
		designer.getTablesPanel().repaint();
	}

	public void removeJoinAt(int index) {
		// Removes by position from both lists, so the two stay aligned.
		joinRows.remove(index);
		joinObjects.remove(index);
		tableModel.fireTableRowsDeleted(index, index);
		designer.getTablesPanel().repaint();
	}

	public void swapJoins(final int oldRow, int newRow) {
		// Both lists are swapped alike so that each row keeps its own line.
		Collections.swap(joinRows, oldRow, newRow);
		Collections.swap(joinObjects, oldRow, newRow);
		int l = oldRow;
		int u = oldRow;
		if (oldRow - l < 0) {
			l = oldRow;
			u = oldRow;
		} else {
			l = oldRow;
			u = oldRow + u - l;
		}
		tableModel.fireTableRowsUpdated(l, u);
		designer.getTablesPanel().repaint();
	}

	public void refreshJoin(JoinLine jo) {
		// Copies the line's current join type back into its row, then spreads it to rows that link
		// the same tables.
		int joinIndex = joinObjects.indexOf(jo);
		if (joinIndex != -1) {
			String[] joinRow = joinRows.get(joinIndex);
			joinRow[5] = jo.getJoinType();
			syncJoinType(joinRow, joinIndex);
		}
		designer.getTablesPanel().repaint();
	}

	public void setJoinValue(int row, int col, String value) {
		String[] joinRow = joinRows.get(row);
		// Refuses to make a join link a table to itself; with a row of ORDERS to CUSTOMERS,
		// setting column 0 to CUSTOMERS returns with nothing changed.
		if (col == 0 && Utils.checkEqualsIgnoreNull(value, joinRow[3])) {
			return;
		} else if (col == 3 && Utils.checkEqualsIgnoreNull(value, joinRow[0])) {
			return;
		}
		JoinLine jj = joinObjects.get(row);
		// The row is always updated, but an operator edit in column 2 changes no JoinLine, since
		// no case handles it.
		joinRow[col] = value;
		switch (col) {
		case 0:
			jj.setLeftColumn(designer.getTablesPanel().findFrameByTable(value));
			break;
		case 1:
			jj.setLeftColumnName(value);
			break;
		case 3:
			jj.setRightColumn(designer.getTablesPanel().findFrameByTable(value));
			break;
		case 4:
			jj.setRightColumnName(value);
			break;
		case 5:
			jj.setJoinType(value);
			syncJoinType(joinRow, row);
			break;
		}
		designer.getTablesPanel().repaint();
	}

	public void syncJoinType(String[] joinRow, int joinIndex) {
		// Matches rows in either direction: after row 0 becomes A to B with LEFT OUTER JOIN, a row
		// of B to A or A to B gets the same type in both its array and its line.
		for (int c = 0; c < joinRows.size(); c++) {
			if (c != joinIndex) {
				String[] syncJoinRow = joinRows.get(c);
				if ((Utils.checkEqualsIgnoreNull(syncJoinRow[0], joinRow[0]) && Utils
						.checkEqualsIgnoreNull(syncJoinRow[3], joinRow[3]))
						|| (Utils.checkEqualsIgnoreNull(syncJoinRow[0], joinRow[3]) && Utils
								.checkEqualsIgnoreNull(syncJoinRow[3], joinRow[0]))) {
					syncJoinRow[5] = joinRow[5];
					JoinLine j = joinObjects.get(c);
					j.setJoinType(joinRow[5]);
				}
			}
		}
	}

	public List<String[]> getJoinRows() {
		// Ends any active cell edit first, so a value still held by an editor is in the rows
		// before they are returned.
		DialogUtils.stopCellEditing(table);
		return joinRows;
	}

	public List<JoinLine> getJoinObjects() {
		return joinObjects;
	}

	public boolean hasJoin(String strTable, String strColumn) {
		for (int c = 0; c < joinRows.size(); c++) {
			String[] joinspec = joinRows.get(c);
			// Only rows with both tables and both columns set count; a match on either side of a
			// join returns true.
			if (joinspec[0] != null
					&& joinspec[1] != null
					&& joinspec[3] != null
					&& joinspec[4] != null
					&& ((joinspec[0].equals(strTable) && joinspec[1]
							.equals(strColumn)) || (joinspec[3].equals(strTable) && joinspec[4]
							.equals(strColumn)))) {
				return true;
			}
		}
		return false;
	}

	/** Builds the UI for the panel. */
	public void buildUi() {
		setLayout(new BorderLayout());

		JPanel tp = new JPanel();

		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogUtils.stopCellEditing(table);
				addEmptyJoin();
			}
		});

		deleteButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogUtils.stopCellEditing(table);
				int[] rows = table.getSelectedRows();
				// Removing from the highest selected index down keeps the lower indices still to
				// be removed valid.
				Arrays.sort(rows);
				for (int i = rows.length - 1; i >= 0; i--) {
					removeJoinAt(rows[i]);
				}
			}
		});

		upButton = new JButton(SMDResourceBundle.getInstance().getCommonString("up.label"));
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopCellEditing(table);
				int[] rows = table.getSelectedRows();
				// top marks the first row a selected row may still move into; for selected rows 0,
				// 1 and 3, rows 0 and 1 raise top to 2 and stay, and only row 3 swaps with row 2.
				int top = 0;
				for (final int row : rows) {
					if (row > top)
						swapJoins(row, row - 1);
					else
						top = row + 1;
					if (rows[0] > 0) {
						// Deferred so the selection is set after the table has handled the row
						// update events from the swaps.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								table.setRowSelectionInterval(row - 1, row - 1);
							}
						});
					}
				}
			}
		});

		downButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("down.label"));
		downButton.setEnabled(false);
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopCellEditing(table);
				int[] rows = table.getSelectedRows();
				// Mirror of the up button, walking from the last selected row, with bottom marking
				// the last row a row may move into.
				int bottom = tableModel.getRowCount() - 1;
				for (int r = rows.length - 1; r >= 0; r--) {
					if (rows[r] < bottom)
						swapJoins(rows[r], rows[r] + 1);
					else
						bottom = rows[r] - 1;
					if (rows[rows.length - 1] < tableModel.getRowCount() - 1) {
						final int row = rows[r];
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								table.setRowSelectionInterval(row + 1, row + 1);
							}
						});
					}
				}
			}
		});

		final JButton[] buttons = { upButton, downButton };

		tableModel = new JoinTableModel();
		table = new JTable(tableModel) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				// Shows the whole cell value as a tooltip, and none for empty cells.
				if (!Utils.checkNullEmpty(getValueAt(row, col)))
					return Utils.getString(getValueAt(row, col));
				return null;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// The model stores the SQL keyword; the table shows its localized name from
				// joinTypeValues.
				if (columnIndex == 5) {
					return Utils.getDisplayString(joinTypeValues,
							(String) super.getValueAt(rowIndex, columnIndex));
				} else {
					return super.getValueAt(rowIndex, columnIndex);
				}
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				// Turns the chosen localized name back into the SQL keyword before it reaches the
				// model and the row.
				if (columnIndex == 5) {
					super.setValueAt(
							Utils.getDatabaseString(joinTypeValues, (String) aValue), rowIndex,
							columnIndex);
				} else {
					super.setValueAt(aValue, rowIndex, columnIndex);
				}
			}
		};
		table.getTableHeader().setPreferredSize(new Dimension(1000, 20));
		table.setRowHeight(22);
		tablePanel = new TableButtonPanel(table, addButton, deleteButton, null, buttons);
		table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
		GridItem.addToPanel(
				tp,
				new GridItem[] {
						new GridItem(tablePanel, 0, 0, 2, 6, 1.0, 1.0, 18,
								1, GridItem.PANEL_INSETS, 0, 0),
						new GridItem(addButton, 2, 0, 1, 1, 0.0, 0.0, 10,
								2, GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(deleteButton, 2, 1, 1, 1, 0.0, 0.0, 10,
								2, GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(upButton, 2, 2, 1, 1, 0.0, 0.0, 10,
								2, GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(downButton, 2, 3, 1, 1, 0.0, 0.0, 10,
								2, GridItem.BUTTON_INSETS, 0, 0) });

		add(tp, BorderLayout.CENTER);
	}

	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	public List<List<Object>> getTableData() {
		DialogUtils.stopCellEditing(table);
		List<List<Object>> data = new ArrayList<List<Object>>();
		// Reads through the model rather than the JTable, so column 5 gives the SQL keyword, not
		// the localized name.
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			List<Object> row = new ArrayList<Object>();
			for (int c = 0; c < tableModel.getColumnCount(); c++) {
				row.add(tableModel.getValueAt(r, c));
			}
			data.add(row);
		}
		return data;
	}

	public void addRow2(String table, String column) {
		Vector rowData1 = new Vector();
		rowData1.add(table);
		rowData1.add(column);
		rowData1.add(null);
		rowData1.add(Boolean.TRUE);
		getTableModel().addRow(rowData1);
	}

	private class JoinTableModel extends DefaultTableModel {
		public JoinTableModel() {
			super(columnNames, 0);
		}

		@Override
		public int getRowCount() {
			// Rows come from joinRows, not from the DefaultTableModel's own data, so the row count
			// follows the list as it changes.
			return JoinPanel.this == null ? 0 : joinRows.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			String[] joinRow = joinRows.get(rowIndex);
			return joinRow[columnIndex];
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Every edit goes through setJoinValue, which keeps the JoinLine and the related join
			// types in step.
			setJoinValue(rowIndex, columnIndex, Utils.getString(aValue));
		}
	}
}
