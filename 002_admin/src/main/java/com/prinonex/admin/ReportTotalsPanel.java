/*
 * Edits a report's break totals as rows of a Swing table and converts them to and from BreakTotal
 * objects and a delimited report string. loadTotals fills the table model from BreakTotal objects
 * and installs the per-column editors. getTotals reads the rows back, isModified compares them
 * with stored details, and toReportString writes out only rows whose type is "Report". The four
 * extra settings of a total (show at top, style, only group column, formula) share column 6 as one
 * string built by encodeOptions and split by decodeOptions, and the inner TotalConfigPanel edits
 * that string through the column's cell editor. Buttons add, delete, move, copy and paste rows,
 * with copy and paste going through the system clipboard in a prefixed, delimited text form. The
 * editable flag governs every cell, and the group column list feeds both the column editors and
 * the formula's right-click menu.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The panel contains the list of column totals for the reports. 
 */
public class ReportTotalsPanel extends BasePanel {
	/**
	 * Shows sortModel, so the selection indices it returns are view positions; the delete action
	 * maps them back to model rows through sortModel.
	 */
	private JTable table;
	/**
	 * Holds one row per total, with columns in the order of columnNames. Column 6 holds the
	 * encoded options string from encodeOptions, and rows added by the add button start with every
	 * cell null.
	 */
	private DefaultTableModel tableModel;
	private TableButtonPanel buttonPanel;
	private JButton addButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	private JButton copyButton;
	private JButton pasteButton;
	/**
	 * Read by the model's isCellEditable for every cell, so setEnabled(false) makes the whole
	 * table read-only at once.
	 */
	private boolean editable = true;
	private ResultTableHelper sortModel;
	/**
	 * Rebuilt on every loadTotals call and kept in a field so that its tooltip override can read
	 * the currently selected function.
	 */
	private JComboBox functionCombo;
	private static final String[] AGGREGATE_FUNCTIONS = new String[] { "SUM",
			"COUNT", "AVG", "MIN", "MAX" };
	/**
	 * Read by TotalConfigPanel.createMenu to fill the right-click menu. Both loadTotals and
	 * setGroupColumns set it, so the menu reflects the latest list passed in.
	 */
	private List<String> groupColumns;	
	private ReportController controller;
	/**
	 * Marks clipboard text written by copySelection; pasteRows ignores any clipboard string that
	 * does not start with it.
	 */
	private static final String DATA_PREFIX = "TOTAL_DATA~";
	/**
	 * Display labels offered in column 0. The second entry is also the value that enables the
	 * only-group check box in the column 6 editor.
	 */
	private String[] typeChoices = new String[] {
			SMDResourceBundle.getInstance().getString("report.column"),
			SMDResourceBundle.getInstance().getString("group.column") };
	/**
	 * The index comments give the model column for each label, and every method here addresses the
	 * columns by these indices.
	 */
	private final String[] columnNames = {
			SMDResourceBundle.getInstance().getString("breakType.column"), // 0
			SMDResourceBundle.getInstance().getString("groupColumnCount.column"), // 1
			SMDResourceBundle.getInstance().getString("totalColumn.column"), // 2
			SMDResourceBundle.getInstance().getString("function.column"), // 3
			SMDResourceBundle.getInstance().getString("display.column"), // 4
			SMDResourceBundle.getInstance().getString(
					"displayTotalColumn.column"), // 5
			SMDResourceBundle.getInstance().getString(
					"TotalConfigPanel.otherInfo.column") }; // 6

	public ReportTotalsPanel(ReportController controller) {
		this.controller = controller;		
		// buildUi creates tableModel, table and the buttons, and every other method dereferences
		// them, so it has to run before anything else.
		buildUi();
	}
	/**
	 * loads data into the UI from the model
	 */
	public void loadTotals(List<BreakTotal> totals) {
		// The available fields become the group column list used by the column 2 and 5 editors and
		// by the formula menu.
		List list = controller.getAvailableFields();

		String[][] rows;
		String[] row;
		BreakTotal total;
		String style;

		rows = new String[totals.size()][];

		for (int loop = 0; loop < totals.size(); loop++) {
			total = totals.get(loop);

			row = new String[9];
			row[0] = total.getType();
			row[1] = total.getGroupColumn();
			row[2] = total.getTotalColumn();
			// Stored in the table in its display form; getTotals and toReportString map it back
			// with lookupPairAlt.
			row[3] = ReportConstants.lookupPair("FUNCTIONS_DATABASE_DISPLAY",
					total.getFunction());
			row[4] = total.getDisplay();
			row[5] = total.getDisplayTotalColumn();

			// A style of -1 means no style. Turning it into null makes encodeOptions leave out the
			// Style entry entirely.
			style = total.getStyle() == -1 ? null : String.valueOf(total
					.getStyle());

			// Packs the four extra settings into one cell string, so the table needs only a single
			// column for them.
			row[6] = encodeOptions(total.isShowAtTop(), style, total
					.isOnlyGroupColumn(),total.getFormula());
			rows[loop] = row;
		}

		// setDataVector rebuilds the table's columns and drops any editors set on the old ones, so
		// every column editor below must be installed after this call.
		tableModel.setDataVector(rows, columnNames);

		JComboBox box = new JComboBox(new DefaultComboBoxModel(typeChoices));
		table.getColumnModel().getColumn(0)
				.setCellEditor(new DefaultCellEditor(box));

		// The group column count is chosen as text from "1" to "10".
		box = new JComboBox(new DefaultComboBoxModel(new String[] { "1", "2",
				"3", "4", "5", "6", "7", "8", "9", "10" }));
		table.getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(box));

		CellEditorPanel editorPanel = new CellEditorPanel(table,
				new TotalConfigPanel());

		editorPanel.setEditable(false, true, true);

		// Each time a column 6 cell starts editing, the shared TotalConfigPanel is adjusted to
		// that row before it is shown.
		ClickStartEditor clickEditor = new ClickStartEditor(editorPanel) {
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				Component comp;
				TotalConfigPanel panel;
				String function;
				String fieldType;

				comp = super.getTableCellEditorComponent(table, value,
						isSelected, row, column);

				panel = (TotalConfigPanel) editor.getHandler();

				// Maps the row's displayed function back to its database value. The formula editor
				// is editable only when that value is "Calc".
				function = ReportConstants.lookupPairAlt(
						"FUNCTIONS_DATABASE_DISPLAY",
						Utils.getString(table.getValueAt(row, 3)));

				// The only-group check box is enabled only when the row's type equals the
				// localized group column label.
				fieldType = Utils.getString(table.getValueAt(row, 0));

				panel.setEditable(Utils.checkEqualsIgnoreNull(function,
						"Calc"), Utils.checkEqualsIgnoreNull(fieldType,
						SMDResourceBundle.getInstance().getString(
								"group.column")));

				return (comp);
			}
		};
		
		table.getColumnModel().getColumn(6).setCellEditor(clickEditor);
		
		String[] functionValues = ReportConstants.splitValues("FUNCTIONS_DATABASE_DISPLAY");
		
		// the function list plus a trailing "Empty Line" choice
		String[] functionValuesList = new String[functionValues.length + 1];
		System.arraycopy(functionValues, 0, functionValuesList, 0, functionValues.length);
		// Placed after the looked-up function values, so it is always the last choice in the
		// column 3 drop-down.
		functionValuesList[functionValuesList.length - 1] = "Empty Line";
		
		functionCombo = new JComboBox(new DefaultComboBoxModel(functionValuesList)) {
			// Uses the selected text as the tooltip, so a value wider than the column can still be
			// read.
			public String getToolTipText(MouseEvent event) {
				return ((String) functionCombo.getSelectedItem());
			}
		};
		
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(functionCombo));

		// Makes plain text cells start editing on a single click, matching the other editors
		// installed here.
		if (table.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor) table.getDefaultEditor(Object.class))
					.setClickCountToStart(1);
		}

		DefaultCellEditor editor = new DefaultCellEditor(new JTextField()) {
			// One panel, with an example caption, belongs to this column 4 editor and is reused
			// for every row edited in that column.
			private CellEditorPanel editorPanel = new CellEditorPanel( table,
					new EditorOptions(), true, SMDResourceBundle.getInstance().getLabel(
							"TotalConfigPanel.Example")) {
				public void clear() {
					// Clearing does not leave the display text empty; it restores the template
					// with the {{NAME}} and {{VALUE}} placeholders.
					getHandler().onValueChanged(
							"Total for {{NAME}} is {{VALUE}}");
				}
			};

			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				// The super call still runs so the DefaultCellEditor sets up its state, but the
				// JTextField it returns is discarded in favour of editorPanel.
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				editorPanel.setValue(value);
				return (editorPanel);
			}

			public Object getCellEditorValue() {
				// The committed value comes from editorPanel, not from the unused text field.
				return (editorPanel.getValue());
			}
		};

		editor.setClickCountToStart(1);
		table.getColumnModel().getColumn(4).setCellEditor(editor);

		this.groupColumns = list;
		setGroupColumns(list);

		DialogUtils.setColumnWidths(table, new int[] { 125, 125, 125, 125, 125,
				125, 125, 125 });
	}

	/**
	 * Adds all the components and actions to the panel
	 */
	public void buildUi() {
		JPanel panel;

		setLayout(new BorderLayout());

		panel = new JPanel();

		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"add.label"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogUtils.stopEditing(table);
				// An empty Vector gives a row whose cells are all null. getTotals turns such a row
				// into a BreakTotal with null fields and default options.
				tableModel.addRow(new Vector());
			}
		});

		deleteButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int[] selectedRows;
				int[] rows;

				// Commits any open edit first, so a pending value is not written into a row that
				// is about to vanish; every button here does the same.
				DialogUtils.stopEditing(table);

				selectedRows = table.getSelectedRows();
				rows = new int[selectedRows.length];

				for (int loop = 0; loop < selectedRows.length; loop++) {
					// Selected indices are view positions, and sortModel converts each one to the
					// model index that removeRow needs.
					rows[loop] = sortModel.getModelRow(selectedRows[loop]);
				}

				// Removing from the highest index down keeps the lower indices valid. For example,
				// model rows {3,1} sort to {1,3}, row 3 is removed first, and row 1 is still at
				// index 1.
				Arrays.sort(rows);

				for (int loop = rows.length - 1; loop >= 0; loop--) {
					tableModel.removeRow(rows[loop]);
				}
			}
		});

		upButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"up.label"));
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int[] selectedRows;

				DialogUtils.stopEditing(table);

				selectedRows = table.getSelectedRows();

				// top is the first position a selected row may still move into, so a selected
				// block already at the top stays where it is.
				int top = 0;
				for (final int row : selectedRows) {
					// Example with selection {0,1,3}: row 0 is not above top 0, so top becomes 1;
					// row 1 likewise makes top 2; row 3 then moves to position 2.
					if (row > top) {
						tableModel.moveRow(row, row, row - 1);
					} else {
						top = row + 1;
					}

					// Reselection happens only when the first selected row was not already at the
					// top. invokeLater defers it until after the move is processed, and each call
					// replaces the selection, so the last row scheduled ends up selected.
					if (selectedRows[0] > 0) {
						SwingUtilities.invokeLater(new Runnable() {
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
			public void actionPerformed(ActionEvent event) {
				int[] selectedRows;

				DialogUtils.stopEditing(table);

				selectedRows = table.getSelectedRows();

				// bottom mirrors top in the up action. Walking the selection from its last entry
				// keeps a block already at the bottom in place.
				int bottom = tableModel.getRowCount() - 1;
				for (int loop = selectedRows.length - 1; loop >= 0; loop--) {
					if (selectedRows[loop] < bottom) {
						tableModel.moveRow(selectedRows[loop],
								selectedRows[loop], selectedRows[loop] + 1);
					} else {
						bottom = selectedRows[loop] - 1;
					}

					// Uses the same deferred reselection as the up action, skipped when the last
					// selected row is already the last table row.
					if (selectedRows[selectedRows.length - 1] < (tableModel.getRowCount() - 1)) {
						final int row = selectedRows[loop];
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.setRowSelectionInterval(row + 1, row + 1);
							}
						});
					}
				}
			}
		});

		copyButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"copy.label"));
		copyButton.setEnabled(false);
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogUtils.stopEditing(table);
				copySelection();
			}
		});

		pasteButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"paste.label"));
		pasteButton.setEnabled(false);
		pasteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogUtils.stopEditing(table);
				pasteRows();
			}
		});

		// Add and delete are passed to TableButtonPanel on their own; these four are its extra
		// buttons.
		JButton[] buttons = { upButton, downButton, copyButton, pasteButton };

		// Every cell's editability follows the editable flag, whatever the row or column.
		tableModel = new DefaultTableModel(columnNames, 0) {
			public boolean isCellEditable(int row, int column) {
				return (editable);
			}
		};

		// The JTable shows sortModel, which wraps tableModel; the row data itself lives in
		// tableModel.
		sortModel = new ResultTableHelper(tableModel);
		table = new JTable(sortModel);
		// With auto-resize off, columns keep the fixed widths set in loadTotals instead of being
		// squeezed into the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortModel));
		table.getTableHeader().setPreferredSize(new Dimension(1500, 22));
		table.setRowHeight(22);

		buttonPanel = new TableButtonPanel(table, addButton, deleteButton,
				null, buttons) {
			@Override
			protected void updateButtons() {
				// After the parent's update, paste follows the add button's enabled state, since
				// both insert rows.
				super.updateButtons();

				if (pasteButton != null) {
					pasteButton.setEnabled(addButton.isEnabled());
				}
			}
		};

		GridItem.addItems(panel, new GridItem[] {
				new GridItem(buttonPanel, 0, 0, 2, 7, 1.0d, 1.0d,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						GridItem.PANEL_INSETS, 0, 0),
				new GridItem(addButton, 2, 0, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(deleteButton, 2, 1, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(upButton, 2, 2, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(downButton, 2, 3, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(copyButton, 2, 4, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(pasteButton, 2, 5, 1, 1, 0.0d, 0.0d,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0) });

		panel.setPreferredSize(new Dimension(0, 200));

		add(new JScrollPane(panel), BorderLayout.CENTER);
	}
	/**
	 * Returns a string representation of the report level totals
	 */
	public String toReportString() {
		StringBuilder str = new StringBuilder();
		String[] options;
		int style;
		String location;

		// Commits any edit in progress so the string reflects what is on screen.
		DialogUtils.stopEditing(table);

		for (int loop = 0; loop < tableModel.getRowCount(); loop++) {
			options = decodeOptions(Utils.getString(tableModel.getValueAt(loop,
					6)));
			// Rows with no type, such as freshly added ones, are skipped, as are rows whose type
			// text is not exactly "Report".
			if ( tableModel.getValueAt(loop,0) == null ) {
				 continue;				
			}
			if ( tableModel.getValueAt(loop,0).toString().equals("Report") == false) {
				continue;
			}

			// A missing ShowAtTop option is written as the literal "false"; otherwise the stored
			// value goes through lookupPairAlt on TOTAL_LOCATION.
			location = options[0] == null ? "false" : ReportConstants
					.lookupPairAlt("TOTAL_LOCATION", options[0]);

			// Style falls back to -1 when it cannot be read as a number, and -1 is written as an
			// empty last field.
			style = Utils.getInt(Utils.getDatabaseString(STYLE_OPTIONS,
					options[1]), -1);

			// Each kept row becomes
			// ":~column>function>display>displayColumn>location>onlyGroup^formula>style". The
			// function is mapped back to its database value, and the rows are simply concatenated.
			str.append(":~").append(tableModel.getValueAt(loop, 2)).append(
					">").append(
					ReportConstants.lookupPairAlt("FUNCTIONS_DATABASE_DISPLAY", ((String) tableModel
							.getValueAt(loop, 3)))).append(">").append(
					Utils.getString(tableModel.getValueAt(loop, 4))).append(">")
					.append(Utils.getString(tableModel.getValueAt(loop, 5)))
					.append(">").append(location).append(">").append(
							Utils.getString(options[2])).append("^").append(Utils.getString(options[3])).append(">")
							.append(style == -1 ? "" : ("" + style));
		}
		return str.toString();
	}
	/**
	 * Copies the current selection into the system clipboard
	 */
	private void copySelection() {
		int[] rows;
		StringSelection selection;

		// These are view indices, passed straight to serializeRows.
		rows = table.getSelectedRows();
		selection = new StringSelection(DATA_PREFIX + serializeRows(rows));

		// The selection object also acts as its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection,
				selection);
	}
	/**
	 * Returns a string representation of the selected rows in the format required to be 
	 * stored into the system clipboard
	 */
	public String serializeRows(int[] rows) {
		StringBuilder str = new StringBuilder();

		DialogUtils.stopEditing(table);

		for (int loop = 0; loop < rows.length; loop++) {
			// Each row is written as ":~" followed by its seven cells joined with ">|". For
			// example, cells Report, 1, AMOUNT, Sum, Total, AMOUNT, Style=2 give
			// ":~Report>|1>|AMOUNT>|Sum>|Total>|AMOUNT>|Style=2".
			str.append(":~").append(
					Utils.getString(tableModel.getValueAt(rows[loop], 0)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 1)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 2)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 3)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 4)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 5)))
					.append(">|").append(
							Utils.getString(tableModel.getValueAt(rows[loop], 6)));
		}

		return (str.toString());
	}

	/**
	 * Pastes the system clippboard into the totals table
	 */
	private void pasteRows() {
		Clipboard clipboard;
		Transferable transferable;
		String str;
		List valueAsList;
		List list;

		try {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			transferable = clipboard.getContents(this);
			// Non-text clipboard content raises UnsupportedFlavorException, which is only logged,
			// so the paste then adds nothing.
			str = (String) transferable.getTransferData(DataFlavor.stringFlavor);

			if ((str != null) && str.startsWith(DATA_PREFIX)) {
				// Strips the prefix and splits the rest into per-row chunks on ":~", the marker
				// serializeRows writes before each row.
				valueAsList = Utils.getValueAsList(str
						.substring(DATA_PREFIX.length()), ":~");
				for (int loop = 0; loop < valueAsList.size(); loop++) {
					// Splits one row back into its cells on ">|". The cells are appended in their
					// copied order, so they land in columns 0 to 6 as they were.
					list = Utils.getValueAsList((String) valueAsList
							.get(loop), ">|", false);

					// Pasted rows are appended at the end of the model, not after the selection.
					tableModel.addRow(list.toArray());
				}
			}
		} catch (IOException e) {
			ClientLogger.logMessage(e.getMessage());
		} catch (UnsupportedFlavorException e) {
			ClientLogger.logMessage(e.getMessage());
		}
	}
	/**
	 * get all the totals from the UI and return the list of totals  
	 */
	public List<BreakTotal> getTotals() {
		List<BreakTotal> list;
		BreakTotal total;
		String[] options;

		// Commits any open edit so the returned totals include it.
		DialogUtils.stopEditing(table);

		list = new ArrayList<BreakTotal>();

		for (int loop = 0; loop < tableModel.getRowCount(); loop++) {
			total = new BreakTotal();
			// The casts expect each of these cells to hold a String or null.
			total.setType((String) tableModel.getValueAt(loop, 0));
			total.setGroupColumn((String) tableModel.getValueAt(loop, 1));
			total.setTotalColumn((String) tableModel.getValueAt(loop, 2));
			// Converts the displayed function back to its database value, reversing loadTotals.
			total.setFunction(ReportConstants.lookupPairAlt("FUNCTIONS_DATABASE_DISPLAY",
					(String) tableModel.getValueAt(loop, 3)));
			total.setDisplay((String) tableModel.getValueAt(loop, 4));
			total.setDisplayTotalColumn((String) tableModel.getValueAt(loop, 5));

			options = decodeOptions(Utils.getString(tableModel.getValueAt(loop,
					6)));
			// A missing ShowAtTop entry means false.
			total.setShowAtTop(options[0] == null ? false : Utils
					.getBoolean(ReportConstants.lookupPairAlt("TOTAL_LOCATION",
							options[0])));
			// Style defaults to -1, the same no-style marker that loadTotals leaves out when
			// encoding.
			total.setStyle(Utils.getInt(Utils.getDatabaseString(STYLE_OPTIONS,
					options[1]), -1));
			total.setOnlyGroupColumn(Utils.getBoolean(options[2]));
			total.setFormula(options[3]);

			list.add(total);
		}
		return (list);
	}
	/**
	 * Sets the group columns used by the column editors
	 */
	public void setGroupColumns(List<String> list) {
		// Stored for the formula menu before the column editors are rebuilt.
		this.groupColumns = list;
		JComboBox box;

		// Commits any open edit in column 2 or 5 before its editor is replaced.
		DialogUtils.stopEditing(table);

		// One editable combo backs both columns 2 and 5, so a column name not in the list can
		// still be typed. Sharing the component works because only one cell edits at a time.
		box = new JComboBox(new DefaultComboBoxModel(list.toArray()));
		box.setEditable(true);
		table.getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(box));

		table.getColumnModel().getColumn(5).setCellEditor(
				new DefaultCellEditor(box));
	}
	/**
	 * Sets the table editable attribute 
	 */
	public void setEnabled(boolean enabled) {
		// isCellEditable reads this flag, so the change locks or unlocks every cell.
		editable = enabled;

		if (enabled) {
			addButton.setEnabled(true);
			pasteButton.setEnabled(true);
		} else {
			// Disabling also turns delete off outright; enabling leaves delete untouched here.
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			pasteButton.setEnabled(false);
		}

		buttonPanel.setButtonsEnabled(enabled);
	}
	/**
	 * Returns true if the model has been modified 
	 */
	public boolean isModified(AdminReportDetails details) {
		List<BreakTotal> list1;
		List<BreakTotal> list2;
		BreakTotal total1;
		BreakTotal total2;

		DialogUtils.stopEditing(table);

		// Compares the stored totals in details with what the table currently yields through
		// getTotals.
		list1 = details.getTotals();
		list2 = getTotals();

		// A different count means modified, without looking further.
		if (list1.size() != list2.size()) {
			return (true);
		}

		// Pairs totals by position, so reordering the same totals also counts as a change. Strings
		// are compared null-tolerantly, while booleans and style are compared directly.
		for (int loop = 0; loop < list1.size(); loop++) {
			total1 = list1.get(loop);
			total2 = list2.get(loop);

			if (
					!Utils.checkEqualsIgnoreNull(total1.getType(), total2.getType()) ||
					!Utils.checkEqualsIgnoreNull(total1.getGroupColumn(),total2.getGroupColumn()) ||
					!Utils.checkEqualsIgnoreNull(total1.getTotalColumn(), total2.getTotalColumn()) ||
					!Utils.checkEqualsIgnoreNull(total1.getFunction(), total2.getFunction()) ||
					!Utils.checkEqualsIgnoreNull(total1.getDisplay(), total2.getDisplay()) ||
					!Utils.checkEqualsIgnoreNull(total1.getDisplayTotalColumn(),total2.getDisplayTotalColumn()) ||
					total1.isShowAtTop() != total2.isShowAtTop() ||
					total1.getStyle() != total2.getStyle() ||
					total1.isOnlyGroupColumn() != total2.isOnlyGroupColumn() ||
					!Utils.checkEqualsIgnoreNull(total1.getFormula(), total2.getFormula())) {	
						return (true);
					}
		}

		return (false);
	}

	/**
	 * The popup menu listener which pastes the current text into the calc ui 
	 */
	private static class ReplaceOnClickListener implements ActionListener {
		private String text;
		private JTextArea target;

		public ReplaceOnClickListener(JTextArea target, String text) {
			this.text = text;
			this.target = target;
		}

		public void actionPerformed(ActionEvent event) {
			// Inserts the text at the caret, or overwrites the selected text if any is selected.
			target.replaceSelection(text);
		}
	}
	/**
	 * The TotalConfigPanel. Used to configure columns that have the Calc function 
	 */
	private class TotalConfigPanel extends JPanel implements CellEditorPanel.EditorHandler {
		/**
		 * Widgets for the four settings packed into column 6; onValueChanged fills them and
		 * getValue reads them back.
		 */
		private ComboBoxField locationCombo;
		private ComboBoxField styleCombo;
		private CheckBoxField onlyGroupCheck;
		private CellEditorPanel formulaEditor;

		public TotalConfigPanel() {
			buildPanel();
		}

		private void buildPanel() {
			JPanel panel;
			LocalizedLabel locationLabel;
			LocalizedLabel styleLabel;
			LocalizedLabel formulaLabel;

			panel = new JPanel();

			locationLabel = new LocalizedLabel("TotalConfigPanel.location");
			locationCombo = new ComboBoxField(new DefaultComboBoxModel(
					ReportConstants.splitValues("TOTAL_LOCATION")));

			styleLabel = new LocalizedLabel("TotalConfigPanel.style");
			styleCombo = new ComboBoxField(new DefaultComboBoxModel(
					STYLE_OPTIONS[0]));
			// The empty first item lets the user choose no style at all.
			styleCombo.insertItemAt("", 0);

			onlyGroupCheck = new CheckBoxField(
					"TotalConfigPanel.onlyGroupColumn");
			onlyGroupCheck.setSelected(false);
			
			formulaLabel = new LocalizedLabel("TotalConfigPanel.formula");			
			
			formulaEditor = new CellEditorPanel(this, new EditorOptions(), true);
			final JTextArea formulaArea = ((EditorOptions)formulaEditor.getHandler()).getTextArea();  
			// right click shows the column and function menu
			formulaArea.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent event) {
					// Exact equality with BUTTON3_MASK means the menu opens only on a right click
					// with no modifier keys held.
					if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
						createMenu(formulaArea).show(
								(Component) event.getSource(), event.getX(), event.getY());
					}
				}
			});

			GridItem.addItems(panel, new GridItem[] {
					new GridItem(locationLabel, 0, 0, 1, 1, 0.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(locationCombo, 1, 0, 2, 1, 1.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(styleLabel, 0, 1, 1, 1, 0.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(styleCombo, 1, 1, 2, 1, 1.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(formulaLabel, 0, 2, 1, 1, 0.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(formulaEditor, 1, 2, 2, 1, 1.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),							
					new GridItem(onlyGroupCheck, 0, 3, 3, 1, 1.0d, 0.0d,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0) });

			add(panel, BorderLayout.CENTER);
			setPreferredSize(new Dimension(275, 150));
		}

		public void onValueChanged(Object value) {
			String[] options;

			// Receives the cell's encoded string and unpacks it into the widgets.
			options = decodeOptions(Utils.getString(value));

			if (options[0] == null) {
				// With no ShowAtTop entry, the location combo shows the display form of "false".
				locationCombo.setSelectedItem(ReportConstants.lookupPair("TOTAL_LOCATION",
						"false"));
			} else {
				locationCombo.setSelectedItem(ReportConstants.lookupPair(
						"TOTAL_LOCATION", options[0]));
			}

			styleCombo.setSelectedItem(Utils.getDisplayString(
					ReportTotalsPanel.STYLE_OPTIONS, options[1]));
			onlyGroupCheck.setSelected(Utils.getBoolean(options[2]));
			formulaEditor.setValue(options[3]);
		}

		public void setEditable(boolean editable, boolean groupColumn) {
			// The formula is editable only for Calc functions and the check box only for group
			// rows, as decided by the caller in loadTotals.
			formulaEditor.setEditable(editable, editable, editable);
			onlyGroupCheck.setEnabled(groupColumn);
		}

		public Object getValue() {
			String location;
			String style;
			String text;

			// Reverses onValueChanged: each widget's display value is mapped back to its stored
			// form and re-encoded, so the cell gets the same format loadTotals writes.
			location = ReportConstants.lookupPairAlt("TOTAL_LOCATION",
					Utils.getString(locationCombo.getSelectedItem()));

			style = Utils.getDatabaseString(STYLE_OPTIONS, Utils
					.getString(styleCombo.getSelectedItem()));
			
			text = Utils.getString(formulaEditor.getValue());

			return (encodeOptions(Utils.getBoolean(location), style,
					onlyGroupCheck.isSelected(),text));
		}

		public Component getComponent() {
			return (this);
		}

		public void attach(CellEditorPanel editorPanel) {
		}

		public boolean isValueValid() {
			return (true);
		}

		public JPopupMenu createMenu(JTextArea formulaArea) {
			JPopupMenu menu;
			JMenuItem item;
			String text;
			text = null;
			
			menu = new JPopupMenu();
			// Adds one item per group column, with spaces replaced by underscores so the inserted
			// name is a single token; the aggregate functions follow after a separator.
			for(int i = 0 ; i < groupColumns.size() ; i++) {				
				text = Utils.replace(Utils.getString(groupColumns.get(i)), " ", "_");					
				item = new JMenuItem(text);			
				item.addActionListener(new ReplaceOnClickListener(formulaArea,text));
				menu.add(item);
			}
			menu.addSeparator();
			for(final String function : AGGREGATE_FUNCTIONS) {
				text = Utils.replace(function, " ", "_");					
				item = new JMenuItem(text);			
				item.addActionListener(new ReplaceOnClickListener(formulaArea,text));
				menu.add(item);	
			}	
			return menu;
		}			
	}
	/**
	 * Encodes the TotalConfig into a string 
	 */
	public static String encodeOptions(boolean showAtTop, String style,
			boolean onlyGroupColumn,String formula) {
		List<String> list;

		list = new ArrayList<String>();

		// Only non-default settings are written, in the order ShowAtTop, Style, OnlyGroupColumn,
		// Formula. For example, (false, null, false, null) adds no entries, and (true, "2", true,
		// "A+B") adds "ShowAtTop=true", "Style=2", "OnlyGroupColumn=true" and "Formula=A+B",
		// joined with ";".
		if (showAtTop) {
			list.add("ShowAtTop=" + showAtTop);
		}

		if (!Utils.checkNullEmpty(style)) {
			list.add("Style=" + style);
		}

		if (onlyGroupColumn) {
			list.add("OnlyGroupColumn=" + onlyGroupColumn);
		}

		if (  Utils.checkNullEmpty(formula)==false ) {
			list.add("Formula=" + formula);
		}		
		return (Utils.getTokenSeparatedString(list, ";"));
	}
	/**
	 * Decode the a string representation of the TotalConfig into its parts 
	 */
	public static String[] decodeOptions(String value) {
		String[] options;
		List list;
		List option;
		String key;
		String data;

		// Always four slots in the order ShowAtTop, Style, OnlyGroupColumn, Formula. A missing
		// option stays null, and null or empty input returns all nulls.
		options = new String[4];

		if (!Utils.checkNullEmpty(value)) {
			list = Utils.decodeList(value, "=", ";");
			for (int loop = 0; loop < list.size(); loop++) {
				option = (List) list.get(loop);

				// Pairs without a value are ignored, keys match regardless of case, unknown keys
				// are skipped, and a repeated key keeps its last value.
				if (option.size() >= 2) {
					key = (String) option.get(0);
					data = (String) option.get(1);

					if (Utils.checkEqualsIgnoreNullAndCase("ShowAtTop", key)) {
						options[0] = data;
					} else if (Utils.checkEqualsIgnoreNullAndCase("Style", key)) {
						options[1] = data;
					} else if (Utils.checkEqualsIgnoreNullAndCase("OnlyGroupColumn", key)) {
						options[2] = data;
					} else if (Utils.checkEqualsIgnoreNullAndCase("Formula", key)) {
						options[3] = data;
					}						
				}
			}
		}
		return (options);
	}

	/**
	 * The style options for the totals
	 */
	private static final String[][] STYLE_OPTIONS = new String[2][9];

	static {
		// Row 0 holds the nine display labels, the resource label followed by 1 to 9. Row 1 holds
		// the stored values "0" to "8", so the label ending in 1 pairs with "0".
		for (int loop = 0; loop < 9; loop++) {
			STYLE_OPTIONS[0][loop] = SMDResourceBundle.getInstance().getString(
					"ReportTheme.style")
					+ (loop + 1);
			STYLE_OPTIONS[1][loop] = ("" + loop);
		}
	}
}
