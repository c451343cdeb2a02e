// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * One header cell of an AutoFilterTableHeader: the column title and, at its right, the filter button.
 */
public class AutoFilterBox extends JPanel {
    private static final long serialVersionUID = 1L;

    final JLabel title = new JLabel("", SwingConstants.CENTER);
    final JLabel button = new JLabel("\u25BE", SwingConstants.CENTER);

    AutoFilterBox() {
        super(new BorderLayout());
        setBackground(UIManager.getColor("TableHeader.background"));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        this.button.setPreferredSize(new java.awt.Dimension(AutoFilterTableHeader.BUTTON_WIDTH, 1));
        add(this.title, BorderLayout.CENTER);
        add(this.button, BorderLayout.EAST);
    }
}
