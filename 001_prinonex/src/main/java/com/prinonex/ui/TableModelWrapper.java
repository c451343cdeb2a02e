/*
 * Forwards every table model call to a model that can be replaced, and passes the inner model's
 * change events on to its own listeners. Row and column counts are 0 while no model is set. The
 * other methods use the model directly, so setModel must be called before they are.
 */
package com.prinonex.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableModelWrapper extends AbstractTableModel implements TableModelListener {
  private static final long serialVersionUID = -165768189835418566L;
  protected TableModel model;

  public TableModel getModel() {
    return model;
  }

  public void setModel(TableModel model) {
    // Removes this wrapper as a listener from the old model so its events stop reaching this
    // wrapper's listeners.
    if (this.model != null) {
      this.model.removeTableModelListener(this);
    }
    this.model = model;
    // The new model must not be null, because it is asked to add this listener.
    model.addTableModelListener(this);
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return model.getValueAt(rowIndex, columnIndex);
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    model.setValueAt(value, rowIndex, columnIndex);
  }

  @Override
  public int getRowCount() {
    // With no model, a JTable sees an empty table instead of failing.
    return (model == null) ? 0 : model.getRowCount();
  }

  @Override
  public int getColumnCount() {
    return (model == null) ? 0 : model.getColumnCount();
  }

  @Override
  public String getColumnName(int columnIndex) {
    return model.getColumnName(columnIndex);
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return model.getColumnClass(columnIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return model.isCellEditable(rowIndex, columnIndex);
  }

  public void tableChanged(TableModelEvent tme) {
    // The event is passed on unchanged, so its source is still the inner model.
    fireTableChanged(tme);
  }
}
