package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose value is a string. Built from a two-row table (row 0 display labels, row 1
 * codes, as in OptionCatalog) it shows the labels and its value is the code at the selected
 * index; otherwise the value is the selected item itself.
 */
public class ComboBoxField extends JComboBox implements ValueHolder {

    private static final long serialVersionUID = 1L;

    private String[] codes;

    public ComboBoxField() {
        super();
    }

    public ComboBoxField(ComboBoxModel model) {
        super(model);
    }

    public ComboBoxField(Object[] items) {
        super(items);
    }

    public ComboBoxField(String[] items) {
        super(items);
    }

    public ComboBoxField(int width, int height) {
        super();
        setPreferredSize(new Dimension(width, height));
    }

    public ComboBoxField(String[] items, int width, int height) {
        super(items);
        setPreferredSize(new Dimension(width, height));
    }

    /** A code table (row 0 the labels shown, row 1 the codes): the value is the code. */
    public ComboBoxField(String[][] table) {
        this(table, true);
    }

    /**
     * @param table row 0 the labels shown, row 1 the codes
     * @param useCodes whether the value is the code (true) or the label shown
     */
    public ComboBoxField(String[][] table, boolean useCodes) {
        super(new DefaultComboBoxModel(table[OptionCatalog.NAME_COLUMN]));
        if (useCodes) {
            codes = table[OptionCatalog.CODE_COLUMN];
        }
    }

    /** The code (or item) selected, or null when nothing is. */
    @Override
    public String getValue() {
        int index = getSelectedIndex();
        if (codes != null) {
            return index < 0 ? null : codes[index];
        }
        return getSelectedItem() == null ? null : Utils.getString(getSelectedItem());
    }

    public String getCurrentValue() {
        return getValue();
    }

    public String getStringValue() {
        return getValue();
    }

    public String getSelectedValue() {
        return getValue();
    }

    public int getIntValue() {
        return Utils.getInt(getValue());
    }

    public int getSelectedInt() {
        return getIntValue();
    }

    /** Selects the entry whose code (or item text) is the given value. */
    @Override
    public void setValue(Object value) {
        String s = Utils.getString(value);
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals(s)) {
                    setSelectedIndex(i);
                    return;
                }
            }
            setSelectedIndex(-1);
        } else {
            setSelectedItem(value == null ? null : s);
        }
    }

    public void setValue(String value) {
        setValue((Object) value);
    }

    public void setSelectedValue(Object value) {
        setValue(value);
    }

    public void selectValue(Object value) {
        setValue(value);
    }

    public void selectValue(String value) {
        setValue((Object) value);
    }

    public void selectValue(int value) {
        setValue(String.valueOf(value));
    }
}
