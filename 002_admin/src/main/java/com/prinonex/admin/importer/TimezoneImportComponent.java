/*
 * Lists time zones from an import package by city and offset, and saves the checked ones to the
 * admin server. splitByExisting separates the checked zones into new ones and ones the server
 * already has, copying the server id onto the latter. Existing zones are kept for update only if
 * the user confirms the override. Both lists then go to the server in one saveChanges call.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public class TimezoneImportComponent extends ImportComponent<Timezone> {
   private final static String[] columnHeaders = { SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("TimezoneComponent.City.column"),
            SMDResourceBundle.getInstance().getString("TimezoneComponent.OffsetHrs.column")};
            
   
   public TimezoneImportComponent(ImportPackageDialog context) {
      super(context,columnHeaders);
      buildPanel();
   }
   
   @Override
   public void populateRows(List<Timezone> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         Timezone item = items.get(i);
         data[i][0] = Boolean.TRUE;
         data[i][1] = item.getCity();
         data[i][2] = String.valueOf(item.getOffset());
      }
      super.setRows(items, data);
   }
   
   @Override
   public boolean importItems() throws ServerException {
      List<Timezone> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;
      Timezone item;
      // This loop only logs each checked city; the import itself happens after it.
      for (int i = 0; i < selItems.size(); i++) {
         item = selItems.get(i);
         logStatus("Importing Timezone for City:" + item.getCity());
      }
      List<Timezone>[] lists = splitByExisting(selItems);
      List<Timezone> notExistingList = lists[0];
      List<Timezone> existingList = lists[1];
      if (!Utils.checkNullEmpty(existingList)) {
         logStatus("Check Override: " + Utils.getCommaSeparatedString(existingList));
         // Declining swaps in an empty list, so only new zones are sent.
         if (DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("Timezone.ConfirmOverride")) != JOptionPane.YES_OPTION)
            existingList = Collections.emptyList();
      }
      // Existing zones go as the second argument and new ones as the third, the same
      // update-then-add order the callable report importer uses.
      AdminServerClient.getInstance().saveChanges(222, existingList, notExistingList, new ArrayList<Object>());
      // The save runs before this check, so when both lists are empty the call is still made and
      // the method then returns false without logging completion.
      if (existingList.isEmpty() && notExistingList.isEmpty())
         return false;
      logStatus("Timezones imported\n");
      return true;
   }

   @Override
   public String getImportName() {
      return "Timezones Import";//$NON-NLS-LBL$
   }
   
   public List<Timezone>[] splitByExisting(List<Timezone> tzones) {
      // Stays empty if the fetch throws; the error is only logged and every zone then counts as
      // new.
      List<Timezone> serverTZones = new ArrayList<Timezone>();
      try {
         serverTZones = AdminServerClient.getInstance().<Timezone>sendListRequest(RequestConstants.GET_TIMEZONES_REQUEST, null);
      } catch (ServerException se) {
         ClientLogger.logMessage(se.getMessage());//$NON-NLS-LBL$
      }
      List<Timezone> notExistingList = new ArrayList<Timezone>();
      List<Timezone> existingList = new ArrayList<Timezone>();

      for (int i = 0; i < tzones.size(); i++) {
         Timezone tzone = tzones.get(i);
         int index = SMDUtils.getRecordIndex(serverTZones, tzone);
         if (index == -1) {
            notExistingList.add(tzone);
         } else {
            // Taking the server row's id lets the save treat this zone as an update of that row.
            tzone.setId((serverTZones.get(index)).getId());
            existingList.add(tzone);
         }
      }
      return new List[] { notExistingList, existingList };
   }
}
