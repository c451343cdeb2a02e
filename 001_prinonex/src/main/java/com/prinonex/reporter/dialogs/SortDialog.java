/*
 * Modal dialog that edits a sort order as table rows of column and direction, and hands the result
 * to the owning table view. buildUi creates the table and buttons once. loadSortOrder must run
 * before use, since it fills the rows and sets the two name lists that translate between the
 * owner's formatted and raw column names. Apply reads the rows back into a SortOrder with raw
 * names and passes it to the owner before hiding.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SortOrder;
import com.prinonex.common.Utils;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ButtonBar.ButtonBarListener;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class SortDialog extends JDialog {
	private TableButtonPanel buttonPanel;
	private JButton addButton;
	private JButton deleteButton;
	private JTable table;
	private DefaultTableModel tableModel;
	
	private final String[] columnHeaders = new String[] { 
			SMDResourceBundle.getInstance().getString("SortDialog.ColumnName"), 
			SMDResourceBundle.getInstance().getString("SortDialog.Order")};

	/**
	 * columnNames holds formatted names and orderNames raw ones, matched by index, so both must
	 * have the same length and order.
	 */
	private List<String> columnNames;
	private List<String> orderNames;
	
	private TableReportView2 owner;
	
	public SortDialog(TableReportView2 owner) {
		super(IconLoader.getParentFrame(ReportPeer.getInstance().getParentComponent()), true);
		
		this.owner = owner;
		
		buildUi();
		
		setTitle(SMDResourceBundle.getInstance().getTitle("SortDialog"));
		setSize(450, 200);
		setLocationRelativeTo(ReportPeer.getInstance().getParentComponent());
	}
	
	public void loadSortOrder(SortOrder order) {
		columnNames = owner.getFormattedColumnNames();
		orderNames = owner.getRawColumnNames();
		
		// A null order leaves an empty table with only the headers.
		if(order == null) {
			tableModel.setDataVector(null, columnHeaders);
		} else {
			List<SortOrder.SortItem> items = order.getSortItems();
			Object[][] values = new Object[items.size()][];
			
			for(int loop = 0; loop < items.size(); loop++) {
				SortOrder.SortItem item = items.get(loop);
				values[loop] = new Object[] {
					toDisplayName(item.getColumn()), item.getOrder()
				};
			}
			
			tableModel.setDataVector(values, columnHeaders);
		}
		
		// Editors are installed after setDataVector because replacing the data vector makes the
		// JTable rebuild its columns, which would drop editors set earlier.
		JComboBox columnCombo = new JComboBox(
				new DefaultComboBoxModel(owner.getFormattedColumnNames().toArray()));
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(columnCombo));
		
		JComboBox orderCombo = new JComboBox(new DefaultComboBoxModel(OptionCatalog.getSortOrders()));
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(orderCombo));
		
		// Lets a single click start editing in cells that use the table's default editor.
		if(table.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor) table.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}
	}
	
	public void buildUi() {
		JPanel buttonPanel2 = new JPanel();
		
		final String[] sortOrders = OptionCatalog.getSortOrders();
		
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// New rows start with no column and the first sort direction; buildSortOrder
				// ignores such a row until a column is chosen.
				tableModel.addRow(new Vector());
				tableModel.setValueAt(sortOrders[0], tableModel.getRowCount() - 1, 1);
			}
		});
		
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = table.getSelectedRows();
				// Rows are removed from the highest selected index down, so earlier removals don't
				// shift the ones still pending; selecting rows 1 and 3 removes 3 and then 1.
				for(int loop = rows.length - 1; loop >= 0; loop--) {
					tableModel.removeRow(rows[loop]);
				}
			}
		});
		
		tableModel = new DefaultTableModel();
		table = new JTable(tableModel);
		table.setRowHeight(20);
		table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
		
		buttonPanel = new TableButtonPanel(table, addButton, deleteButton, null);
		
		GridItem.apply(buttonPanel2, new GridItem[] {
			new GridItem(buttonPanel,	0, 0, 2, 4, 1.0, 0.6, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0),
			new GridItem(addButton, 	2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TOP_BUTTON_INSETS, 0, 0),
			new GridItem(deleteButton,	2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)
		});
		
		ButtonBar buttons = new ButtonBar(new ButtonBarListener() {
			
			@Override
			public void onOk() {
				applySort();
			}
			
			@Override
			public void onNo() {}
			
			@Override
			public void onCancel() {
				cancel();
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("apply.label"),
		true, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		
		// Enter triggers the Apply button.
		getRootPane().setDefaultButton(buttons.getOkButton());
		
		getContentPane().add(buttonPanel2, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}
	
	/**
	 * Maps a displayed name to its raw name by case-insensitive position in columnNames, and
	 * returns a name that isn't found unchanged. With columnNames [Total Sales] and orderNames
	 * [TOTAL_SALES], "total sales" gives TOTAL_SALES.
	 */
	public String toInternalName(String name) {
		int index = Utils.getIndexIgnoreCase(columnNames, name);
		if(index == -1) {
			return name;
		}
		
		return orderNames.get(index);
	}
	
	/**
	 * Reverse of toInternalName: maps a raw name to its displayed name, and returns it unchanged
	 * when not found.
	 */
	public String toDisplayName(String name) {
		int index = Utils.getIndexIgnoreCase(orderNames, name);
		if(index == -1) {
			return name;
		}
		
		return columnNames.get(index);
	}
	
	private SortOrder buildSortOrder() {
		SortOrder order = new SortOrder();
		
		for(int loop = 0; loop < tableModel.getRowCount(); loop++) {
			// Rows missing either cell are skipped, such as a just-added row with no column
			// picked.
			if(tableModel.getValueAt(loop, 0) == null ||
					tableModel.getValueAt(loop, 1) == null) {
				continue;
			}
			
			SortOrder.SortItem item = new SortOrder.SortItem(
					toInternalName(Utils.getString(tableModel.getValueAt(loop, 0))), 
					Utils.getString(tableModel.getValueAt(loop, 1)));
			
			order.getSortItems().add(item);
		}
		
		return order;
	}

	protected void applySort() {
		// Editing is stopped before the rows are read, so a choice still open in a combo editor is
		// included.
		IconLoader.stopTableEditing(table);
		SortOrder order = buildSortOrder();
		
		owner.applySortOrder(order);
		setVisible(false);
	}

	private void cancel() {
		setVisible(false);
	}
}
