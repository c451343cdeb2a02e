package com.prinonex.ui;

import com.prinonex.ui.calendar.DateField;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Editor for date cells that edits the value in a date field.
 * 
 */
public class DateCellEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = -7486094349013713471L;

	protected DateField editor;
	
	/**
	 * Constructor.
	 */
	public DateCellEditor(Component parent, DateFormat format) {
        // The text field only satisfies the DefaultCellEditor constructor; editing is done in the
        // date field returned below.
        super(new LabeledTextField());
        setClickCountToStart(1); //open date field on first click
        this.editor = new DateField(parent, format, false);
        // Flags are passed to DateField as they stand; their meaning lies in that class.
        this.editor.setEnabledState(false, true, true);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // show the cell value in the date field
        this.editor.applyValue(value);
        return this.editor;
    }
    
    public Object getCellEditorValue() {
    	// Returns the field's text, not a Date, so the table model receives a string.
    	return this.editor.getText();
    }
 
}
