// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * A table header with a second row above the column headers: the title of each column group spans its columns.
 */
public class NestedTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;

    private final List<TableColumnGroup> groups = new ArrayList<TableColumnGroup>();

    public void addColumnGroup(final TableColumnGroup group) {
        this.groups.add(group);
        resizeAndRepaint();
    }

    private int groupHeight() {
        return this.groups.isEmpty() ? 0 : getFontMetrics(getFont()).getHeight() + 4;
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();
        d.height += groupHeight();
        return d;
    }

    /** Column headers are drawn below the group row. */
    @Override
    public Rectangle getHeaderRect(final int column) {
        final Rectangle r = super.getHeaderRect(column);
        final int g = groupHeight();
        r.y += g;
        r.height -= g;
        return r;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final int h = groupHeight();
        final FontMetrics fm = g.getFontMetrics(getFont());
        for (final TableColumnGroup group : this.groups) {
            Rectangle span = null;
            for (final TableColumn c : group.columns) {
                final int index = indexOf(c);
                if (index >= 0) {
                    final Rectangle r = super.getHeaderRect(index);
                    span = span == null ? r : span.union(r);
                }
            }
            if (span == null) {
                continue;
            }
            g.setColor(UIManager.getColor("TableHeader.background"));
            g.fillRect(span.x, 0, span.width, h);
            g.setColor(UIManager.getColor("Table.gridColor"));
            g.drawRect(span.x, 0, span.width - 1, h - 1);
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(group.text, span.x + Math.max(2, (span.width - fm.stringWidth(group.text)) / 2), fm.getAscent() + 2);
        }
    }

    private int indexOf(final TableColumn column) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (getColumnModel().getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }
}
