/*
 * Edits a list of GlobalExpression records in a sortable table with Add and Delete buttons.
 * setExpressions loads the records into the model, builds the display rows with the type code
 * turned into its label, then installs the per-column editors and widths. Each editor checks the
 * row's type column to choose which component edits the cell, and it remembers that choice so the
 * value is read back from the same component. getExpressions commits any open edit before
 * returning the records. The static filterValidExpressions and checkDuplicateNames let callers
 * validate the list before they use it.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.DateFormatPopupComponent;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

public class ExpressionsPanel extends BasePanel
{
	private JTable expressionTable;

	/**
	 * Holds both the records and the display strings; the table sees it only through sortedModel.
	 */
	private RecordTableModel<GlobalExpression> expressionModel;

	/**
	 * Sorting wrapper the table is built on, so view row indexes must be converted with toModelRow
	 * before they are used on expressionModel.
	 */
	private ResultTableHelper sortedModel;

	private TableButtonPanel tablePanel;

	private JButton addButton;

	private JButton deleteButton;

	private static final int[] columnWidths =
	{ 250, 100, 200, 100, 0 };

	/**
	 * Header labels are resolved from the resource bundle once per panel instance.
	 */
	private final String[] columnNames =
	{ SMDResourceBundle.getInstance().getString("name.column"),
		SMDResourceBundle.getInstance().getString("type.column"),
		SMDResourceBundle.getInstance().getString("value.column"),
		SMDResourceBundle.getInstance().getString("properties.column")};

	public ExpressionsPanel()
	{
		buildUi();
	}

	public void setExpressions(List<GlobalExpression> expressions)
	{
		// A null list is treated as empty, which gives a table with no rows.
		if (expressions == null)
			expressions = new ArrayList<GlobalExpression>();
		expressionModel.setRecords(expressions);

		String[][] values = new String[expressions.size()][];
		for (int i = 0; i < expressions.size(); ++i)
		{
			GlobalExpression exp = expressions.get(i);
			String[] row = new String[4];
			row[0] = exp.getName();
			// The numeric type is turned into text and then into its display label, e.g. type 4
			// becomes "4" and then the GLOBAL_EXPRS_TYPE label paired with "4".
			String type = String.valueOf(exp.getType());
			row[1] = ReportConstants.lookupPair(
					"GLOBAL_EXPRS_TYPE", type);
			row[2] = exp.getValue();
			row[3] = exp.getProperty();
			values[i] = row;
		}
		expressionModel.setDataVector(values, columnNames);

		// Editors and widths are applied after the data is replaced, and each call asks the server
		// again for the data source names.
		initColumnEditors(expressionTable);

		DialogUtils.setColumnWidths(expressionTable, columnWidths);
	}

	public void buildUi()
	{
		setLayout(new BorderLayout());
		JPanel gridPanel = new JPanel();
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Any cell being edited is committed to its row before the model changes.
				DialogUtils.stopEditing(expressionTable);
				GlobalExpression record = new GlobalExpression();
				// New rows start with type code 4, so the editors choose their components from
				// that type until the user changes it.
				record.setType(4);
				expressionModel.addRecord(record);
			}
		});
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUtils.stopEditing(expressionTable);
				// Selection indexes refer to the sorted view and are mapped to model rows before
				// deletion.
				int[] rows = expressionTable.getSelectedRows();
				int[] modelrows = new int[rows.length];
				for (int z = 0; z < rows.length; z++)
					modelrows[z] = sortedModel.toModelRow(rows[z]);
				// Rows are removed from the highest model index down, so each removal does not
				// shift the rows still to be removed; with model rows 2 and 5 selected, row 5 goes
				// first, whereas removing row 2 first would move old row 5 to index 4.
				Arrays.sort(modelrows);
				// delete them in reverse order
				for (int i = modelrows.length - 1; i >= 0; --i)
					expressionModel.removeRow(modelrows[i]);
			}
		});

		expressionModel = new GlobalExpressionTableModel();
		sortedModel = new ResultTableHelper(expressionModel);
		expressionTable = new JTable(sortedModel)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				// An empty cell returns null, which shows no tooltip.
				String s = Utils.getString(getValueAt(row, col));
				if (Utils.checkNullEmpty(s))
					return null;
				else
				{
					// for date format masks, show the current date in that
					// format
					if (row != -1 && col == 2)
					{
						// For column 2, the type text in column 1 is looked up in FORMAT_MASKS;
						// when the result is "10", the cell text is treated as a SimpleDateFormat
						// pattern and the tooltip shows today's date in it.
						String format = ReportConstants.lookupPairAlt(
								"FORMAT_MASKS", Utils
										.getString(expressionTable.getValueAt(
												row, 1)));
						if (String.valueOf(10)
								.equals(format))
						{
							try
							{
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										s);
								return dateFormat.format(new Date());
							}
							catch (Exception ex)
							{
								// A pattern that SimpleDateFormat rejects gives this fixed text
								// instead of an exception.
								return "Invalid Date Format";
							}
						}
					}
					return s;
				}
			}
		};

		expressionTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortedModel));
		DialogUtils.setRowHeight(expressionTable, 22);

		tablePanel = new TableButtonPanel(expressionTable, addButton,
				deleteButton, null, null);

		GridItem.layout(gridPanel, new GridItem[]
		{
				new GridItem(tablePanel, 0, 0, 2, 6, 1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						GridItem.TABLE_INSETS, 0, 0),
				new GridItem(addButton, 2, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(deleteButton, 2, 1, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0) });

		add(gridPanel, BorderLayout.CENTER);
	}

	/**
	 * Fetches the data source list with request code 242. If that fails, an error is shown and the
	 * editors are built with an empty name list, so the combo editors offer no choices.
	 */
	public static void initColumnEditors(JTable expressionTable)
	{
		List<DataSource> datasets = new ArrayList<DataSource>();
		try
		{
			datasets = AdminServerClient
					.getInstance()
					.sendListRequest(
							242,
							null);
		}
		catch (ServerException e)
		{
			DialogUtils.showError(expressionTable, e.getMessage());
		}
		List<String> datasetNames = new ArrayList<String>();
		for (int n = 0; n < datasets.size(); n++)
		{
			datasetNames.add(datasets.get(n).getName());
		}
		TableColumnModel columnModel = expressionTable.getColumnModel();
		// Each column gets its own editor: name in column 0, type in column 1, the property editor
		// in column 2 and the value editor in column 3.
		columnModel.getColumn(0).setCellEditor(createNameEditor(datasetNames));
		columnModel.getColumn(1).setCellEditor(createTypeEditor());
		columnModel.getColumn(2).setCellEditor(
				createPropertyEditor(expressionTable, datasetNames));
		columnModel.getColumn(3).setCellEditor(
				createValueEditor(expressionTable));
	}

	/**
	 * Uses an upper-casing text field, except for rows whose type column maps through
	 * lookupPairAlt to "5"; those rows get a combo of data source names.
	 */
	public static DefaultCellEditor createNameEditor(List<String> datasetNames)
	{
		DefaultCellEditor editor = new DefaultCellEditor(
				new LabeledTextField())
		{
			private LabeledTextField textEditor = new LabeledTextField(
					new TextDocuments.UpperCaseDocument(-1, false));
			private Component activeEditor;

			// The combo model is built from a copy of the names made when the editor is created,
			// so later changes to the list are not seen.
			private ComboBoxField comboEditor = new ComboBoxField(
					new DefaultComboBoxModel(datasetNames.toArray()));

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column)
			{
				// The base call is kept for DefaultCellEditor's own bookkeeping, and its returned
				// component is ignored.
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				String type = ReportConstants.lookupPairAlt(
						"GLOBAL_EXPRS_TYPE", Utils.getString(table
								.getValueAt(row, 1)));
				if (String.valueOf(5)
						.equals(type))
				{
					// activeEditor records which component was returned, so getCellEditorValue
					// reads from the same component.
					activeEditor = comboEditor;
					comboEditor.setValue(Utils.getString(value));
					return comboEditor;
				}
				else
				{
					activeEditor = textEditor;
					textEditor.setText(Utils.getString(value));
					return textEditor;
				}
			}

			@Override
			public Object getCellEditorValue()
			{
				super.getCellEditorValue();
				if (activeEditor.equals(comboEditor))
					return comboEditor.getValue();
				else
					return textEditor.getText();
			}
		};
		// With a click count of 1, a single click starts editing.
		editor.setClickCountToStart(1); // startCellEditing on first click
		return editor;
	}

	public static DefaultCellEditor createTypeEditor()
	{
		// Offers the GLOBAL_EXPRS_TYPE display labels, which the other editors read back from
		// column 1 through lookupPairAlt.
		JComboBox comboBox = new JComboBox(new DefaultComboBoxModel(
				ReportConstants.splitValues("GLOBAL_EXPRS_TYPE")));

		DefaultCellEditor editor = new DefaultCellEditor(comboBox);
		editor.setClickCountToStart(1); // startCellEditing on first click
		return editor;
	}

	/**
	 * Rows whose type maps to "3" are edited with a popup editor built on
	 * DateFormatPopupComponent; all other rows use a text field limited to 100 characters.
	 */
	public static DefaultCellEditor createValueEditor(Component owner)
	{
		DefaultCellEditor editor = new DefaultCellEditor(new JTextField())
		{
			private LabeledTextField textEditor = new LabeledTextField(new TextDocuments.LimitedDocument(100),100);

			private Component activeEditor;

			private CellEditorPanel dialogEditor = new CellEditorPanel(owner,
					new DateFormatPopupComponent());

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column)
			{
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				String type = ReportConstants.lookupPairAlt(
						"GLOBAL_EXPRS_TYPE", Utils.getString(table
								.getValueAt(row, 1)));
				if (String.valueOf(3)
						.equals(type))
				{
					activeEditor = dialogEditor;
					dialogEditor.setText(Utils.getString(value));
					return dialogEditor;
				}
				else
				{
					textEditor.setText(Utils.getString(value));

					activeEditor = textEditor;
					return textEditor;
				}
			}

			@Override
			public Object getCellEditorValue()
			{
				super.getCellEditorValue();
				// The value is read from whichever component getTableCellEditorComponent returned
				// last.
				if (activeEditor.equals(dialogEditor))
					return dialogEditor.getText();
				else
					return textEditor.getText();
			}
		};
		editor.setClickCountToStart(1); // startCellEditing on first click
		return editor;
	}

	/**
	 * Chooses a component by the row's mapped type: "3" gives a popup editor, "2" a one-character
	 * field, "5" the data source combo, and any other type the dateEditor popup.
	 */
	public static DefaultCellEditor createPropertyEditor(JComponent owner,
			List<String> datasetNames)
	{
		DefaultCellEditor editor = new DefaultCellEditor(
				new LabeledTextField())
		{
			private LabeledTextField textEditor = new LabeledTextField(new TextDocuments.LimitedDocument(100),100);

			private Component activeEditor;

			private CellEditorPanel dialogEditor = new CellEditorPanel(owner,
					new EditorOptions());

			// The LimitedDocument of length 1 limits this field to a single character.
			private LabeledTextField numberEditor = new LabeledTextField(
					new TextDocuments.LimitedDocument(1));

			private CellEditorPanel dateEditor = new CellEditorPanel(owner,
					new EditorOptions());

			private ComboBoxField comboEditor = new ComboBoxField(
					new DefaultComboBoxModel(datasetNames.toArray()));

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column)
			{
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				String type = ReportConstants.lookupPairAlt(
						"GLOBAL_EXPRS_TYPE", Utils.getString(table
								.getValueAt(row, 1)));
				if (String.valueOf(3)
						.equals(type))
				{
					activeEditor = dialogEditor;
					dialogEditor.setText(Utils.getString(value));
					return dialogEditor;
				}
				else if (String.valueOf(
						2).equals(type))
				{
					activeEditor = numberEditor;
					numberEditor.setValue(Utils.getString(value));
					return numberEditor;
				}
				else if (String.valueOf(5)
								.equals(type))
				{
					activeEditor = comboEditor;
					comboEditor.setValue(Utils.getString(value));
					return comboEditor;
				}
				else
				{
					activeEditor = dateEditor;
					dateEditor.setText(Utils.getString(value));
					return dateEditor;
				}
			}

			@Override
			public Object getCellEditorValue()
			{
				super.getCellEditorValue();
				// The branches mirror the choice made in getTableCellEditorComponent, so each edit
				// returns the text of the component that was shown.
				if (activeEditor.equals(dialogEditor))
					return dialogEditor.getText();
				else if (activeEditor.equals(numberEditor))
					return numberEditor.getValue();
				else if (activeEditor.equals(dateEditor))
					return dateEditor.getText();
				else if (activeEditor.equals(comboEditor))
					return comboEditor.getValue();
				else
					return textEditor.getText();
			}
		};
		editor.setClickCountToStart(1); // startCellEditing on first click
		return editor;
	}

	@Override
	public void setEnabled(boolean enable)
	{
		// Enabling turns on only Add, while disabling turns off both buttons; the flag is also
		// passed to tablePanel.
		if (enable)
		{
			addButton.setEnabled(true);
		}
		else
		{
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		tablePanel.setButtonsEnabled(enable);
	}



	// returns null if there are duplicate expression names
	public static List<GlobalExpression> filterValidExpressions(Component owner,
			List<GlobalExpression> expressions)
	{
		// check for duplicate names and bail out if found, leaving everything
		// alone
		if (!checkDuplicateNames(owner, expressions))
			return null;

		// skip empty rows
		List<GlobalExpression> filtered = new ArrayList<GlobalExpression>();
		// The input list is not changed; rows with a blank name or a negative type are dropped
		// from the returned copy, so a row with name "" or type -1 is skipped.
		for (int i = 0; i < expressions.size(); ++i)
		{
			GlobalExpression record = expressions.get(i);
			if (Utils.checkNullEmpty(record.getName())
					|| record.getType() < 0)
				continue;
			else
				filtered.add(record);
		}
		return filtered;
	}

	public static boolean checkDuplicateNames(Component owner,
			List<GlobalExpression> expressions)
	{
		// Compares every pair once, with j starting after i; three names give the pairs (0,1),
		// (0,2) and (1,2). The comparison uses Utils.checkEqualsIgnoreNullAndCase.
		for (int i = 0; i < expressions.size(); ++i)
		{
			String name = expressions.get(i).getName();
			for (int j = i + 1; j < expressions.size(); ++j)
			{
				if (Utils.checkEqualsIgnoreNullAndCase(name, expressions.get(j)
						.getName()))
				{
					// Only the first duplicate found is reported, named in the message, and then
					// false is returned; an empty list returns true.
					DialogUtils
							.showError(
									owner,
									MessageFormat
											.format(
													SMDResourceBundle
															.getInstance()
															.getMessage(
																	"GlobalExpressionPanel.DuplicateNames"),
													name));
					return false;
				}
			}
		}
		return true;
	}

	public List<GlobalExpression> getExpressions()
	{
		// Commits any cell still being edited, so the returned records include the latest typed
		// value.
		DialogUtils.stopEditing(expressionTable);
		return expressionModel.getRecords();
	}

	
}
