/*
 * Editable grid panel over a DefaultTableModel with Add, Delete and move up/down buttons, plus a
 * key handler that deletes the selected rows. setData replaces the model's contents from nested
 * lists, pads the table to at least one empty row and then calls the onDataLoaded hook; getRows
 * reads the model back and keeps only rows whose first requiredColumns cells are non-blank.
 * Subclasses reach the table and model through protected fields and can change editors with
 * setColumnChoices.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.IconLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Table which consists of one of more columns.  One or more column can be
 * specified during construction as required.  Other columns are optional.
 * Typically, the required columns will be toward the front (left)
 * of the table.
 *
 */
public class ReportTablePanel extends JPanel
{
    //table elements
    protected JTable table;
    protected DefaultTableModel tableModel;
    
    //constructing data
    private String[] columnNames;
    /**
     * Count of leading columns that must be non-blank for getRows to return a row; the
     * one-argument constructor makes every column required, and 0 makes getRows return every row.
     */
    protected int requiredColumns;
    
    //required columns are checked when the getRows() method is called.  
    //rows with blank required columns are ignored.  
    public ReportTablePanel(String[] columnNames)
    {
        this(columnNames, columnNames.length);
    }
    
    public ReportTablePanel(String[] columnNames, int requiredColumns)
    {
        // The names are cloned, so later changes to the caller's array do not alter the headers
        // that setData reapplies.
        this.columnNames = (columnNames == null)?null:(columnNames.clone());
        this.requiredColumns = requiredColumns;
        buildUI();
    }
    
    protected void buildUI()
    {
        tableModel = new DefaultTableModel((Object[][])null, columnNames);
        table = new JTable(tableModel);
        table.setBackground(Color.white);
        table.setRowHeight(20);
        // Editing starts on a single click; the cast assumes the default Object editor is a
        // DefaultCellEditor.
        if (table.getDefaultEditor(Object.class) != null)
            ((DefaultCellEditor) table.getDefaultEditor(Object.class))
                .setClickCountToStart(1);
            
        table.addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}
            
            public void keyPressed(KeyEvent e)
            {
                // On key code 127 the selected rows are removed, and if the table ends up empty
                // one blank row is added back so there is always a row to type into.
                if (e.getKeyCode() == 127)
                {
                    IconLoader.stopTableEditing(table);
                    int[] rows = table.getSelectedRows();
                    // Rows are removed from the highest selected index down: with rows 1 and 3
                    // selected, removing 1 first would shift the old row 3 to index 2 and the
                    // wrong row would go.
                    for (int i = rows.length - 1; i >= 0; i --)
                        tableModel.removeRow(rows[i]);
                        
                    if (tableModel.getRowCount() == 0)
                        tableModel.addRow(new Vector());
                }
            }
        });

        //action buttons
        JButton addButton = new JButton(SMDResourceBundle.getInstance()
            .getCommonString("add.label"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                IconLoader.stopTableEditing(table);
                tableModel.addRow(new Vector());
            }
        });

        JButton deleteButton = new JButton(SMDResourceBundle.getInstance()
            .getCommonString("delete.label"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                IconLoader.stopTableEditing(table);
                int[] rows = table.getSelectedRows();
                // Same reverse-order removal as the key handler, but this button does not add a
                // blank row back when the table empties.
                for (int i = rows.length - 1; i >= 0; i --)
                    tableModel.removeRow(rows[i]);
            }
        });

        JButton upButton = new JButton(new ImageIcon(Utils
            .getImage("/com/prinonex/ui/UpArrow.gif")));
        upButton.setMargin(new Insets(4, 8, 4, 8));
        upButton.setEnabled(false);
        upButton.addActionListener(IconLoader.moveRowUpAction(table));
        
        JButton downButton = new JButton(new ImageIcon(Utils
            .getImage("/com/prinonex/ui/DownArrow.gif")));
        downButton.setMargin(new Insets(4, 5, 4, 5));
        downButton.setEnabled(false);
        downButton.addActionListener(IconLoader.moveRowDownAction(table));
        
        //move buttons array
        JButton[] moveButtons = new JButton[] { upButton, downButton };
        table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
        TableButtonPanel scrollPane = new TableButtonPanel(table,
            addButton, deleteButton, null, moveButtons);
        
        GridItem.layoutComponents(this, new GridItem[] {
            new GridItem(scrollPane, 0, 0, 4, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.PANEL_INSETS, 0, 0),
            
            //buttons
            new GridItem(addButton, 4, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(deleteButton, 4, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(upButton, 4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.LEADING_BUTTON_INSETS, 0, 0),
            new GridItem(downButton, 5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
        });
        
        setBorder(new EtchedBorder());
        setPreferredSize(new Dimension(350, 200));
    }
    
    /**
     * Hook run at the end of every setData call; empty here so subclasses can react to newly
     * loaded rows.
     */
    public void onDataLoaded()
    {
    }
    
    //sets the data in one of the columns as a combobox. 
    public void setColumnChoices(Object[] choices, int column, boolean editable)
    {
        //create a combo box
        JComboBox comboBox = new JComboBox(new DefaultComboBoxModel(choices));
        comboBox.setEditable(editable);
        // Replaces the column's editor with a combo box over choices; editable true also lets the
        // user type a value that is not in the list.
        table.getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(comboBox));
    }
    
    public void setData(List<List<Object>> data)
    {
        int rows;
        
        Vector rowData = new Vector();
        // Each inner list is copied into a Vector for setDataVector; null data leaves the model
        // with no rows before the padding step.
        if (data != null)
        {
            for (int i = 0; i < data.size(); i ++)
            {
                List<Object> row = data.get(i);
                Vector rowVector = new Vector();
                for (int j = 0; j < row.size(); j ++)
                    rowVector.add(row.get(j));
                    
                rowData.add(rowVector);
            }
        }
        
        Vector columnNames = new Vector();
        columnNames.addAll(Arrays.asList(this.columnNames));
        // setDataVector also resets the column identifiers, so the stored names are passed again
        // to keep the headers.
        tableModel.setDataVector(rowData, columnNames);
        
        //always keep at least one (empty) row
        rows = 1;
        int curRow = tableModel.getRowCount();
        // Pads up to rows: with 0 loaded rows the loop runs once and adds a blank row, while with
        // 3 rows 1 - 3 is negative and nothing is added.
        for (int i = 0; i < rows - curRow; i ++)
        {
            Vector emptyRow = new Vector();
            tableModel.addRow(emptyRow);
        }
        
        onDataLoaded();
    }
    
    //returns an empty list if no row has all required columns filled
    public List<List<Object>> getRows()
    {
        // Editing is stopped before reading, since a value still in an open cell editor is not yet
        // in the model.
        IconLoader.stopTableEditing(table);

        List<List<Object>> rowList = new ArrayList<List<Object>>();
        for (int i = 0; i < tableModel.getRowCount(); i ++)
        {
            List<Object> values = new ArrayList<Object>();
            boolean checkAll = true;
            for (int j = 0; j < tableModel.getColumnCount(); j ++)
            {
                Object value = tableModel.getValueAt(i, j);
                values.add(value);
                // Every column value is kept, but only the first requiredColumns are tested: with
                // requiredColumns 1, a row of blank and x is dropped while a row of a and null is
                // kept. An untouched padding row from setData is therefore dropped whenever
                // requiredColumns is at least 1.
                if (j < requiredColumns && 
                    (value == null ||
                    Utils.getString(value).trim().length() == 0))
                {
                    checkAll = false;
                }
            }
            
            if (checkAll)
                rowList.add(values);
        }
        
        return rowList;
    }
}
