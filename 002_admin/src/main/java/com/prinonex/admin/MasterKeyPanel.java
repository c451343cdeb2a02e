package com.prinonex.admin;

import com.prinonex.common.MasterKey;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

/**
 * A master key edit panel. This lists a set of keys defined in
 * the model. The panel takes a list of keys and edits it. If the
 * keys are not editable we just disable the buttons.
 * 
 *  The panel uses a combo box control to list the available fields.
 */
public class MasterKeyPanel extends BasePanel
{
    private JTable table;
    private DefaultTableModel tableModel;
    
    // The button panel is used to enable the edit and delete
    // buttons appropriately when a cell or a row in the table
    // is selected.
    private TableButtonPanel buttonPanel;
    
    // These buttons are specific to this panel
    private JButton addButton, deleteButton;
    
    // This tells if the table cells should be editable
    private boolean editable = true;
    
    private ReportController parentForm;
    
    // Field names for the table
    private final String[] columnNames = 
        new String[] {SMDResourceBundle.getInstance().getString("columnName.column"),
        		SMDResourceBundle.getInstance().getString("masterKeyName.column")};
    
    /**
     * Create the panel. The panel lists a set of keys defined in
     * the model.
     */
    public MasterKeyPanel(ReportController parentForm)
    {
        this.parentForm = parentForm;
        buildUi();
    }
    
    /**
     * Initialize the list with a model
     */
    public void setKeys(List<MasterKey> keys)
    {
        // Add the keys to the table
        String[][] tableData = new String[keys.size()][];
        for (int i = 0; i < keys.size(); i++)
        {
            MasterKey key = keys.get(i);
            String[] row = new String[2];
            row[0] = key.getColumnName();
            row[1] = key.getKeyName();
            tableData[i] = row;
        }
        // setDataVector rebuilds the table's columns, which drops their cell editors, so both
        // column editors must be installed again after it.
        tableModel.setDataVector(tableData, columnNames);
        // Add the master key names as choices
        JComboBox masterKeysCombo = new JComboBox(ReportConstants.getMasterKeys());
        // Key names in column 1 can only be chosen from ReportConstants.getMasterKeys.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(masterKeysCombo));
        
        if (table.getDefaultEditor(Object.class) != null)
        {
            ((DefaultCellEditor)table.getDefaultEditor(Object.class)).
                setClickCountToStart(1);
        }
        // Column 0 gets its editor last, from the fields the parent form currently offers.
        this.setKeyNameChoices(parentForm.getAvailableFields());
    }
    
    public void buildUi()
    {
        this.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        
        addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                // The new row holds only nulls; getKeys skips it until both cells are filled.
                tableModel.addRow(new Vector<Object>());
            }
        });
        deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                
                // Delete the selected rows
                int[] rows = table.getSelectedRows();
                // Removing from the highest index down keeps the remaining indices valid.
                for (int i = rows.length - 1; i >= 0; i--)
                {
                    tableModel.removeRow(rows[i]);
                }
            }
        });
        
        tableModel = new DefaultTableModel(columnNames, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                // Checked at each edit, so setEnabled takes effect at once for every cell.
                return editable;
            }
        };
        ResultTableHelper helper = new ResultTableHelper(tableModel);
        table = new JTable(helper);
        helper.setTable(table);
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer(helper));
        table.getTableHeader().setPreferredSize(new Dimension(500, 22));
        table.setRowHeight(22);
        
        buttonPanel = new TableButtonPanel(table, addButton, deleteButton, null);
        GridItem[] layout = new GridItem[] {
                new GridItem(buttonPanel, 0, 0, 2, 4, 1, 1, 18, 1, GridItem.PANEL_SPACING,
                        0, 0),
                new GridItem(addButton, 2, 0, 1, 1, 0, 0, 10, 2, 
                    GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(deleteButton, 2, 1, 1, 1, 0, 0, 10, 2,
                    GridItem.LAST_BUTTON_SPACING, 0, 0)
        };
        GridItem.layoutPanel(mainPanel, layout);
        this.add(mainPanel, BorderLayout.CENTER);
    }
    
    /**
     * Return the key list that is edited by the ui. Rows with an
     * empty column name or key name are skipped.
     */
    public List<MasterKey> getKeys()
    {
        DialogUtils.stopEditing(table);
        List<MasterKey> keys = new ArrayList<MasterKey>();
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            // Rows missing either the column name or the key name are silently left out.
            if (Utils.getString(tableModel.getValueAt(i, 0)).length() == 0)
            {
                continue;
            }
            if (Utils.getString(tableModel.getValueAt(i, 1)).length() == 0)
            {
                continue;
            }
            keys.add(new MasterKey((String)tableModel.getValueAt(i, 0),
                    (String)tableModel.getValueAt(i, 1)));
        }
        return keys;
    }
    
    /**
     * Set the field names offered as choices for the
     * column name column
     */
    public void setKeyNameChoices(List<String> fieldNames)
    {
        DialogUtils.stopEditing(table);
        
        JComboBox fieldsCombo = new JComboBox(new DefaultComboBoxModel(fieldNames.toArray()));
        
        // Make the cell text fields editable as well
        fieldsCombo.setEditable(true);
        
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(fieldsCombo));
    }
    
    /**
     * Check that the key names are unique. Shows an error
     * and returns false if they are not.
     */
    public boolean validateKeys()
    {
        DialogUtils.stopEditing(table);
        
        // Check that all key names are unique
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            String value1 = Utils.getString(tableModel.getValueAt(i, 1));
            for (int j = i + 1; j < tableModel.getRowCount(); j++)
            {
                String value2 = Utils.getString(tableModel.getValueAt(j, 1));
                // The comparison ignores case and skips empty names. Only the first duplicate
                // found is reported, in upper case.
                if (value1.length() != 0 && value1.equalsIgnoreCase(value2))
                {
                    DialogUtils.showError(this, MessageFormat.format(
                            SMDResourceBundle.getInstance().getMessage("MasterKeyPanel.DuplicateMasterKeys"), value1.toUpperCase()));
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Enable or disable editing of the keys
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.editable = enabled;
        // Disabling also turns off delete. Enabling turns on only add, because delete depends on
        // the selection and is handled by the button panel.
        if (enabled)
        {
            addButton.setEnabled(true);
        }
        else
        {
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        buttonPanel.setEditable(enabled);
    }
}
