/*
 * Shows callable report mappings from an import package as checkable rows and sends the checked
 * ones to the admin server. importItems clones each checked mapping and resolves its report UID
 * against the server, asking the user for a replacement when the server does not know it.
 * splitMappings then sorts the clones into mappings already on the server and new ones. Both lists
 * go to the server in one saveChanges call after the loop, so cancelling a replacement prompt
 * leaves the server untouched.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallableReportImportComponent extends ImportComponent<OpenReportItem> {
   /**
    * Column order must match the indexes populateRows fills: 0 is the selection flag, 1 to 5 are
    * the five levels and 6 is the report UID.
    */
   private final static String[] columnHeaders = {
            SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("CallableReportComponent.Lvl1.column"), 
            SMDResourceBundle.getInstance().getString("CallableReportComponent.Lvl2.column"),
            SMDResourceBundle.getInstance().getString("CallableReportComponent.Lvl3.column"),
            SMDResourceBundle.getInstance().getString("CallableReportComponent.Lvl4.column"),
            SMDResourceBundle.getInstance().getString("CallableReportComponent.Lvl5.column"),
      SMDResourceBundle.getInstance().getString("CallableReportComponent.UID.column") };

   public CallableReportImportComponent(ImportPackageDialog context) {
      super(context, columnHeaders);
      buildPanel();
   }

   @Override
   public void populateRows(List<OpenReportItem> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         OpenReportItem mapping = items.get(i);
         // Every row starts checked, matching the check-all box that buildPanel creates already
         // selected.
         data[i][0] = Boolean.TRUE;
         data[i][1] = mapping.getLVL1();
         data[i][2] = mapping.getLVL2();
         data[i][3] = mapping.getLVL3();
         data[i][4] = mapping.getLVL4();
         data[i][5] = mapping.getLVL5();
         data[i][6] = mapping.getReportId() ;
      }
      super.setRows(items, data);
   }

   @Override
   public boolean importItems() throws ServerException {
      List<OpenReportItem> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;

      // Maps an unknown package UID to the replacement the user picked, so each unknown UID is
      // asked about once; for example, two rows with UID A that the server lacks prompt once, and
      // if B is chosen both rows get B.
      Map<String, String> uids = new HashMap<String, String>();
      List<OpenReportItem> clonedMappings = new ArrayList<OpenReportItem>();
      // clone mapping items
      for (OpenReportItem mapping : selItems) {
         OpenReportItem clonedMapping = null;
         try {
            // The clone is the one edited below, so the items held by the table keep their package
            // values.
            clonedMapping = (OpenReportItem) mapping.clone();
         } catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
         clonedMappings.add(clonedMapping);
         // validate UID
         if (!Utils.checkNullEmpty(clonedMapping.getReportId())) {
            Map<String, String> rptId = AdminServerClient.getInstance()
                  .getUniqueKeyMap(clonedMapping.getReportId());
            if (!rptId.isEmpty()) {
               // The server knows this UID; the first key the returned map yields becomes the
               // mapping's report id.
               clonedMapping.setReportId(rptId.keySet().iterator().next());
            } else {
               if (uids.containsKey(clonedMapping.getReportId())) {
                  clonedMapping.setReportId(uids.get(clonedMapping.getReportId()));
               } else {
                  DialogUtils.showError(this, MessageFormat.format(SMDResourceBundle.getInstance()
                        .getMessage("CallableReportComponent.UIDDoesNotExistSelectAnotherOne"), clonedMapping.getReportId()));
                  String newUid = context.selectCallableReport();
                  // A null choice aborts the whole import and returns false, and since nothing is
                  // saved until after the loop, no mapping reaches the server.
                  if (newUid == null)
                     return false;
                  uids.put(clonedMapping.getReportId(), newUid);
                  clonedMapping.setReportId(newUid);
               }
            }
         }
         // Logged after UID resolution, so the log shows the UID that is actually sent to the
         // server.
         logStatus("Importing Callable Report Mapping" + " LVL1:" + clonedMapping.getLVL1() + " LVL2:"
               + clonedMapping.getLVL2() + " LVL3:" + clonedMapping.getLVL3() + " LVL4:" + clonedMapping.getLVL4() + " LVL5:"
               + clonedMapping.getLVL5() + " UID:" + clonedMapping.getReportId());
      }

      // Mappings that splitMappings finds on the server are updated; the others are added.
      List<List<OpenReportItem>> splitMappings = splitMappings(clonedMappings);
      List<OpenReportItem> notExisting = splitMappings.get(0);
      List<OpenReportItem> existing = splitMappings.get(1);
      AdminServerClient.getInstance().saveChanges(240, existing, notExisting,
            new ArrayList<Object>());
      logStatus("Callable Report Mappings imported\n");
      return true;
   }

   /**
    * Returns [not existing, existing]. If the fetch
    * fails, every mapping counts as new.
    */
   public List<List<OpenReportItem>> splitMappings(List<OpenReportItem> mappings) {
      List<OpenReportItem> serverMappings = new ArrayList<OpenReportItem>();
      try {
         // A failure is only logged, so callers cannot tell a failed fetch from a server that has
         // no mappings.
         serverMappings = AdminServerClient.getInstance().<OpenReportItem>sendListRequest(
               239, null);
      } catch (ServerException se) {
         ClientLogger.logMessage(se.getMessage());
      }
      List<OpenReportItem> notExistingList = new ArrayList<OpenReportItem>();
      List<OpenReportItem> existingList = new ArrayList<OpenReportItem>();
      for (int i = 0; i < mappings.size(); i++) {
         OpenReportItem mapping = mappings.get(i);
         // A result of -1 is treated as no match; any other value is the position of the matching
         // server mapping.
         int index = SMDUtils.getRecordIndex(serverMappings, mapping);
         if (index == -1) {
            notExistingList.add(mapping);
         } else {
            // An update finds its row by id, so the server row's id is taken over.
            mapping.setId(serverMappings.get(index).getId());
            existingList.add(mapping);
         }
      }
      List<List<OpenReportItem>> lists = new ArrayList<List<OpenReportItem>>();
      lists.add(notExistingList);
      lists.add(existingList);
      return lists;
   }

   @Override
   public String getImportName() {
      return "CallableReportMappings Import";//$NON-NLS-LBL$
   }
}
