package com.prinonex.reporter.dialogs.table;

import com.jidesoft.grid.SortableTable;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.table.TableReportView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Report type 33 shown as groups (the table definition's "show as groups"): the rows are grouped
 * by the first column; each group's value shows, in bold, on the first row of the group only, and a
 * line above that row starts the group.
 */
public class GroupedTableReportView extends TableReportView<SortableTable> {

    public GroupedTableReportView(ApplicationContext context) {
        super(context);
    }

    @Override
    protected void initView() throws DataFormatException {
        super.initView();
        if (table.getColumnCount() == 0)
            return;
        TableColumn groupColumn = table.getColumnModel().getColumn(0);
        final TableCellRenderer renderer = groupColumn.getCellRenderer() != null ? groupColumn.getCellRenderer()
                : table.getDefaultRenderer(Object.class);
        groupColumn.setCellRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus,
                    int row, int column) {
                boolean first = isGroupStart(row);
                Component c = renderer.getTableCellRendererComponent(t, first ? value : null, selected, focus, row,
                        column);
                if (first)
                    c.setFont(c.getFont().deriveFont(Font.BOLD));
                return c;
            }
        });
        // a line above the first row of each group, across the row
        for (int i = 1; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            final TableCellRenderer cellRenderer = column.getCellRenderer() != null ? column.getCellRenderer()
                    : table.getDefaultRenderer(table.getColumnClass(i));
            column.setCellRenderer(new TableCellRenderer() {
                public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                        boolean focus, int row, int col) {
                    Component c = cellRenderer.getTableCellRendererComponent(t, value, selected, focus, row, col);
                    if (c instanceof JComponent && row > 0 && isGroupStart(row))
                        ((JComponent) c).setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
                    return c;
                }
            });
        }
    }

    /** Whether the row's group value differs from the row above it. */
    private boolean isGroupStart(int row) {
        return row == 0 || !Utils.checkEqualsIgnoreNull(table.getValueAt(row, 0), table.getValueAt(row - 1, 0));
    }
}
