/*
 * Provides a Swing editor that shows a pivot configuration across three tabs: pivot, row and
 * measure tables with total options; chart settings; and advanced settings. After construction
 * builds the widgets, setConfiguration loads a PivotConfiguration into them. getConfiguration
 * reads the widgets back into a fresh PivotConfiguration. The tables show display column names
 * while the configuration stores aliases, and toColumn/toAlias translate between the two through
 * parallel lists. Each table row's properties cell holds an encoded string that is edited in a
 * popup, where FieldEditorPanel or MeasureEditorPanel decodes it into a PivotField or PivotMeasure
 * and encodes it back with getOtherInfoString.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotField;
import com.prinonex.common.PivotMeasure;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.CodeComboBox;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.CheckBoxField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class PivotConfigPanel {

	/**
	 * Table with three cells per row: display column, function label and encoded measure
	 * properties. The properties cell, at index 2, is edited through the measure popup.
	 */
	private ReportTablePanel measuresTable;

	/**
	 * Row-field table shown under the anchor title, with two cells per row: display column and
	 * encoded field properties.
	 */
	private ReportTablePanel rowsTable;

	/**
	 * Pivot-column table with the same two-cell row shape as rowsTable.
	 */
	private ReportTablePanel pivotsTable;

	private JCheckBox groupTotalBox;

	private JCheckBox grandTotalBox;

	private JCheckBox rowTotalBox;

	private JCheckBox groupByMeasuresBox;

	private JCheckBox showAsChartBox;

	private JCheckBox executeOnServerBox;
	/**
	 * The selected index is the stored suppress count plus one: index 0 "Default" is -1, "None" is
	 * 0, and "1".."10" are 1..10. For example, a stored 3 selects index 4, which is "3".
	 */
	private CodeComboBox suppressCountCombo;

	private JPanel mainPanel;
	private JPanel miscPanel;

	/**
	 * columnNames and columnAliases are parallel, so the entry at index i of one matches index i
	 * of the other. Both are set by setConfiguration and used by toAlias/toColumn.
	 */
	private List<String> columnNames;
	private List<String> columnAliases;
	/**
	 * Array copy of columnNames, taken in setConfiguration. It supplies the column choices in the
	 * tables, the sort column combo and the formula menu's column items.
	 */
	private String[] columnNameArray;
	/**
	 * Passed to setColumnChoices for the column cells, makes the sort column combo editable, and
	 * controls whether the execute-on-server box is visible.
	 */
	private boolean serverMode;
	private PivotChartPanel chartPanel;
	private JTabbedPane tabs;
	/**
	 * Popup editor over the name/value table of miscellaneous settings on the advanced tab.
	 */
	private CellEditorPanel miscSettingsPanel;
	private CheckBoxField verticalLabelsBox;
	/**
	 * Empty text stands for the unset header height -1 in both directions.
	 */
	private LabeledTextField headerHeightField;

	/**
	 * Index 0 is blank. Entries 1..5 are the localized sort-measure text with the digit 1..5
	 * appended, built once when the class loads.
	 */
	private static final String[] sortMeasureLabels = {"",
			SMDResourceBundle.getInstance().getString(
					"GraphicalExplorerConfigDialog.SortMeasure") + 1,
			SMDResourceBundle.getInstance().getString(
					"GraphicalExplorerConfigDialog.SortMeasure") + 2,
			SMDResourceBundle.getInstance().getString(
					"GraphicalExplorerConfigDialog.SortMeasure") + 3,
			SMDResourceBundle.getInstance().getString(
					"GraphicalExplorerConfigDialog.SortMeasure") + 4,
			SMDResourceBundle.getInstance().getString(
					"GraphicalExplorerConfigDialog.SortMeasure") + 5

	};
	
	/**
	 * Names offered in the formula context menu's Function submenu. None contains a space, so the
	 * underscore replacement in createFunctionMenu leaves them unchanged.
	 */
	private static final String[] functionNames={
		"SUM", "COUNT", "AVG", "MIN", "MAX", "CountExNVL", "CountExZro","CountUni", "AvgExNVL", "AvgExZero"
	};


	/**
	 * Creates the pivot configuration panel.
	 * 
	 * @param serverMode
	 *            Server operation mode
	 */
	public PivotConfigPanel(boolean serverMode) {
		this.serverMode = serverMode;
		// Widgets are created here, so every field used by setConfiguration and getConfiguration
		// exists once construction ends.
		buildUi();
	}

	/**
	 * Gets the displayed panel.
	 * 
	 * @return The panel.
	 */
	public Component getPanel() {
		return mainPanel;
	}

	/**
	 * Sets current configuration.
	 * 
	 * @param configuration
	 *            Initial configuration.
	 * @param columnNames
	 *            Displayed column names.
	 * @param columnAliases
	 *            Column aliases matching the column names.
	 */
	@SuppressWarnings("unchecked")
	public void setConfiguration(PivotConfiguration configuration,
			List<String> columnNames, List<String> columnAliases) {
		// Kept for later alias/name lookups by the tables and popup editors, not only for this
		// load.
		this.columnNames = columnNames;
		this.columnAliases = columnAliases;
		// A null configuration is replaced by a default one, so every widget still receives a
		// value.
		if (configuration == null)
			configuration = new PivotConfiguration();

		// The array is built before the tables are filled, because the popup editors created for
		// them read columnNameArray.
		columnNameArray = columnNames
				.toArray(new String[columnNames.size()]);

		// init pivots table
		List rows = new ArrayList();
		// Each stored pivot becomes a row [display name, encoded properties]. toColumn maps the
		// stored alias to its display name, and an alias with no match is shown as is.
		List pivots = configuration.getPivots();
		for (int i = 0; pivots != null && i < pivots.size(); i++) {
			List row = new ArrayList();
			PivotField field = (PivotField) pivots.get(i);
			row.add(toColumn(field.getColumn()));
			row.add(field.getOtherInfoString());
			rows.add(row);
		}
		pivotsTable.setData(rows);
		// Column index 0 of the table gets the column names as its choices.
		pivotsTable.setColumnChoices(columnNameArray, 0, serverMode);

		// init rows table
		List rows2 = new ArrayList();
		List rowFields = configuration.getRowFields();
		for (int i = 0; rowFields != null && i < rowFields.size(); i++) {
			List row = new ArrayList();
			PivotField field = (PivotField) rowFields.get(i);
			row.add(toColumn(field.getColumn()));
			row.add(field.getOtherInfoString());
			rows2.add(row);
		}
		rowsTable.setData(rows2);
		rowsTable.setColumnChoices(columnNameArray, 0, serverMode);

		// init measures table
		List measures = configuration.getMeasures();
		List rows3 = new ArrayList();
		for (int i = 0; measures != null && i < measures.size(); i++) {
			List row = new ArrayList();
			PivotMeasure measure = (PivotMeasure) measures.get(i);
			row.add(toColumn(measure.getColumn()));
			// The stored function code is shown as its catalog label. getConfiguration turns the
			// label back into a code with toCode.
			row.add(OptionCatalog.toLabel("PIVOT_FUNCTIONS_DATABASE_DISPLAY",
					measure.getFunction()));
			row.add(measure.getOtherInfoString());
			rows3.add(row);
		}
		measuresTable.setData(rows3);
		measuresTable.setColumnChoices(columnNameArray, 0, serverMode);
		// The function column, index 1, offers a fixed label list and is passed false for the
		// third argument, unlike the column cell, which gets serverMode.
		measuresTable.setColumnChoices(OptionCatalog
				.getLabels("PIVOT_FUNCTIONS_DATABASE_DISPLAY"), 1, false);

		groupTotalBox.setSelected(configuration.isShowGroupTotal());
		grandTotalBox.setSelected(configuration.isShowGrandTotal());
		rowTotalBox.setSelected(configuration.isShowRowTotal());
		groupByMeasuresBox.setSelected(configuration.isGroupPivotByMeasures());
		showAsChartBox.setSelected(configuration.isShowAsChart());
		executeOnServerBox.setSelected(configuration.isExecuteOnServer());
		// The box is hidden outside server mode, but getConfiguration still reads its selected
		// state.
		executeOnServerBox.setVisible(serverMode);
		chartPanel.setConfiguration(configuration.getChartConfig());

		// Shifts the stored count by one to reach the combo index described on suppressCountCombo.
		suppressCountCombo.setSelectedIndex(configuration
				.getSuppressDuplicateCount() + 1);

		miscSettingsPanel.applyValue(configuration.getMiscSettings());
		// -1 means no header height, so the field is cleared. getConfiguration turns empty text
		// back into -1.
		if (configuration.getHeaderHeight() != -1)
			headerHeightField.setText(String
					.valueOf(configuration.getHeaderHeight()));
		else
			headerHeightField.setText(null);
		
		verticalLabelsBox.setSelected(configuration.isVerticalPivotHeaders());

		// Select first tab
		tabs.setSelectedIndex(0);
	}

	/**
	 * Returns a copy, so callers cannot alter the shared static array.
	 */
	public static String[] getSortMeasureLabels() {
		return sortMeasureLabels == null ? null : sortMeasureLabels
				.clone();
	}

	/**
	 * Finds the display name in columnNames ignoring case and returns the alias at the same index.
	 * For example, with names ["Order Date"] and aliases ["ODATE"], toAlias("order date") gives
	 * "ODATE", while toAlias("Other") returns "Other" unchanged.
	 */
	@SuppressWarnings("unchecked")
	public String toAlias(String name) {
		int index = Utils.getIndexIgnoreCase(columnNames, name);
		if (index == -1)
			return name;

		return columnAliases.get(index);
	}

	/**
	 * Reverse of toAlias: finds the alias in columnAliases ignoring case and returns the display
	 * name at that index, or the input unchanged when there is no match.
	 */
	@SuppressWarnings("unchecked")
	public String toColumn(String alias) {
		int index = Utils.getIndexIgnoreCase(columnAliases, alias);
		if (index == -1)
			return alias;

		return columnNames.get(index);
	}

	/**
	 * Builds the panel components.
	 */
	@SuppressWarnings("serial")
	public void buildUi() {
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(550, 500));
		JPanel pivotTablePanel = new JPanel();

		// Each time data is loaded, the anonymous subclass installs a new field popup editor on
		// the properties column, index 1, replacing the previous one.
		pivotsTable = new ReportTablePanel(new String[] { "Column",
				"Properties" }, 1) {
			@Override
			public void onDataLoaded() {
				// The editor is created with this table panel as the popup's parent component.
				DefaultCellEditor defaultCellEditor = createFieldCellEditor(this);
				table.getColumnModel().getColumn(1).setCellEditor(
						defaultCellEditor);
			}
		};
		pivotsTable.setBorder(new TitledBorder(LineBorder
				.createBlackLineBorder(), SMDResourceBundle.getInstance()
				.getLabel("PivotDialog.PivotColumns")));

		// Same setup as pivotsTable, so row fields share the field popup editor.
		rowsTable = new ReportTablePanel(new String[] { "Column", "Properties" },
				1) {
			@Override
			public void onDataLoaded() {
				DefaultCellEditor defaultCellEditor = createFieldCellEditor(this);
				table.getColumnModel().getColumn(1).setCellEditor(
						defaultCellEditor);
			}
		};
		rowsTable.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),
				SMDResourceBundle.getInstance().getLabel("PivotDialog.PivotAnchor")));

		// The measure table's properties are in column 2, so its popup editor goes there instead
		// of column 1.
		measuresTable = new ReportTablePanel(new String[] { "Column", "Function",
				"Properties" }, 2) {
			@Override
			public void onDataLoaded() {
				DefaultCellEditor defaultCellEditor = createMeasureCellEditor(this);
				table.getColumnModel().getColumn(2).setCellEditor(
						defaultCellEditor);
			}
		};
		measuresTable.setBorder(new TitledBorder(LineBorder
				.createBlackLineBorder(), SMDResourceBundle.getInstance()
				.getLabel("PivotDialog.PivotData")));

		groupTotalBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel(
				"PivotDialog.showGroupTotal"));

		grandTotalBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel(
				"PivotDialog.showGrandTotal"));
		// Checked by default only until setConfiguration applies the configuration's value.
		grandTotalBox.setSelected(true);

		rowTotalBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel(
				"PivotDialog.showRowTotal"));
		rowTotalBox.setSelected(true);

		groupByMeasuresBox = new JCheckBox(SMDResourceBundle.getInstance()
				.getLabel("PivotDialog.groupByMeasure"));

		showAsChartBox = new JCheckBox(SMDResourceBundle.getInstance()
				.getLabel("PivotDialog.showAsChart"));

		executeOnServerBox = new JCheckBox(SMDResourceBundle.getInstance()
				.getLabel("PivotDialog.executeOnServer"));

		// The three tables stack six grid columns wide and three rows tall each, sharing the
		// vertical space with weight 0.5. The checkboxes fill grid rows 9 and 10, three per row at
		// x 0, 2 and 4.
		GridItem.layout(
				pivotTablePanel,
				new GridItem[] {
						new GridItem(pivotsTable, 0, 0, 6, 3, 1.0, 0.5,
								GridBagConstraints.CENTER, 1,
								GridItem.DEFAULT_INSETS, 0, 0),
						new GridItem(rowsTable, 0, 3, 6, 3, 1.0, 0.5,
								GridBagConstraints.CENTER, 1,
								GridItem.DEFAULT_INSETS, 0, 0),
						new GridItem(measuresTable, 0, 6, 6, 3, 1.0, 0.5,
								GridBagConstraints.CENTER, 1,
								GridItem.DEFAULT_INSETS, 0, 0),

						new GridItem(groupTotalBox, 0, 9, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2, GridItem.TIGHT_INSETS,
								0, 0),
						new GridItem(grandTotalBox, 2, 9, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2, GridItem.TIGHT_INSETS,
								0, 0),
						new GridItem(rowTotalBox, 4, 9, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2, GridItem.TIGHT_INSETS,
								0, 0),

						new GridItem(groupByMeasuresBox, 0, 10, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2,
								GridItem.DEFAULT_INSETS, 0, 0),
						new GridItem(showAsChartBox, 2, 10, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2,
								GridItem.DEFAULT_INSETS, 0, 0),
						new GridItem(executeOnServerBox, 4, 10, 2, 1, 1.0, 0.0,
								GridBagConstraints.WEST, 2,
								GridItem.DEFAULT_INSETS, 0, 0),								
								} );		

		
		
		// INITIALIZE THE 2nd TAB
		chartPanel = new PivotChartPanel();

		// INITIALIZE THE 3rd TAB
		miscPanel = new JPanel();

		LocalizedLabel suppressColumnLabel = new LocalizedLabel(
				"PivotComponent.SuppressColumn");
		// The order of these items defines the index-to-count mapping used in setConfiguration and
		// getConfiguration.
		suppressCountCombo = new CodeComboBox(new DefaultComboBoxModel(
				new String[] { "Default", "None", "1", "2", "3", "4", "5",
						"6", "7", "8", "9", "10" }));
		suppressCountCombo.setPreferredSize(new Dimension(200, 22));

		// Name/value table for miscellaneous settings. The name cell offers four known keys in an
		// editable combo, so other keys can still be typed.
		EditableTable miscSettingsTablePanel = new EditableTable(
				new String[] { "Name", "Value" }) {
			private JComboBox settingKeyCombo;

			@Override
			protected void initComponents() {
				super.initComponents();
				settingKeyCombo = new JComboBox(new String[] {
						"ROW-TOTAL-DISPLAY", "GRAND-TOTAL-DISPLAY",
						"AUTO-COLUMN-WIDTH", "AUTO-COLUMN-WIDTH-MARGIN" });
				settingKeyCombo.setEditable(true);
			}

			@Override
			public void onValueChanged(Object newValue) {
				super.onValueChanged(newValue);
				// Re-run on every new value: the name column gets the key combo as editor, and a
				// click count of 0 lets the default editor start on any mouse event.
				table.getColumnModel().getColumn(0).setCellEditor(
						new DefaultCellEditor(settingKeyCombo));
				((DefaultCellEditor) table.getDefaultEditor(Object.class))
						.setClickCountToStart(0);
			}
		};
		LocalizedLabel miscSettingsLabel = new LocalizedLabel(
				"PivotComponent.MiscSettings");
		miscSettingsPanel = new CellEditorPanel(miscPanel,
				miscSettingsTablePanel, true);
		miscSettingsPanel.setEnabledState(false, true, true);

		verticalLabelsBox = new CheckBoxField(
				"PivotComponent.VerticalPivotLabels");
		LocalizedLabel headerHeightLabel = new LocalizedLabel(
				"PivotComponent.VerticalHeaderHeight");
		headerHeightField = new LabeledTextField(new TextDocuments.NumericDocument(2));

		// Labels sit in grid column 0 and their controls from column 1, in rows 0 to 2: suppress
		// count, header height with vertical labels, then miscellaneous settings.
		GridItem miscItems[] = {
				new GridItem(suppressColumnLabel, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(suppressCountCombo, 1, 0, 3, 1, 1, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(headerHeightLabel, 0, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(headerHeightField, 1, 1, 1, 1, 0.5, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(verticalLabelsBox, 2, 1, 1, 1, 0.5, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(miscSettingsLabel, 0, 2, 1, 1, 0, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(miscSettingsPanel, 1, 2, 3, 1, 1, 0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0) };
		GridItem.layout(miscPanel, miscItems);

		JPanel advancedPanel = new JPanel(new BorderLayout());
		// Placed at NORTH so the settings keep their preferred height instead of stretching over
		// the tab.
		advancedPanel.add(miscPanel, BorderLayout.NORTH);

		tabs = new JTabbedPane();
		tabs.setFont(tabs.getFont().deriveFont(Font.PLAIN, 12f));
		// Add the sub tabs
		tabs.add(SMDResourceBundle.getInstance().getLabel(
				"PivotComponent.pivotTableComponent"), pivotTablePanel);
		tabs.add(SMDResourceBundle.getInstance().getLabel(
				"PivotComponent.pivotChartConfig"), chartPanel.getComponent());
		tabs.add(SMDResourceBundle.getInstance().getLabel(
				"PivotComponent.advanced"), advancedPanel);
		mainPanel.add(tabs, BorderLayout.CENTER);

	}

	/**
	 * Gets current pivot configuration.
	 * 
	 * @return Configuration
	 */
	public PivotConfiguration getConfiguration() {
		// Builds a new configuration on every call from the current widget state. Nothing is
		// cached between calls.
		PivotConfiguration pivotConfiguration = new PivotConfiguration();

		List rows = pivotsTable.getRows();
		List fields = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			PivotField field = new PivotField();
			// The encoded properties are decoded first and the column is set afterwards, so the
			// column from the table cell is converted to its alias and stored last.
			field.decode((String) ((List) rows.get(i)).get(1));
			field.setColumn(toAlias((String) ((List) rows.get(i)).get(0)));
			fields.add(field);
		}
		pivotConfiguration.setPivots(fields);

		List rows2 = rowsTable.getRows();
		List fields2 = new ArrayList();
		for (int i = 0; i < rows2.size(); i++) {
			PivotField field = new PivotField();
			field.decode((String) ((List) rows2.get(i)).get(1));
			field.setColumn(toAlias((String) ((List) rows2.get(i)).get(0)));
			fields2.add(field);
		}
		pivotConfiguration.setRowFields(fields2);

		List rows3 = measuresTable.getRows();
		List measures = new ArrayList();
		for (int i = 0; i < rows3.size(); i++) {
			List row = (List) rows3.get(i);
			PivotMeasure pivotMeasure = new PivotMeasure();
			pivotMeasure.setColumn(toAlias((String) row.get(0)));
			// Converts the function label shown in the table back to its catalog code.
			pivotMeasure.setFunction(OptionCatalog.toCode(
					"PIVOT_FUNCTIONS_DATABASE_DISPLAY", (String) row.get(1)));
			pivotMeasure.decode((String) row.get(2));
			measures.add(pivotMeasure);
		}
		pivotConfiguration.setMeasures(measures);

		pivotConfiguration.setShowGroupTotal(groupTotalBox.isSelected());
		pivotConfiguration.setShowGrandTotal(grandTotalBox.isSelected());
		pivotConfiguration.setShowRowTotal(rowTotalBox.isSelected());

		pivotConfiguration.setGroupPivotByMeasures(groupByMeasuresBox
				.isSelected());
		pivotConfiguration.setShowAsChart(showAsChartBox.isSelected());
		pivotConfiguration.setExecuteOnServer(executeOnServerBox.isSelected());

		pivotConfiguration.setChartConfig(chartPanel.getConfiguration());

		// Undoes the +1 offset, so "Default" at index 0 is stored as -1.
		pivotConfiguration.setSuppressDuplicateCount(suppressCountCombo
				.getSelectedIndex() - 1);

		pivotConfiguration.setMiscSettings((List) miscSettingsPanel
				.getCurrentValue());
		 pivotConfiguration.setVerticalPivotHeaders(verticalLabelsBox.isSelected());
		 // -1 is passed as the fallback, matching the unset value that setConfiguration shows as
		 // an empty field.
		 pivotConfiguration.setHeaderHeight(Utils.getInt(headerHeightField.getText(),-1));
			 
		return pivotConfiguration;
	}

	/**
	 * The editor keeps DefaultCellEditor's handling, but the component it shows is a
	 * CellEditorPanel wrapping a FieldEditorPanel. The cell's encoded string is applied when
	 * editing starts, and the panel's text is returned when editing stops.
	 */
	public DefaultCellEditor createFieldCellEditor(final Component parent) {
		DefaultCellEditor cellEditor = new DefaultCellEditor(
				new JTextField()) {
			private CellEditorPanel editor = new CellEditorPanel(parent,
					new FieldEditorPanel(), true);

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				// The base call still gives the value to DefaultCellEditor's delegate. The text
				// field it returns is not shown.
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				editor.setEnabledState(false, true, true);
				editor.applyValue(Utils.getString(value));
				return editor;
			}

			@Override
			public Object getCellEditorValue() {
				super.getCellEditorValue();
				return editor.getText();
			}
		};
		// A single click on the cell opens the popup editor.
		cellEditor.setClickCountToStart(1);
		return cellEditor;
	}

	/**
	 * Same pattern as createFieldCellEditor, but it wraps a MeasureEditorPanel for the measure
	 * properties cell.
	 */
	public DefaultCellEditor createMeasureCellEditor(final Component parent) {
		DefaultCellEditor cellEditor = new DefaultCellEditor(
				new JTextField()) {
			private MeasureEditorPanel component = new MeasureEditorPanel();
			private CellEditorPanel editor = new CellEditorPanel(parent, component,
					true);

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				super.getTableCellEditorComponent(table, value, isSelected,
						row, column);
				editor.setEnabledState(false, true, true);
				editor.applyValue(Utils.getString(value));
				return editor;
			}

			@Override
			public Object getCellEditorValue() {
				super.getCellEditorValue();
				return editor.getText();
			}
		};
		cellEditor.setClickCountToStart(1);
		return cellEditor;
	}

	/**
	 * Popup content for a measure's extra properties. onValueChanged decodes the cell string into
	 * a PivotMeasure and fills the fields, and getValue builds a new PivotMeasure and returns its
	 * encoded string. Column and function are not edited here because they have their own table
	 * cells.
	 */
	private class MeasureEditorPanel extends JPanel implements CellEditorPanel.EditorHandler {
		
		private LabeledTextField displayField;
		private LabeledTextField columnWidthField;
		private LabeledTextField extraInfoField;
		private CodeComboBox operationCombo;
		private CellEditorPanel formulaEditor;
		private JLabel formulaLabel;

		public MeasureEditorPanel() {
			initLayout();
		}

		private void initLayout() {
			JPanel displayPanel = new JPanel();
			LocalizedLabel displayLabel = new LocalizedLabel("PivotDialog.display");
			displayField = new LabeledTextField(150);

			LocalizedLabel columnLabel = new LocalizedLabel(
					"PivotDialog.columnWidth");
			columnWidthField = new LabeledTextField(
					new TextDocuments.NumericDocument(2), 150);

			LocalizedLabel operationLabel = new LocalizedLabel(
					"PivotDialog.Operation");
			// Offers the operation labels from the catalog. getValue stores the matching catalog
			// code as an int.
			operationCombo = new CodeComboBox(new DefaultComboBoxModel(
					OptionCatalog.getLabels("PIVOT_OPERATIONS")));
			
			LocalizedLabel extraLabel = new LocalizedLabel(
				"PivotDialog.ExtraInfo");
			extraInfoField = new LabeledTextField();
			
			formulaLabel = new LocalizedLabel("PivotDialog.Formula");
			// Nested popup editor for the formula. Its text area, reached through the
			// EditorOptions owner, gets a context menu for inserting names.
			formulaEditor = new CellEditorPanel(
					this, new EditorOptions(), true);
			final JTextArea textArea = ((EditorOptions) formulaEditor
					.getOwner()).getTextArea();
			// adds context menu
			textArea.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The modifiers must equal BUTTON3_MASK exactly, so the menu opens on a
					// right-click only when no modifier key is held. It appears at the click
					// point.
					if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
						createFunctionMenu(textArea).show((Component)e.getSource(), e.getX(), e.getY());
					}
				}
			});
			
			GridItem items[] = {
					new GridItem(displayLabel, 0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(displayField, 1, 0, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(columnLabel, 0, 1, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(columnWidthField, 1, 1, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(formulaLabel, 0, 2, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(formulaEditor, 1, 2, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(operationLabel, 0, 3, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(operationCombo, 1, 3, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(extraLabel, 0, 4, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(extraInfoField, 1, 4, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0) };
			GridItem.layout(displayPanel, items);
			add(displayPanel, BorderLayout.CENTER);

			setPreferredSize(new Dimension(285, 175));
		}

		/**
		 * Builds a new menu on each right-click, so the column items follow the latest
		 * columnNameArray. Spaces in column names become underscores for both the item label and
		 * the inserted text: "Order Date" inserts "Order_Date".
		 */
		public JPopupMenu createFunctionMenu(JTextArea textArea) {
			JPopupMenu contextMenu = new JPopupMenu();

			JMenu columnMenu = new JMenu(SMDResourceBundle.getInstance()
					.getMenu("PivotDialog.Column"));
			 
			for (String columnName : columnNameArray) {
				columnName = Utils.replace(columnName, " ", "_");
				JMenuItem menuItem = new JMenuItem(columnName);
				menuItem.addActionListener(new InsertTextListener(textArea,
						columnName));
				columnMenu.add(menuItem);
			}
			contextMenu.add(columnMenu);

			contextMenu.addSeparator();

			JMenu functionMenu = new JMenu(SMDResourceBundle.getInstance()
					.getMenu("PivotDialog.Function"));
			
			for (String functionName : functionNames) {
				functionName = Utils.replace(functionName, " ", "_");
				JMenuItem menuItem = new JMenuItem(functionName);
				menuItem.addActionListener(new InsertTextListener(textArea,
						functionName));
				functionMenu.add(menuItem);
			}
			contextMenu.add(functionMenu);

			return contextMenu;
		}

		/**
		 * Applies the single flag to all three enabled states of the formula editor.
		 */
		public void setEnabledState(boolean politeEnabled) {
			formulaEditor.setEnabledState(politeEnabled, politeEnabled,
					politeEnabled);
		}

		/**
		 * An empty or null cell value leaves the measure at its defaults instead of decoding.
		 */
		public void onValueChanged(Object value) {
			String val = Utils.getString(value);
			PivotMeasure measure = new PivotMeasure();
			if (!Utils.checkNullEmpty(val))
				measure.decode(val);
			displayField.setText(measure.getDisplay());
			// A column width of 0 means unset and shows as an empty field; getValue maps an empty
			// field back to 0.
			if (measure.getColumnWidth() == 0)
				columnWidthField.setText("");
			else
				columnWidthField.setText(String.valueOf(measure.getColumnWidth()));
			// The int operation is turned into its string code and then into the catalog label
			// that the combo holds.
			operationCombo.setSelectedItem(OptionCatalog.toLabel(
					"PIVOT_OPERATIONS", String.valueOf(measure.getOperation())));
			extraInfoField.setText(measure.getExtraInfo());
			formulaEditor.applyValue(measure.getFormula());
		}

		public Object getValue() {
			PivotMeasure measure = new PivotMeasure();
			measure.setDisplay(displayField.getText());
			// An empty width field is stored as 0, the unset value that onValueChanged shows as
			// empty.
			if (Utils.checkNullEmpty(columnWidthField.getText()))
				measure.setColumnWidth(0);
			else
				measure.setColumnWidth(Integer.parseInt(columnWidthField.getText()));
			// Converts the selected label back to its code, then to an int for the measure.
			measure.setOperation(Utils.getInt(OptionCatalog.toCode(
					"PIVOT_OPERATIONS", (String) operationCombo
							.getSelectedItem())));
			measure.setExtraInfo(extraInfoField.getText());
			measure.setFormula(formulaEditor.getText());

			return measure.getOtherInfoString();
		}

		public Component getComponent() {
			return this;
		}

		public void attach(CellEditorPanel popup) {
		}

		public boolean isValueValid() {
			return true;
		}
	}

	/**
	 * Inserts its fixed text into the formula area at the caret, replacing any selected text.
	 */
	private static class InsertTextListener implements ActionListener {
		private String insertedText;

		private JTextArea textArea;

		public InsertTextListener(JTextArea textArea, String insertedText) {
			this.insertedText = insertedText;
			this.textArea = textArea;
		}

		public void actionPerformed(ActionEvent e) {
			textArea.replaceSelection(insertedText);
		}
	}

	/**
	 * Popup content for a pivot or row field's properties: sort column, value count, bands, group
	 * style and sort direction, all encoded through PivotField.
	 */
	private class FieldEditorPanel extends JPanel implements CellEditorPanel.EditorHandler {
		private JComboBox sortColumnCombo, styleCombo;
		private JCheckBox descendingBox;

		private String[] bandHeaders = { "Start", "End", "Display" };
		private CellEditorPanel bandsEditor;

		public FieldEditorPanel() {
			super();

			// Bands editor whose table has Start/End/Display columns. It converts between the
			// comma-separated band tokens and table rows in both directions.
			bandsEditor = new CellEditorPanel(this, new EditableTable(
					bandHeaders, true) {
				@Override
				protected void initComponents() {
					super.initComponents();
					setPreferredSize(new Dimension(350, 200));
				}

				@Override
				public void onValueChanged(Object value) {
					// Each comma-separated token is parsed into a list of at least three elements.
					// When the second element is null, the band is open-ended: a first value
					// ending in "-" becomes an upper bound, so "100-" gives [null, "100",
					// display], and any other value becomes a lower bound with "+" removed, so
					// "50+" gives ["50", null, display].
					List rows = new ArrayList();
					List bands = Utils.getValueAsList((String) value, ",");
					for (int i = 0; i < bands.size(); i++) {
						List band = PivotManager.parseBandToken((String) bands
								.get(i));
						assert band.size() >= 3 : "Pivot Band token is not created properly";
						List row = new ArrayList();
						if (band.get(1) != null)
							row = band;
						else {
							String firstValue = (String) band.get(0);
							if (firstValue.endsWith("-")) {
								row.add(null);
								row.add(firstValue.substring(0, firstValue
										.length() - 1));
							} else {
								row.add(Utils.replace(firstValue, "+", ""));
								row.add(null);
							}
							row.add(band.get(2));
						}
						rows.add(row);
					}
					super.onValueChanged(rows);
				}

				@SuppressWarnings("unchecked")
				@Override
				public Object getValue() {
					// Rebuilds one token per row: end only gives "end-", both give "start-end",
					// and start only gives "start+". A non-empty display is appended after ":".
					// For example, start "10", end "20" and display "Low" give "10-20:Low".
					List rows = (List) super.getValue();
					List tokens = new ArrayList();
					for (int i = 0; i < rows.size(); i++) {
						List row = (List) rows.get(i);
						String start = (String) row.get(0);
						String end = (String) row.get(1);
						String name = Utils.getString(row.get(2));

						String token = null;
						if (Utils.checkNullEmpty(start)) {
							if (!Utils.checkNullEmpty(end))
								token = wrapNegative(end) + "-";
						} else {
							if (!Utils.checkNullEmpty(end))
								token = wrapNegative(start) + "-"
										+ wrapNegative(end);
							else
								token = wrapNegative(start) + "+";
						}
						if (!Utils.checkNullEmpty(name)) {
							token += ":" + name;
						}
						tokens.add(token);
					}
					return Utils.getCommaSeparatedString(tokens);
				}

				// Parentheses keep a value's minus sign apart from the "-" that the token places
				// between start and end, so start "-5" and end "10" give "(-5)-10".
				private String wrapNegative(String str) {
					if (str.startsWith("-"))
						str = "(" + str + ")";
					return str;
				}
			}, true);

			initLayout();
		}

		/**
		 * Value-count choices, where "All" maps to -1 and every other item is parsed as an int.
		 */
		private JComboBox rowCountCombo;

		private void initLayout() {
			JPanel panel = new JPanel();

			// After the inserts, index 0 is the empty entry, index 1 is the grand-total entry and
			// the column names follow. Selecting null starts with nothing chosen.
			sortColumnCombo = new JComboBox();
			// Editable model for server mode
			sortColumnCombo.setEditable(serverMode);

			sortColumnCombo.setPreferredSize(new Dimension(200, 20));
			sortColumnCombo.setModel(new DefaultComboBoxModel(columnNameArray));
			// index 1 after the empty entry is stored as sort column "-1"
			sortColumnCombo.insertItemAt("Pivot Grand Total", 0);
			// empty entry so that the user can deselect
			sortColumnCombo.insertItemAt("", 0);
			sortColumnCombo.setSelectedItem(null);

			descendingBox = new JCheckBox(SMDResourceBundle.getInstance()
					.getLabel("PivotDialog.Descending"));

			JLabel bandsLabel = new JLabel(SMDResourceBundle.getInstance()
					.getLabel("PivotDialog.PivotBands"));

			bandsEditor.setEnabledState(false, true, true);

			JLabel sortColumnLabel = new JLabel(SMDResourceBundle
					.getInstance().getLabel("PivotDialog.PivotSortColumn"));

			String rowItems [] = { "All", "1", "2", "3", "4", "5", "6", "7", "8",
					"9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
					"19", "20", "25", "30", "35", "40", "50", "60", "70", "80",
					"90", "100", "150", "200", "250", "300", "350", "400",
					"450", "500", "600", "700", "800", "900","1000" };
			rowCountCombo = new JComboBox(rowItems);
			rowCountCombo.setPreferredSize(new Dimension(200, 20));

			JLabel rowCountLabel = new JLabel(SMDResourceBundle
					.getInstance().getLabel("PivotDialog.RowCount"));

			rowCountLabel.setToolTipText(SMDResourceBundle.getInstance()
					.getString("PivotDialog.RowCount.tooltip"));
			rowCountCombo.setToolTipText(SMDResourceBundle.getInstance()
					.getString("PivotDialog.RowCount.tooltip"));

			JLabel styleLabel = new JLabel(SMDResourceBundle.getInstance()
					.getLabel("PivotDialog.style"));

			// Index 0 is the empty entry, stored as group style -1, so "style" + 1 at index 1 maps
			// to group style 0.
			String[] groupStyles = new String[9];
			for (int i = 0; i < groupStyles.length; i++)
				groupStyles[i] = SMDResourceBundle.getInstance().getString(
						"PivotDialog.style")
						+ (i + 1);
			styleCombo = new JComboBox(groupStyles);
			// empty entry so that the user can deselect
			styleCombo.insertItemAt("", 0);
			styleCombo.setPreferredSize(new Dimension(200, 20));

			GridItem items[] = {
					new GridItem(sortColumnLabel, 0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(sortColumnCombo, 1, 0, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(rowCountLabel, 0, 1, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(rowCountCombo, 1, 1, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(bandsLabel, 0, 2, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(bandsEditor, 1, 2, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(styleLabel, 0, 3, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(styleCombo, 1, 3, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0),
					new GridItem(descendingBox, 0, 4, 3, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.TIGHT_INSETS, 0, 0) };

			GridItem.layout(panel, items);
			add(panel, BorderLayout.NORTH);

			setPreferredSize(new Dimension(300, 175));
		}

		/**
		 * Fills the controls from the encoded cell string, with an empty string giving a default
		 * PivotField. A sort column of "-1" selects the grand-total entry at index 1, and any
		 * other value is mapped from alias to display name first.
		 */
		public void onValueChanged(Object value) {
			String cellString = Utils.getString(value);
			PivotField field = new PivotField();
			if (!Utils.checkNullEmpty(cellString))
				field.decode(cellString);
			if ("-1".equals(field.getSortColumn()))
				sortColumnCombo.setSelectedIndex(1);
			else
				sortColumnCombo.setSelectedItem(toColumn(field.getSortColumn()));
			// -1 means all values and selects "All". Other counts are selected by their text.
			int rowCount = field.getValueCount();
			if(rowCount!=-1)
				rowCountCombo.setSelectedItem(String.valueOf(rowCount));
			else
				rowCountCombo.setSelectedIndex(0);
			 
			bandsEditor.applyValue(field.getBands());
			// Group style -1 selects the empty entry at index 0, and style n selects index n+1.
			styleCombo.setSelectedIndex(field.getGroupStyle() + 1);
			// The stored sort order is true for ascending, so the descending box shows its
			// negation; getValue negates it back.
			descendingBox.setSelected(!field.getSortOrder());
		}

		/**
		 * Encodes the current controls back into a PivotField string, reversing each mapping in
		 * onValueChanged.
		 */
		public Object getValue() {
			PivotField field = new PivotField();

			// Index 1 is the grand-total entry, stored as "-1". Any other item, including the
			// empty entry, goes through toAlias.
			if (sortColumnCombo.getSelectedIndex() == 1)
				field.setSortColumn("-1");
			else
				field.setSortColumn(toAlias((String) sortColumnCombo
						.getSelectedItem()));
			if (((String) rowCountCombo.getSelectedItem()).equals("All"))
				field.setValueCount(-1);
			else
				field.setValueCount(Integer
						.parseInt((String) rowCountCombo.getSelectedItem()));
			field.setBands((String) bandsEditor.getCurrentValue());
			field.setGroupStyle(styleCombo.getSelectedIndex() - 1);
			// The stored sort order is true for ascending, so an unchecked descending box stores
			// true.
			field.setSortOrder(!descendingBox.isSelected());

			return field.getOtherInfoString();
		}

		public Component getComponent() {
			return this;
		}

		public void attach(CellEditorPanel popup) {

		}

		public boolean isValueValid() {
			return true;
		}
	}

}
