// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.converter.EnumConverter;

/** Edits a cell by picking one of the labels of an EnumConverter; the value is the matching object. */
public class EnumCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;

    private final EnumConverter converter;
    private final EditorContext context;
    private final JComboBox<String> combo;
    private boolean starting;

    public EnumCellEditor(final EnumConverter converter) {
        this.converter = converter;
        this.context = new EditorContext(converter.getName());
        this.combo = new JComboBox<String>(converter.getStrings());
        this.combo.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (!EnumCellEditor.this.starting) {
                    stopCellEditing();
                }
            }
        });
    }

    public EditorContext getContext() {
        return this.context;
    }

    public Object getCellEditorValue() {
        return this.converter.fromString((String) this.combo.getSelectedItem(), this.converter.getContext());
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
            final int column) {
        this.starting = true;
        this.combo.setSelectedItem(this.converter.toString(value, this.converter.getContext()));
        this.starting = false;
        return this.combo;
    }
}
