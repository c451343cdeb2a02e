/*
 * Lists scheduled reports from an import package and schedules the checked ones on the admin
 * server. For each checked item, importItems works on a clone and resolves its report id against
 * the server, or asks the user to pick another report through selectReplacementReport. It then
 * sets the schedule status and schedules the item at once. Because each item is sent inside the
 * loop, cancelling a later prompt aborts the import while earlier items stay scheduled.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminMainWindow;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.ReportTreePanel;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.ConfirmDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class ScheduledReportImportComponent extends ImportComponent<ScheduleReportItem> {
   private final static String[] columnHeaders = { SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.UserName.column"), 
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.UID.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.Frequency.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.Time.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.EmailId.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportComponent.Status.column")};
   
   public ScheduledReportImportComponent(ImportPackageDialog context) {
      super(context,columnHeaders);
      buildPanel();
   }
   
   @Override
   public void populateRows(List<ScheduleReportItem> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         ScheduleReportItem item = items.get(i);
         data[i][0] = Boolean.TRUE;
         data[i][1] = item.getUserName();
         data[i][2] = item.getReportId();
         // Frequency, time and status all come from the item's schedule record, which every row
         // must have.
         data[i][3] = item.getScheduleRecord().getRepeatFrequency();
         data[i][4] = item.getScheduleRecord().getDisplayTime();
         data[i][5] = item.getEmailId();
         data[i][6] = item.getScheduleRecord().getStatus();
      }
      super.setRows(items, data);
   }

   @Override
   public String getImportName() {
      return "ScheduledReports Import";//$NON-NLS-LBL$
   }

   @Override
   public boolean importItems() throws ServerException {
      List<ScheduleReportItem> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;
      ScheduleReportItem item;
      ScheduleReportItem clonedItem;
      for (int i = 0; i < selItems.size(); i++) {
         item = selItems.get(i);
         logStatus("Importing Scheduled Report:" + item.getReportName());
         clonedItem = null;
         try {
            // The clone is the one changed and sent, so the table's item keeps its package report
            // id and status.
            clonedItem = (ScheduleReportItem) item.clone();
         } catch (CloneNotSupportedException e) {
            ClientLogger.logException(e);
         }
         // A missing report id becomes -1 for ETL items; for any other item the user must choose a
         // report.
         if (Utils.checkNullEmpty(clonedItem.getReportId())) {
            if (clonedItem.isETLOption()) {
               clonedItem.setReportId("-1");//$NON-NLS-LBL$
            } else {
               DialogUtils.showError(this, MessageFormat.format(SMDResourceBundle.getInstance()
                     .getMessage("ScheduledReportComponent.UIDDoesNotExistSelectAnotherOne"), clonedItem.getReportId()));
               String reportId = selectReplacementReport();
               // A null choice stops the import and returns false; items scheduled in earlier
               // passes stay scheduled.
               if (reportId == null)
                  return false;
               clonedItem.setReportId(reportId);
            }
         } else {
            Map<String, String> rptIds = AdminServerClient.getInstance().getUniqueKeyMap(clonedItem.getReportId());
            if (!rptIds.isEmpty()) {
               // The first key the returned map yields becomes the report id sent to the server.
               clonedItem.setReportId(rptIds.keySet().iterator().next());
            } else {
               DialogUtils.showError(this, MessageFormat.format(SMDResourceBundle.getInstance()
                     .getMessage("ScheduledReportComponent.UIDDoesNotExistSelectAnotherOne"), clonedItem.getReportId()));
               String reportId = selectReplacementReport();
               if (reportId == null)
                  return false;
               clonedItem.setReportId(reportId);
            }
         }
         // The clone's status is set to 1 before scheduling, whatever status the package held; the
         // table still shows the package status.
         clonedItem.getScheduleRecord().setStatus(1);
         AdminServerClient.getInstance().scheduleReport(clonedItem, true);
      }
      logStatus("Scheduled Reports imported\n");
      return true;
   }

   /**
    * Opens a report tree picker and returns the chosen node's id as a string, or null when nothing
    * is selected.
    */
   public String selectReplacementReport() {
      ConfirmDialog selDialog = new ConfirmDialog(this, SMDResourceBundle.getInstance().getLabel("ScheduledReportComponent.SelectAnotherReport"),
            null)//$NON-NLS-LBL$
      {
         private ReportTreeSelector treeSelector;

         @Override
         public Component createBody() {
            treeSelector = new ReportTreeSelector(this, false, new ReportTreePanel.ReportCellRenderer()) {
               @Override
               public void setValue(Object item) {
                  super.setValue(item);
               }
            };
            // The picker reuses the tree model of the main window's report list.
            treeSelector.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
            treeSelector.setPreferredSize(new Dimension(200, 20));
            return treeSelector;
         }

         @Override
         public boolean isValidInput() {
            // Refuses the input with an error message until a node is chosen.
            if (treeSelector.getSelected() == null) {
               DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportComponent.PleaseSelectAReport"));
               return false;
            }
            return true;
         }

         @Override
         public Object getResult() {
            if (treeSelector.getSelected() == null) {
               return null;
            } else if (treeSelector.getSelected() instanceof AdminReportItem) {
               // Report items give their numeric id; any other selection is cast to KeyValue
               // and gives its node id.
               return String.valueOf(((AdminReportItem) treeSelector.getSelected()).getId());
            } else {
               return ((KeyValue)treeSelector.getSelected()).getValue();
            }
         }
      };
      selDialog.showDialog();
      return (String) selDialog.getResult();
   }

}
