package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that holds codes: built from a two-row table (row 0 labels shown, row 1 codes) it
 * shows the labels and reads and writes the code at the selected index; without codes the code
 * is the selected item's text.
 */
public class CodeComboBox extends JComboBox implements ValueHolder {

    private static final long serialVersionUID = 1L;

    private String[] codes;

    public CodeComboBox() {
        super();
    }

    public CodeComboBox(ComboBoxModel model) {
        super(model);
    }

    public CodeComboBox(String[][] table) {
        super(new DefaultComboBoxModel(table[OptionCatalog.NAME_COLUMN]));
        codes = table[OptionCatalog.CODE_COLUMN];
    }

    public CodeComboBox(int width, int height) {
        super();
        setPreferredSize(new Dimension(width, height));
    }

    /** The code of the selected entry, or null when nothing is selected. */
    public String getCode() {
        int index = getSelectedIndex();
        if (codes != null) {
            return index < 0 ? null : codes[index];
        }
        return getSelectedItem() == null ? null : Utils.getString(getSelectedItem());
    }

    public int getSelectedCode() {
        return Utils.getInt(getCode());
    }

    public void setSelectedCode(int code) {
        setCodeValue(String.valueOf(code));
    }

    /** Selects the entry with the given code; an unknown code clears the selection. */
    public void setCodeValue(Object code) {
        String s = Utils.getString(code);
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals(s)) {
                    setSelectedIndex(i);
                    return;
                }
            }
            setSelectedIndex(-1);
        } else {
            setSelectedItem(code == null ? null : s);
        }
    }

    @Override
    public Object getValue() {
        return getCode();
    }

    @Override
    public void setValue(Object value) {
        setCodeValue(value);
    }
}
