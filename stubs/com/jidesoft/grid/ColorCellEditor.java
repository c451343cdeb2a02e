// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/** Edits a Color cell with the colour chooser dialog. */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;

    private final JButton button = new JButton();
    private Color color;

    public ColorCellEditor() {
        this.button.setHorizontalAlignment(JButton.LEFT);
        this.button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final Color chosen = JColorChooser.showDialog(ColorCellEditor.this.button, null, ColorCellEditor.this.color);
                if (chosen != null) {
                    ColorCellEditor.this.color = chosen;
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            }
        });
    }

    public Object getCellEditorValue() {
        return this.color;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
            final int column) {
        this.color = value instanceof Color ? (Color) value : null;
        this.button.setIcon(this.color == null ? null : new Swatch(this.color));
        this.button.setText(this.color == null ? "" : this.color.getRed() + ", " + this.color.getGreen() + ", " + this.color.getBlue());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ColorCellEditor.this.button.isShowing()) {
                    ColorCellEditor.this.button.doClick();
                }
            }
        });
        return this.button;
    }

    /** A small filled square of one colour. */
    static final class Swatch implements Icon {
        private final Color color;

        Swatch(final Color color) {
            this.color = color;
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            g.setColor(this.color);
            g.fillRect(x, y, 12, 12);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, 12, 12);
        }

        public int getIconWidth() {
            return 13;
        }

        public int getIconHeight() {
            return 13;
        }
    }
}
