package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for displaying code values as string display values
 */
public class ComboCellRenderer extends DefaultTableCellRenderer {
  private String[][] cellTexts;

  /**
   * Constructor
   * @param cellTexts the name and code values for the renderer in an array of arrays
   */
  public ComboCellRenderer(final String[][] cellTexts) {
    // Only the outer array is cloned; the inner name/code arrays stay shared with the caller.
    this.cellTexts = (cellTexts==null) ? null : cellTexts.clone();
  }


  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // A null value keeps the default text set by the superclass.
    if (value != null) {
      final String valueKey = Utils.getString(value);
      label.setText(Utils.getDisplayString(cellTexts, valueKey));
    }
    
    return label;
  }
}
