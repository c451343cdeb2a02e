/*
 * Renders table cells that hold a java.util.Date as short date and time text in the default
 * locale; any other value is passed unchanged to the default label rendering.
 */
package com.prinonex.reporter.filebrowser;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for Date columns.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

  /**
   * DateFormat instances are not thread-safe, so each thread gets its own short date-time
   * formatter, created on its first get().
   */
  static final public ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
    protected synchronized DateFormat initialValue() {
      return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }
  };

  public Component getTableCellRendererComponent(
      JTable table, Object value,
      boolean isSelected, boolean hasFocus,
      int row, int column
  )
  {

    if (value instanceof Date) {
      return super.getTableCellRendererComponent(table, dateFormat.get().format((Date) value),
          isSelected, hasFocus, row, column);
    } else {
      return super.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column);
    }

  }
}
