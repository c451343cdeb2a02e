/*
 * Renders table cells, styled like table-header cells, as a stack of centered text lines with an
 * optional icon on the left. Each call splits the value's text on line breaks, loads the lines
 * into an inner JList and returns this same panel. One instance is therefore reused for every cell
 * it paints, and the icon set through setIcon appears in all of them.
 */
package com.prinonex.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MultiLineCellRenderer extends JPanel implements TableCellRenderer
{
  private JList list;
  private JLabel iconLabel;

  public MultiLineCellRenderer()
  {
    list = new JList();
    iconLabel = new JLabel();

    setLayout(new java.awt.BorderLayout());
    list.setOpaque(true);
    iconLabel.setOpaque(true);
    setOpaque(true);
    list.setForeground(UIManager.getColor ("TableHeader.foreground"));
    iconLabel.setForeground(UIManager.getColor ("TableHeader.foreground"));
    setForeground(UIManager.getColor ("TableHeader.foreground"));
    list.setBackground(UIManager.getColor ("TableHeader.background"));
    iconLabel.setBackground(UIManager.getColor ("TableHeader.background"));
    setBackground(UIManager.getColor ("TableHeader.background"));
    setBorder(UIManager.getBorder ("TableHeader.cellBorder"));

    // The list's default renderer is a JLabel, so centering it centers every line within the cell.
    ListCellRenderer cellRenderer = list.getCellRenderer();
    ((JLabel)cellRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    ((JLabel)cellRenderer).setVerticalAlignment(SwingConstants.CENTER);
    list.setCellRenderer(cellRenderer);

    add(list, BorderLayout.CENTER);
    add(iconLabel, BorderLayout.WEST);
  }

  public void setIcon(ImageIcon inIcon)
  {
    iconLabel.setIcon(inIcon);
  }

  public Component getTableCellRendererComponent(JTable inTable, Object inValue,
                                                 boolean inSelected, boolean inFocus,
                                                 int inRow, int inCol)
  {
    // Takes the table's font on each call, so the cell follows font changes on the table.
    setFont(inTable.getFont());
    // Null becomes no lines at all; "Qty\nOrdered" becomes two rows.
    String str = (inValue == null) ? "" : inValue.toString();
    BufferedReader br = new BufferedReader(new StringReader(str));
    Vector v = new Vector();
    String line;
    try
    {
      while ((line = br.readLine()) != null)
        v.addElement(line);
    }
    catch (IOException ex)
    {
      // The reader reads from a string; if an exception still occurs, the lines read so far are
      // shown.
      ex.printStackTrace();
    }
    list.setListData(v);
    return this;
  }
}
