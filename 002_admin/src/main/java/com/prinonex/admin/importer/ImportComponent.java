/*
 * Base panel for one import tab: a checkable table of package items plus a check-all box, with
 * subclasses filling the rows and sending the checked items to the server. A subclass calls
 * buildPanel in its constructor. Its populateRows then builds one row per item and hands both to
 * setRows, which keeps the item list aligned with the table rows. getCheckedItems maps checked
 * rows back to items by index, and logStatus writes to the owning dialog's log.
 */
package com.prinonex.admin.importer;

import com.prinonex.common.ServerException;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

public abstract class ImportComponent<T> extends BasePanel {
   protected String title;
   protected SelectableTable table;
   protected ImportTableModel tableModel;
   protected String[] columnNames;
   /**
    * Row i of the table stands for items.get(i); setRows sets both together.
    */
   protected List<T> items;
   protected ImportPackageDialog context;

   public ImportComponent(ImportPackageDialog context, String[] columnNames) {
      this.context = context;
      this.columnNames = columnNames != null ? columnNames.clone() : null;
   }

   public abstract void populateRows(List<T> items);

   public void setRows(List<T> items, Object[][] data) {
      this.items = items;
      tableModel.setDataVector(data, columnNames);
      table.configureColumns();
   }

   /**
    * Must run before setRows or setAllChecked, since table and tableModel stay null until then.
    */
   public void buildPanel() {
      tableModel = createTableModel();
      table = new SelectableTable(tableModel);
      TableButtonPanel panel = new TableButtonPanel(table);
      this.add(panel, BorderLayout.CENTER);
      BasePanel btnPanel = new BasePanel();
      final JCheckBox checkAll = new CheckBoxField("ImportPaneComponent.checkAll", Color.white); //$NON-NLS-LBL$
      checkAll.setSelected(true);
      checkAll.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            setAllChecked(checkAll.isSelected());
         }
      });
      btnPanel.add(checkAll);
      this.add(btnPanel, BorderLayout.SOUTH);
   }

   protected ImportTableModel createTableModel() {
      return new ImportTableModel(columnNames);
   }

   public SelectableTable getTable() {
      return table;
   }

   /**
    * Checks or unchecks the selection column of every row.
    */
   public void setAllChecked(boolean checked) {
      for (int index = 0; index < table.getRowCount(); index++) {
         if (checked) {
            table.setValueAt(Boolean.TRUE, index, 0);
         } else {
            table.setValueAt(Boolean.FALSE, index, 0);
         }
      }
   }

   public List<T> getCheckedItems() {
      if (items == null) {
         // Returns null before any rows are set; each subclass's importItems treats null like an
         // empty selection and returns false.
         return null;
      }
      List<T> checked = new ArrayList<>();
      for (int i = 0; i < table.getRowCount(); i++) {
         // Only Boolean.TRUE in column 0 counts; any other value leaves the row out.
         if (Boolean.TRUE.equals(table.getValueAt(i, 0))) {
            checked.add(items.get(i));
         }
      }
      return checked;
   }

   public void logStatus(String message) {
      context.appendLog(getImportName() + " - " + message);
   }

   public abstract boolean importItems() throws ServerException;

   public abstract String getImportName();

}
