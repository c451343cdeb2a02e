/*
 * Edits the overrides of default features as a name/value table. init builds the buttons, the
 * table model, the table and the layout. load needs init to have run: it fills the rows from the
 * overridden defaults map, takes the selectable feature names from the system defaults map, and
 * rebuilds both column editors. The name column stores feature keys and displays localized names
 * through featureNameData, while the value column picks an editor component from the row's feature
 * key. save reads the raw model values into a new map and replaces the overridden defaults map
 * with it.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.DateFormatPopupComponent;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DefaultFeaturesPanel extends ConfigPanel {

    // column name variables
    private final static String[] columnNames = {
            SMDResourceBundle.getInstance().getString("FeatureName.column"),
            SMDResourceBundle.getInstance().getString("FeatureValue.column")};

    // the table model
    protected DefaultTableModel tableModel;

    // the table
    protected JTable table;

    // the table scroll panel
    protected TableButtonPanel tablePanel;

    /**
     * Read by the table model's isCellEditable, so setEnabled(false) makes every cell read-only.
     */
    protected boolean enabled = true;

    private JButton addButton;

    private JButton deleteButton;

    // holds the system level defaults object
    private SMDDefaults systemDefaults = null;

    // holds the overridden defaults object
    private SMDDefaults overriddenDefaults = null;

    // the feature name array
    private String[][] featureNameData;

    /**
     * Keys of the system defaults feature map; buildFeatureNames turns them into featureNameData.
     */
    private String[] featureKeys;

    // Column widths
    private static final int[] columnWidths = {200, 100};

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
                // Removes from the highest selected index down; with selection {1, 3}, removing
                // row 1 first would shift the old row 3 to index 2.
                for (int i = rows.length - 1; i >= 0; i--) {
                    tableModel.removeRow(rows[i]);
                }
            }
        });

        // build the table object
        tableModel = new DefaultTableModel((Object[][]) null, columnNames) {
            @Override
            public boolean isCellEditable(final int row, final int col) {
                // Editability depends only on the panel flag, not on the row or column.
                return enabled;
            }
        };

        table = new JTable(tableModel) {
            @Override
            public Object getValueAt(final int row, final int col) {
                final Object o = super.getValueAt(row, col);
                if (o == null) {
                    return null;
                }
                if (col == 0) // the feature name column shows the display name
                {
                    // Column 0 stores the feature key and the table shows its localized name,
                    // while tableModel.getValueAt still returns the key, which the value editor,
                    // the name editor and save all read.
                    return Utils.getDisplayString(featureNameData, (String) o);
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

    @Override
    public void load(final SMDConfigData data) {
        super.load(data);

        // Both defaults objects are read again on every load; the system map lists the selectable
        // features and the overridden map holds the rows being edited.
        overriddenDefaults = data.getOverridenDefaults();
        systemDefaults = data.getSystemDefaults();

        final Map sMap = systemDefaults.getDefaultFeaturesMap();

        final Map defaultsMap = overriddenDefaults.getDefaultFeaturesMap();

        featureKeys = (String[]) sMap.keySet().toArray(new String[0]);

        String[][] rows = null;

        // When there is no overridden map, rows stays null and setDataVector leaves the table with
        // no rows.
        if (defaultsMap != null) {

            final Object[] keys = defaultsMap.keySet().toArray();

            rows = new String[keys.length][columnNames.length];
            for (int i = 0; i < keys.length; i++) {
                rows[i][0] = keys[i].toString();
                // Values become text through String.valueOf; for example, an entry
                // keep-alive-enabled mapped to Boolean true gives the row {"keep-alive-enabled",
                // "true"}, and a null value gives the text "null".
                rows[i][1] = String.valueOf(defaultsMap.get(keys[i]));
            }
        }
        tableModel.setDataVector(rows, columnNames);

        // build the feature names
        buildFeatureNames();

        // build the editors
        createNameEditor();

        // The value editor is replaced on every load, and the name editor above is rebuilt as well
        // so that it uses the new featureNameData.
        final TableColumn valueColumn = table.getColumnModel().getColumn(1);
        valueColumn.setCellEditor(createValueEditor(this));

        // Applies the 200 and 100 widths to the name and value columns.
        DialogUtils.setColumnWidths(table, columnWidths);
    }

    /**
     * Returns one editor for the whole value column that swaps its component per row: the feature
     * key in model column 0 of the edited row picks a text field or a combo, and
     * getCellEditorValue reads back whichever component was handed out last.
     */
    public DefaultCellEditor createValueEditor(final Component parent) {
        final DefaultCellEditor cellValueEditor = new DefaultCellEditor(new JTextField()) {
            private LabeledTextField textField = new LabeledTextField();

            private Component activeEditor;

            private JComboBox booleanCombo = new JComboBox(new String[] {"true",
                    "false"});

            private JComboBox dayCombo = new JComboBox(new String[] {"SUNDAY",
                    "MONDAY"});

            private JComboBox sortCombo = new JComboBox(new String[] {"Sequence",
                    "Name"});

            private LabeledTextField shortTextField =
                    new LabeledTextField(new TextDocuments.LimitedDocument(2));

            private LabeledTextField singleCharField =
                    new LabeledTextField(new TextDocuments.LimitedDocument(1));

            private DateFormatPopupComponent dateFormatPanel = new DateFormatPopupComponent();

            private List<String> intKeys = Arrays.asList("fin-year-start-month",
                    "internal-database",
                    "report-data-compression-size", "run-report-click-count",
                    "smd-calendar-back-year",
                    "smd-calendar-forward-year",
                    "report-cache-memory-size",
                    "report-cache-expire-time",
                    "inactive-connection-max-time",
                    "inactive-connection-clean-frequency", "max-rows-to-client",
                    "chart-max-rows",
                    "admin-sql-color-threshold", "keep-alive-frequency",
                    "keep-alive-maxtime",
                    "report-history-maxReports",
                    "report-history-maxtime", "report-history-frequency",
                    "chart-series-colour-count",
                    "jnlp-memory-size", "unsafe-extensions",
                    "report-data-encryption-keySize",
                    "jnlp-window-width", "jnlp-window-height");

            private List<String> stringKeys = Arrays.asList("look-and-feel", "wildcard-char",
                    "number-format",
                    "number-format-group-separator",
                    "number-format-decimal-separator",
                    "smd-calendar", "image-base",
                    "sql-start-allowed", "export-token",
                    "hyperlink-overrides",
                    "report-data-encryption", "datasource-sql-allowed");

            private List<String> booleanKeys = Arrays.asList("database-server-time-offset-enable",
                    "show-language-selection",
                    "password-case-sensitive",
                    "show-environment-selection",
                    "auto-load-sql-helper",
                    "report-data-compression-size-enabled",
                    "show-java-help", "import-report-hierarchy",
                    "check-data-object-security",
                    "keep-alive-enabled",
                    "repository-backup-export-passwords",
                    "run-report-in-new-tab", "reporter-show-user-menu",
                    "show-report-timer",
                    "writeback-report-enabled");

            private List<String> databaseOffsetKeys = Arrays.asList("database-server-time-offset");

            private List<String> dateKeys = Arrays.asList("smd-date-format", "smd-function-date-format",
                    "report-data-date-format");

            private List<String> weekKeys = Arrays.asList("business-week-start");

            @Override
            public Component getTableCellEditorComponent(final JTable table,
                                                         final Object value,
                                                         final boolean isSelected,
                                                         final int row, final int column) {
                // The DefaultCellEditor delegate is still loaded with the value, but the component
                // returned is chosen below.
                super.getTableCellEditorComponent(table, value, isSelected, row, column);
                final TableModel model = table.getModel();
                // Reads the model rather than the table, so the raw key is matched and not the
                // localized name shown in column 0.
                final Object feature = model.getValueAt(row, 0);
                final String key = Utils.getString(feature);

                // The lists are tried in the order of this if chain; a key found in none of them,
                // or an empty key, falls through to the plain text field.
                if (intKeys.contains(key)) {
                    // Integer features use the plain text field, so values such as
                    // report-cache-memory-size are not limited in length here.
                    textField.setText(Utils.getString(value));
                    activeEditor = textField;
                    return activeEditor;
                } else if (databaseOffsetKeys.contains(key)) {
                    // database-server-time-offset is the only key that gets the field built on
                    // LimitedDocument(1).
                    singleCharField.setText(Utils.getString(value));
                    activeEditor = singleCharField;
                    return activeEditor;
                } else if (booleanKeys.contains(key)) {
                    activeEditor = booleanCombo;
                    // These combos are not editable, so setSelectedItem with a value outside their
                    // list keeps the previous selection; a stored value such as "yes" would show
                    // the last choice made in this editor.
                    booleanCombo.setSelectedItem(Utils.getString(value));
                    return activeEditor;
                } else if (weekKeys.contains(key)) {
                    // Example: a row keyed business-week-start opens dayCombo, offering SUNDAY or
                    // MONDAY.
                    activeEditor = dayCombo;
                    dayCombo.setSelectedItem(Utils.getString(value));
                    return activeEditor;
                } else if (dateKeys.contains(key)) {
                    textField.setText(Utils.getString(value));
                    activeEditor = textField;
                    return activeEditor;
                } else if ("tree-sort-order".equals(key)) {
                    activeEditor = sortCombo;
                    sortCombo.setSelectedItem(Utils.getString(value));
                    return activeEditor;
                }

                textField.setText(Utils.getString(value));
                activeEditor = textField;
                return activeEditor;
            }

            @Override
            public Object getCellEditorValue() {
                super.getCellEditorValue();
                // Dispatches on the component stored by the last getTableCellEditorComponent call,
                // matching the exact instance that was handed out.
                if (activeEditor.equals(booleanCombo)) {
                    return booleanCombo.getSelectedItem();
                } else if (activeEditor.equals(dayCombo)) {
                    return dayCombo.getSelectedItem();
                } else if (activeEditor.equals(shortTextField)) {
                    return shortTextField.getText();
                } else if (activeEditor.equals(textField)) {
                    return textField.getText();
                } else if (activeEditor.equals(singleCharField)) {
                    return singleCharField.getText();
                } else if (activeEditor.equals(sortCombo)) {
                    return sortCombo.getSelectedItem();
                }

                return textField.getText();
            }

            // commits the typed text of an editable combo box before editing stops
            @Override
            public boolean stopCellEditing() {
                if (activeEditor instanceof JComboBox && ((JComboBox) activeEditor).isEditable()) {
                    ((JComboBox) activeEditor).actionPerformed(new ActionEvent(this, 0, ""));
                }
                return super.stopCellEditing();
            }
        };


        // A DefaultCellEditor built on a JTextField needs two clicks by default; here a single
        // click starts editing.
        cellValueEditor.setClickCountToStart(1);
        return cellValueEditor;
    }


    // used to build the name table
    protected void buildFeatureNames() {
        // Example: the key keep-alive-enabled is looked up as SMDDefaults.keep-alive-enabled for
        // row 0, and row 1 is the featureKeys array itself at the same index.
        featureNameData = new String[2][featureKeys.length];
        final SMDResourceBundle bundle = SMDResourceBundle.getInstance();
        final String prefix = "SMDDefaults.";
        String key;
        for (int i = 0; i < featureKeys.length; i++) {
            key = featureKeys[i];
            featureNameData[0][i] = bundle.getString(prefix + key, true);
        }
        featureNameData[1] = featureKeys;
    }


    /**
     * Must run after buildFeatureNames, since the combo is built from the featureNameData that is
     * current at this call.
     */
    protected void createNameEditor() {
        final ComboBoxField combo = new ComboBoxField(featureNameData, true);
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
                // The value argument is the display name from the table's getValueAt, so the raw
                // key is read from the model, with the view column converted to a model index, to
                // select the matching combo entry.
                comboBox.setSelectedValue(table.getModel().getValueAt(row,
                        table.convertColumnIndexToModel(column)));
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
    public boolean canSave() {
        // This panel never blocks saving; rows with missing data are dropped in save instead.
        return true;
    }

    @Override
    public void save(final SMDConfigData data) {
        // stop any edits
        DialogUtils.stopCellEdit(table);

        overriddenDefaults = data.getOverridenDefaults();
        systemDefaults = data.getSystemDefaults();

        // A fresh map replaces the old overrides, so rows deleted from the table also disappear
        // from the saved overrides.
        final Map overridesMap = new HashMap();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // The model returns the raw key here, not the display name shown in the table.
            final String sKey = (String) tableModel.getValueAt(i, 0);
            final Object defaultValue = tableModel.getValueAt(i, 1);
            // validate the data
            if (Utils.checkNullEmpty(sKey) || Utils.checkNullEmpty(defaultValue)) {
                // Rows with an empty key or an empty value are skipped silently.
                continue;
            }

            // When two rows share a key, the later row's value overwrites the earlier one.
            overridesMap.put(sKey, defaultValue);
        }

        // set the overrides
        overriddenDefaults.setDefaultFeaturesMap(overridesMap);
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

}
