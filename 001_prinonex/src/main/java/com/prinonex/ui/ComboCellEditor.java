/*
 * Table cell editor that works through a CodeComboBox built from the given code table. It loads
 * the cell value with setCodeValue and, when editing stops, hands back the box's getCode() result
 * rather than the selected item.
 */
package com.prinonex.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Editor for table cell based on CodeComboBox
 */
public class ComboCellEditor extends DefaultCellEditor
{
    public ComboCellEditor( String[][] codes )
    {
        super( new CodeComboBox( codes ) );
    }
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        CodeComboBox cb = (CodeComboBox) super.getTableCellEditorComponent( table, value, isSelected, row, column );
        cb.setCodeValue( value );
        return cb;
    }

    public Object getCellEditorValue()
    {
        return ((CodeComboBox)getComponent()).getCode();
    }
    
}
