/*
 * Renders Long cell values, such as the sizes FileEntry rows return, as right-aligned kilobyte
 * text, and leaves other values to default rendering.
 */
package com.prinonex.reporter.filebrowser;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for "size" column.
 */
public class FileSizeCellRenderer extends DefaultTableCellRenderer {

  /**
   * One formatter is shared by every instance; it uses the default locale's digit grouping.
   */
  static private NumberFormat formatter = NumberFormat.getInstance();

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    if (value instanceof Long) {
      Component originalComponent = super.getTableCellRendererComponent(table, formatSize(((Long) value).longValue()),
          isSelected, hasFocus, row, column);
      ((JLabel) originalComponent).setHorizontalAlignment(SwingConstants.RIGHT);

      return originalComponent;
    } else {
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  public static String formatSize(long size) {
    return formatKilobytes(size);
  }

  private static String formatKilobytes(long byteSize) {
    // Negative sizes, such as the -1 that FileEntry uses for directories, render as an empty cell.
    if (byteSize < 0) {
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    // Bytes are divided by 1024 and rounded to the nearest whole KB, so 1536 gives "2 KB" and 500
    // gives "0 KB".
    buffer.append(formatter.format(Math.round(byteSize / 1024.0)));
    buffer.append(" KB ");
    return buffer.toString();
  }

}
