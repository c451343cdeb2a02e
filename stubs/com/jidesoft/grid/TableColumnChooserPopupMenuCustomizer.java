// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Header menu items that hide or show each column of the table model (at least one stays shown). */
public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
    /** hidden columns by model index */
    private final Map<Integer, TableColumn> hidden = new HashMap<Integer, TableColumn>();

    public TableColumnChooserPopupMenuCustomizer() {
    }

    /** The name shown for a model column. */
    protected String getDisplayColumnName(final JTable table, final int column) {
        return table.getModel().getColumnName(column);
    }

    public void customizePopupMenu(final JTableHeader header, final JPopupMenu popup, final int clickingColumn) {
        final JTable table = header.getTable();
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        for (int c = 0; c < table.getModel().getColumnCount(); c++) {
            final int modelColumn = c;
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getDisplayColumnName(table, c), !this.hidden.containsKey(c));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    toggle(table, modelColumn);
                }
            });
            popup.add(item);
        }
    }

    private void toggle(final JTable table, final int modelColumn) {
        final TableColumnModel cm = table.getColumnModel();
        final TableColumn back = this.hidden.remove(modelColumn);
        if (back != null) {
            cm.addColumn(back);
            // put it back after the shown columns of lower model index
            int target = 0;
            for (int i = 0; i < cm.getColumnCount() - 1; i++) {
                if (cm.getColumn(i).getModelIndex() < modelColumn) {
                    target = i + 1;
                }
            }
            cm.moveColumn(cm.getColumnCount() - 1, target);
            return;
        }
        if (cm.getColumnCount() <= 1) {
            return;
        }
        for (int i = 0; i < cm.getColumnCount(); i++) {
            if (cm.getColumn(i).getModelIndex() == modelColumn) {
                this.hidden.put(modelColumn, cm.getColumn(i));
                cm.removeColumn(cm.getColumn(i));
                return;
            }
        }
    }
}
