// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.jidesoft.converter.EnumConverter;

/** Shows a cell value as the label its EnumConverter gives it. */
public class EnumCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    private final EnumConverter converter;
    private final EditorContext context;

    public EnumCellRenderer(final EnumConverter converter) {
        this.converter = converter;
        this.context = new EditorContext(converter.getName());
    }

    public EditorContext getContext() {
        return this.context;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        return super.getTableCellRendererComponent(table, this.converter.toString(value, this.converter.getContext()), isSelected,
                hasFocus, row, column);
    }
}
