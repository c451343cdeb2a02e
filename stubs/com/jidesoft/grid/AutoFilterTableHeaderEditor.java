// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Edits the filter of one header column: a pop-up list of the column's distinct values, "(All)" first. With
 * multiple values allowed each value is checked on or off; otherwise picking one shows only the rows with it.
 */
public class AutoFilterTableHeaderEditor {
    private int horizontalAlignment = -1;

    AutoFilterTableHeaderEditor() {
    }

    public void setHorizontalAlignment(final int alignment) {
        this.horizontalAlignment = alignment;
    }

    void showPopup(final AutoFilterTableHeader header, final int viewColumn) {
        if (!(header.getTable().getModel() instanceof RowMappingModel)) {
            return;
        }
        final RowMappingModel model = (RowMappingModel) header.getTable().getModel();
        final int column = header.getTable().convertColumnIndexToModel(viewColumn);
        final Set<Object> all = new LinkedHashSet<Object>();
        for (int r = 0; r < model.actualModel.getRowCount(); r++) {
            all.add(model.actualModel.getValueAt(r, column));
        }
        final List<Object> values = new ArrayList<Object>(all);
        Collections.sort(values, new Comparator<Object>() {
            public int compare(final Object a, final Object b) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        final Set<Object> current = model.filters.get(column);
        final JPopupMenu popup = new JPopupMenu();
        final JMenuItem allItem = new JMenuItem(UIManager.getString("ComboBox.allValues") != null
                ? UIManager.getString("ComboBox.allValues") : "(All)");
        allItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                model.setFilter(column, null);
                header.repaint();
            }
        });
        align(allItem);
        popup.add(allItem);
        for (final Object value : values) {
            final String text = value == null ? "" : value.toString();
            final JMenuItem item = header.isAllowMultipleValues()
                    ? new JCheckBoxMenuItem(text, current == null || current.contains(value)) : new JMenuItem(text);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    Set<Object> shown;
                    if (header.isAllowMultipleValues()) {
                        shown = current == null ? new LinkedHashSet<Object>(all) : new LinkedHashSet<Object>(current);
                        if (!shown.remove(value)) {
                            shown.add(value);
                        }
                        if (shown.equals(all)) {
                            shown = null;
                        }
                    } else {
                        shown = new LinkedHashSet<Object>(Collections.singleton(value));
                    }
                    model.setFilter(column, shown);
                    header.repaint();
                }
            });
            align(item);
            popup.add(item);
        }
        final java.awt.Rectangle r = header.getHeaderRect(viewColumn);
        popup.show(header, r.x, r.y + r.height);
    }

    private void align(final AbstractButton item) {
        if (this.horizontalAlignment >= 0) {
            item.setHorizontalAlignment(this.horizontalAlignment);
        }
    }
}
