/*
 * Shows reports and categories checked out through VCS in a sortable table and lets the user check
 * them in or cancel the checkout for the selected rows. Records arrive through setRows into
 * CheckoutReportsTableModel, which the JTable sees through a ResultTableHelper sort wrapper. Both
 * action buttons walk the selection and call applyAction, which runs a server command through
 * AdminReportPeer and deletes each row that succeeds. buildUi must run before setRows, because
 * setRows reads the table's column model and installs a report-tree editor on the name column.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.VCSReportRecord;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;

/** Dialog for administrative tasks with reports/categories checked out through VCS. */

public class CheckoutReportsDialog
    extends RecordEditDialog<VCSReportRecord>
    {
  private static final String DIALOG_KEY = "checkoutReports";
  private JButton checkinButton;
  private JButton cancelCheckoutButton;
  
  public CheckoutReportsDialog(Component parent, String title
          ) {
    // The superclass receives a fresh CheckoutReportsTableModel, so each dialog instance holds its
    // own rows.
    super(parent, new CheckoutReportsTableModel(), title, 0, 
        true, SMDResourceBundle.getInstance().getCommonString("modify.label"), DIALOG_KEY);
    setSearchVisible(true);
    setSize(700, 300);
  }
  
  @Override
  public void buildUi() {
    JPanel mainPanel = new JPanel();
    
    checkinButton = new JButton(SMDResourceBundle.getInstance().getLabel("CheckoutReportsDialog.checkin"));
    checkinButton.setEnabled(false);
    checkinButton.setMnemonic(KeyEvent.VK_I);
    checkinButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        DialogUtils.deselectHiddenItems(table);
        int [] rows = table.getSelectedRows();
        boolean ok = true;
        // Rows are processed from the last selected index to the first because applyAction deletes
        // a row on success. JTable returns selected indices in ascending order, so removing the
        // higher ones first keeps the lower ones pointing at the same rows. For a selection of 1,
        // 4 and 7, row 7 goes first, then 4, then 1.
        for (int i = rows.length - 1; i >= 0; i--)
          if (!applyAction(rows[i], 2))
            ok = false;
        // The success message appears only when every row succeeded, because each failing row has
        // already shown its own error in applyAction. With nothing selected the loop does not run
        // and the message still appears.
        if (ok)
          DialogUtils.showMessage(CheckoutReportsDialog.this,
              SMDResourceBundle.getInstance().getMessage("vcsCheckinDone"));
      }
    });
    
    cancelCheckoutButton = new JButton(SMDResourceBundle.getInstance().getLabel("CheckoutReportsDialog.cancelCheckout"));
    cancelCheckoutButton.setEnabled(false);
    cancelCheckoutButton.setMnemonic(KeyEvent.VK_C);
    cancelCheckoutButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        DialogUtils.deselectHiddenItems(table);
        int [] rows = table.getSelectedRows();
        boolean ok = true;
        // Same backward walk as the check-in button, but with command id 3 instead of 2.
        for (int i = rows.length - 1; i >= 0; i--)
          if (!applyAction(rows[i], 3))
            ok = false;
        if (ok)
          DialogUtils.showMessage(CheckoutReportsDialog.this,
              SMDResourceBundle.getInstance().getMessage("vcsCancelCheckoutDone"));
      }
    });
    
    searchButton = new JButton( 
        SMDResourceBundle.getInstance().getCommonString("search.label"));
    searchButton.setMnemonic(KeyEvent.VK_S);
    searchButton.setVisible(false);
    searchButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        DialogUtils.deselectHiddenItems(table);
        SearchDialog sdlg = new SearchDialog(CheckoutReportsDialog.this, table);
        sdlg.prepare();
        sdlg.setVisible(true);        
      }
    });

    sortModel = new ResultTableHelper(model);
    // The override makes each cell's tooltip its own value as a string, so long text can be read
    // by hovering. Outside any cell it returns null and no tooltip shows.
    table = new JTable(sortModel){
      public String getToolTipText(MouseEvent evt) {
        int row = rowAtPoint(evt.getPoint());
        int column = columnAtPoint(evt.getPoint());
        if (row != -1 && column != -1) {
          String value = Utils.getString(getValueAt(row, column));
          return value;
        }
        else 
          return null;
      }
    };
    ToolTipManager.sharedInstance().registerComponent(table);
    
    sortModel.setTable(table);
    table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortModel));
    table.setRowHeight(20);

    // TableButtonPanel wraps the table and also receives the two action buttons. In the grid
    // below, the panel spans two columns and eight rows with both weights at 1.0, so it takes all
    // extra space. The buttons sit in column 2: check-in in row 0, cancel in row 1 and search in
    // row 5.
    buttonPanel = new TableButtonPanel(
        table, null, null,
        null, new JButton[] {checkinButton, cancelCheckoutButton
    });

    //
    // LAYOUT EVERYTHINGS
    //
    GridItem.addComponents(mainPanel, new GridItem [] {
        new GridItem(buttonPanel, 0, 0, 2, 8, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, GridItem.PANEL_INSETS, 0, 0),
        new GridItem(checkinButton, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
        new GridItem(cancelCheckoutButton, 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
        new GridItem(searchButton, 2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.BOTTOM_INSETS, 0, 0),
    });
    
    ButtonBar bb = createButtonBar();
    
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(bb, BorderLayout.SOUTH);
  }
  
  @Override
  protected ButtonBar createButtonBar() {
    // Only onCancel does anything, and it closes the dialog. onOk and onNo are empty, so
    // confirming through the bar runs no action.
    ButtonBar bb = new ButtonBar(new ButtonBar.ButtonBarListener() {
      public void onOk() {
      }
      public void onCancel() {
        close();
      }

      public void onNo() {
      }
    }, false, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle.getInstance().getCommonString("close.label"),
                                   false, null,
          FileDialogSettings.getInstance().isHelpLoaded(), SMDResourceBundle.getInstance().getCommonString("help.label"));
    
    getRootPane().setDefaultButton(bb.getDefaultButton());
    return bb;
  }

  @Override
  public void setRows(List<VCSReportRecord> rows) {
    // Column widths are set after the superclass has loaded the rows. The ID column is narrowed to
    // 50 here and the name column widened to 200 below.
    super.setRows(rows);
    
    TableColumnModel cModel = table.getColumnModel();
    cModel.getColumn(0).setPreferredWidth(50);
    
    // A new tree selector and editor are built on every setRows call from the main window's
    // current report lists, so the tree reflects those lists as they were at load time.
    ReportTreeSelector rts = new ReportTreeSelector(this);
    rts.configure(false, true, false);
    rts.setModel(new DefaultTreeModel(
        ReportTreePanel.buildTree(AdminMainWindow.getInstance().getReportList().getReportLists(), true)));
    // Single-click editor for the name column. It opens the tree with the row's report preselected
    // and returns the tree's selection as the edited value.
    ClickStartEditor treeEditor = new ClickStartEditor(rts) {
        public Object getCellEditorValue () {
          return rts.getSelection();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
          super.getTableCellEditorComponent(table, value, isSelected, row, column);
          AdminReportItem rep = new AdminReportItem();
          rep.setName((String) value);
          // The report is looked up by the ID in column 0 of the edited row, not by the displayed
          // name. If findReport returns null, that null is passed to setSelection as is.
          String reportId = (String) table.getValueAt(row, 0);
          AdminReportItem item = AdminMainWindow.getInstance().findReport(reportId);
          rts.setSelection(item);
          return rts;
        }
      };
      
      treeEditor.setClickCountToStart(1);
      table.getColumnModel().getColumn(1).setCellEditor(treeEditor);
      table.getColumnModel().getColumn(1).setPreferredWidth(200);  
  }  
  
  /** Runs a VCS command on the report in the given row and removes the row on success. */
  private boolean applyAction(int row, int vcsCommandId) {
    VCSReportRecord report = getRecord(row);
    try {
      // A null result means the command succeeded and the row is removed. Any other string is
      // error text that is shown to the user, and the row stays.
      String res = AdminReportPeer.peer().runVcsCommand(report.getReportId(), vcsCommandId);
      if (res == null) {
        deleteRow(row);
        return true;
      }
      else {
        DialogUtils.showError(this, res);
      }
    } catch (ServerException ex) {
      DialogUtils.showError(this, ex.getMessage());
    }
    return false;
  }
  
  
  /**
   * CheckoutReportsTableModel is TableModel for showing VCS checked out reports
   */
  private static class CheckoutReportsTableModel extends RecordTableModel<VCSReportRecord> {
    private static final String[] COLUMN_NAMES =
        {SMDResourceBundle.getInstance().getString("CheckoutReportsDialog.reportId.column"),
         SMDResourceBundle.getInstance().getString("CheckoutReportsDialog.reportName.column"),
         SMDResourceBundle.getInstance().getString("CheckoutReportsDialog.checkoutBy.column"),
         SMDResourceBundle.getInstance().getString("CheckoutReportsDialog.checkoutDate.column")                                                    
        };
    
    public CheckoutReportsTableModel() {super(COLUMN_NAMES);}
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Columns map to record fields in the order of COLUMN_NAMES: 0 ID, 1 name, 2 checked-out-by
      // user and 3 checkout date. Any other index yields null.
      VCSReportRecord item = rows.get(rowIndex);
      
      if (columnIndex == 0)
        return item.getReportId();
      else if (columnIndex == 1)
        return item.getReportName();
      else if (columnIndex == 2)
        return item.getCheckoutBy();
      else if (columnIndex == 3)
        return item.getCheckoutDate();
      else
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }
  
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only the report-name column is editable, which is what lets the tree editor installed in
      // setRows open on a click.
      if (columnIndex == 1)
        return true;
      else
        return false;
    }
  }
}
