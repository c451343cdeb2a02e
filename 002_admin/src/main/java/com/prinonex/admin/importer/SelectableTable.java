/*
 * A table for the import pages whose first column holds checkboxes, with rows 20 pixels high.
 * configureColumns reads column 0, so it must run once the model has columns.
 */
package com.prinonex.admin.importer;

import com.prinonex.ui.BooleanCellEditor;
import com.prinonex.ui.BooleanCellRenderer;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

 public class SelectableTable extends JTable
 {
   public SelectableTable(DefaultTableModel defaultTableModel)
   {
     super(defaultTableModel);
     setRowHeight(20);
   }
 
   public void configureColumns() {
    new JCheckBox().setHorizontalAlignment(0);
 
    getColumnModel().getColumn(0).setCellEditor(new BooleanCellEditor());
 
    getColumnModel().getColumn(0).setCellRenderer(new BooleanCellRenderer());
    // Caps the checkbox column at 75 pixels so the other columns get the rest of the width.
    getColumnModel().getColumn(0).setMaxWidth(75);
   }
 }
