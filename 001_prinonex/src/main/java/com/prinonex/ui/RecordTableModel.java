package com.prinonex.ui;

import com.prinonex.common.TableRowRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Displays a set of records in a table.
 * Maintains a list of deleted records and supports moving rows
 */
public abstract class RecordTableModel<T extends TableRowRecord> extends DefaultTableModel {
  protected List<T>   rows;
  protected List<T>   deletedRows;
  
  public RecordTableModel(final String[] colNames) {
    super(colNames, 0);
  }

  /**
   * Overrides getRowCount method to tell jtabel
   * how many rows the model contains
   */
  @Override
  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    return 0;
  }

  /**
   * Add a row to the end of the table
   */
  public void addRow(final T row) {
    // New rows are marked modified so a later save picks them up.
    row.setModified(true);
    rows.add(row);
    fireTableDataChanged();
  }

  /**
   * Delete the given row and add it to the list of deleted rows
   */
  @Override
  public void removeRow(final int row) {
    final TableRowRecord rowObject = rows.get(row);
    // Rows without a rowid were never stored, so they are dropped without being tracked for
    // deletion.
    if (rowObject.getRowid() != null) {
      // If the deleted row has a rowid, add it to the list 
      deletedRows.add((T)rowObject);
    }
    rows.remove(row);
    fireTableRowsDeleted(row, row);
  }

  /**
   * Swap the row at startIndex with the row at toIndex
   */
  @Override 
  public void moveRow(final int startIndex, final int endIndex, final int toIndex) {
    // Swaps two rows only; endIndex is ignored, so multi-row moves are not supported.
    Collections.swap(rows, startIndex, toIndex);
    fireTableDataChanged();
  }

  /**
   * Set the model's data in a list of row objects
   */
  public void setRows(final List<T> rowObjects) {
    // The caller's list is used directly, and the deleted list starts empty on each reset.
    rows = rowObjects;
    deletedRows = new ArrayList<T>();
    fireTableDataChanged();
  }

  /**
   * Return the list of row objects
   */
  public List<T> getRows() {
    return rows;
  }
  
  public List<T> getDeletedRows() {
    return deletedRows;
  }
}
