/*
 * A modal dialog for editing a report filter as a table of rows, each with column, operator,
 * value, ignore-case flag and join type. loadFilter must run before the dialog is used: it stores
 * the column lists, precomputes each column's distinct values, fills the table model from an
 * existing Filter (or empties it) and installs the per-column cell editors. A table-model listener
 * rebuilds a Filter from the rows through buildFilter on each model change and writes its string
 * into the text area. The Apply, Cancel and Clear buttons set the applied flag and hide the
 * dialog, and getFilter then rebuilds the result from the rows.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ColumnData;
import com.prinonex.common.Filter;
import com.prinonex.common.FilterItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class FilterDialog extends JDialog {

  private JTable filterTable;
  private DefaultTableModel tableModel;
  private TableButtonPanel tablePanel;
  private JButton addButton;
  private JButton deleteButton;
  private UndoableTextArea filterTextField;
  private List<String> columnNames;
  private List<ColumnData> columns;
  /**
   * For each column, the sorted distinct non-empty string forms of its values in the row data; the
   * value editor offers these in its combo box.
   */
  private Map<ColumnData, String[]> columnValues; 

  /**
   * Apply and Clear set this to true and Cancel sets it to false; getFilter returns null unless it
   * is true.
   */
  private boolean applied = false;

  private JCheckBox showDetailCheckBox;

  /**
   * Labels for the five table columns; indexes 0 to 4 here are the column positions used by every
   * getValueAt, setValueAt and editor setup below.
   */
  private final String[] columnHeaders = new String[] {
    SMDResourceBundle.getInstance().getString("FilterDialog.ColumnName"), 
    SMDResourceBundle.getInstance().getString("FilterDialog.Operator"),
    SMDResourceBundle.getInstance().getString("FilterDialog.Value"),
    SMDResourceBundle.getInstance().getString("FilterDialog.IgnoreCase"),
    SMDResourceBundle.getInstance().getString("FilterDialog.JoinType"),
  };

  public FilterDialog(SimpleReportContainer simpleReportContainer) {
    super(IconLoader.getParentFrame(simpleReportContainer.getComponent()), true);
    initComponents();
    setTitle(SMDResourceBundle.getInstance().getTitle("FilterDialog"));
    setSize(700, 250);
    setLocationRelativeTo(ReportPeer.getInstance().getParentComponent());
  }

  public void loadFilter(Filter filter, List<String> columnNames, final List<ColumnData> columns, List<List<Object>> rowData) {
    this.columnNames = columnNames;
    this.columns = columns;

    // The column lists are assigned before setDataVector because that call fires the model
    // listener, whose buildFilter reads columnNames and columns.
    this.columnValues = buildColumnValues(rowData, this.columns);

    if (filter == null) {
      tableModel.setDataVector((Object[][]) null, columnHeaders);
    }
    else {
      List filterItems = filter.getFilterItems();
      Object[][] data = new Object[filterItems.size()][];
      for (int i = 0; i < filterItems.size(); i++) {
        FilterItem filterItem = (FilterItem) filterItems.get(i);
        Object[] row = new Object[6];
        // With a name list, column 0 holds the name string; without one, it holds the ColumnData
        // object itself. The value editor and buildFilter branch the same way to get the
        // ColumnData back.
        if (columnNames != null) {
          row[0] = filterItem.getColumnName();
        }
        else {
          row[0] = filterItem.getColumn();
        }
        row[1] = filterItem.getOperator();
        row[2] = filterItem.getValue();
        row[3] = filterItem.isIgnoreCase();
        row[4] = filterItem.getJoinType();
        row[5] = String.valueOf(filterItem.getColumnClass());
        data[i] = row;
      }

      tableModel.setDataVector(data, columnHeaders);
      showDetailCheckBox.setSelected(filter.isShowDetailFilter());
    }
    // This runs after setDataVector, so the stored filter text replaces the text the model
    // listener generated from the new rows.
    filterTextField.setText(filter == null ? "" : filter.getFilterText());

    // Column Name
    JComboBox columnNamesComboBox = null;
    // The combo lists the same kind of object that column 0 holds for loaded rows, either names or
    // ColumnData objects.
    if (columnNames != null) {
      columnNamesComboBox = new JComboBox(new DefaultComboBoxModel(columnNames.toArray()));
    }
    else {
      columnNamesComboBox = new JComboBox(new DefaultComboBoxModel(columns.toArray()));
    }

    filterTable.getColumnModel().getColumn(0).setCellEditor(
      new DefaultCellEditor(columnNamesComboBox));
    filterTable.getColumnModel().getColumn(0).setPreferredWidth(125);

    // Operator
    final JComboBox operatorsComboBox = new JComboBox(new DefaultComboBoxModel(Filter.getOperators()));
    filterTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(operatorsComboBox));
    JCheckBox ignoreCaseCheckBox = new JCheckBox();
    filterTable.getColumnModel().getColumn(1).setPreferredWidth(100);

    // Value
    filterTable.getColumnModel().getColumn(2).setPreferredWidth(175);

    // Ignore Case
    ignoreCaseCheckBox.setHorizontalAlignment(SwingConstants.CENTER); // Horizontal Alignment Center
    filterTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(ignoreCaseCheckBox));
    filterTable.getColumnModel().getColumn(3).setCellRenderer(new BooleanCellRenderer());
    filterTable.getColumnModel().getColumn(3).setPreferredWidth(75);

    // JoinType
    JComboBox joinTypeComboBox = new JComboBox(new DefaultComboBoxModel(new String[] {"AND", "OR"}));
    filterTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(joinTypeComboBox));
    filterTable.getColumnModel().getColumn(4).setPreferredWidth(75);

    // Value editor: date field for date columns, editable combo box of known values otherwise
    DefaultCellEditor cellEditor = new DefaultCellEditor(new LabeledTextField()) {
      private LabeledTextField inputField = new LabeledTextField();
      private DateField dateField = new DateField(FilterDialog.this, new SimpleDateFormat("yyyy-MM-dd"), false);
      private JComboBox comboBox = new JComboBox();
      {
        comboBox.setEditable(true);
      }

      private Component editorComponent;

      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                   int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ColumnData columnData = null;
        boolean isDate = false;
        // Names are matched case-insensitively by position, which relies on columnNames and
        // columns being parallel lists. For example, with names ["Amount", "Date"] and a cell
        // holding "date", index 1 selects columns.get(1). An unmatched name leaves columnData null
        // and falls through to the plain text field.
        if (tableModel.getValueAt(row, 0) != null) {
          String selectedColumnName = Utils.getString(tableModel.getValueAt(row, 0));
          if (FilterDialog.this.columnNames != null) {
            int index = Utils.getIndexIgnoreCase(FilterDialog.this.columnNames, selectedColumnName);

            if (index >= 0) {
              columnData = FilterDialog.this.columns.get(index);
            }
          }
          else {
            columnData = (ColumnData) tableModel.getValueAt(row, 0);
          }

          // A date picker is used only when the column class is exactly java.util.Date.
          isDate = columnData != null && Date.class.equals(columnData.getColumnClass());
        }

        if (isDate) {
          editorComponent = dateField;
          dateField.applyValue(Utils.getString(value));
        }
        else if (columnData != null) {
          // The combo is editable, so values not in the list can still be typed in.
          comboBox.setModel(new DefaultComboBoxModel(columnValues.get(columnData)));
          comboBox.setSelectedItem(Utils.getString(value));
          editorComponent = comboBox;
        }
        else {
          inputField.setText(Utils.getString(value));
          editorComponent = inputField;
        }

        return editorComponent;
      }

      public Object getCellEditorValue() {
        super.getCellEditorValue();
        // The value is read from whichever component getTableCellEditorComponent handed out last.
        if (editorComponent instanceof DateField) {
          return dateField.getDateText();
        }
        else if (editorComponent instanceof JComboBox) {
          return Utils.getString(comboBox.getSelectedItem());
        }
        else {
          return inputField.getText();
        }
      }

      public boolean stopCellEditing() {
        if (editorComponent instanceof JComboBox) {
          // Calling actionPerformed makes the combo take the text typed into its editor as the
          // selected item. Without it, a typed value that had not been committed would be lost
          // when getCellEditorValue reads getSelectedItem.
          comboBox.actionPerformed(new ActionEvent(this, 0, ""));
        }

        return super.stopCellEditing();
      }
    };
    // With a click count of 1, a single click starts editing a value cell.
    cellEditor.setClickCountToStart(1);
    filterTable.getColumnModel().getColumn(2).setCellEditor(cellEditor);
    if (filterTable.getDefaultEditor(Object.class) != null) { // start editing other cells with a single click
      ((DefaultCellEditor) filterTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
    }
  }

  private void initComponents() {
    JPanel panel = new JPanel();

    addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
    addButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A new row starts with join type AND and ignore case checked. buildFilter skips the row
          // until both its column and its operator are filled in.
          tableModel.addRow(new Vector());
          tableModel.setValueAt("AND", tableModel.getRowCount() - 1, 4);
          tableModel.setValueAt(Boolean.TRUE, tableModel.getRowCount() - 1, 3);
        }
      });

    deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
    deleteButton.setEnabled(false);
    deleteButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // delete selected rows
          int[] selectedRows = filterTable.getSelectedRows();
          // Rows are removed from the highest index down so that each removal leaves the remaining
          // indexes valid. For selected rows [1, 3], removing 3 and then 1 is correct, but
          // removing 1 first would move old row 3 to index 2.
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            tableModel.removeRow(selectedRows[i]);
          }
        }
      });

    tableModel = new DefaultTableModel();
    filterTable = new JTable(tableModel);
    filterTable.setRowHeight(22);
    filterTable.getTableHeader().setPreferredSize(new Dimension(1500, 22));
    filterTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
    tablePanel = new TableButtonPanel(filterTable, addButton, deleteButton, null);

    // Keeps the text area in step with the rows, so any direct edits to the text are overwritten
    // by the next table change.
    tableModel.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        updateFilterText();
      }
    });
    filterTextField = new UndoableTextArea();
    showDetailCheckBox = new CheckBoxField("FilterDialog.ShowDetailFilter");

    GridItem.addAll(panel, new GridItem[]{
      new GridItem(tablePanel, 0, 0, 2, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(addButton, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIRST_BUTTON_INSETS, 0, 0),
      new GridItem(deleteButton, 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.NEXT_BUTTON_INSETS, 0, 0),
      new GridItem(showDetailCheckBox, 0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
    });

    ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {

      public void onOk() {
        applied = true;
        hideAfterEdit();
      }

      public void onCancel() {
        applied = false;
        hideDialog();
      }

      public void onNo() {
        // Clear empties the rows, and the listener regenerates the text from the now empty filter.
        // Because applied is true, getFilter then returns a Filter with no items instead of null,
        // which lets callers tell clearing apart from cancelling.
        applied = true; // just to consider it as applied
        filterTextField.setText(null);
        tableModel.setDataVector((Object[][]) null, columnHeaders);
        tableModel.fireTableDataChanged();
        hideAfterEdit();
      }
    }, true, SMDResourceBundle.getInstance().getCommonString("apply.label"), true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), true, SMDResourceBundle.getInstance().getCommonString("clear.label"));
    // Pressing Enter in the dialog triggers Apply.
    getRootPane().setDefaultButton(buttonPanel.getOkButton());

    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }



  private void updateFilterText() {
    Filter filter = buildFilter();
    filterTextField.setText(filter.getFilterString());
  }

  /**
   * A row is skipped if its column or operator is empty, or if its name matches no entry in
   * columnNames. The column's class goes through Filter.convertColumnClass, and the operator and
   * value are stored as strings.
   */
  private Filter buildFilter() {
    Filter filter = new Filter();
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) continue;
      ColumnData column = null;
      String selectedColumnName = Utils.getString(tableModel.getValueAt(i, 0));
      if (columnNames != null) {
        int index = Utils.getIndexIgnoreCase(columnNames, selectedColumnName);
        if (index < 0) continue;
        column = columns.get(index);
      }
      else {
        column = (ColumnData) tableModel.getValueAt(i, 0);
      }

      FilterItem filterItem = new FilterItem(
        selectedColumnName,
        column.getColumnName(),
        Filter.convertColumnClass(column.getColumnClass()),
        Utils.getString(tableModel.getValueAt(i, 1)),
        Utils.getString(tableModel.getValueAt(i, 2)));
      filterItem.setIgnoreCase(((Boolean) tableModel.getValueAt(i, 3)));
      filterItem.setJoinType((String) tableModel.getValueAt(i, 4));
      filter.getFilterItems().add(filterItem);
    }
    // The show-detail checkbox is read on every rebuild, so the built filter reflects the checkbox
    // state at the moment of the call.
    filter.setShowDetailFilter(showDetailCheckBox.isSelected());
    return filter;
  }

  /**
   * Ends the table editing and hides the dialog.
   *
   */
  protected void hideAfterEdit() {
    // Editing is ended before hiding so that a value still being typed reaches the model, and
    // therefore the rebuilt filter and its text.
    IconLoader.stopEditing(filterTable);

    this.setVisible(false);
  }

  /**
   * Each call builds a new Filter from the current rows. It then overrides the generated text with
   * whatever the text area holds.
   */
  public Filter getFilter() {
    Filter filter = null;
    if (applied) {
      filter = buildFilter();
      filter.setFilterText(filterTextField.getText());
    }

    return filter;
  }

  /**
   * Cancel out the edit and close the dialog.
   *
   */
  private void hideDialog() {
    this.setVisible(false);
  }

  /**
   * For column i, this reads element i of every row, so each row needs at least columns.size()
   * entries. The TreeSet removes duplicates and sorts the values, and the empty string is then
   * dropped. For example, the values "b", "", "a", "b" give ["a", "b"]. Because the map is keyed
   * by ColumnData, the value editor's lookup uses that class's equality.
   */
  public static Map<ColumnData, String[]> buildColumnValues(List<List<Object>> rowData, List<ColumnData> columns) {
    Map<ColumnData, String[]> columnValues = new HashMap<ColumnData, String[]>();
    for (int i = 0; i < columns.size(); i++) {
      Set<String> values = new TreeSet<String>();
      for (int j = rowData.size(), k = 0; k < j; k++) {
        values.add(Utils.getString(rowData.get(k).get(i)));
      }
      values.remove("");
      String[] sValues = values.toArray(new String[values.size()]);
      Arrays.sort(sValues);
      columnValues.put(columns.get(i), sValues);
    }
    return columnValues;
  }

}
