// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A JTable over a SortableTableModel (the model given is wrapped unless it already is one); a click on a column
 * header sorts the rows on that column: ascending, descending, then unsorted. The selection follows the rows.
 */
public class SortableTable extends JTable {
    private static final long serialVersionUID = 1L;

    private MouseListener sortListener;

    public SortableTable(final TableModel model) {
        super(model instanceof SortableTableModel ? model : new SortableTableModel(model));
    }

    @Override
    public void setTableHeader(final JTableHeader header) {
        if (this.sortListener == null) {
            this.sortListener = new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    final JTableHeader h = (JTableHeader) e.getSource();
                    if (!SwingUtilities.isLeftMouseButton(e) || h.getResizingColumn() != null
                            || (h instanceof AutoFilterTableHeader && ((AutoFilterTableHeader) h).isOnFilterButton(e.getPoint()))) {
                        return;
                    }
                    final int column = h.columnAtPoint(e.getPoint());
                    if (column >= 0) {
                        sortOn(convertColumnIndexToModel(column));
                    }
                }
            };
        }
        if (getTableHeader() != null) {
            getTableHeader().removeMouseListener(this.sortListener);
        }
        super.setTableHeader(header);
        if (header != null) {
            header.addMouseListener(this.sortListener);
        }
    }

    private void sortOn(final int modelColumn) {
        if (!(getModel() instanceof SortableTableModel)) {
            return;
        }
        final SortableTableModel model = (SortableTableModel) getModel();
        final int[] selected = getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = model.getActualRowAt(selected[i]);
        }
        model.toggleSort(modelColumn);
        for (final int actual : selected) {
            final int row = model.getVisualRowAt(actual);
            if (row >= 0) {
                addRowSelectionInterval(row, row);
            }
        }
        getTableHeader().repaint();
    }
}
