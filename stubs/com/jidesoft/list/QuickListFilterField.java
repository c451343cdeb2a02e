// Stand-in for the commercial JIDE list class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.list;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.jidesoft.swing.LabeledTextField;

/**
 * A text field (jide-oss LabeledTextField, which shows the hint text) that filters a list model as the user types;
 * the list shows getDisplayListModel().
 */
public class QuickListFilterField extends LabeledTextField {
    private static final long serialVersionUID = 1L;

    private final FilterableListModel displayListModel;
    private JList list;

    public QuickListFilterField(final ListModel model) {
        this.displayListModel = new FilterableListModel(model);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                apply();
            }

            public void removeUpdate(final DocumentEvent e) {
                apply();
            }

            public void changedUpdate(final DocumentEvent e) {
                apply();
            }
        });
    }

    private void apply() {
        if (this.list != null) {
            this.list.clearSelection(); // shown indexes change meaning
        }
        this.displayListModel.setFilterText(getTextField().getText());
    }

    public FilterableListModel getDisplayListModel() {
        return this.displayListModel;
    }

    public void setList(final JList list) {
        this.list = list;
    }
}
