/*
 * Table model with one column that numbers rows from 1, keeping only a row count and firing events
 * as the count changes.
 */
package com.prinonex.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class RowCountTableModel extends AbstractTableModel {
   private int rowCount = 0;


   public int getColumnCount() {
      return 1;
   }

   public int getRowCount() {
      return rowCount;
   }

   public void setRowCount(int rowCount) {
      // A negative count, or the count already held, changes nothing and fires no event.
      if (rowCount < 0 || rowCount == getRowCount()) {
         return;
      }
      this.rowCount = rowCount;
      fireTableDataChanged();
   }

   public Object getValueAt(int row, int column) {
      // Row 0 shows 1, and the column index is ignored.
      return row+1;
   }


   public void addRow() {
      this.rowCount++;
      // The insert event names only the new last row.
      fireTableChanged(new TableModelEvent(this, getRowCount()-1, getRowCount()-1, -1, TableModelEvent.INSERT));
   }


   public void removeRow() {
      this.rowCount--;
      fireTableRowsDeleted(getRowCount(), getRowCount());
   }

}
