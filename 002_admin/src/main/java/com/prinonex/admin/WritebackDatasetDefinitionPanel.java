/*
 * Edits a report's writeback dataset definition: the target table, initial row count, column
 * mappings, key parameters, initial data source and initial SQL. setReportDetails copies the
 * stored definition into the editors. applyToDetails writes the editor values back into the
 * details' definition. hasChanges compares the stored definition with the current editor values,
 * and validateInput requires a table name and at least one column mapping. Table and column
 * choices are fetched from MetadataCache for the controller's data source id, tables when the
 * table popup opens and columns when the mapping editor's value changes.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.common.WritebackReportDefinition;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ListSelectionEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Divided into a top and a bottom section.
 * The top represents the Writeback table, the bottom - initial datasource and SQL.
 */

public class WritebackDatasetDefinitionPanel extends BasePanel {
    /**
     * Supplies the current data source id for metadata lookups and the parameters panel used for
     * key placeholders.
     */
    private ReportController reportSelector;
    private CellEditorPanel tableNameField;
    private LabeledTextField initialRowsField;
    private CellEditorPanel columnMappingsField, writebackParamsField;
    private CellEditorPanel initialSqlField, dataSourceField;
    /**
     * Definition loaded by the last setReportDetails call. hasChanges reads it directly, so it
     * must be non-null before that method is called.
     */
    private WritebackReportDefinition writebackDefinition;
    private ListSelectionEditor tableNameCombo;
    /**
     * Its id is passed to the table lookup in reloadTableNames whenever a data source id is set,
     * so details must be set before the table popup is opened.
     */
    private AdminReportDetails reportDetails;

    public WritebackDatasetDefinitionPanel(ReportController selector) {
        this.reportSelector = selector;
        buildLayout();
    }

    public void setReportDetails(AdminReportDetails details) {
        this.reportDetails = details;
        // Editors are filled only when the details carry a definition. The stored data source id
        // is resolved to a DataSource object through findDataSource, which yields null for an
        // empty id or a server error.
        if(details != null) {
            writebackDefinition = details.getWritebackDatasetDefinition();
            if(writebackDefinition != null) {
                tableNameField.setValue(writebackDefinition.getTableName());
                // The integer row count is shown as text, so 5 appears as "5"; hasChanges relies
                // on the same conversion.
                initialRowsField.setText(String.valueOf(writebackDefinition.getInitialNumberOfRows()));
                columnMappingsField.setValue(writebackDefinition.getColumnMappings());
                writebackParamsField.setValue(details.getWritebackDatasetDefinition().getWritebackParameters());
                initialSqlField.setValue(writebackDefinition.getInitialSQL());
                dataSourceField.setValue(findDataSource(writebackDefinition.getInitialDatasource()));
            }
        } else {
            tableNameField.setValue(null);
            initialRowsField.setText(null);
            columnMappingsField.setValue(null);
            writebackParamsField.setValue(null);
        }
    }

    private void reloadTableNames() {
        try {
            // Without a data source id, tables stays null and the combo receives an empty name
            // list.
            List<TableData> tables = null;
            if(!Utils.checkNullEmpty(reportSelector.getDataSourceId()))
                tables = MetadataCache.getInstance().getTablesForReport(reportSelector.getDataSourceId(), reportDetails.getId(), null);

            List<String> names = new ArrayList<String>();
            if(!Utils.checkNullEmpty(tables))
                for(TableData t : tables)
                    names.add(t.getTableName());

            // The names list and the TableData list are passed together. The final flag becomes
            // true once there are 10 or more names.
            tableNameCombo.setItems(names, tables, names.size() >= 10);
        }
        catch(ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(this, e.getMessage());
        }
    }

    private void buildLayout() {
        BasePanel buttonsPanel = new BasePanel();
        LocalizedLabel fromLabel = new LocalizedLabel("WritebackDatasetDefinitionPanel.tableName", 1);

	    // Normalises the editor's value to one table name: an empty value gives null, a list gives
	    // its first element, and a string is kept. For example, ["ORDERS", "ITEMS"] gives
	    // "ORDERS". Any other type gives null.
	    tableNameCombo = new ListSelectionEditor(null, null, false) {
		    @Override
		    public Object getValue() {
			    Object value = super.getValue();
			    if (Utils.checkNullEmpty(value))
				    return null;
			    if (value instanceof List)
				    return ((List)value).get(0);
			    if (value instanceof String)
				    return Utils.getString(value);
			    return null;
		    }
	    };

        tableNameField = new CellEditorPanel(this, tableNameCombo) {
		@Override
		public Object getResult() {
			return this.getValue();
		}
        
		// Opening the popup reloads the table list first, then shows it beside the field.
		public void openPopup() {
            		// Reloading first makes the popup list reflect the data source that is current
            		// at the moment of opening.
            		WritebackDatasetDefinitionPanel.this.reloadTableNames();
            		openPopupAt(-1, -1);
        	}

        };

        LocalizedLabel initialRowsLabel = new LocalizedLabel("WritebackDatasetDefinitionPanel.initialNoRows");
        initialRowsField = new LabeledTextField(new TextDocuments.LimitedDocument(2));

        //params
        JLabel writebackParamsLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("WritebackDatasetDefinitionPanel.WritebackParas"));
        writebackParamsField = new CellEditorPanel(this, new EditableTable(new String[] {SMDResourceBundle.getInstance().getLabel("WritebackDatasetDefinitionPanel.KeyName"), SMDResourceBundle.getInstance().getLabel("WritebackDatasetDefinitionPanel.KeyValue")}) {
            protected JComboBox keyNameCombo;
            protected JComboBox keyValueCombo;

            @Override
            protected void initComponents() {
                super.initComponents();

                // Builds the fixed key names KEY1 to KEY5. The column mapping editor hides columns
                // with these same names.
                String[] keys = new String[5];
                for(int i = 0; i < keys.length; i ++) keys[i] = "KEY" + (i + 1);
                keyNameCombo = new JComboBox(keys);
                keyValueCombo = new JComboBox();
                keyValueCombo.setEditable(true);
            }

            @Override
            public void onValueChanged(Object value) {
                super.onValueChanged(value);
                // Placeholders are rebuilt on every value change, so newly added report parameters
                // appear. Index 0 always exists because <<MASTER_KEY>> is always appended.
                keyValueCombo.setModel(new DefaultComboBoxModel(getParameterPlaceholders()));
                keyValueCombo.setSelectedIndex(0);

                table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(keyNameCombo));
                table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(keyValueCombo));
            }

            @Override
            public Object getValue() {
                // Drops empty rows and any row with an empty cell, and returns null when nothing
                // remains. For example, [["KEY1","<<A>>"],["KEY2",""]] gives [["KEY1","<<A>>"]].
                List allData = (List)super.getValue();
                if(allData == null) return null;

                //clean up empty lines
                List result = new ArrayList();
                for(Iterator it = allData.iterator(); it.hasNext(); ){
                    List line = (List)it.next();
                    if(Utils.checkNullEmpty(line)) continue;
                    boolean isNull = false;
                    for(Iterator cells = line.iterator(); cells.hasNext(); ) {
                        if(Utils.checkNullEmpty(cells.next())) {
                            isNull = true;
                            break;
                        }
                    }
                    if(!isNull) result.add(line);
                }
                return Utils.checkNullEmpty(result) ? null : result;
            }
        });

        writebackParamsField.setEditState(false, true, true);
        writebackParamsField.setPreferredSize(new Dimension(100, 20));
        //columns panel
        LocalizedLabel columnNamesLabel = new LocalizedLabel("WritebackDatasetDefinitionPanel.columnNames", 1);
        columnMappingsField = new CellEditorPanel(this, new EditableTable(new String[] {SMDResourceBundle.getInstance().getLabel("WritebackDatasetDefinitionPanel.ColumnName"), SMDResourceBundle.getInstance().getLabel("WritebackDatasetDefinitionPanel.ColumnType"), "Read-only"}, true) {
            protected JComboBox typeCombo;
            protected JComboBox columnNameCombo;
            protected JComboBox readOnlyCombo;

            @Override
            protected void initComponents(){
                // The combos are created before super.initComponents(), so they already exist if
                // the superclass uses them.
                typeCombo = new JComboBox(new String[]{"String", "Number", "Date"});
                typeCombo.setSelectedIndex(0);
                columnNameCombo = new JComboBox();
                columnNameCombo.setEditable(true);
                readOnlyCombo = new JComboBox(new String[]{"", "Read-Only"});
                readOnlyCombo.setEditable(false);
                super.initComponents();

                setPreferredSize(new Dimension(400, 200));
            }

            @Override
            public void onValueChanged(Object value) {
                super.onValueChanged(value);
                // Columns are fetched only when both a data source and a table are chosen.
                // Otherwise column 0 keeps whatever editor it had before.
                if(!Utils.checkNullEmpty(reportSelector.getDataSourceId()) && !Utils.checkNullEmpty(getSelectedTableName())) {
                    List cols = new ArrayList();
                    try {
                        // On a server error, cols stays an empty list, so the name combo is given
                        // an empty model after the error is shown.
                        cols = MetadataCache.getInstance().getColumnsForReport(reportSelector.getDataSourceId(), getSelectedTableName(), null);
                    }
                    catch(ServerException e) {
                        DialogUtils.showError(this, e.getMessage());
                    }

                    if(!Utils.checkNullEmpty(cols)) {
                        // The loop iterates over a copy, because removing from cols while
                        // iterating cols itself would throw ConcurrentModificationException.
                        Iterator it = new ArrayList(cols).iterator();
                        while(it.hasNext()) {
                            ColumnData cd = (ColumnData) it.next();
                            // WRITEBACK_ID and KEY1 to KEY5 are matched case-insensitively and
                            // removed from the column choices; the key names are the ones offered
                            // in the parameters table.
                            if(Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "WRITEBACK_ID"))
                                cols.remove(cd);
                            else if(Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "KEY1")
                                    ||Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "KEY2")
                                    ||Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "KEY3")
                                    ||Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "KEY4")
                                    ||Utils.checkEqualsIgnoreNullAndCase(cd.getColumnName(), "KEY5"))
                                cols.remove(cd);
                        }
                    }

                    columnNameCombo.setModel(new DefaultComboBoxModel(Utils.getVector(cols)));
                    table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(columnNameCombo));
                }
                // The type and read-only editors are installed on every change, whether or not
                // columns were fetched.
                table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));
	            table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(readOnlyCombo));
            }

            @Override
            public Object getValue() {
                List allData = (List)super.getValue();
                if(allData == null) return null;
                //clean up empty lines
                List result = new ArrayList();
                for(Iterator it = allData.iterator(); it.hasNext(); ){
                    List line = (List)it.next();
                    if(Utils.checkNullEmpty(line)) continue;
                    boolean isNull = false;
                    // Only the first two cells, name and type, must be filled. The read-only cell
                    // may be blank, since its combo offers "" as a choice.
                    for(int i = 0; i < 2; i ++) {
                        if(Utils.checkNullEmpty(line.get(i))) {
                            isNull = true;
                            break;
                        }
                    }
                    if(!isNull) result.add(line);
                }
                return Utils.checkNullEmpty(result) ? null : result;
            }
        });

        columnMappingsField.setEditState(false, true, true);
        LocalizedLabel initialSqlLabel = new LocalizedLabel("WritebackDatasetDefinitionPanel.initialSQL");
        initialSqlField = new CellEditorPanel(this, new EditorOptions(), true);
        initialSqlField.setEditState(false, true, true);

        LocalizedLabel initialDatasourceLabel = new LocalizedLabel("WritebackDatasetDefinitionPanel.initialDatasource");
        dataSourceField = new CellEditorPanel(this, new DataSourcePopup(),  true);
        dataSourceField.setEditState(false, true, true);

        // The grid has two label and field pairs on each of rows 0 and 1, a separator spanning all
        // six columns on row 2, and the data source and SQL editors on row 3.
        GridItem.layout(buttonsPanel, new GridItem[] {
            // column 1 label, field, column 2 label, field
            new GridItem(fromLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(tableNameField, 1, 0, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(columnNamesLabel, 3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(columnMappingsField, 4, 0, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),

            new GridItem(writebackParamsLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(writebackParamsField, 1, 1, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(initialRowsLabel, 3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(initialRowsField, 4, 1, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),

            new GridItem(DialogUtils.createSeparator(), 0, 2, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),

            // next row of the table
            new GridItem(initialDatasourceLabel, 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(dataSourceField, 1, 3, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(initialSqlLabel, 3, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(initialSqlField, 4, 3, 2, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
        });

        BasePanel centerPanel = new BasePanel();
        centerPanel.add(buttonsPanel, BorderLayout.NORTH);
        add(new JScrollPane(centerPanel), BorderLayout.CENTER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The table name field passes enabled as its first argument, while every other editor
        // passes false there. All editors pass enabled as the third argument.
        tableNameField.setEditState(enabled, true, enabled);
        initialRowsField.setEnabled(enabled);
        columnMappingsField.setEditState(false, true, enabled);
        writebackParamsField.setEditState(false, true, enabled);
        initialSqlField.setEditState(false, true, enabled);
        dataSourceField.setEditState(false, true, enabled);
    }

    private String getSelectedTableName() {
        // Returns the string form of the normalised table name, or null when nothing is chosen.
        return tableNameField.getValue() != null ? Utils.getString(tableNameField.getValue()) : null;
    }

    public void applyToDetails(AdminReportDetails details){
        // The details must already hold a definition; this method only updates it in place.
        WritebackReportDefinition def = details.getWritebackDatasetDefinition();
        def.setTableName(getSelectedTableName());
        // Throws NumberFormatException when the initial rows field is not a number; an empty
        // field leaves the previous value in the definition untouched.
        if(!Utils.checkNullEmpty(initialRowsField.getText()))
            def.setInitialNumberOfRows(Integer.parseInt(initialRowsField.getText()));
        // getResult returns the cleaned lists, so a table with no complete rows stores null.
        def.setColumnMappings((List)columnMappingsField.getResult());
        def.setWritebackParameters((List)writebackParamsField.getResult());
        // A null data source or SQL result leaves the previously stored value in place rather than
        // clearing it.
        if(dataSourceField.getResult() != null )
            def.setInitialDatasource(((DataSource)dataSourceField.getResult()).getId());
        if(initialSqlField.getResult() != null )
            def.setInitialSQL((String)initialSqlField.getResult());
    }

    public boolean hasChanges() {
        // Lists are encoded to strings with the same separators on both sides and compared as
        // text. The row count is also compared as text, so a stored 5 against a field holding "05"
        // counts as a change.
        return !(Utils.checkEqualsIgnoreNull(writebackDefinition.getTableName(), getSelectedTableName())
                && Utils.checkEqualsIgnoreNull(String.valueOf(writebackDefinition.getInitialNumberOfRows()), initialRowsField.getText())
                && Utils.checkEqualsIgnoreNull(Utils.encodeList(writebackDefinition.getColumnMappings(), ":~", "^>"), Utils.encodeList((List)columnMappingsField.getResult(), ":~", "^>"))
                && Utils.checkEqualsIgnoreNull(Utils.encodeList(writebackDefinition.getWritebackParameters(), ":~", "^>"), Utils.encodeList((List)writebackParamsField.getResult(), ":~", "^>"))
                && Utils.checkEqualsIgnoreNull(writebackDefinition.getInitialSQL(), initialSqlField.getResult())
                && Utils.checkEqualsIgnoreNull(writebackDefinition.getInitialDatasource(),
                        dataSourceField.getResult() == null ? null : ((DataSource)dataSourceField.getResult()).getId()));
    }

    public boolean validateInput() {
        // Checks run in order, and the first failure shows its message and returns false. An empty
        // table name is therefore reported before missing columns.
        if(!DialogUtils.validateField(this, tableNameField, SMDResourceBundle.getInstance().getString("WritebackDatasetDefinitionPanel.emptyTableName.msg")))
            return false;
        if(Utils.checkNullEmpty(columnMappingsField.getValue())){
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getString("WritebackDatasetDefinitionPanel.emptyColumns.msg"));
            return false;
        }
        return true;
    }

    /**
     * An empty id returns null without a server call. A ServerException is logged and also yields
     * null, so callers cannot tell a lookup failure from a missing id.
     */
    public static DataSource findDataSource(String id) {
        if(!Utils.checkNullEmpty(id)) {
            try {
                return AdminServerClient.getInstance().getDataSource(id);
            } catch(ServerException se) {
                ClientLogger.logException(se);
                return null;
            }
        }
        return null;
    }

    public String[] getParameterPlaceholders() {
        List allParameters = reportSelector.getParametersPanel().fetchParameters(false);
        List values = new ArrayList();
        if(!Utils.checkNullEmpty(allParameters)) {
            for(int i = 0; i < allParameters.size(); i ++) {
                Parameter p = (Parameter)allParameters.get(i);
                // Each parameter name is upper-cased inside double angle brackets; for example,
                // "region" becomes "<<REGION>>". <<MASTER_KEY>> is always added last, so the array
                // is never empty.
                values.add("<<" + p.getName().toUpperCase() + ">>");
            }
        }
        values.add("<<MASTER_KEY>>");
        return (String[])values.toArray(new String[values.size()]);
    }
}
