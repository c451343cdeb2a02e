package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Editable table panel whose value is a <code>List&lt;List&lt;Object&gt;&gt;</code> of rows.
 */
public class EditableTable extends JPanel implements CellEditorPanel.EditorHandler {
	protected JTable table;
	protected DefaultTableModel tableModel;
	protected String columnNames[];
	protected boolean showMoveButtons;

	public EditableTable(String[] columns) {
		this(columns, false);
	}

	public EditableTable(String[] columns, boolean showMoveButtons) {
		// The cast picks the Object[][] overload, so the model starts with no rows.
		this(columns, new DefaultTableModel((Object[][]) null, columns), showMoveButtons);
	}

	public EditableTable(String[] columns, DefaultTableModel model, boolean showMoveButtons) {
		super();
		// The column names are cloned. onValueChanged later rebuilds the model's columns from this
		// array, so it must not be null.
		this.columnNames = columns == null ? null : columns.clone();
		this.tableModel = model;
		this.showMoveButtons = showMoveButtons;
		initComponents();
	}

	protected void initComponents() {
		this.table = new JTable(this.tableModel);
		((DefaultTableCellRenderer)this.table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
		this.table.setBackground(Color.white);
		IconLoader.setTableRowHeight(this.table, 22);
		
		if (this.table.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor)this.table.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}
		
		table.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// Do nothing.
			}
			
			public void keyTyped(KeyEvent e) {
				// Do nothing.
			}
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// The active edit is stopped first so it is not written into a row that is
					// being removed.
					IconLoader.stopTableEditing(table);
					int[] selection = EditableTable.this.table.getSelectedRows();
					// Rows are removed from the highest selected index down, so the indices still
					// to be removed stay valid.
					for (int i = selection.length - 1; i >= 0; i--) {
						tableModel.removeRow(selection[i]);
					}
					
					// The Delete key never leaves the table empty; it adds back one blank row. The
					// delete button does not do this.
					if (tableModel.getRowCount() == 0) {
						addEmptyRow();
					}
				}
			}
		});

		JButton addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IconLoader.stopTableEditing(table);
				addEmptyRow();
			}
		});

		JButton deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		// The delete and move buttons start disabled. Nothing here enables them.
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IconLoader.stopTableEditing(table);
				int selection[] = EditableTable.this.table.getSelectedRows();
				for (int i = selection.length - 1; i >= 0; i--) {
					tableModel.removeRow(selection[i]);
				}
			}
		});
		
		JButton upButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/UpArrow.gif")));
		upButton.setMargin(new Insets(4, 8, 4, 8));
		upButton.setEnabled(false);
		upButton.addActionListener(IconLoader.moveRowUpAction(table));
		
		JButton downButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/DownArrow.gif")));
		downButton.setMargin(new Insets(4, 5, 4, 5));
		downButton.setEnabled(false);
		downButton.addActionListener(IconLoader.moveRowDownAction(table));
		JButton[] leftPanelButtons = new JButton[] {upButton, downButton};
		
		GridItem[] gridItems;
		
		// With move buttons, the grid is four columns wider for the table and two for the buttons.
		// The up and down buttons share the third row.
		if (this.showMoveButtons) {
			TableButtonPanel leftPanel = new TableButtonPanel(table, addButton, deleteButton, null, leftPanelButtons);
			gridItems = new GridItem[]{new GridItem(leftPanel, 0, 0, 4, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0), new GridItem(addButton, 4, 0, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0), new GridItem(deleteButton, 4, 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0), new GridItem(upButton, 4, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.LEFT_BUTTON_INSETS, 0, 0), new GridItem(downButton, 5, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)};
		} else {
			TableButtonPanel leftPanel = new TableButtonPanel(table, addButton, deleteButton, null);
			gridItems = new GridItem[]{new GridItem(leftPanel, 0, 0, 2, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0), new GridItem(addButton, 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0), new GridItem(deleteButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)};
		}
		
		GridItem.layout(this, gridItems);
		setBorder(new EtchedBorder());
		setPreferredSize(new Dimension(400, 200));
	}

	protected void addEmptyRow() {
		// An empty Vector makes a row of nulls across all columns.
		tableModel.addRow(new Vector<Object>());
	}

	public void attach(CellEditorPanel p) {
		// Not needed here.
	}

	@SuppressWarnings("unchecked")
	public void onValueChanged(Object value) {
		// The model gets copied Vectors, so edits in the table do not write back into the caller's
		// lists.
		Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>();
		
		// This is to ensure that a null value is not passed into setDataVector.
		if (value != null && value instanceof List<?>)  {
			List<List<Object>> data = (List<List<Object>>)value;
			
			for (int i = 0; i < data.size(); i++) {
				List<Object> row = data.get(i);
				Vector<Object> rowVector = new Vector<Object>();
				
				for (int j = 0; j < row.size(); j++)  {
					rowVector.add(row.get(j));
				}
				
				dataVector.add(rowVector);
			}
		}

		Vector<String> columnNameVector = new Vector<String>();
		columnNameVector.addAll(Arrays.asList(columnNames));
		
		// This replaces both the data and the columns. The columns are always reset to the names
		// given at construction.
		tableModel.setDataVector(dataVector, columnNameVector);
		
		int numRows = this.tableModel.getRowCount();
		
		// This adds exactly one blank row when the table is empty (1 - 0 = 1) and none otherwise.
		// It matches the rule that at least one row is shown.
		for (int i = 0; i < (1 - numRows); i++) {
			addEmptyRow();
		}
	}

	public Object getValue() {
		// A pending cell edit is committed first so that the value just typed is included.
		IconLoader.stopTableEditing(this.table);
		List<List<Object>> tableArray = new ArrayList<List<Object>>();
		
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			List<Object> rowValues = new ArrayList<Object>();
			boolean allNull = true;
			
			for (int j = 0; j < tableModel.getColumnCount(); j++) {
				rowValues.add(tableModel.getValueAt(i, j));
				
				// A row counts as blank only if every cell passes Utils.checkNullEmpty. Blank rows
				// are left out, so the result can be shorter than the table.
				if (!Utils.checkNullEmpty(tableModel.getValueAt(i, j))) {
					allNull = false;
				}
			}
			
			if (!allNull) {
				tableArray.add(rowValues);
			}
		}
		
		return tableArray;
	}

	public boolean isValueValid() {
		return true;
	}

	/** The rows, as getValue. */
	public Object getData() {
		return getValue();
	}

	/** Shows the rows (a list of row lists), as onValueChanged. */
	public void setData(Object value) {
		onValueChanged(value);
	}

	public JTable getTable() {
		return this.table;
	}
	
	@Override
	public Component getComponent() {
		return this;
	}
}
