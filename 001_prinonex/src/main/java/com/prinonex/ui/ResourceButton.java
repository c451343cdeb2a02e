package com.prinonex.ui;

import javax.swing.JButton;

/**
 * Plain button that paints its own background, so a colour set with setBackground shows on it
 * under any look and feel (used as a colour swatch).
 */
public class ResourceButton extends JButton {

    private static final long serialVersionUID = 1L;

    public ResourceButton() {
        super();
        setOpaque(true);
        setContentAreaFilled(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
