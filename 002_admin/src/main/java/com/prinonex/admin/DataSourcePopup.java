/*
 * Lists data source definitions in a sortable, read-only table inside a panel that serves as a
 * CellEditorPanel.EditorHandler. onValueChanged reloads the list from the server, choosing the
 * data source type by reuseMode, then selects the row whose id matches the current value. getValue
 * maps the selected view row back to a model record. The reuse check box is added only when the
 * constructor flag asks for it.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Pop-up panel with list of data source defs
 */

public class DataSourcePopup implements CellEditorPanel.EditorHandler {
  protected JPanel panel;
  protected JTable table;
  protected DataSourceTableModel dataModel;
  protected ResultTableHelper sortedModel;
  protected TableButtonPanel tablePanel;
  protected JCheckBox reuseCheckBox;
  /**
   * Read only in initComponents, so changing it afterwards does not add or remove the check box.
   */
  protected boolean showReuseOption;
  private boolean reuseMode;  
  
  public DataSourcePopup() {
    this(false);
  }
  
  public DataSourcePopup(boolean showReuseOption) {
    this.showReuseOption = showReuseOption;
    initComponents();
  }
  
  public Component getComponent() {
    return panel;
  }
  
  protected void initComponents() {
    panel = new JPanel(new BorderLayout());

    // Cells are never editable, so a click only selects a row.
    dataModel = new DataSourceTableModel() {
      // Make model not editable
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }
    };

    sortedModel = new ResultTableHelper(dataModel);
    table = new JTable(sortedModel);

    sortedModel.setTable(table);
    table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortedModel));
    table.setRowHeight(20);
    
    tablePanel = new TableButtonPanel(
        table, null, null,
        null);

    reuseCheckBox = new JCheckBox(
        SMDResourceBundle.getInstance().getLabel("DataSourcePopupComponent.reuse"));
    JPanel reusePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    reusePanel.add(reuseCheckBox);

    //
    // LAYOUT EVERYTHINGS
    //
    panel.add(tablePanel, BorderLayout.CENTER);
    if (showReuseOption)
      panel.add(reusePanel, BorderLayout.SOUTH);

    panel.setPreferredSize(new Dimension(700, 300));
  }
  
  public void onValueChanged(Object selectedDS) {
    try {
      // reuseMode picks which DataSourceType value goes into the criteria for list request 242.
      Map criteria = new HashMap();
      if (!reuseMode)
        criteria.put("DataSourceType", String.valueOf(4));
      else
        criteria.put("DataSourceType", String.valueOf(3));
      List dataSources = AdminServerClient.getInstance().sendListRequest(
          242, criteria);

      dataModel.setRecords(dataSources);
      
      // Adjust column widths
      TableColumnModel colModel = table.getColumnModel();
      // Columns 0 to 4 are sized here, so the model must supply at least five columns.
      colModel.getColumn(0).setPreferredWidth(150);
      colModel.getColumn(1).setPreferredWidth(200);
      colModel.getColumn(2).setPreferredWidth(250);
      colModel.getColumn(3).setPreferredWidth(100);
      colModel.getColumn(4).setPreferredWidth(100);
    } catch (ServerException ex) {
      DialogUtils.showError(panel, ex.getMessage());
    }

    // Matching runs even when the request failed, against whatever records the model already
    // holds. The model index i is converted to a view index because sorting may reorder rows. The
    // method returns on the first match so that the selection is not cleared.
    if (selectedDS != null) {
      List realData = dataModel.getRecords();
      for (int i = 0 ; i < realData.size(); i++) {
        if (dataModel.getRecords().get(i).getId().equals(
            ((DataSource)selectedDS).getId())) {
          int viewRowIndex = sortedModel.toViewRow(i);
          table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
          Rectangle cellRect = table.getCellRect(viewRowIndex, 0, false);
          table.scrollRectToVisible(cellRect);
          return;
        }
      }
    }

    // Reached when no value was given or when no record id matched.
    table.clearSelection();
  }

  // Return the selected data source or null
  public Object getValue() {
    // The selected view row is converted with toModelRow before indexing the records, since the
    // sorted order can differ from the model order.
    int selInd = table.getSelectedRow();
    if (selInd != -1)
      return dataModel.getRecords().get(sortedModel.toModelRow(selInd));
    else
      return null;
  }
  
  public boolean getReuseMode() {
    return reuseMode;
  }
  
  public void setReuseMode(boolean reuseMode) {
    // Only takes effect on the next onValueChanged call.
    this.reuseMode = reuseMode;
  }

  public boolean isReuseSelected() {
    return reuseCheckBox.isSelected();
  }
  
  //
// EditorHandler implementation
//
  public void attach(CellEditorPanel ev) {}
  /**
   * Every selection, including none, is accepted as valid.
   */
  public boolean isValueValid() {return true;}

}
