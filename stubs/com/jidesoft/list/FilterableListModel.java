// Stand-in for the commercial JIDE list class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The elements of a list model whose text contains the filter text (case-insensitive), in their order; maps each
 * shown index to the index in the wrapped model.
 */
public class FilterableListModel extends AbstractListModel<Object> implements ListDataListener {
    private static final long serialVersionUID = 1L;

    private final ListModel<?> actualModel;
    private final List<Integer> shown = new ArrayList<Integer>();
    private String filterText = "";

    FilterableListModel(final ListModel<?> actualModel) {
        this.actualModel = actualModel;
        actualModel.addListDataListener(this);
        refilter();
    }

    void setFilterText(final String text) {
        this.filterText = text == null ? "" : text.toLowerCase();
        refilter();
    }

    private void refilter() {
        this.shown.clear();
        for (int i = 0; i < this.actualModel.getSize(); i++) {
            if (String.valueOf(this.actualModel.getElementAt(i)).toLowerCase().contains(this.filterText)) {
                this.shown.add(i);
            }
        }
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }

    public int getActualIndexAt(final int index) {
        return index < 0 || index >= this.shown.size() ? -1 : this.shown.get(index);
    }

    public int getSize() {
        return this.shown.size();
    }

    public Object getElementAt(final int index) {
        return this.actualModel.getElementAt(this.shown.get(index));
    }

    public void intervalAdded(final ListDataEvent e) {
        refilter();
    }

    public void intervalRemoved(final ListDataEvent e) {
        refilter();
    }

    public void contentsChanged(final ListDataEvent e) {
        refilter();
    }
}
