/*
 * Builds a Swing editor for a report's parameter list: a sortable table with buttons to add,
 * delete, reorder, copy and paste rows, plus option check boxes and an SAP auto-create action.
 * Rows live in ParameterTableModel, which keeps display values per cell alongside a list of
 * Parameter objects at the same row indices; ResultTableHelper wraps it to give the JTable
 * sorting. setParameters must run before any row is added, since it creates that list, clears
 * sorting, installs the per-column cell editors and loads the check boxes. Readers such as
 * getParameters, validateParameters and parametersChanged stop any open cell edit first so typed
 * text reaches the model, then work from the cell values.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.DateFormatPopupComponent;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.InputDialog;
import com.prinonex.ui.ItemSelectionDialog;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel for editing report parameters. Includes a ParameterTableModel, and a
 * JTable for viewing and editing the parameters.
 */
public class ParameterPanel extends JPanel {
	/**
	 * Holds the cell values; its parameters list must stay index-aligned with the rows, which is
	 * why every row change here goes through the model's own insert and remove methods.
	 */
	private ParameterTableModel parameterModel;
	/**
	 * Sorting view over parameterModel that the table shows; delete maps view indices back through
	 * it, and clearSort in setParameters resets the view to model order.
	 */
	private ResultTableHelper sortedModel;
	private JTable table;
	private JButton addButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	private JButton autoCreateButton;
	private JButton copyButton;
	private JButton pasteButton;
	private TableButtonPanel tableToolbar;
	/**
	 * Editor for the type column; its items are display strings from PARAMETER_TYPES, and which
	 * SAP and sql-hidden entries it holds is adjusted on each setParameters call.
	 */
	private JComboBox typeCombo;
	private LabeledTextField nameField;
	private JCheckBox allInOneCheck;
	private JCheckBox showOnReportCheck;
	private JCheckBox autoRunCheck;
	private JCheckBox showAllCheck;
	/**
	 * Written into the value cell of a row whose type is date while its value is still null, by
	 * the model listener set up in setParameters.
	 */
	private String dateFormat = "yyyy/MM/dd";
	private ReportController context;
	/**
	 * Header texts in model column order; the index constants in ParameterTableModel must match
	 * this order.
	 */
	private static final String[] COLUMN_NAMES = { SMDResourceBundle
			.getInstance().getString("name.column"), SMDResourceBundle
			.getInstance().getString("type.column"), SMDResourceBundle
			.getInstance().getString("prompt.column"), SMDResourceBundle
			.getInstance().getString("value.column"), SMDResourceBundle
			.getInstance().getString("default.column"), SMDResourceBundle
			.getInstance().getString("mandatory.column"), SMDResourceBundle
			.getInstance().getString("datasource.column") };

	/**
	 * Marks clipboard text written by copyRows, so pasteRows ignores clipboard text from anywhere
	 * else.
	 */
	private static final String CLIPBOARD_PREFIX = "PARA_DATA~";

	/**
	 * Only builds the widgets; the table has no parameter list and no column editors until
	 * setParameters is called.
	 */
	public ParameterPanel(ReportController context) {
		this.context = context;
		buildUi();
	}

	/**
	 * Creates buttons, table, toolbar and check boxes and wires the button actions; the type combo
	 * and name field are created here but attached to their columns later in setParameters.
	 */
	public void buildUi() {

		setLayout(new BorderLayout(1, 0));
		JPanel tablePanel = new BasePanel();

		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"add.label"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Commits any open cell edit so the text being typed is saved before the model
				// changes.
				DialogUtils.stopEditing(table);
				Parameter para = new Parameter();
				// New rows start as mandatory, so they show True in the mandatory column.
				para.setMandatory(true);
				parameterModel.addParameter(para);
			}
		});

		deleteButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogUtils.stopEditing(table);
				// Selected rows are view indices; each one is mapped to its model row through the
				// sorting helper.
				int sortedRows[] = table.getSelectedRows();
				int rows[] = new int[sortedRows.length];
				for (int i = 0; i < sortedRows.length; i++)
					rows[i] = sortedModel.toModelRow(sortedRows[i]);
				// Removing from the highest model index down keeps the lower indices valid: for
				// model rows 1 and 3, row 3 goes first and row 1 is still row 1 when it is
				// removed.
				Arrays.sort(rows);
				for (int i = rows.length - 1; i >= 0; i--) {
					parameterModel.removeRow(rows[i]);
				}
			}
		});

		upButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"up.label"));
		upButton.setEnabled(false);

		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogUtils.stopEditing(table);
				// The indices come back in ascending order, so moving them one after another keeps
				// a block of selected rows together.
				int rows[] = table.getSelectedRows();
				// A selected row directly below one that stays at the top stays as well.
				int top = 0;
				for (final int row : rows) {
					// Example: with rows 0, 1 and 3 selected, row 0 sets top to 1, row 1 sets top
					// to 2, and only row 3 moves, to index 2.
					if (row > top)
						parameterModel.moveRow(true, row);
					else
						top = row + 1;
					// Reselection is queued until after the current event; each queued call
					// replaces the whole selection, so the last one run decides which row ends up
					// selected. It is skipped when the first selected row is already at the top.
					if (rows[0] > 0) {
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
				DialogUtils.stopEditing(table);
				int rows[] = table.getSelectedRows();
				// Rows are moved from the bottom up, so moving one row down does not shift the
				// rows still waiting to move.
				// A selected row directly above one that stays at the bottom stays as well.
				int bottom = parameterModel.getRowCount() - 1;
				// Example: with five rows and rows 3 and 4 selected, row 4 sets bottom to 3, row 3
				// then sets bottom to 2, and nothing moves.
				for (int i = rows.length - 1; i >= 0; i--) {
					if (rows[i] < bottom)
						parameterModel.moveRow(false, rows[i]);
					else
						bottom = rows[i] - 1;
					// Reselection is skipped when the last selected row is already the bottom row;
					// otherwise each row's new position one lower is selected later, with the last
					// queued call winning.
					if (rows[rows.length - 1] < parameterModel.getRowCount() - 1) {
						final int row = rows[i];
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.setRowSelectionInterval(row + 1, row + 1);
							}
						});
					}
				}
			}
		});

		copyButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("copy.label"));
		copyButton.setEnabled(false);

		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(table);
				copyRows();
			}
		});

		pasteButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("paste.label"));
		pasteButton.setEnabled(false); // initially disabled

		pasteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(table);
				pasteRows();
			}
		});

		JButton extraButtons[] = { upButton, downButton, pasteButton };
		parameterModel = new ParameterTableModel();
		// The table shows the sorting helper, not the model, so table row indices are view
		// positions.
		sortedModel = new ResultTableHelper(parameterModel);
		table = new JTable(sortedModel);

		table.getTableHeader().setDefaultRenderer(
				new HeaderRenderer(sortedModel));

		table.getTableHeader().setPreferredSize(new Dimension(500, 22));
		table.setRowHeight(22);

		// The toolbar subclass keeps the copy and paste buttons in step with the toolbar's own
		// enable logic.
		tableToolbar = new TableButtonPanel(table, addButton, deleteButton,
				null, extraButtons) {

			@Override
			protected void updateButtons() {
				super.updateButtons();
				if (ParameterPanel.this.pasteButton != null) {
					// the paste button follows the toolbar's add button
					ParameterPanel.this.pasteButton.setEnabled(addButton
							.isEnabled());
				}
			}

			@Override
			protected void updateSelectionButtons() {
				// Copy needs at least one row in the table and at least one of them selected; in
				// any other case it is disabled. The base update runs afterwards.
				if (table.getRowCount() > 0) {
					if (table.getSelectedRows().length >= 1) {
						copyButton.setEnabled(true);
					} else {
						copyButton.setEnabled(false);
					}
				} else {
					copyButton.setEnabled(false);
				}
				super.updateSelectionButtons();
			}
		};

		JButton helpbtn = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("help.label"));
		// The help button is only shown when help content was loaded.
		helpbtn.setVisible(FileDialogSettings.getInstance().isHelpLoaded());

		// The toolbar fills grid columns 0 to 1 over rows 0 to 7 and takes all extra space; the
		// buttons stack in column 2, rows 0 to 6.
		GridItem.layout(
				tablePanel,
				new GridItem[] {
						new GridItem(tableToolbar, 0, 0, 2, 8, 1.0, 1.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.BOTH,
								GridItem.LABEL_INSETS, 0, 0),
						new GridItem(addButton, 2, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(deleteButton, 2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(upButton, 2, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(downButton, 2, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(copyButton, 2, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(pasteButton, 2, 5, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(helpbtn, 2, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								GridItem.FIELD_INSETS, 0, 0), });

		tablePanel.setPreferredSize(new Dimension(0, 200));

		JScrollPane scroller2 = new JScrollPane(tablePanel);
		add(scroller2, BorderLayout.CENTER);

		// Options sit below the table: the auto-create button and three check boxes on the top
		// line, the show-all check box on the second.
		JPanel checksPanel = new BasePanel(new BorderLayout(0, 0));
		BasePanel panel1 = new BasePanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panel2 = new BasePanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		checksPanel.add(panel1, BorderLayout.NORTH);
		checksPanel.add(panel2, BorderLayout.SOUTH);

		autoCreateButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("ParameterPanel.AutoCreate"));
		autoCreateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				autoCreateParameters();
			}
		});
		panel1.add(autoCreateButton);

		allInOneCheck = new JCheckBox(SMDResourceBundle.getInstance()
				.getLabel("ParameterPanel.AllInOneDialog"));
		allInOneCheck.setBackground(Color.white);
		panel1.add(allInOneCheck);
		showOnReportCheck = new JCheckBox(SMDResourceBundle.getInstance()
				.getLabel("ParameterPanel.ShowParaOnReport"));
		showOnReportCheck.setBackground(Color.white);
		panel1.add(showOnReportCheck);

		autoRunCheck = new CheckBoxField(
				"ParameterPanel.AutoRunWithDefaultValues", Color.white);
		panel1.add(autoRunCheck);

		showAllCheck = new JCheckBox(SMDResourceBundle.getInstance().getLabel(
				"ParameterPanel.ShowAllButton"));
		showAllCheck.setBackground(Color.white);
		panel2.add(showAllCheck);

		add(checksPanel, BorderLayout.SOUTH);

		nameField = new LabeledTextField(new TextDocuments.MarkupFreeDocument(100));
		// The type list comes from PARAMETER_TYPES without sql-hidden; setParameters adds
		// sql-hidden back only when a loaded parameter uses it.
		typeCombo = new JComboBox(new DefaultComboBoxModel(
				ReportConstants.splitValues("PARAMETER_TYPES")));
		typeCombo.removeItem(ReportConstants.lookupPair("PARAMETER_TYPES",
				"sql-hidden"));
	}

	/**
	 * Loads the given parameters and option flags into the panel.
	 * 
	 * @param paras
	 *            List of parameters
	 */
	public void setParameters(List<Parameter> paras, boolean showDialog,
			boolean showReport, boolean autoCreate, boolean showAll) {
		// Sorting is cleared so view rows and model rows coincide after the reload.
		this.sortedModel.clearSort();
		// the SAP parameter types and auto-create are only offered for install type 3
		if (AdminContext.getInstance().getDatabaseConfiguration().getInstallType() != 3) {
			typeCombo.removeItem(ReportConstants.lookupPair("PARAMETER_TYPES",
					"sap-date"));
			typeCombo
					.removeItem(ReportConstants.lookupPair("PARAMETER_TYPES",
							"sap-r"));
			typeCombo.removeItem(ReportConstants.lookupPair("PARAMETER_TYPES",
					"sap-d-r"));
			autoCreateButton.setVisible(false);
		} else {
			autoCreateButton.setVisible(true);
		}
		// The sql-hidden entry is removed and then re-added at most once, so it appears only when
		// some loaded parameter has that type and never twice across repeated calls.
		if (paras != null) {
			String sqhiddenpair = ReportConstants.lookupPair("PARAMETER_TYPES",
					"sql-hidden");
			typeCombo.removeItem(sqhiddenpair);

			for (Parameter p : paras) {
				if (p.getType().equals("sql-hidden")) {
					typeCombo.addItem(sqhiddenpair);
					break;
				}

			}
		}
		// The model receives the list returned by SMDUtils.deepCopy, not the caller's list.
		this.parameterModel
				.setParameters(SMDUtils.deepCopy(paras, 1));
		table.getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(typeCombo));

		DefaultCellEditor nameEditor = new DefaultCellEditor(nameField);

		table.getColumnModel().getColumn(0).setCellEditor(nameEditor);
		nameEditor.setClickCountToStart(0);

		// Value column editor that swaps its component by the row's parameter type;
		// activeComponent remembers which one is showing so getCellEditorValue and stopCellEditing
		// read from it.
		DefaultCellEditor valueEditor = new DefaultCellEditor(new JTextField()) {
			private EditorOptions options = new EditorOptions(true);
			private DateEditorPanel dateEditor = new DateEditorPanel();
			private BooleanEditorPanel booleanEditor = new BooleanEditorPanel();
			private CellEditorPanel expressionEditor = new CellEditorPanel(
					ParameterPanel.this, options);
			private ComboBoxField valueTypeCombo;
			private CellEditorPanel dateFieldEditor;
			private CellEditorPanel booleanFieldEditor;
			private CellEditorPanel orderEditor;

			private JComponent activeComponent;
			{
				JTextArea editArea = options.getTextArea();
				final EditorPopupMenu popupMenu = new EditorPopupMenu(context,
						new EditableTextWrapper(editArea), "<<", ">>", false,
						true, true, false, true, true, false);
				editArea.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						// Only an event whose modifiers equal the right-button mask exactly opens
						// the popup, so a right click with another modifier key held shows
						// nothing.
						if (evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
							popupMenu.createPopupMenu().show(
									(Component) evt.getSource(), evt.getX(),
									evt.getY());
						}
					}
				});
				// Text type values are picked from these three entries or typed in, since the
				// combo is editable.
				valueTypeCombo = new ComboBoxField(new DefaultComboBoxModel(
						new String[] { "Number", "UnQuoted", "Quoted" }));
				valueTypeCombo.setEditable(true);
				dateFieldEditor = new CellEditorPanel(ParameterPanel.this,
						dateEditor);
				booleanFieldEditor = new CellEditorPanel(ParameterPanel.this,
						booleanEditor);
				// Edits an order value as rows of SQL and display name, converting to and from the
				// single string stored in the cell.
				orderEditor = new CellEditorPanel(ParameterPanel.this,
						new EditableTable(new String[] { "SQL", "Display Name" }) {
							@Override
							public void onValueChanged(Object value) {
								// translate to table model
								List newValue = new ArrayList();
								// Example: 'a.name as Name;b.id' becomes the rows [a.name, Name]
								// and [b.id, empty].
								List oldEntries = Utils.getValueAsList(
										(String) value, ";");
								for (int i = 0; i < oldEntries.size(); i++) {
									List newEntry = new ArrayList();
									String oldEntry = (String) oldEntries
											.get(i);
									// The AS search runs on an upper-cased copy so any letter case
									// matches, and the found index then cuts the original string.
									String upper = oldEntry.toUpperCase();
									int index = upper.indexOf(" AS ");
									if (index != -1) {
										newEntry.add(oldEntry.substring(0,
												index).trim());
										newEntry.add(oldEntry
												.substring(index + 4).trim());
									} else {
										newEntry.add(oldEntry.trim());
										newEntry.add("");
									}
									newValue.add(newEntry);
								}
								super.onValueChanged(newValue);
							}

							@Override
							public Object getValue() {
								// translate to "Sql AS Display Name"
								List newEntries = (List) super.getValue();
								// Example: rows [a.name, Name] and [b.id, blank] give 'a.name AS
								// Name;b.id'; a blank display name drops the AS part, and entries
								// are joined by semicolons with none at the end.
								StringBuffer newValue = new StringBuffer();
								for (int i = 0; i < newEntries.size(); i++) {
									List entry1 = (List) newEntries.get(i);
									newValue.append((String) entry1.get(0));
									if (Utils.getString(entry1.get(1)).trim()
											.length() != 0) {
										newValue.append(" AS ").append(
												((String) entry1.get(1)));
									}
									if (i != newEntries.size() - 1) {
										newValue.append(";");
									}
								}
								return newValue.toString();
							}
						});
			}

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				// The type is read from column 1 of the same table row and turned back from its
				// display text into its key, which picks the editor below.
				String type = ReportConstants.lookupPairAlt("PARAMETER_TYPES",
						Utils.getString(ParameterPanel.this.table.getValueAt(
								row, 1)));

				// Checked in order: order, text, date or sap-date, boolean; every other type,
				// unknown ones included, gets the plain expression editor.
				if (type.equals("order")) {
					orderEditor.setValue(value);
					activeComponent = orderEditor;
					return orderEditor;
				}
				if (type.equals("text")) {
					valueTypeCombo.setSelectedItem(value);
					activeComponent = valueTypeCombo;
					return valueTypeCombo;
				}
				if (type.equals("date") || type.equals("sap-date")) {
					activeComponent = dateFieldEditor;
					dateFieldEditor.setValue(value);
					return dateFieldEditor;
				}
				if (type.equals("boolean")) {
					activeComponent = booleanFieldEditor;
					booleanFieldEditor.setTitle(SMDResourceBundle.getInstance()
							.getLabel("ParameterPanel.Expr"));
					booleanFieldEditor.setValue(value);
					return booleanFieldEditor;
				}
				activeComponent = expressionEditor;
				expressionEditor.setValue(value);
				return expressionEditor;
			}

			@Override
			public Object getCellEditorValue() {
				// Panel editors report their text and the combo its selected item; null comes back
				// only if no component was prepared yet.
				if (activeComponent instanceof CellEditorPanel) {
					return ((CellEditorPanel) activeComponent).getText();
				} else if (activeComponent instanceof ComboBoxField) {
					return ((ComboBoxField) activeComponent).getSelectedItem();
				} else {
					return null;
				}
			}

			@Override
			public boolean stopCellEditing() {
				// An editable combo holds typed text in its editor until an action event; firing
				// one here copies that text into the selected item before the base stop reads the
				// value.
				if (activeComponent instanceof JComboBox
						&& ((JComboBox) activeComponent).isEditable()) {
					((JComboBox) activeComponent).actionPerformed(new ActionEvent(
							this, 0, ""));
				}
				return super.stopCellEditing();
			}
		};
		// Value editing starts on a single click.
		valueEditor.setClickCountToStart(1);
		table.getColumnModel().getColumn(3).setCellEditor(valueEditor);
		// Default value column editor: always the expression panel, with the parameter and
		// drill-down entries hidden from its right-click popup.
		DefaultCellEditor defaultEditor = new DefaultCellEditor(
				new JTextField()) {
			private EditorOptions options = new EditorOptions(true);
			private CellEditorPanel panel = new CellEditorPanel(
					ParameterPanel.this, options);

			private CellEditorPanel currentEditor;
			{
				JTextArea editArea = options.getTextArea();
				final EditorPopupMenu popupMenu = new EditorPopupMenu(context,
						new EditableTextWrapper(editArea), "<<", ">>", false,
						true, true, false, true, true, false);
				popupMenu.setShowParameters(false);
				popupMenu.setShowDrillDown(false);
				editArea.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						if (evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
							popupMenu.createPopupMenu().show(
									(Component) evt.getSource(), evt.getX(),
									evt.getY());
						}
					}
				});
			}

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				currentEditor = panel;
				panel.setValue(value);
				return panel;
			}

			@Override
			public Object getCellEditorValue() {
				// currentEditor is set in getTableCellEditorComponent, so this must be called only
				// after an edit has started.
				return currentEditor.getText();
			}
		};

		defaultEditor.setClickCountToStart(1);
		table.getColumnModel().getColumn(4).setCellEditor(defaultEditor);

		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(typeCombo));
		table.getColumnModel().getColumn(5).setPreferredWidth(50);
		// Offers the same True and False strings that the model writes and getParameter reads back
		// as the mandatory flag.
		table.getColumnModel().getColumn(5).setCellEditor(
				new DefaultCellEditor(new JComboBox(new String[] { "True",
						"False" })));

		// Cells of other columns also start editing on one click; the cast assumes the table's
		// default Object editor is a DefaultCellEditor, as JTable's built-in one is.
		if (table.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor) table.getDefaultEditor(Object.class)).setClickCountToStart(1);

		}
		// Data source cell editor built on a DataSourcePopup whose popup is sized 100 by 200.
		CellEditorPanel dataSourceEditor = new CellEditorPanel(this,
				new DataSourcePopup(), true) {
			@Override
			protected void createPopup() {
				super.createPopup();
				setPopupSize(100, 200);
			}
		};
		dataSourceEditor.configure(false, true, true);
		ClickStartEditor datasourceEditor = new ClickStartEditor(
				dataSourceEditor) {
			@Override
			public Object getCellEditorValue() {
				// Returns the editor's value object rather than text; getParameter later casts the
				// cell to DataSource and keeps its id.
				return editor.getValue();
			}
		};
		table.getColumnModel().getColumn(6).setCellEditor(datasourceEditor);
		// Fills a default date format into the value cell when a row's type is date and its value
		// is empty.
		parameterModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Delete events are skipped since their row may no longer exist.
				if (e.getType() == TableModelEvent.DELETE) {
					return;
				}
				int row = e.getFirstRow();
				// Events for the header row (-1) or for rows past the end carry no single existing
				// row to check.
				if (row == -1
						|| row >= ParameterPanel.this.parameterModel
								.getRowCount()) {
					return;
				}
				String type = ReportConstants
						.lookupPairAlt(
								"PARAMETER_TYPES",
								Utils.getString(ParameterPanel.this.parameterModel
										.getValueAt(row, 1)));
				if ("date".equals(type)
						&& ParameterPanel.this.parameterModel
								.getValueAt(row, 3) == null) {
					// setValueAt fires another event for the same row; the value is no longer null
					// then, so the listener stops there.
					ParameterPanel.this.parameterModel.setValueAt(
							dateFormat, row, 3);
				}

			}
		});
		this.allInOneCheck.setSelected(showDialog);
		this.showOnReportCheck.setSelected(showReport);
		this.autoRunCheck.setSelected(autoCreate);
		this.showAllCheck.setSelected(showAll);
	}

	/**
	 * Value editor for date rows: a format field plus an editable check box, stored together as
	 * one string.
	 */
	private static class DateEditorPanel extends JPanel implements
			CellEditorPanel.EditorHandler {
		private CellEditorPanel dateField;
		private CheckBoxField editableCheck;

		public DateEditorPanel() {
			buildLayout();
		}

		private void buildLayout() {
			JLabel formatLabel = new JLabel(SMDResourceBundle.getInstance()
					.getLabel("DateFieldPopupComponent.format"));
			dateField = new CellEditorPanel(this, new DateFormatPopupComponent());
			editableCheck = new CheckBoxField(
					"DateFieldPopupComponent.dateEditableCheck");

			GridItem
					.layout(
							this,
							new GridItem[] {
									new GridItem(formatLabel, 0, 0, 1, 1, 0.0,
											0.0, GridBagConstraints.WEST,
											GridBagConstraints.NONE,
											GridItem.LABEL_INSETS, 0, 0),
									new GridItem(dateField, 1, 0, 1, 1, 1.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											GridItem.FIELD_INSETS, 0, 0),
									new GridItem(editableCheck, 0, 1, 2, 1,
											0.0, 0.0, GridBagConstraints.WEST,
											GridBagConstraints.HORIZONTAL,
											GridItem.FIELD_INSETS, 0, 0) });
			setPreferredSize(new Dimension(250, 100));
		}

		public void onValueChanged(Object value) {
			String valueString = Utils.getString(value);
			// Example: 'yyyy/MM/dd;true' gives the format yyyy/MM/dd and a checked box; text
			// without a semicolon is all format and unchecks the box.
			int index = valueString.indexOf(";");
			if (index != -1) {
				dateField.setValue(valueString.substring(0, index));
				editableCheck.setSelected(Utils.getBoolean(valueString
						.substring(index + 1)));
			} else {
				dateField.setValue(valueString);
				editableCheck.setSelected(false);
			}
		}

		public Object getValue() {
			String fmt = dateField.getText();
			boolean editable = editableCheck.isSelected();
			// Only a checked box adds ';true', so an unchecked value round-trips as the bare
			// format.
			if (editable)
				return fmt + ";" + editable;
			else
				return fmt;
		}

		public Component getComponent() {
			return this;
		}

		public void attach(CellEditorPanel editor) {
		}

		public boolean isValueValid() {
			return true;
		}
	}

	/**
	 * Value editor for boolean rows: texts for the selected and unselected states, stored comma
	 * separated.
	 */
	private static class BooleanEditorPanel extends JPanel implements
			CellEditorPanel.EditorHandler {
		private JComboBox choiceCombo;
		private LabeledTextField selectedField;
		private LabeledTextField unselectedField;
		private ReportController context;

		public BooleanEditorPanel() {
			buildLayout();
		}

		private void buildLayout() {
			JLabel selectedLabel = new JLabel(SMDResourceBundle.getInstance()
					.getLabel("BooleanSelectionPopupComponent.selected"));
			selectedField = new LabeledTextField(
					new TextDocuments.LimitedDocument(100));
			JLabel unselectedLabel = new JLabel(SMDResourceBundle.getInstance()
					.getLabel("BooleanSelectionPopupComponent.unselected"));
			unselectedField = new LabeledTextField(
					new TextDocuments.LimitedDocument(100));
			GridItem
					.layout(
							this,
							new GridItem[] {
									new GridItem(selectedLabel, 0, 1, 1, 1,
											0.0, 0.0, GridBagConstraints.NORTHWEST,
											GridBagConstraints.NONE,
											GridItem.LABEL_INSETS, 0, 0),
									new GridItem(selectedField, 1, 1, 2, 1,
											1.0, 0.0, GridBagConstraints.NORTHWEST,
											GridBagConstraints.HORIZONTAL,
											GridItem.FIELD_INSETS, 0, 0),
									new GridItem(unselectedLabel, 0, 2, 1, 1,
											0.0, 0.0, GridBagConstraints.NORTHWEST,
											GridBagConstraints.NONE,
											GridItem.LABEL_INSETS, 0, 0),
									new GridItem(unselectedField, 1, 2, 2, 1,
											1.0, 0.0, GridBagConstraints.NORTHWEST,
											GridBagConstraints.HORIZONTAL,
											GridItem.FIELD_INSETS, 0, 0) });
			setPreferredSize(new Dimension(250, 110));
		}

		public void onValueChanged(Object value) {
			// Example: 'Yes,No' puts Yes in the selected field and No in the unselected field.
			List list = Utils.getValueAsList(Utils.getString(value), ",", false);
			if (list.size() > 0) {
				selectedField.setText((String) list.get(0));
			}
			if (list.size() > 1) {
				unselectedField.setText((String) list.get(1));
			}
		}

		public boolean isValueValid() {
			String selected = selectedField.getText();
			String unselected = unselectedField.getText();
			// Unselected text without selected text is rejected with an error dialog; both empty,
			// or only the selected text filled, passes.
			if (!Utils.checkNullEmpty(unselected) && selected.equals("")) {
				DialogUtils
						.showError(
								this,
								SMDResourceBundle
										.getInstance()
										.getMessage(
												"BooleanSelectionPopupComponent.emptySelected"));
				return false;
			}
			return true;
		}

		public Object getValue() {
			String selected = selectedField.getText();
			String unselected = unselectedField.getText();
			// Both empty stores an empty string instead of a lone comma; otherwise both texts are
			// joined even when one is empty.
			if (selected.equals("") && unselected.equals("")) {
				return "";
			}
			return (selectedField.getText() + "," + unselectedField.getText());
		}

		public Component getComponent() {
			return this;
		}

		public void attach(CellEditorPanel editor) {
		}
	}

	/**
	 * Puts the selected rows, encoded as parameters after CLIPBOARD_PREFIX, on the system
	 * clipboard.
	 */
	private void copyRows() {
		int rows[] = table.getSelectedRows();
		List paras = new ArrayList();
		for (int j = 0; j < rows.length; j++) {
			// getParameter first writes the row's cells into its stored Parameter and clears its
			// id, so the copy carries what the table shows.
			paras.add(parameterModel.getParameter(rows[j]));
		}
		String pasteData = CLIPBOARD_PREFIX
				+ Parameter.encodeParameters(paras);
		StringSelection transferableTxt = new StringSelection(pasteData);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(transferableTxt, transferableTxt);
	}

	/**
	 * Appends each parameter decoded from prefixed clipboard text at the end of the table.
	 */
	private void pasteRows() {

		try {
			Transferable trans = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(this);
			// Clipboard content with no string form throws UnsupportedFlavorException, which is
			// only logged, and nothing is pasted.
			String retStr = (String) trans
					.getTransferData(DataFlavor.stringFlavor);
			// Text without the prefix is ignored without any message.
			if (retStr != null && retStr.startsWith(CLIPBOARD_PREFIX)) {
				List imports = Parameter.decodeParameters(retStr
						.substring(CLIPBOARD_PREFIX.length()));
				for (int i = 0; i < imports.size(); i++) {
					// Inserting at the current row count appends, so pasted rows keep their copied
					// order.
					parameterModel.insertParameter((Parameter) imports.get(i),
							parameterModel.getRowCount());
				}
			}
		} catch (IOException ioe) {
			ClientLogger.logMessage(ioe.getMessage());
		} catch (UnsupportedFlavorException ufe) {
			ClientLogger.logMessage(ufe.getMessage());
		}

	}

	public void setParameterNames(List<String> paramNames) {
	}

	/**
	 * Builds parameters for an SAP report or function data source by asking the server, after the
	 * user names the report or function.
	 */
	private void autoCreateParameters() {
		DataSource dataSource = context.getDataSource();
		// type 2 is an SAP function data source, type 4 an SAP report data source
		if (dataSource == null
				|| (dataSource.getType() != 2 && dataSource.getType() != 4)) {
			DialogUtils
					.showError(
							this,
							SMDResourceBundle.getInstance().getMessage(
									"ParameterPanel.NoSAPDatasource"));
			return;
		}
		try {
			// Open edits are committed before any rows are appended.
			DialogUtils.stopEditing(table);

			List<Parameter> parameters = new ArrayList<Parameter>();
			List<String> loadNames = new ArrayList<String>();
			if (dataSource.getType() == 4) {
				InputDialog dialog = new InputDialog(
						this,
						SMDResourceBundle.getInstance().getCommonString(
								"enter.label"),
						SMDResourceBundle.getInstance().getTitle(
								"SQLPopup.SAPReportName"), false, true, null);
				dialog.showDialog();
				String reportName = (String) dialog.getResult();
				// Cancelling the name dialog leaves the table unchanged.
				if (reportName == null) {
					return;
				}
				// A hidden parameter carrying the entered name as its default value is queued
				// first; the function branch below does the same with SAP_FUNCTION.
				Parameter para = new Parameter();
				para.setName("SAP_REPORT");
				para.setType("hidden");
				para.setPrompt("SAP_REPORT");
				para.setDefaultValue(reportName);
				parameters.add(para);
				loadNames.add(reportName);

			} else if (dataSource.getType() == 2) {
				InputDialog dialog = new InputDialog(
						this,
						SMDResourceBundle.getInstance().getCommonString(
								"enter.label"),
						SMDResourceBundle.getInstance().getTitle(
								"SQLPopup.SAPFunctionName"), false, true, null);
				dialog.showDialog();
				String functionName = (String) dialog.getResult();
				if (functionName == null) {
					return;
				}
				Parameter para = new Parameter();
				para.setName("SAP_FUNCTION");
				para.setType("hidden");
				para.setPrompt("SAP_FUNCTION");
				para.setDefaultValue(functionName);
				parameters.add(para);
				loadNames.add(functionName);

			}
			// Result positions used: 0 holds parameters that are always added, 1 and 4 hold
			// selectable items, 2 and 5 map each item to its parameters.
			List results = AdminServerClient.getInstance()
					.getSapFunctionParameters(dataSource, loadNames);
			parameters.addAll((List) results.get(0));
			List loadedItems = (List) results.get(1);
			Map loadedParas = (Map) results.get(2);
			List loaded2Items = (List) results.get(4);
			Map loaded2Paras = (Map) results.get(5);
			// Items from position 4 are listed before those from position 1.
			List choiceItems = new ArrayList();
			choiceItems.addAll(loaded2Items);
			choiceItems.addAll(loadedItems);
			// When both maps hold the same item, the position 5 entry wins since it is put last.
			Map choiceMap = new HashMap();
			choiceMap.putAll(loadedParas);
			choiceMap.putAll(loaded2Paras);
			// The selection dialog appears only when position 1 has items; cancelling it adds
			// nothing, not even the hidden parameter.
			if (loadedItems.size() > 0) {
				ItemSelectionDialog listDialog = new ItemSelectionDialog(
						this,
						SMDResourceBundle.getInstance().getTitle(
								"ParameterPanel.AutoCreate"), null, choiceItems,
						null, true);
				listDialog.showDialog();
				List choices = (List) listDialog.getResult();
				if (choices == null) {
					return;
				}
				for (int i = 0; i < choices.size(); i++) {
					parameters.addAll((Collection) choiceMap.get(choices.get(i)));
				}
			}
			// Rows are appended only after every server call and dialog succeeded, so a
			// ServerException leaves the table as it was.
			for (int i = 0; i < parameters.size(); i++) {
				parameterModel.addParameter(parameters.get(i));
			}
		} catch (ServerException ex) {
			DialogUtils.showError(this, ex.getMessage());
		}
	}

	/**
	 * Returns the current parameters, stopping any active cell edit first.
	 */
	public List<Parameter> getParameters() {
		return fetchParameters(true);
	}

	/**
	 * Returns clones of the rows with a name and type; pass false to skip committing an open edit,
	 * which leaves the edited cell's old value in the result.
	 */
	public List<Parameter> fetchParameters(boolean stopEditing) {
		if (stopEditing) {
			DialogUtils.stopEditing(table);
		}

		return this.parameterModel.getParameters();
	}

	/**
	 * Names in row order, leaving out rows that getParameters drops for an empty name or type.
	 */
	public List<String> getParameterNames() {
		List params = getParameters();
		List<String> parameterNames = new ArrayList<String>();
		for (int i = 0; i < params.size(); i++) {
			Parameter p = (Parameter) params.get(i);
			parameterNames.add(p.getName());
		}
		return parameterNames;
	}

	public boolean isAllInOneDialog() {
		return allInOneCheck.isSelected();
	}

	public boolean isShowParaOnReport() {
		return showOnReportCheck.isSelected();
	}

	public boolean isAutoRunWithDefaults() {
		return autoRunCheck.isSelected();
	}

	public boolean isShowAllButton() {
		return showAllCheck.isSelected();
	}

	/**
	 * True when any row's type key is order, checked after committing an open edit.
	 */
	public boolean hasOrderParameter() {
		DialogUtils.stopEditing(table);
		List<Parameter> paras = parameterModel.getParameters();
		for (int i = 0; i < paras.size(); i++) {
			Parameter p = paras.get(i);
			if (p.getType().equals("order")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Table model that stores display values per cell and, in parameters, a Parameter per row at
	 * the same index; every insert and removal changes both.
	 */
	public static class ParameterTableModel extends DefaultTableModel {
		/**
		 * Rows are built with Vector.add(index, value) in ascending index order, so these indices
		 * must stay a dense 0 to 6 and be added in that order.
		 */
		private static final int NAME_COLUMN = 0;
		private static final int TYPE_COLUMN = 1;
		private static final int PROMPT_COLUMN = 2;
		private static final int VALUE_COLUMN = 3;
		private static final int DEFAULT_COLUMN = 4;
		private static final int DATASOURCE_COLUMN = 6;
		private static final int MANDATORY_COLUMN = 5;

		private List<Parameter> parameters;
		/**
		 * Set by ParameterPanel.setEnabled; governs every cell.
		 */
		private boolean editable = true;

		public ParameterTableModel() {
			super(COLUMN_NAMES, 0);
		}

		public void setEditable(boolean b) {
			editable = b;

		}

		/**
		 * Replaces all rows; the type column stores the display text from PARAMETER_TYPES and the
		 * mandatory column the strings True or False.
		 */
		public void setParameters(List<Parameter> paras) {
			parameters = new ArrayList<Parameter>(paras);
			Vector rows = new Vector();
			for (int i = 0; i < paras.size(); i++) {
				Parameter p = paras.get(i);
				if (p != null) {
					Vector row = new Vector();
					row.add(NAME_COLUMN, p.getName());
					row.add(TYPE_COLUMN, ReportConstants.lookupPair(
							"PARAMETER_TYPES", p.getType()));
					row.add(PROMPT_COLUMN, p.getPrompt());
					row.add(VALUE_COLUMN, p.getValue());
					row.add(DEFAULT_COLUMN, p.getDefaultValue());
					row.add(MANDATORY_COLUMN, (p.isMandatory()) ? "True"
							: "False");
					// The data source cell holds the DataSource fetched from the server by id, or
					// null.
					row.add(DATASOURCE_COLUMN, getDataSource(p));
					rows.add(row);
				}
			}
			// Column identifiers are reset together with the rows.
			super.setDataVector(rows, convertToVector(COLUMN_NAMES));
		}

		/** all cells follow the editable flag **/
		@Override
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return editable;
		}

		/**
		 * Writes each field of param into the row's cells, then stores param itself at that index.
		 */
		public void setParameterAt(int row, Parameter param) {
			this.setValueAt(param.getName(), row, NAME_COLUMN);
			this.setValueAt(ReportConstants.lookupPair("PARAMETER_TYPES",
					param.getType()), row, TYPE_COLUMN);
			this.setValueAt(param.getPrompt(), row, PROMPT_COLUMN);
			this.setValueAt(param.getValue(), row, VALUE_COLUMN);
			this.setValueAt(param.getDefaultValue(), row, DEFAULT_COLUMN);
			this.setValueAt(getDataSource(param), row, DATASOURCE_COLUMN);
			this.setValueAt(
					(param.isMandatory()) ? "True" : "False",
					row,
					MANDATORY_COLUMN);
			parameters.set(row, param);
		}

		public void addParameter(Parameter param) {
			insertParameter(param, -1);
		}

		/**
		 * A negative index appends; otherwise the row and its Parameter are inserted at index,
		 * which may equal the row count.
		 */
		public void insertParameter(Parameter param, int index) {
			Vector row = new Vector();
			row.add(NAME_COLUMN, param.getName());
			row.add(TYPE_COLUMN, ReportConstants.lookupPair("PARAMETER_TYPES",
					param.getType()));
			row.add(PROMPT_COLUMN, param.getPrompt());
			row.add(VALUE_COLUMN, param.getValue());
			row.add(DEFAULT_COLUMN, param.getDefaultValue());
			row.add(MANDATORY_COLUMN, (param.isMandatory()) ? "True" : "False");
			row.add(DATASOURCE_COLUMN, getDataSource(param));
			if (index < 0) {
				addRow(row);
				parameters.add(param);
			} else {
				insertRow(index, row);
				parameters.add(index, param);
			}
		}

		@Override
		public void removeRow(int index) {
			// The Parameter goes first, so the list is already aligned when the base removal
			// notifies listeners.
			parameters.remove(index);
			super.removeRow(index);

		}

		/**
		 * Example: up at index 2 inserts the parameter at 1, pushing the original to 3, which is
		 * then removed; down at index 1 inserts at 3, then removes index 1, leaving the row at 2.
		 */
		public void moveRow(boolean up, int index) {
			// Up at index 0 and down at the last row do nothing.
			if (up && index > 0) {
				insertParameter(getParameter(index), index - 1);
				removeRow(index + 1);
			} else if (!up && index < getRowCount() - 1) {
				insertParameter(getParameter(index), index + 2);
				removeRow(index);
			}
		}

		/**
		 * Returns the stored Parameter itself, refreshed from the row's cells, not a copy; its id
		 * is cleared and the type display text is turned back into its key.
		 */
		public Parameter getParameter(int row) {
			Parameter retParam = parameters.get(row);
			retParam.setId(null);
			retParam.setName(Utils.getString(getValueAt(row, NAME_COLUMN)));
			retParam.setType(ReportConstants.lookupPairAlt("PARAMETER_TYPES",
					Utils.getString(getValueAt(row, TYPE_COLUMN))));
			retParam.setPrompt(Utils.getString(getValueAt(row, PROMPT_COLUMN)));
			retParam.setValue(Utils.getString(getValueAt(row, VALUE_COLUMN)));
			retParam.setDefaultValue(Utils.getString(getValueAt(row,
					DEFAULT_COLUMN)));
			// A null cell keeps a null data source; otherwise the cell must hold a DataSource
			// object, as the column editor and setParameters put there.
			retParam
					.setDatasource(getValueAt(row, DATASOURCE_COLUMN) == null ? null
							: ((DataSource) getValueAt(row, DATASOURCE_COLUMN))
									.getId());
			// The cell is cast to String; the mandatory editor and this model only store True or
			// False.
			retParam.setMandatory(Utils.getBoolean((String) getValueAt(row,
					MANDATORY_COLUMN)));
			return retParam;
		}

		/**
		 * Returns a clone per row, skipping rows with an empty name or an empty type; a null or
		 * empty list gives an empty result.
		 */
		public List<Parameter> getParameters() {
			List<Parameter> retVal = new ArrayList<Parameter>();
			if (Utils.checkNullEmpty(this.parameters)) {
				return retVal;
			}
			for (int i = 0; i < parameters.size(); i++) {
				if (Utils.getString(getValueAt(i, NAME_COLUMN)).length() == 0
						|| Utils.getString(getValueAt(i, TYPE_COLUMN)).length() == 0) {
					continue;
				}
				retVal
						.add(Parameter.class
								.cast(getParameter(i).clone()));
			}
			return retVal;
		}

		/**
		 * Fetches the data source by the parameter's id; an empty id, or a ServerException that is
		 * logged, gives null.
		 */
		public static DataSource getDataSource(Parameter param) {
			if (!Utils.checkNullEmpty(param.getDatasource())) {
				try {
					return AdminServerClient.getInstance().getDataSource(
							param.getDatasource());
				} catch (ServerException ex) {
					ClientLogger.logException(ex);
				}
			}
			return null;
		}
	}

	/**
	 * Disabling turns off add, delete and paste and makes all cells read-only; enabling turns add
	 * and paste back on but leaves delete untouched here.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		if (isEnabled) {
			addButton.setEnabled(true);
			pasteButton.setEnabled(true);
		} else {
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			pasteButton.setEnabled(false);
		}

		tableToolbar.setButtonsEnabled(isEnabled);
		parameterModel.setEditable(isEnabled);
	}

	/**
	 * Stops at the first problem, after showing one error dialog, and returns false; true means
	 * every row passed.
	 */
	public boolean validateParameters() {
		DialogUtils.stopEditing(table);

		for (int i = 0; i < parameterModel.getRowCount(); i++) {
			String paramName = Utils.getString(parameterModel.getValueAt(i,
					ParameterTableModel.NAME_COLUMN));
			// The type cell holds display text, so it is compared with the resource string for
			// boolean, not with the type key.
			if (Utils.checkEquals(
					Utils.getString(parameterModel.getValueAt(i,
							ParameterTableModel.TYPE_COLUMN)),
					SMDResourceBundle.getInstance().getString("boolean"))) {
				if (Utils.checkEquals(Utils.getString(parameterModel.getValueAt(
						i, ParameterTableModel.MANDATORY_COLUMN)), "True")) {
					List values = Utils.getValueAsList(Utils
							.getString(parameterModel.getValueAt(i,
									ParameterTableModel.VALUE_COLUMN)), ",");
					String first = null;
					String second = null;

					if (values.size() > 0) {
						first = (String) values.get(0);
					}
					if (values.size() > 1) {
						second = (String) values.get(1);
					}
					// Example: a mandatory boolean row whose value is 'Yes' yields first Yes and
					// no second, and fails; 'Yes,No' passes, as does an empty value.
					if (!Utils.checkNullEmpty(first)
							&& Utils.checkNullEmpty(second)) {
						DialogUtils
								.showError(
										this,
										MessageFormat
												.format(
														SMDResourceBundle
																.getInstance()
																.getMessage(
																		"ParameterPanel.EmptyUnselected"),
														paramName));
						return false;
					}
				}
			}
			// Order type rows must have a non-empty value.
			if (Utils.checkEquals(Utils.getString(parameterModel.getValueAt(i,
					ParameterTableModel.TYPE_COLUMN)),
					SMDResourceBundle.getInstance().getString("orderby"))) {
				if (Utils.checkNullEmpty(Utils.getString(parameterModel
						.getValueAt(i, ParameterTableModel.VALUE_COLUMN)))) {
					DialogUtils
							.showError(
									this,
									SMDResourceBundle
											.getInstance()
											.getMessage(
													"ParameterPanel.ExprInOrderEmpty"));
					return false;
				}
			}

			// Each row is compared with every later row; names match ignoring case, and empty
			// names never count as duplicates.
			for (int j = i + 1; j < parameterModel.getRowCount(); j++) {
				String paramNameNext = Utils.getString(parameterModel
						.getValueAt(j, ParameterTableModel.NAME_COLUMN));
				if (paramName.length() != 0
						&& paramName.equalsIgnoreCase(paramNameNext)) {
					DialogUtils
							.showError(
									this,
									MessageFormat
											.format(
													SMDResourceBundle
															.getInstance()
															.getMessage(
																	"ParameterPanel.DuplicateParameterNames"),
													paramName.toUpperCase()));
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Compares the report's stored parameters with the current ones position by position, so
	 * reordering alone counts as a change.
	 */
	public boolean parametersChanged(AdminReportDetails report) {
		DialogUtils.stopEditing(table);
		List<Parameter> origParams = report.getParameters();
		List<Parameter> currentParams = getParameters();
		// One side empty while the other is not counts as a change.
		if (Utils.checkNullEmpty(origParams)
				&& !Utils.checkNullEmpty(currentParams)) {
			return true;
		}
		if (!Utils.checkNullEmpty(origParams)
				&& Utils.checkNullEmpty(currentParams)) {
			return true;
		}
		if (origParams.size() != currentParams.size()) {
			return true;
		}
		for (int i = 0; i < origParams.size(); i++) {
			Parameter origParam = origParams.get(i);
			Parameter currentParam = currentParams.get(i);
			// Fields are compared with null and case ignored and the mandatory flag exactly; ids
			// are not compared, and getParameter clears the current ones anyway.
			if (!(Utils.checkEqualsIgnoreNullAndCase(origParam.getName(),
					currentParam.getName())
					&& Utils.checkEqualsIgnoreNullAndCase(origParam.getType(),
							currentParam.getType())
					&& Utils.checkEqualsIgnoreNullAndCase(origParam.getPrompt(),
							currentParam.getPrompt())
					&& Utils.checkEqualsIgnoreNullAndCase(origParam.getValue(),
							currentParam.getValue())
					&& Utils.checkEqualsIgnoreNullAndCase(origParam
							.getDefaultValue(), currentParam.getDefaultValue())
					&& Utils.checkEqualsIgnoreNullAndCase(origParam
							.getDatasource(), currentParam.getDatasource()) && origParam
					.isMandatory() == currentParam.isMandatory())) {
				return true;
			}
		}
		return false;
	}
}
