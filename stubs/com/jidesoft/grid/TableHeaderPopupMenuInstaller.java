// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Shows a pop-up menu on a right click in the table's header, built by the customizers in the order added.
 * It follows the header the table has at the time of the click.
 */
public class TableHeaderPopupMenuInstaller {
    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<TableHeaderPopupMenuCustomizer>();

    public TableHeaderPopupMenuInstaller(final JTable table) {
        final MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                show(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                show(e);
            }

            private void show(final MouseEvent e) {
                if (!e.isPopupTrigger() || !(e.getSource() instanceof JTableHeader)) {
                    return;
                }
                final JTableHeader header = (JTableHeader) e.getSource();
                final JPopupMenu popup = new JPopupMenu();
                for (final TableHeaderPopupMenuCustomizer c : TableHeaderPopupMenuInstaller.this.customizers) {
                    c.customizePopupMenu(header, popup, header.columnAtPoint(e.getPoint()));
                }
                if (popup.getComponentCount() > 0) {
                    popup.show(header, e.getX(), e.getY());
                }
            }
        };
        if (table.getTableHeader() != null) {
            table.getTableHeader().addMouseListener(listener);
        }
        table.addPropertyChangeListener("tableHeader", new java.beans.PropertyChangeListener() {
            public void propertyChange(final java.beans.PropertyChangeEvent evt) {
                if (evt.getOldValue() != null) {
                    ((JTableHeader) evt.getOldValue()).removeMouseListener(listener);
                }
                if (evt.getNewValue() != null) {
                    ((JTableHeader) evt.getNewValue()).addMouseListener(listener);
                }
            }
        });
    }

    public void addTableHeaderPopupMenuCustomizer(final TableHeaderPopupMenuCustomizer customizer) {
        this.customizers.add(customizer);
    }
}
