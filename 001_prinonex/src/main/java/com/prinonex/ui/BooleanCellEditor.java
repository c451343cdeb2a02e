package com.prinonex.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Check box editor for Boolean cells, centred like the BooleanCellRenderer.
 */
public class BooleanCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public BooleanCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
