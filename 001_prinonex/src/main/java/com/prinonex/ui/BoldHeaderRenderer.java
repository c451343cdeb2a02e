/*
 * Draws table header cells as centered, bold labels with a raised bevel border. It takes its
 * colors and font from the table's header. When the table is null, the renderer is returned
 * without any of this setup.
 */
package com.prinonex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class BoldHeaderRenderer extends DefaultTableCellRenderer {

  /**
   * Styles the header first and then calls the superclass, which updates this same label, so the
   * returned component is always this renderer. Centering, the bevel and the bold font are applied
   * after that call so they are the final settings. For example, a plain 12pt header font becomes
   * a bold 12pt font.
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    if (table != null) {
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
      }
      setText((value == null) ? "" : value.toString());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
          column);
      if (c instanceof JLabel) {
        ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
        // The bevel uses the current background as its highlight and gray as its shadow, which
        // gives the raised look.
        Border b = BorderFactory.createBevelBorder(BevelBorder.RAISED, getBackground(), Color.gray);
        ((JLabel) c).setBorder(b);
        Font f = getFont();
        ((JLabel) c).setFont(f.deriveFont(f.getStyle() | Font.BOLD));
      }
    }

    return this;
  }
}
