// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Colours, font, border, alignment and icon a renderer applies to one cell; unset parts leave the renderer as is.
 */
public class CellStyle {

    /** Set as the icon to show no icon. */
    public static Icon EMPTY_ICON = new Icon() {
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        }

        public int getIconWidth() {
            return 0;
        }

        public int getIconHeight() {
            return 0;
        }
    };

    private Color background;
    private Color foreground;
    private Font font;
    private Border border;
    private boolean borderSet;
    private int horizontalAlignment = -1;
    private Icon icon;

    public CellStyle() {
    }

    public void setBackground(final Color background) {
        this.background = background;
    }

    public void setForeground(final Color foreground) {
        this.foreground = foreground;
    }

    public void setFont(final Font font) {
        this.font = font;
    }

    /** null clears the renderer's border. */
    public void setBorder(final Border border) {
        this.border = border;
        this.borderSet = true;
    }

    public void setHorizontalAlignment(final int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setIcon(final Icon icon) {
        this.icon = icon;
    }

    /**
     * Applies the style to a renderer component; colours are kept on selected cells. (Public only so the pivot
     * stand-in's tables can use it; the project does not call it.)
     */
    public static void apply(final CellStyle style, final Component c, final boolean selected) {
        if (style == null) {
            return;
        }
        if (!selected) {
            if (style.background != null) {
                c.setBackground(style.background);
            }
            if (style.foreground != null) {
                c.setForeground(style.foreground);
            }
        }
        if (style.font != null) {
            c.setFont(style.font);
        }
        if (style.borderSet && c instanceof JComponent) {
            ((JComponent) c).setBorder(style.border);
        }
        if (c instanceof JLabel) {
            final JLabel label = (JLabel) c;
            if (style.horizontalAlignment >= 0) {
                label.setHorizontalAlignment(style.horizontalAlignment);
            }
            if (style.icon != null) {
                label.setIcon(style.icon == EMPTY_ICON ? null : style.icon);
            }
        }
    }
}
