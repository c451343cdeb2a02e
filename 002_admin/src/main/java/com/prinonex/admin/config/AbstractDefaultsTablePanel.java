/*
 * Provides the shared table editing for configuration panels that list key/value defaults. init
 * builds the add and delete buttons, a two-column table whose key column is shown through a
 * display-name lookup, and the grid layout. Subclasses supply initTableModel, which init calls
 * before it creates the JTable, and getKeyPrefix, which buildRows uses to look up display names.
 * buildRows must run after keys is set and before createColumnEditor, because the name editor is
 * built from rowData. The enabled flag and setEnabled control the buttons, and parseStatus and
 * formatStatus convert between a boolean and the localized status texts.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public abstract class AbstractDefaultsTablePanel extends ConfigPanel {
	// the table model
	protected DefaultTableModel tableModel;

	// the table
	protected JTable table;

	// the table buttons
	protected JButton addButton, deleteButton;

	// the table scroll panel
	protected TableButtonPanel tablePanel;

	// Column widths
	protected static final int[] columnWidths = {200, 100};

	/**
	 * Two parallel rows built by buildRows: row 0 holds display names and row 1 holds the matching
	 * keys at the same index.
	 */
	protected String[][] rowData;

	protected String[] keys;

	protected boolean enabled = true;

	// init the panel
	@Override
	public void init() {
		// table buttons
		final SMDResourceBundle rb = SMDResourceBundle.getInstance();
		addButton = new JButton(rb.getCommonString("add.label"));

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				DialogUtils.stopCellEdit(table);

				tableModel.addRow(new Vector());
			}
		});

		deleteButton = new JButton(rb.getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				DialogUtils.stopCellEdit(table);

				final int[] rows = table.getSelectedRows();
				// Rows are removed from the highest selected index down so the indices still to be
				// removed stay valid; with selection {1, 3}, removing row 1 first would move the
				// old row 3 to index 2.
				for (int i = rows.length - 1; i >= 0; i--) {
					tableModel.removeRow(rows[i]);
				}
			}
		});
		// initTableModel must assign tableModel here, since the JTable below is built on it.
		initTableModel();

		table = new JTable(tableModel) {
			@Override
			public Object getValueAt(final int row, final int col) {
				final Object o = super.getValueAt(row, col);
				// Empty cells stay null instead of being passed to the display-name lookup.
				if (o == null) {
					return null;
				}
				if (col == 0) // the key column shows the display name
				{
					// The stored cell value is a key and is mapped to its display text through
					// rowData, so table.getValueAt returns the display name while
					// tableModel.getValueAt still returns the key.
					return Utils.getDisplayString(rowData, (String) o);
				}
				return o;
			}
		};
		DialogUtils.setRowHeight(table, 22);

		// renderers
		table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());

		tablePanel = new TableButtonPanel(table, addButton, deleteButton, null);

		// add all the components
		final GridItem[] fields = new GridItem[] {
				new GridItem(tablePanel, 0, 0, 2, 6, 1.0, 1.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0),
				new GridItem(addButton, 2, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0,
						0),
				new GridItem(deleteButton, 2, 1, 1, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						GridItem.BUTTON_INSETS, 0,
						0)};
		GridItem.layout(this, fields);
	}

	protected abstract void initTableModel();

	protected void buildRows() {

		// Example: with prefix "P." and keys {"a", "b"}, row 0 becomes the bundle texts for "P.a"
		// and "P.b".
		rowData = new String[2][keys.length];
		final SMDResourceBundle bundle = SMDResourceBundle.getInstance();
		final String prefix = getKeyPrefix();
		String key;
		for (int i = 0; i < keys.length; i++) {
			key = keys[i];
			rowData[0][i] = bundle.getString(prefix + key, true);
		}
		// Row 1 is the keys array itself, not a copy, so later changes to the elements of keys
		// show up here too.
		rowData[1] = keys;

	}

	abstract String getKeyPrefix();

	// builds the editor for the name column

	protected void createColumnEditor() {
		// The combo gets the rowData array that is current at this call; a later buildRows assigns
		// a new array that this editor does not see, so the editor has to be rebuilt after it.
		final ComboBoxField combo = new ComboBoxField(rowData, true);
		final TableColumn nameColumn = table.getColumnModel().getColumn(0);
		final DefaultCellEditor editor = new DefaultCellEditor(combo) {
			@Override
			public Component getTableCellEditorComponent(final JTable table,
														 final Object value,
														 final boolean isSelected, final int row, final int column) {
				final ComboBoxField comboBox = (ComboBoxField) super.getTableCellEditorComponent(table,
						value,
						isSelected,
						row,
						column);
				// value is what the table's getValueAt returned for the cell, which for the key
				// column is the display text rather than the key.
				comboBox.setSelectedValue(value);
				return comboBox;
			}

			@Override
			public Object getCellEditorValue() {
				return combo.getSelectedValue();
			}
		};

		nameColumn.setCellEditor(editor);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		// Enabling switches on only the add button; deleteButton starts disabled in init and is
		// not turned on here.
		if (enabled) {
			addButton.setEnabled(true);
		} else {
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}

		tablePanel.setButtonsEnabled(enabled);
	}

	public boolean parseStatus(final String status) {
		// Any status that does not match the EnabledStatus text, including the DisabledStatus
		// text, yields false.
		if (Utils.checkEquals(status,
				SMDResourceBundle.getInstance().getString("EnabledStatus"))) {
			return true;
		} else if (Utils.checkEquals(status,
				SMDResourceBundle.getInstance().getString("DisabledStatus"))) {
			return false;
		} else {
			return false;
		}
	}

	public String formatStatus(final boolean status) {
		if (status) {
			return SMDResourceBundle.getInstance().getString("EnabledStatus");
		} else {
			return SMDResourceBundle.getInstance().getString("DisabledStatus");
		}
	}

}
