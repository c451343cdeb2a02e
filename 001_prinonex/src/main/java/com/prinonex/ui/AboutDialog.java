package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The About box: shows the bundle's about text in a modal message window when created.
 */
public class AboutDialog {

    public AboutDialog(Component parent) {
        SMDResourceBundle rb = SMDResourceBundle.getInstance();
        JOptionPane.showMessageDialog(parent, rb.getCommonString("about.text"),
                rb.getCommonString("about.menu"), JOptionPane.INFORMATION_MESSAGE);
    }
}
