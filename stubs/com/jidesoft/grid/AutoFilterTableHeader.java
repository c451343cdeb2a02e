// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header whose cells carry a filter button: a click on it lets the user pick the values of that column to
 * show (through the table's SortableTableModel or FilterableTableModel); a click elsewhere still sorts.
 */
public class AutoFilterTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;

    static final int BUTTON_WIDTH = 14;

    private final AutoFilterTableHeaderEditor editor = new AutoFilterTableHeaderEditor();
    private boolean showFilterIcon;
    private boolean allowMultipleValues;
    private boolean autoFilterEnabled;

    public AutoFilterTableHeader(final JTable table) {
        super(table.getColumnModel());
        setTable(table);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && isOnFilterButton(e.getPoint())) {
                    AutoFilterTableHeader.this.editor.showPopup(AutoFilterTableHeader.this, columnAtPoint(e.getPoint()));
                }
            }
        });
    }

    @Override
    protected TableCellRenderer createDefaultRenderer() {
        return new AutoFilterTableHeaderRenderer(this);
    }

    /** Called once for the box that renders the header cells. */
    protected void customizeAutoFilterBox(final AutoFilterBox autoFilterBox) {
        autoFilterBox.title.setFont(autoFilterBox.getFont());
    }

    public void setShowFilterIcon(final boolean showFilterIcon) {
        this.showFilterIcon = showFilterIcon;
        repaint();
    }

    public void setAllowMultipleValues(final boolean allowMultipleValues) {
        this.allowMultipleValues = allowMultipleValues;
    }

    public void setAutoFilterEnabled(final boolean autoFilterEnabled) {
        this.autoFilterEnabled = autoFilterEnabled;
        repaint();
    }

    public AutoFilterTableHeaderEditor getDefaultEditor() {
        return this.editor;
    }

    boolean isAllowMultipleValues() {
        return this.allowMultipleValues;
    }

    boolean showsFilterButton() {
        return this.autoFilterEnabled && this.showFilterIcon;
    }

    boolean isFiltered(final int modelColumn) {
        return getTable() != null && getTable().getModel() instanceof RowMappingModel
                && ((RowMappingModel) getTable().getModel()).filters.containsKey(modelColumn);
    }

    boolean isOnFilterButton(final Point p) {
        final int column = columnAtPoint(p);
        if (!this.autoFilterEnabled || column < 0) {
            return false;
        }
        final Rectangle r = getHeaderRect(column);
        return p.x >= r.x + r.width - BUTTON_WIDTH;
    }
}
