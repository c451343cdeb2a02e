package com.prinonex.ui.header;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that draws column groups as cells spanning their columns above the column
 * headers. Each group level takes one row; the column header fills the rows left below its
 * groups. Columns should not be reordered while groups are set.
 */
public class GroupableTableHeader extends JTableHeader {

    private static final long serialVersionUID = 1L;

    private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();
    private int headerHeight = -1;

    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        setUI(new GroupableTableHeaderUI());
    }

    @Override
    public void updateUI() {
        setUI(new GroupableTableHeaderUI());
    }

    public void addColumnGroup(ColumnGroup group) {
        columnGroups.add(group);
    }

    /** Sets the header's height in pixels; -1 sizes it from the renderers. */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        resizeAndRepaint();
    }

    /** The groups above column, outermost first (empty when it has none). */
    public List<ColumnGroup> getColumnGroups(TableColumn column) {
        List<ColumnGroup> path = new ArrayList<ColumnGroup>();
        for (ColumnGroup group : columnGroups) {
            if (group.collectPath(column, path)) {
                break;
            }
        }
        return path;
    }

    /** The number of header rows: the deepest group nesting plus the column row. */
    int getLevelCount() {
        int levels = 1;
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            levels = Math.max(levels, getColumnGroups(cm.getColumn(i)).size() + 1);
        }
        return levels;
    }

    private class GroupableTableHeaderUI extends BasicTableHeaderUI {

        @Override
        public Dimension getPreferredSize(JComponent c) {
            Dimension size = super.getPreferredSize(c);
            if (headerHeight > 0) {
                size.height = headerHeight;
            } else {
                size.height = size.height * getLevelCount();
            }
            return size;
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            TableColumnModel cm = header.getColumnModel();
            if (cm.getColumnCount() == 0) {
                return;
            }
            int rowHeight = header.getHeight() / getLevelCount();
            Rectangle clip = g.getClipBounds();
            Set<ColumnGroup> painted = new HashSet<ColumnGroup>();
            int x = 0;
            for (int col = 0; col < cm.getColumnCount(); col++) {
                TableColumn column = cm.getColumn(col);
                int width = column.getWidth();
                int y = 0;
                for (ColumnGroup group : getColumnGroups(column)) {
                    if (painted.add(group)) {
                        Rectangle r = new Rectangle(x, y, group.getWidth(), rowHeight);
                        if (clip == null || r.intersects(clip)) {
                            paintCell(g, group.getRendererComponent(header, col), r);
                        }
                    }
                    y += rowHeight;
                }
                Rectangle r = new Rectangle(x, y, width, header.getHeight() - y);
                if (clip == null || r.intersects(clip)) {
                    TableCellRenderer renderer = column.getHeaderRenderer();
                    if (renderer == null) {
                        renderer = header.getDefaultRenderer();
                    }
                    Component comp = renderer.getTableCellRendererComponent(header.getTable(),
                            column.getHeaderValue(), false, false, -1, col);
                    paintCell(g, comp, r);
                }
                x += width;
            }
            rendererPane.removeAll();
        }

        private void paintCell(Graphics g, Component comp, Rectangle r) {
            rendererPane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
        }
    }
}
