// Stand-in for the commercial JIDE combobox class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.combobox;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

/**
 * A combo box whose pop-up is a file chooser: opening it shows a JFileChooser and the chosen java.io.File becomes
 * the selected item.
 */
public class FileChooserComboBox extends JComboBox<Object> {
    private static final long serialVersionUID = 1L;

    public FileChooserComboBox() {
        setEditable(false);
    }

    /** A click on the arrow shows the pop-up directly, not through setPopupVisible: its pop-up opens the chooser. */
    @Override
    public void updateUI() {
        setUI(new javax.swing.plaf.basic.BasicComboBoxUI() {
            @Override
            protected javax.swing.plaf.basic.ComboPopup createPopup() {
                return new javax.swing.plaf.basic.BasicComboPopup(comboBox) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void show() {
                        FileChooserComboBox.this.setPopupVisible(true);
                    }
                };
            }
        });
    }

    @Override
    public void setPopupVisible(final boolean visible) {
        if (!visible) {
            return;
        }
        final JFileChooser chooser = new JFileChooser();
        final Object current = getSelectedItem();
        if (current instanceof File) {
            chooser.setSelectedFile((File) current);
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setSelectedItem(chooser.getSelectedFile());
        }
    }

    @Override
    public void setSelectedItem(final Object item) {
        if (item != null && ((javax.swing.DefaultComboBoxModel<Object>) getModel()).getIndexOf(item) < 0) {
            addItem(item);
        }
        super.setSelectedItem(item);
    }
}
