package com.prinonex.reporter.dialogs;

import com.prinonex.common.ColumnProperties;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TableLayoutProperties;
import com.prinonex.common.Utils;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the column layout of a table view: order of the columns, a new label, the sort order, the
 * width and whether the column is hidden. Modal; after setVisible(true) the caller reads
 * isConfirmed and getTableLayout.
 */
@SuppressWarnings("serial")
public class CustomiseViewDialog extends JDialog {
	private static final int NAME = 0, LABEL = 1, NEW_LABEL = 2, ORDER = 3, WIDTH = 4, HIDE = 5;

	private final TableReportView2 view;
	private DefaultTableModel model;
	private JTable table;
	private boolean confirmed;

	public CustomiseViewDialog(TableReportView2 view) {
		super(IconLoader.getParentFrame(view.getReportPanel()), true);
		this.view = view;
		setTitle(SMDResourceBundle.getInstance().getTitle("CustomiseViewDialog"));
		buildLayout();
		setSize(600, 400);
		setLocationRelativeTo(view.getReportPanel());
	}

	private void buildLayout() {
		SMDResourceBundle bundle = SMDResourceBundle.getInstance();
		model = new DefaultTableModel(new Object[] { bundle.getLabel("CustomiseViewDialog.Column"),
				bundle.getLabel("CustomiseViewDialog.Label"), bundle.getLabel("CustomiseViewDialog.NewLabel"),
				bundle.getLabel("CustomiseViewDialog.Order"), bundle.getLabel("CustomiseViewDialog.Width"),
				bundle.getLabel("CustomiseViewDialog.Hide") }, 0) {
			public boolean isCellEditable(int row, int column) {
				return column >= NEW_LABEL;
			}

			public Class<?> getColumnClass(int column) {
				return column == WIDTH ? Integer.class : column == HIDE ? Boolean.class : String.class;
			}
		};
		table = new JTable(model);
		List<String> orders = new ArrayList<String>();
		orders.add(TableLayoutProperties.SORT_ORDER_NONE);
		for (String order : OptionCatalog.getSortOrders())
			orders.add(order);
		table.getColumnModel().getColumn(ORDER).setCellEditor(new DefaultCellEditor(new JComboBox(orders.toArray())));
		table.removeColumn(table.getColumnModel().getColumn(NAME));

		JPanel movePanel = new JPanel();
		JButton up = new JButton(bundle.getCommonString("up.label"));
		JButton down = new JButton(bundle.getCommonString("down.label"));
		up.addActionListener(e -> move(-1));
		down.addActionListener(e -> move(1));
		movePanel.add(up);
		movePanel.add(down);

		ButtonBar buttons = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				confirmed = true;
				setVisible(false);
			}

			public void onCancel() {
				confirmed = false;
				setVisible(false);
			}

			public void onNo() {
			}
		}, true, bundle.getCommonString("ok.label"), true, bundle.getCommonString("cancel.label"));
		getRootPane().setDefaultButton(buttons.getOkButton());

		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(movePanel, BorderLayout.WEST);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	/** Moves the selected column one row up (-1) or down (1). */
	private void move(int step) {
		int row = table.getSelectedRow();
		int target = row + step;
		if (row < 0 || target < 0 || target >= model.getRowCount())
			return;
		model.moveRow(row, row, target);
		table.setRowSelectionInterval(target, target);
	}

	/** Fills the rows from the layout; with none, from the view's current columns and widths. */
	public void setTableLayout(TableLayoutProperties layout) {
		model.setRowCount(0);
		if (layout != null && layout.getColumnProperties() != null) {
			for (ColumnProperties p : layout.getColumnProperties())
				model.addRow(new Object[] { p.getName(), p.getLabel(), p.getNewLabel(),
						Utils.checkNullEmpty(p.getOrder()) ? TableLayoutProperties.SORT_ORDER_NONE : p.getOrder(),
						Integer.valueOf(p.getWidth()), Boolean.valueOf(p.isHide()) });
			return;
		}
		List<String> names = view.getRawColumnNames();
		List<String> labels = view.getColumnNames();
		int[] widths = view.getColumnWidths();
		for (int i = 0; i < names.size(); i++)
			model.addRow(new Object[] { names.get(i), labels.get(i), null, TableLayoutProperties.SORT_ORDER_NONE,
					Integer.valueOf(widths != null && i < widths.length ? widths[i] : view.getMinColumnWidth()),
					Boolean.FALSE });
	}

	public TableLayoutProperties getTableLayout() {
		List<ColumnProperties> columns = new ArrayList<ColumnProperties>();
		for (int i = 0; i < model.getRowCount(); i++) {
			Object width = model.getValueAt(i, WIDTH);
			columns.add(new ColumnProperties((String) model.getValueAt(i, NAME), (String) model.getValueAt(i, LABEL),
					(String) model.getValueAt(i, NEW_LABEL), (String) model.getValueAt(i, ORDER),
					width == null ? 0 : ((Integer) width).intValue(), Boolean.TRUE.equals(model.getValueAt(i, HIDE))));
		}
		TableLayoutProperties layout = new TableLayoutProperties();
		layout.setColumnProperties(columns);
		return layout;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
