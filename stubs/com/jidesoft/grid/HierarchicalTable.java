// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A sortable table whose rows expand: a click on the +/- box in the left margin of an expandable row of a
 * HierarchicalTableModel shows (or removes) the child component the component factory makes for that row, below
 * the row's cells. Cells are styled by the CellStyleProvider.
 */
public class HierarchicalTable extends SortableTable {
    private static final long serialVersionUID = 1L;

    static final int MARGIN = 14;
    private static final Border MARGIN_BORDER = new EmptyBorder(0, MARGIN, 0, 0);

    /** actual (model) row -> its child component */
    private Map<Integer, Component> children;
    private HierarchicalTableComponentFactory componentFactory;
    private boolean paintMarginBackground = true;
    private CellStyleProvider cellStyleProvider;

    public HierarchicalTable(final TableModel model) {
        super(model);
        this.children = new HashMap<Integer, Component>();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                final int row = rowAtPoint(e.getPoint());
                if (row >= 0 && e.getX() < MARGIN && convertColumnIndexToModel(0) >= 0) {
                    toggle(row);
                }
            }
        });
    }

    public int getActualRowAt(final int row) {
        return TableModelWrapperUtils.getActualRowAt(getModel(), row);
    }

    public void setComponentFactory(final HierarchicalTableComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public void setPaintMarginBackground(final boolean paintMarginBackground) {
        this.paintMarginBackground = paintMarginBackground;
        repaint();
    }

    public void setCellStyleProvider(final CellStyleProvider cellStyleProvider) {
        this.cellStyleProvider = cellStyleProvider;
        repaint();
    }

    private HierarchicalTableModel hierarchicalModel() {
        TableModel m = getModel();
        while (m instanceof RowMappingModel) {
            m = ((RowMappingModel) m).actualModel;
        }
        return m instanceof HierarchicalTableModel ? (HierarchicalTableModel) m : null;
    }

    private boolean isExpandable(final int actual) {
        final HierarchicalTableModel hm = hierarchicalModel();
        return hm != null && actual >= 0 && hm.isHierarchical(actual) && hm.isExpandable(actual) && hm.hasChild(actual);
    }

    private void toggle(final int row) {
        final int actual = getActualRowAt(row);
        if (this.componentFactory == null || !isExpandable(actual)) {
            return;
        }
        Component child = this.children.remove(actual);
        if (child != null) {
            remove(child);
            this.componentFactory.destroyChildComponent(this, child, actual);
            setRowHeight(row, getRowHeight());
        } else {
            child = this.componentFactory.createChildComponent(this, hierarchicalModel().getChildValueAt(actual), actual);
            if (child == null) {
                return;
            }
            this.children.put(actual, child);
            add(child);
            setRowHeight(row, getRowHeight() + child.getPreferredSize().height);
        }
        revalidate();
        repaint();
    }

    private void collapseAll() {
        for (final Map.Entry<Integer, Component> e : this.children.entrySet()) {
            remove(e.getValue());
            this.componentFactory.destroyChildComponent(this, e.getValue(), e.getKey());
        }
        this.children.clear();
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        if (this.children != null) {
            collapseAll(); // rows move or change: children are made again on demand
        }
        super.tableChanged(e);
    }

    /** The cells of an expanded row keep the normal height; the child fills the rest. */
    @Override
    public Rectangle getCellRect(final int row, final int column, final boolean includeSpacing) {
        final Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (this.children != null && !this.children.isEmpty() && row >= 0 && row < getRowCount()
                && this.children.containsKey(getActualRowAt(row))) {
            r.height = Math.min(r.height, getRowHeight());
        }
        return r;
    }

    @Override
    public void doLayout() {
        super.doLayout();
        if (this.children == null) {
            return;
        }
        for (final Map.Entry<Integer, Component> e : this.children.entrySet()) {
            final int row = ((RowMappingModel) getModel()).getVisualRowAt(e.getKey());
            final Rectangle r = super.getCellRect(row, 0, true);
            e.getValue().setBounds(0, r.y + getRowHeight(), getWidth(), getRowHeight(row) - getRowHeight());
        }
    }

    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        final Component c = super.prepareRenderer(renderer, row, column);
        if (this.cellStyleProvider != null) {
            CellStyle.apply(this.cellStyleProvider.getCellStyleAt(getModel(), row, column), c, isCellSelected(row, column));
        }
        if (column == 0 && c instanceof JComponent) {
            final Border b = ((JComponent) c).getBorder();
            if (!(b instanceof CompoundBorder && ((CompoundBorder) b).getOutsideBorder() == MARGIN_BORDER)) {
                ((JComponent) c).setBorder(new CompoundBorder(MARGIN_BORDER, b));
            }
        }
        return c;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Rectangle clip = g.getClipBounds();
        final int first = clip == null ? 0 : Math.max(0, rowAtPoint(clip.getLocation()));
        for (int row = first; row < getRowCount(); row++) {
            final Rectangle r = getCellRect(row, 0, true);
            if (clip != null && r.y > clip.y + clip.height) {
                break;
            }
            if (this.paintMarginBackground) {
                g.setColor(UIManager.getColor("TableHeader.background"));
                g.fillRect(0, r.y, MARGIN, r.height);
            }
            final int actual = getActualRowAt(row);
            if (isExpandable(actual)) {
                final int x = 2;
                final int y = r.y + (r.height - 9) / 2;
                g.setColor(getBackground());
                g.fillRect(x, y, 8, 8);
                g.setColor(Color.GRAY);
                g.drawRect(x, y, 8, 8);
                g.setColor(getForeground());
                g.drawLine(x + 2, y + 4, x + 6, y + 4);
                if (!this.children.containsKey(actual)) {
                    g.drawLine(x + 4, y + 2, x + 4, y + 6);
                }
            }
        }
    }
}
