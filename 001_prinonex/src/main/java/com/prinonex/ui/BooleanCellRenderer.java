package com.prinonex.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Returns one shared, centered checkbox for every cell instead of the inherited label.
 */
public class BooleanCellRenderer extends DefaultTableCellRenderer
{
  private JCheckBox checkBox;

  public BooleanCellRenderer()
  {
    checkBox = new JCheckBox();
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable inTable,
                                                 Object inValue,
                                                 boolean inSelected,
                                                 boolean inHasFocus,
                                                 int inRow,
                                                 int inColumn)
  {
    // Unselected cells are always white, whatever the table's background.
    if (!inSelected)
    {
      checkBox.setBackground(Color.white);
    }
    else
    {
      checkBox.setBackground(UIManager.getColor("Table.selectionBackground"));
    }

    // Opaque, so the background color set above is painted.
    checkBox.setOpaque(true);
    boolean check = false;
    // Null or non-Boolean values show unchecked.
    if (inValue instanceof Boolean)
    {
      check = ((Boolean)inValue).booleanValue();
    }
    checkBox.setSelected(check);
    return checkBox;
  }
}
