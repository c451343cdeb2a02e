package com.prinonex.ui.header;

import com.prinonex.common.RowStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A header cell spanning several columns (TableColumns or nested ColumnGroups) of a
 * GroupableTableHeader. It is drawn with its own renderer, or the header's default renderer when
 * none is given, and with the background and font of its row style when it has one.
 */
public class ColumnGroup {

    private final TableCellRenderer renderer;
    private final String text;
    private final RowStyle style;
    private final List<Object> children = new ArrayList<Object>();

    public ColumnGroup(TableCellRenderer renderer, String text, RowStyle style) {
        this.renderer = renderer;
        this.text = text;
        this.style = style;
    }

    /** Adds a TableColumn or a ColumnGroup under this group. */
    public void add(Object child) {
        if (child != null) {
            children.add(child);
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Adds to path the groups from this one down to the one holding column, and returns whether
     * column is under this group.
     */
    boolean collectPath(TableColumn column, List<ColumnGroup> path) {
        path.add(this);
        for (Object child : children) {
            if (child == column) {
                return true;
            }
            if (child instanceof ColumnGroup && ((ColumnGroup) child).collectPath(column, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    /** The total width of the columns under this group. */
    int getWidth() {
        int width = 0;
        for (Object child : children) {
            if (child instanceof TableColumn) {
                width += ((TableColumn) child).getWidth();
            } else {
                width += ((ColumnGroup) child).getWidth();
            }
        }
        return width;
    }

    /** The component that paints this group's cell. */
    Component getRendererComponent(JTableHeader header, int column) {
        TableCellRenderer r = (renderer != null) ? renderer : header.getDefaultRenderer();
        JTable table = header.getTable();
        Component c = r.getTableCellRendererComponent(table, text, false, false, -1, column);
        if (style != null) {
            if (style.getBackground() != null && !style.isDefaultBackground()) {
                c.setBackground(style.getBackground());
                if (c instanceof JLabel) {
                    ((JLabel) c).setOpaque(true);
                }
            }
            if (style.getFont() != null) {
                c.setFont(style.getFont().createJavaFont());
            }
        }
        if (c instanceof JLabel) {
            // group cells show their own text (a table's header renderer may put its column's
            // label there), wrapped in HTML as the header renderers do when it holds a <br>, and
            // no sort arrow
            ((JLabel) c).setText(String.valueOf(text).toLowerCase().indexOf("<br>") != -1
                    ? "<HTML>" + text + "</HTML>" : text);
            ((JLabel) c).setIcon(null);
        }
        return c;
    }

    Dimension getPreferredSize(JTableHeader header) {
        return getRendererComponent(header, 0).getPreferredSize();
    }
}
