/*
 * Base panel that shows TableRowRecord rows in a JTable backed by a RecordTableModel. It has Add,
 * Modify and Delete buttons and, when reorderable, Up and Down buttons that move rows. The
 * constructor runs buildLayout, which must create the buttons before the table, because the
 * TableButtonPanel that wraps the table receives them. Every button handler first calls
 * IconLoader.stopTableEditing and then works on the model and the table selection. Subclasses fill
 * in the beforeAdd, modifyRow and applyFilter hooks.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TableRowRecord;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class RecordTablePanel<T extends TableRowRecord> extends JPanel {
	protected JTable table;
	protected RecordTableModel<T> model;
	
	protected TableButtonPanel buttons;
	protected JButton addButton;
	protected JButton deleteButton;
	protected JButton modifyButton;
	protected JButton upButton;
	protected JButton downButton;
	
	/**
	 * Holds the Up and Down buttons for TableButtonPanel; it stays null when the panel is not
	 * reorderable.
	 */
	protected JButton[] extraButtons;
	protected boolean modifiable;
	protected boolean reorderable;

	protected List<T> rows;
	protected List<T> snapshotRows;
	protected List<T> originalRows;

	public RecordTablePanel(RecordTableModel<T> model) {
		this(model, true);
	}

	public RecordTablePanel(RecordTableModel<T> model, boolean modifiable) {
		this(model, modifiable, false);
	}
	
	public RecordTablePanel(RecordTableModel<T> model, boolean modifiable, boolean reorderable)
	{
		this.model = model;
		this.modifiable = modifiable;
		this.reorderable = reorderable;
		buildLayout();
	}

	public void setRecords(List<T> records) {
		List<T> rs;
		// The model gets its own copy of the list, and null becomes an empty one, so later changes
		// to the caller's list do not reach the table.
		if (records == null) {
			rs = new ArrayList<T>();
		} else {
			rs = new ArrayList<T>(records);
		}
		model.setRows(rs);
		// adjust editor
		if (table.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor) table.getDefaultEditor(Object.class)).setClickCountToStart(1);
			
		}
	}
	
	/*
	 * Lays out the table with the Add, Modify and Delete buttons,
	 * plus the Up/Down buttons when the rows are reorderable.
	 */
	public void buildLayout() {
		setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		// createButtons must run before createTable, because the TableButtonPanel is built from
		// addButton, deleteButton, modifyButton and extraButtons, which would otherwise still be
		// null.
		createButtons();
		createTable();
		if (reorderable) {
			// The table panel takes columns 0-1 across ten rows with all the extra space, and the
			// buttons stack down column 2, one per row.
			GridItem.arrange(
				buttonPanel,
				new GridItem[] {
						new GridItem(buttons, 0, 0, 2, 10, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,GridItem.PANEL_INSETS, 0, 0),
						new GridItem(addButton, 2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(modifyButton, 2, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(deleteButton, 2, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(upButton, 2, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(downButton, 2, 4, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0)
					});
		} else {
			GridItem.arrange(
				buttonPanel,
				new GridItem[] {
						new GridItem(buttons, 0, 0, 2, 10, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,GridItem.PANEL_INSETS, 0, 0),
						new GridItem(addButton, 2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(modifyButton, 2, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
						new GridItem(deleteButton, 2, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.ITEM_INSETS, 0, 0),
					});
		}
		// When the panel is not modifiable, the Modify button is still created and laid out, only
		// hidden.
		if(!modifiable)
            modifyButton.setVisible(false);
		add(buttonPanel, BorderLayout.CENTER);
	}
	
	protected void createButtons() {
		createAddButton();
		createDeleteButton();
		createModifyButton();
		if (reorderable) {
			createReorderButtons();
			extraButtons = new JButton[]{upButton, downButton};
		}
	}
	
	protected void createAddButton()
	{
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				IconLoader.stopTableEditing(table);
				onAdd();
			}
		});		
		addButton.setMnemonic('A');
	}

	protected void createDeleteButton() {
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IconLoader.stopTableEditing(table);
				int[] selectedRows = table.getSelectedRows();
				deleteRows(selectedRows);
			}
		});
		// Delete, Modify, Up and Down all start disabled.
		deleteButton.setEnabled(false);
		deleteButton.setMnemonic('D');
	}

	protected void createModifyButton() {
		modifyButton = new JButton(SMDResourceBundle.getInstance().getCommonString("modify.label"));
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IconLoader.stopTableEditing(table);
				int rowindex = table.getSelectedRow();
				modifyRow(rowindex);
			}
		});
		modifyButton.setMnemonic('M');
		modifyButton.setEnabled(false);
	}

	protected void createReorderButtons() {
		upButton = new JButton(SMDResourceBundle.getInstance().getCommonString("up.label"));
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IconLoader.stopTableEditing(table);
				int[] selectedIndices = table.getSelectedRows();

				// Rows are visited top-down, so each row in a selected block moves into the slot
				// its upper neighbour has just left; for selected rows {2, 3}, row 2 goes to 1 and
				// then row 3 goes to 2. A selected index 0 is not moved itself.
				for (int i = 0; i < selectedIndices.length; i++) {
					if (selectedIndices[i] > 0){
						model.moveRow(selectedIndices[i], selectedIndices[i], selectedIndices[i] - 1);
					}
										
					if (selectedIndices[0] > 0) {
						final int row = selectedIndices[i];
						// The selection is set later on the event queue, after this handler and
						// the model's move have finished.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.setRowSelectionInterval(row - 1, row - 1);
							}
						});
					}
				}
			}
		});
		
		downButton = new JButton(SMDResourceBundle.getInstance().getCommonString("down.label"));
		downButton.setEnabled(false);
		downButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				IconLoader.stopTableEditing(table);
				int[] selectedIndices = table.getSelectedRows();

				// Rows are visited bottom-up for the mirror reason: with five rows and {2, 3}
				// selected, row 3 goes to 4 and then row 2 goes to 3. The last row is not moved
				// itself.
				for (int i = selectedIndices.length - 1; i >= 0; i--) {
					if (selectedIndices[i] < model.getRowCount() - 1) {
							model.moveRow(selectedIndices[i], selectedIndices[i], selectedIndices[i] + 1);
					}

					// This repeats the test above, so only rows that passed it and were moved get
					// re-selected.
					if (selectedIndices[i] < model.getRowCount() - 1) {
						final int row = selectedIndices[i];
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.setRowSelectionInterval(row + 1, row + 1);
							}
						});
					}
				}
			}
		});
	}

	protected void createTable() {
		table = new JTable(model){
			public String getToolTipText(MouseEvent e) {
				return getCellToolTip(e);
			}
		};
		ToolTipManager.sharedInstance().registerComponent( table );
		// Header height and row height are both fixed at 22 pixels; the header width of 500 is
		// only a preferred value.
		table.getTableHeader().setPreferredSize(new Dimension(500, 22));
		table.setRowHeight(22);
		((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		
		// extraButtons is filled only when reorderable, so otherwise the four-argument constructor
		// is used.
		if (reorderable) { 		
			buttons = new TableButtonPanel(table, addButton, deleteButton, modifyButton,extraButtons);
		} else {
			buttons = new TableButtonPanel(table, addButton, deleteButton, modifyButton);
		}
	}
	
	public List<T> getRecords() {
		IconLoader.stopTableEditing(table);
		// By default applyFilter returns the model's own row list, not a copy.
		return applyFilter(model.getRows());
	}
	
	/**
	 * Automatically show the cell value as tooltip 
	 */
	protected String getCellToolTip( MouseEvent e )
	{
		int row = table.rowAtPoint(e.getPoint());
		int col = table.columnAtPoint(e.getPoint());

		// A null return tells Swing to show no tooltip, which happens outside any cell or over an
		// empty cell.
		if( row != -1 && col != -1 && !Utils.checkNullEmpty(Utils.getString(table.getValueAt( row, col)))) {
			return Utils.getString(table.getValueAt( row, col ));
		} else {
			return null;
		}
	}

	protected void onAdd() {
		IconLoader.stopTableEditing(table);
		beforeAdd();
		// After beforeAdd, the last row is selected; if the table is empty, rowCount - 1 is -1 and
		// selectRow skips it.
		selectRow(model.getRowCount() - 1);
	}
	
	public void deleteRows(int[] rows)
	{
		// Deleting from the highest index down keeps the lower indices valid: for rows {1, 3}, row
		// 3 goes first and row 1 still names the same record. This relies on the array being in
		// ascending order, as JTable.getSelectedRows gives it.
		for(int i = rows.length - 1; i>= 0; i--)
		{
			deleteRow(rows[i]);
		}
	}
	
	protected void deleteRow(int index)
	{
		model.removeRow(index);
		// If the removed index now equals the row count, the last row was deleted and the row
		// above is selected; with 5 rows, deleting index 4 selects 3. Otherwise the row that moved
		// up into the same index is selected, so deleting 2 selects the former row 3. Emptying the
		// table selects nothing.
		if (index == model.getRowCount()){
			if ((index != 0 && (index - 1) != -1) && (index-1) < model.getRowCount())
					table.setRowSelectionInterval(index-1, index-1);	
		}
		else if (index != -1 && index < model.getRowCount())
		{
			table.setRowSelectionInterval(index, index);
		}
	}
	
	/**
	 * Hook for subclasses; it receives -1 when no row is selected.
	 */
	protected void modifyRow(int rowindex) {}

	protected void selectRow(int rowindex) {
		int index = -1;
		index = rowindex;
		if (index != -1)
			table.setRowSelectionInterval(index, index);
	}

	public T getSelectedRecord() {
		// The view row index is used directly as a position in the model's rows.
		int index = table.getSelectedRow();
		if (index != -1) {
			return getRecord(index);
		} else {
			return null;
		}
	}
	
    public T getRecord(int index)
    {
        return model.getRows().get(index);
    }

	protected void beforeAdd() {
	}

	/**
	 * Hook used by getRecords; the default passes the list through unchanged.
	 */
	protected List<T> applyFilter(List<T> src) {
		return src;
	}

	protected void hidePanel() {
		setVisible(false);
	}
}
