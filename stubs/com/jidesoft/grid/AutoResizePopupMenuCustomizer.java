// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Header menu items that size the clicked column, or all columns, to fit their header and cells. */
public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public AutoResizePopupMenuCustomizer() {
    }

    public void customizePopupMenu(final JTableHeader header, final JPopupMenu popup, final int clickingColumn) {
        final JTable table = header.getTable();
        if (clickingColumn >= 0) {
            final JMenuItem one = new JMenuItem("Auto-resize This Column");
            one.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fit(table, clickingColumn);
                }
            });
            popup.add(one);
        }
        final JMenuItem all = new JMenuItem("Auto-resize All Columns");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    fit(table, c);
                }
            }
        });
        popup.add(all);
    }

    static void fit(final JTable table, final int column) {
        final TableColumn tc = table.getColumnModel().getColumn(column);
        TableCellRenderer hr = tc.getHeaderRenderer();
        if (hr == null && table.getTableHeader() != null) {
            hr = table.getTableHeader().getDefaultRenderer();
        }
        int width = 0;
        if (hr != null) {
            width = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            final Component c = table.prepareRenderer(table.getCellRenderer(r, column), r, column);
            width = Math.max(width, c.getPreferredSize().width);
        }
        tc.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
    }
}
