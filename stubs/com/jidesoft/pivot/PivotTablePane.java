// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import com.jidesoft.grid.CellStyle;

/**
 * Shows a PivotDataModel: the field areas (fields not used, filters, data, columns, rows; a click on a field button
 * moves it to another area, sets a data field's summary or picks a filter field's values) above the data table,
 * which scrolls with its row header and column header tables. Area codes: 0 rows, 1 columns, 2 filters, 3 data.
 */
public class PivotTablePane extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Adjusts the pop-up menu of the data table before it shows. */
    public interface PopupMenuCustomizer {
        void customize(JPopupMenu popup, Component component);
    }

    protected JComponent _rowFieldsArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    protected JComponent _columnFieldsArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    protected JComponent _dataFieldsArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    protected JComponent _filterFieldsArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private final JComponent unusedFieldsArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

    private final PivotDataModel model;
    private final JTable dataTable;
    private PopupMenuCustomizer popupMenuCustomizer;

    public PivotTablePane(final PivotDataModel model) {
        super(new BorderLayout());
        this.model = model;
        model.pane = this;
        this.dataTable = new JTable(model.dataTableModel) {
            private static final long serialVersionUID = 1L;

            /** The scroll pane keeps the column header table as its column header. */
            @Override
            protected void configureEnclosingScrollPane() {
            }
        };
        final JTable rowHeader = new JTable(model.rowHeaderModel);
        final JTable columnHeader = new JTable(model.columnHeaderModel, this.dataTable.getColumnModel());
        columnHeader.setAutoCreateColumnsFromModel(false);
        for (final JTable t : new JTable[] { this.dataTable, rowHeader, columnHeader }) {
            t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            t.setDefaultRenderer(Object.class, new StyledRenderer(t.getModel()));
        }
        rowHeader.setFocusable(false);
        columnHeader.setFocusable(false);
        rowHeader.setPreferredScrollableViewportSize(new Dimension(150, 1));
        final JScrollPane scroll = new JScrollPane(this.dataTable);
        scroll.setRowHeaderView(rowHeader);
        scroll.setColumnHeaderView(columnHeader);
        scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowHeader.getTableHeader());
        this.dataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                popup(e);
            }
        });
        final JPanel areas = new JPanel(new GridLayout(0, 1));
        areas.add(this.unusedFieldsArea);
        areas.add(this._filterFieldsArea);
        areas.add(this._dataFieldsArea);
        areas.add(this._columnFieldsArea);
        areas.add(this._rowFieldsArea);
        add(areas, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        fillAreas();
    }

    PivotDataModel model() {
        return this.model;
    }

    public JTable getDataTable() {
        return this.dataTable;
    }

    public void setDataTablePopupMenuCustomizer(final PopupMenuCustomizer customizer) {
        this.popupMenuCustomizer = customizer;
    }

    /** Recomputes the pivot after a change to the row fields or the row grand total. */
    public void rowHeaderUpdated() {
        this.model.calculate();
    }

    /** Recomputes the pivot after a change to the column fields or the column grand total. */
    public void columnHeaderUpdated() {
        this.model.calculate();
    }

    /** Recomputes the pivot and shows the fields in their areas again. */
    public void fieldsUpdated() {
        this.model.calculate();
        fillAreas();
    }

    /** The title of a field area. */
    public String getFieldAreaName(final int area) {
        switch (area) {
        case 0:
            return "Row Fields";
        case 1:
            return "Column Fields";
        case 2:
            return "Filter Fields";
        case 3:
            return "Data Fields";
        default:
            return "Fields";
        }
    }

    /** The text an empty field area shows. */
    public String getFieldAreaMessage(final int area) {
        return "(no " + getFieldAreaName(area).toLowerCase() + ")";
    }

    /** Texts of the pane: Renderer.grandTotal (grand total column), Renderer.grandTotal.column (grand total row), Renderer.total. */
    public String getResourceString(final String key) {
        return defaultResourceString(key);
    }

    static String defaultResourceString(final String key) {
        if (key.startsWith("Renderer.grandTotal")) {
            return "Grand Total";
        }
        return "Renderer.total".equals(key) ? "Total" : key;
    }

    private void popup(final MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        final JPopupMenu popup = new JPopupMenu();
        final int row = this.dataTable.rowAtPoint(e.getPoint());
        final int column = this.dataTable.columnAtPoint(e.getPoint());
        if (row >= 0 && column >= 0) {
            final java.util.List<Integer> rows = this.model.getDataAt(row, column);
            popup.add(new JMenuItem((rows == null ? 0 : rows.size()) + " rows")).setEnabled(false);
        }
        if (this.popupMenuCustomizer != null) {
            this.popupMenuCustomizer.customize(popup, this.dataTable);
        }
        if (popup.getComponentCount() > 0) {
            popup.show(this.dataTable, e.getX(), e.getY());
        }
    }

    private void fillAreas() {
        final JComponent[] panels = { this._rowFieldsArea, this._columnFieldsArea, this._filterFieldsArea, this._dataFieldsArea };
        for (int area = -1; area < panels.length; area++) {
            final JComponent panel = area < 0 ? this.unusedFieldsArea : panels[area];
            panel.removeAll();
            final JLabel title = new JLabel(getFieldAreaName(area) + ":");
            title.setFont(panel.getFont());
            title.setForeground(panel.getForeground());
            panel.add(title);
            final PivotField[] fields = this.model.fieldsIn(area);
            for (final PivotField f : fields) {
                panel.add(fieldButton(f));
            }
            if (fields.length == 0) {
                final JLabel message = new JLabel(getFieldAreaMessage(area));
                message.setEnabled(false);
                panel.add(message);
            }
            panel.revalidate();
            panel.repaint();
        }
    }

    private JButton fieldButton(final PivotField field) {
        final JButton button = new JButton(field.area == 3 ? DefaultSummaryCalculator.NAMES[field.summaryType] + " of " + field.getTitle() : field.getTitle());
        button.setMargin(new java.awt.Insets(1, 4, 1, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final JPopupMenu menu = new JPopupMenu();
                for (int area = -1; area <= 3; area++) {
                    final int target = area;
                    final JMenuItem item = new JMenuItem(getFieldAreaName(area));
                    item.setEnabled(area != field.area);
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent ev) {
                            PivotTablePane.this.model.moveField(field, target);
                            fieldsUpdated();
                        }
                    });
                    menu.add(item);
                }
                if (field.area == 3) {
                    menu.addSeparator();
                    for (int type = 0; type < DefaultSummaryCalculator.NAMES.length; type++) {
                        final int t = type;
                        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(DefaultSummaryCalculator.NAMES[type], field.summaryType == type);
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(final ActionEvent ev) {
                                field.summaryType = t;
                                fieldsUpdated();
                            }
                        });
                        menu.add(item);
                    }
                } else if (field.area == 2) {
                    menu.addSeparator();
                    addFilterItems(menu, field);
                }
                menu.show(button, 0, button.getHeight());
            }
        });
        return button;
    }

    private void addFilterItems(final JPopupMenu menu, final PivotField field) {
        final TableModel source = this.model.getTableModel();
        final Set<Object> all = new TreeSet<Object>(new java.util.Comparator<Object>() {
            public int compare(final Object a, final Object b) {
                return PivotDataModel.compareValues(a, b);
            }
        });
        boolean hasNull = false;
        for (int r = 0; r < source.getRowCount(); r++) {
            final Object v = source.getValueAt(r, field.column);
            if (v == null) {
                hasNull = true;
            } else {
                all.add(v);
            }
        }
        final Set<Object> values = new LinkedHashSet<Object>();
        if (hasNull) {
            values.add(null);
        }
        values.addAll(all);
        for (final Object value : values) {
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(value == null ? "" : value.toString(),
                    field.filterValues == null || field.filterValues.contains(value));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent ev) {
                    final Set<Object> shown = field.filterValues == null ? new LinkedHashSet<Object>(values) : field.filterValues;
                    if (!shown.remove(value)) {
                        shown.add(value);
                    }
                    field.filterValues = shown.size() == values.size() ? null : shown;
                    fieldsUpdated();
                }
            });
            menu.add(item);
        }
    }

    /** Renders a cell of one of the three tables, styled by the model's cell style provider. */
    private final class StyledRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        private final TableModel tableModel;

        StyledRenderer(final TableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEADING);
            if (this.tableModel != PivotTablePane.this.model.dataTableModel && !isSelected) {
                setBackground(UIManager.getColor("TableHeader.background"));
            }
            CellStyle.apply(PivotTablePane.this.model.style(this.tableModel, row, column), this, isSelected);
            return this;
        }
    }
}
