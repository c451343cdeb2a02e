package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer that shows an up or down arrow for the sort state of each column.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

  protected ImageIcon upIcon = new ImageIcon(Utils.getImage("/com/prinonex/ui/UpArrow.gif"));

  protected ImageIcon downIcon = new ImageIcon(Utils.getImage("/com/prinonex/ui/DownArrow.gif"));

  protected ResultTableHelper sortModel;

  protected String tooltipFormat;

  public HeaderRenderer(ResultTableHelper sortModel) {
    this.sortModel = sortModel;
    // Tooltip pattern; the column header text fills argument {0}.
    tooltipFormat = SMDResourceBundle.getInstance().getCommonString(
        "SortTableHeaderToolTip.msg");
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // The superclass returns this same label, so the settings below apply to a shared renderer.
    JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    JTableHeader jth = table.getTableHeader();
    if (jth != null) {
      renderer.setForeground(jth.getForeground());
      renderer.setBackground(jth.getBackground());
      renderer.setFont(jth.getFont());
    }
    // The bevel's highlight follows the header background just set.
    renderer.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, renderer.getBackground(),
        Color.gray));
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    // Sort state is kept per model column, so the view index is converted to stay correct after
    // columns are reordered.
    int sortState = sortModel.getColumnSortState(table.convertColumnIndexToModel(column));
    // 0 = ascending, 1 = descending, anything else = unsorted
    if (sortState == 0) {
      renderer.setIcon(upIcon);
    } else if (sortState == 1) {
      renderer.setIcon(downIcon);
    } else {
      renderer.setIcon(null);
    }

    // Text sits left of the arrow icon.
    renderer.setHorizontalTextPosition(SwingConstants.LEFT);
    // Sets one tooltip on the whole header, so it holds the text of the header cell rendered last.
    table.getTableHeader().setToolTipText(
        MessageFormat.format(tooltipFormat, Utils.getString(value)));

    return renderer;
  }

}
