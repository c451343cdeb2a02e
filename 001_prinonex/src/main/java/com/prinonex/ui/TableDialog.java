/*
 * Builds a non-modal dialog that shows read-only rows in a sortable table with a button bar.
 * setData fills the plain table model, a ResultTableHelper wraps that model for the JTable, and
 * the same helper drives the header renderer. createButtonBar can be overridden, but buildContent
 * calls it from the constructor, before any subclass fields are set.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A non-modal dialog containing a table for displaying tabular information.
 */
public class TableDialog extends JDialog {
   protected JTable table;
   protected DefaultTableModel model;
   protected String[] columnNames;


   public TableDialog(Component parent, String title, String[] columnNames) {
      super(IconLoader.getParentFrame(parent), false);
      // The array is cloned so later changes to the caller's array don't alter the headers that
      // setData reapplies.
      this.columnNames = columnNames.clone();
      buildContent();
      setTitle(title);

      setLocationRelativeTo(parent);
   }

   public void setData(Object[][] data) {
      // All existing rows are replaced, and the headers are reset to the stored column names.
      model.setDataVector(data, columnNames);
   }

   private void buildContent() {
      JPanel infoPanel;
      JScrollPane pane;
      ResultTableHelper sortedModel;

      infoPanel = new JPanel();

      // Returning false for every cell makes the whole table read-only.
      model = new DefaultTableModel(columnNames, 0) {
         @Override
         public boolean isCellEditable(int row, int column) {
            return false;
         }
      };

      sortedModel = new ResultTableHelper(model);
      table = new JTable(sortedModel) {


         @Override
         public String getToolTipText(MouseEvent e) {
             int row, column;

             row = rowAtPoint(e.getPoint());
             column = columnAtPoint(e.getPoint());
             // The value is read through the JTable, so the tooltip shows what is displayed at
             // that cell, converted by Utils.getString. A null cell gives no tooltip.
             Object value = table.getValueAt(row, column);
             if (value != null) {
                 return Utils.getString(value);
             }
             return null;
         }
      };

      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // The helper receives the table only after the table exists, because it needs the table to
      // install the sorter.
      sortedModel.installSorter(table);
      table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortedModel));
      table.setRowHeight(20);

      pane = new JScrollPane(table);

      GridItem.addToPanel(infoPanel, new GridItem[]{new GridItem(pane, 0,
            0, 2, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            GridItem.NO_INSETS, 0, 0)});
      ButtonBar okCancelPane = createButtonBar();
      getContentPane().add(infoPanel, BorderLayout.CENTER);
      getContentPane().add(okCancelPane, BorderLayout.SOUTH);
   }

   protected ButtonBar createButtonBar() {
      // Only onCancel acts; onOk and onNo do nothing.
      ButtonBar bPane = new ButtonBar(new ButtonBar.ButtonBarListener() {
         public void onOk() {
         }

         public void onCancel() {
            // The dialog is only hidden, not disposed, so showing it again keeps its rows.
            hideDialog();
         }

         public void onNo() {
         }
      }, false,
         SMDResourceBundle.getInstance().getCommonString("ok.label"),
         true,
         SMDResourceBundle.getInstance().getCommonString("close.label"),
         false,
         SMDResourceBundle.getInstance().getCommonString("close.label"));

      // Enter presses the cancel button, whose listener hides the dialog.
      getRootPane().setDefaultButton(bPane.getCancelButton());
      return bPane;
   }

   private void hideDialog() {
      setVisible(false);
   }

}
