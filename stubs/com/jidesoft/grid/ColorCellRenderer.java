// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Color cell as a swatch with its RGB values. */
public class ColorCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public ColorCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        final Color color = value instanceof Color ? (Color) value : null;
        setIcon(color == null ? null : new ColorCellEditor.Swatch(color));
        setText(color == null ? "" : color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        return this;
    }
}
