package com.prinonex.ui;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

// Scroll pane whose upper corners are painted like the table header
public class ResultScrollPane extends JScrollPane {

  public ResultScrollPane(JTable table) {
    super(table);
    // Without these corners the areas next to the header above a vertical scrollbar would have the
    // plain panel background.
    setCorner(JScrollPane.UPPER_LEFT_CORNER, new CornerHeaderPanel(table));
    setCorner(JScrollPane.UPPER_RIGHT_CORNER, new CornerHeaderPanel(table));
  }

  private static class CornerHeaderPanel extends JPanel {
    private JTable table;

    public CornerHeaderPanel(JTable table) {
      this.table = table;
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    /**
     * Read at paint time so the corner follows later changes to the header colour.
     */
    @Override
    public Color getBackground() {
      if (table == null) {
        return UIManager.getColor("TableHeader.background");
      } else {
        // Throws if the table has no header.
        return table.getTableHeader().getBackground();
      }
    }

  }
}
