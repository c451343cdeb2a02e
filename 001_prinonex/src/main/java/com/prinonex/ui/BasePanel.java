package com.prinonex.ui;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base of the admin editor panels: a panel with a layout and, optionally, a background colour.
 */
public class BasePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public BasePanel() {
        super();
    }

    public BasePanel(LayoutManager layout) {
        super(layout);
    }

    public BasePanel(Color background) {
        super();
        setBackground(background);
    }
}
