/*
 * Shows report themes from an import package with checkboxes and imports the checked ones one
 * theme at a time. splitByExistence matches them against the themes on the server. New themes are
 * inserted at once, and the matched ones are updated only after the user confirms the override. An
 * exception from any server call stops the loop and passes up to the dialog.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

 public class ReportThemeImportPage extends ImportComponent<ReportTheme>
 {
   /**
    * Two columns, select and name, filled at indexes 0 and 1 in populateRows.
    */
   private static final String[] COLUMN_NAMES= { SMDResourceBundle.getInstance().getString("Select.column"), SMDResourceBundle.getInstance().getString("Name.column") };
 
   public ReportThemeImportPage(ImportPackageDialog parentDialog)
   {
     super(parentDialog, COLUMN_NAMES);
     buildPanel();
   }
 
   @Override
   public void populateRows(List<ReportTheme> netOrg)
   {
     Object[][] data = new Object[netOrg.size()][COLUMN_NAMES.length];
 
     for (int i = 0; i < netOrg.size(); i++) {
       ReportTheme field = netOrg.get(i);
       // Rows start checked, so an untouched tab imports every theme.
       data[i][0] = Boolean.TRUE;
       data[i][1] = field.getName();
     }
 
     super.setRows(netOrg, data);
   }
 
   @Override
   public boolean importItems() throws ServerException
   {
     List<ReportTheme> selectedImport = getCheckedItems();
     // Returns false only when nothing is checked.
     if (Utils.checkNullEmpty(selectedImport)) return false;
 
     List[] list = splitByExistence(selectedImport);
     List createList = list[0];
     List updateList = list[1];
     // New themes are inserted before the override prompt, so declining it leaves them in place.
     for (int i = 0; i < createList.size(); i++) {
       ReportTheme report = (ReportTheme)createList.get(i);
 
       logStatus("Importing Theme:" + report.getName());
 
       AdminServerClient.getInstance().setReportThemeControl("InsertControlType", report.getId(), report);
     }
 
     if (!updateList.isEmpty()) {
       logStatus("Check Override: " + Utils.getCommaSeparatedString(updateList));
       int selected = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ReportTheme.ConfirmOverride"));
       // Only the first option (0) accepts the override.
       if (selected == 0) {
         for (int i = 0; i < updateList.size(); i++) {
           ReportTheme report = (ReportTheme)updateList.get(i);
           logStatus("Importing Theme:" + report.getName());
           AdminServerClient.getInstance().setReportThemeControl("UpdateControlType", report.getId(), report);
         }
       }
     }
     // Once anything was checked, this point is always reached and the method returns true, even
     // when every update was declined.
     logStatus("Themes imported\n");
 
     return true;
   }
 
   @Override
   public String getImportName()
   {
     return "Theme Import";
   }
 
   public List<ReportTheme>[] splitByExistence(List<ReportTheme> netOrg) {
     List dest = new ArrayList();
     try {
       // If the request fails, dest stays empty, and every checked theme is inserted as new.
       dest = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_REPORT_THEMES_REQUEST, null);
     } catch (ServerException e) {
       ClientLogger.logMessage(e.getMessage());
     }
 
     List[] lists = new List[2];
     lists[0] = new ArrayList();
     lists[1] = new ArrayList();
     for (int i = 0; i < netOrg.size(); i++) {
       ReportTheme net = netOrg.get(i);
       int index = SMDUtils.getRecordIndex(dest, net);
       if (index == -1)
         lists[0].add(net);
       else {
         // The matched server record's id is copied onto the imported theme, so the update carries
         // that id.
         net.setId(((ReportTheme)dest.get(index)).getId());
         lists[1].add(net);
       }
     }
     return lists;
   }
 }
