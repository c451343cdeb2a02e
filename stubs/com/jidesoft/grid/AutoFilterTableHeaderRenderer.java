// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each header cell of an AutoFilterTableHeader as an AutoFilterBox; the title is bold italic while the
 * column is filtered.
 */
public class AutoFilterTableHeaderRenderer implements TableCellRenderer {
    private final AutoFilterTableHeader header;
    private AutoFilterBox box;
    private Font titleFont;
    private int horizontalAlignment = -1;

    AutoFilterTableHeaderRenderer(final AutoFilterTableHeader header) {
        this.header = header;
    }

    public void setHorizontalAlignment(final int alignment) {
        this.horizontalAlignment = alignment;
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        if (this.box == null) {
            this.box = new AutoFilterBox();
            this.box.setFont(this.header.getFont());
            this.header.customizeAutoFilterBox(this.box);
            this.titleFont = this.box.title.getFont();
        }
        if (this.horizontalAlignment >= 0) {
            this.box.title.setHorizontalAlignment(this.horizontalAlignment);
        }
        this.box.title.setText(value == null ? "" : value.toString());
        final boolean filtered = this.header.isFiltered(table == null ? column : table.convertColumnIndexToModel(column));
        this.box.title.setFont(filtered ? this.titleFont.deriveFont(Font.BOLD | Font.ITALIC) : this.titleFont);
        this.box.button.setVisible(this.header.showsFilterButton());
        return this.box;
    }
}
