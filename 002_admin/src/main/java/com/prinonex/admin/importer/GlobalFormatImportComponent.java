/*
 * Lists global field formats from an import package and saves the checked ones to the admin
 * server. importItems fetches all global formats from the server and collects those whose column
 * name matches a checked item, ignoring case. It then passes them to saveChanges together with the
 * checked items.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.ReportConstants;
import com.prinonex.common.FormatMask;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalFormatImportComponent extends ImportComponent<FormatMask> {
   private final static String[] columnHeaders = { SMDResourceBundle.getInstance().getString("Select.column"),
         SMDResourceBundle.getInstance().getString("GlobalFFComponent.ColumnName.column"), 
         SMDResourceBundle.getInstance().getString("GlobalFFComponent.Group.column"),
         SMDResourceBundle.getInstance().getString("GlobalFFComponent.FormatType.column"),
         SMDResourceBundle.getInstance().getString("GlobalFFComponent.FormatMask.column") };
   
   public GlobalFormatImportComponent(ImportPackageDialog context) {
      super(context,columnHeaders);
      buildPanel();
   }
   
   @Override
   public void populateRows(List<FormatMask> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         FormatMask item = items.get(i);
         data[i][0] = Boolean.TRUE;
         data[i][1] = item.getColumnName();
         data[i][2] = item.getGroup();
         // The numeric type is turned into a string key and used to look up its display text among
         // the FORMAT_MASKS pairs.
         data[i][3] = ReportConstants.lookupPair("FORMAT_MASKS", "" + item.getType());
         data[i][4] = Utils.getString(item.getMaskValue());
      }
      setRows(items, data);
   }
   
   @Override
   public boolean importItems() throws ServerException {
      List<FormatMask> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;
      logStatus("Importing Global Field Formats");
      // Unlike the split methods of the other importers, this fetch is not caught, so a failure
      // propagates as a ServerException.
      List<FormatMask> globalFormats = AdminServerClient.getInstance().fetchList(RequestConstants.GET_GLOBAL_FF_REQUEST);
      List<String> colNames = new ArrayList<String>();
      for (int i = 0; i < selItems.size(); i++) {
         FormatMask selItem = selItems.get(i);
         // Names are upper-cased on both sides, so that, for example, a checked amount matches a
         // server format named AMOUNT.
         colNames.add(selItem.getColumnName().toUpperCase());
      }
      List<FormatMask> existingOnes = new ArrayList<FormatMask>();
      for (int i = globalFormats.size() - 1; i >= 0; i--) {
         FormatMask globalFormat = globalFormats.get(i);
         if (colNames.contains(Utils.getString(globalFormat.getColumnName()).toUpperCase())) {
            existingOnes.add(globalFormat);
         }
      }
      // The checked items go in the third argument and the matched server formats in the fourth,
      // with an empty list as the second.
      AdminServerClient.getInstance().saveChanges(265, Collections.<FormatMask> emptyList(), selItems,
            existingOnes);
      logStatus("Global Field Formats imported\n");
      return true;
   }

   @Override
   public String getImportName() {
      return "Global Field Formats Import";//$NON-NLS-LBL$
   }
}
