package com.prinonex.ui;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * White panel holding a form.
 */
public class FormPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public FormPanel(LayoutManager layout) {
        super(layout);
        setBackground(Color.white);
    }
}
