/*
 * Lists data sources from an import package with their name, connection URL and user, and writes
 * the checked ones to the admin server. splitByExisting fetches the server's data sources and
 * separates the checked items into new ones and ones already present, copying the server id onto
 * the present ones. New sources are inserted straight away; present ones are updated only if the
 * user confirms the override prompt.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataSource;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class DataSourceImportComponent extends ImportComponent<DataSource> {
   private final static String[] columnHeaders = { SMDResourceBundle.getInstance().getString("Select.column"),
         SMDResourceBundle.getInstance().getString("DataSourceComponent.Identifier.column"),
         SMDResourceBundle.getInstance().getString("DataSourceComponent.ConnectionURL.column"),
         SMDResourceBundle.getInstance().getString("DataSourceComponent.User.column") };
   
   public DataSourceImportComponent(ImportPackageDialog context) {
      super(context,columnHeaders);
      buildPanel();
   }
   
   @Override
   public void populateRows(List<DataSource> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         DataSource source = items.get(i);
         data[i][0] = Boolean.TRUE;
         data[i][1] = source.getName();
         data[i][2] = source.getUrl();
         data[i][3] = source.getUser();
      }
      super.setRows(items, data);
   }
   
   @Override
   public boolean importItems() throws ServerException {
      List<DataSource> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;
      // The checked items themselves are passed, not copies, so the id that splitByExisting sets
      // stays on the objects the table holds.
      List<DataSource>[] lists = splitByExisting(selItems);
      List<DataSource> notExistingList = lists[0];
      List<DataSource> existingList = lists[1];
      DataSource source;
      // Inserts run before the override prompt, so declining it still leaves the new data sources
      // saved and the method returns true.
      for (int i = 0; i < notExistingList.size(); i++) {
         source = notExistingList.get(i);
         logStatus("Importing DataSource:" + source.getName());
         // Each data source is sent in its own call, keyed by its id.
         AdminServerClient.getInstance().setDataSourceControl("InsertControlType", source.getId(), source);
      }
      if (!existingList.isEmpty()) {
         if (DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("DataSourceComponent.confirmOverride")) == JOptionPane.YES_OPTION) {
            for (int i = 0; i < existingList.size(); i++) {
               source = existingList.get(i);
               logStatus("Importing DataSource:" + source.getName());
               AdminServerClient.getInstance().setDataSourceControl("UpdateControlType", source.getId(), source);
            }
         }
      }
      logStatus("Datasources imported\n");
      return true;
   }

   @Override
   public String getImportName() {
      return "Datasource Import"; //$NON-NLS-LBL$
   }
   
   public List<DataSource>[] splitByExisting(List<DataSource> sources) {
      // If the fetch throws, this list stays empty, the error is only logged, and every source
      // counts as new and is inserted.
      List<DataSource> serverDataSources = new ArrayList<DataSource>();
      try {
         serverDataSources = AdminServerClient.getInstance().<DataSource>sendListRequest(RequestConstants.GET_DATASOURCES_REQUEST, 
                                                                                     null);
      } catch (ServerException se) {
         ClientLogger.logMessage(se.getMessage());
      }
      List<DataSource> notExistingList = new ArrayList<DataSource>();
      List<DataSource> existingList = new ArrayList<DataSource>();
      for (int i = 0; i < sources.size(); i++) {
         DataSource source = sources.get(i);
         int index = SMDUtils.getRecordIndex(serverDataSources, source);
         if (index == -1) {
            notExistingList.add(source);
         } else {
            // The server row's id replaces the package id, so the later UpdateControlType call
            // addresses the server's record.
            source.setId((serverDataSources.get(index)).getId());
            existingList.add(source);
         }
      }
      // Index 0 holds the new sources and index 1 the existing ones, the order importItems reads
      // them in.
      return new List[] { notExistingList, existingList };
   }
}
