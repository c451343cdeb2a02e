/*
 * Shows the global expressions read from an import package as a checkable table and, on import,
 * sends the checked ones to the server. populateRows fills one row per expression. importItems
 * takes the checked items and asks splitByExistence which of them match a record already on the
 * server. It asks before overwriting the matches, then sends the new and the matched items
 * together in a single saveChanges call.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.ReportConstants;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

 public class GlobalExpressionImportPage extends ImportComponent<GlobalExpression>
 {
   /**
    * Column order must match the cell indexes filled in populateRows: select, name, type,
    * expression, group.
    */
   private static final String[] COLUMN_NAMES= { SMDResourceBundle.getInstance().getString("Select.column"), SMDResourceBundle.getInstance().getString("GlobalExpressionComponent.Name.column"), SMDResourceBundle.getInstance().getString("GlobalExpressionComponent.Type.column"), SMDResourceBundle.getInstance().getString("GlobalExpressionComponent.Expression.column"), SMDResourceBundle.getInstance().getString("GlobalExpressionComponent.Group.column") };
 
   public GlobalExpressionImportPage(ImportPackageDialog parentDialog)
   {
     super(parentDialog, COLUMN_NAMES);
     buildPanel();
   }
 
   @Override
   public void populateRows(List<GlobalExpression> netGlobalExpressions)
   {
     Object[][] data = new Object[netGlobalExpressions.size()][COLUMN_NAMES.length];
     for (int i = 0; i < netGlobalExpressions.size(); i++) {
       GlobalExpression gexpr = netGlobalExpressions.get(i);
       // Every row starts checked, so a tab the user never touches imports all of its items.
       data[i][0] = Boolean.TRUE;
 
       data[i][1] = gexpr.getName();
       // The numeric type is turned into a string and looked up among the GLOBAL_EXPRS_TYPE pairs
       // to get the text shown in the cell.
       data[i][2] = ReportConstants.lookupPair("GLOBAL_EXPRS_TYPE", String.valueOf(gexpr.getType()));
       data[i][3] = gexpr.getValue();
       data[i][4] = gexpr.getGroup();
     }
 
     // The items are passed along with the cell data, so table row i stands for
     // netGlobalExpressions.get(i).
     setRows(netGlobalExpressions, data);
   }
 
   @Override
   public boolean importItems() throws ServerException {
     List<GlobalExpression> selectedImport = getCheckedItems();
     // Returning false with nothing checked means this section does not count toward the dialog's
     // completion message.
     if (Utils.checkNullEmpty(selectedImport)) return false;
 
     for (int i= 0; i < selectedImport.size(); i++) {
       GlobalExpression expr = selectedImport.get(i);
       logStatus("Importing Global Expression:" + expr.getName());
     }
 
     // Index 0 holds items with no matching server record; index 1 holds items that matched and
     // now carry the server's id.
     List<List<GlobalExpression>> lists = splitByExistence(selectedImport);
     List createList = lists.get(0);
     List updateList = lists.get(1);
 
     if (!Utils.checkNullEmpty(updateList)) {
       logStatus("Check Override: " + Utils.getCommaSeparatedString(updateList));
       int selected = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("GlobalExpr.ConfirmOverride"));
       // Any answer other than the first option (0) drops only the updates, so new expressions are
       // still sent below.
       if (selected != 0) updateList = Collections.emptyList();
 
     }
 
     // The call is made even when both lists are empty, and the third list is always empty.
     AdminServerClient.getInstance().saveChanges(287, updateList, createList, Collections.emptyList());
 
     // For example, three checked items that all matched, with the override declined, leave both
     // lists empty, so the method returns false.
     if ((updateList.isEmpty()) && (createList.isEmpty())) return false;
 
     logStatus("Global Expressions imported\n");
     return true;
   }
 
   @Override
   public String getImportName()
   {
     return "Global Expressions Import";
   }
 
   public List<List<GlobalExpression>> splitByExistence(List<GlobalExpression> netGlobalExpressions) {
     List dest = new ArrayList();
     try {
       // If the request fails, dest stays an empty list, so every checked item lands in the create
       // list.
       dest = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_GLOBAL_EXPRESSIONS_REQUEST, null);
     }
     catch (ServerException e) {
       ClientLogger.logMessage(e.getMessage());
     }
     List lists[] = new List[2];
     lists[0] = new ArrayList();
     lists[1] = new ArrayList();
     for (int i = 0; i < netGlobalExpressions.size(); i++) {
       GlobalExpression net = netGlobalExpressions.get(i);
       // An index of -1 means no server record matched this item.
       int index = SMDUtils.getRecordIndex(dest, net);
       if (index == -1)
         lists[0].add(net);
       else {
         // The server's id is copied onto the imported object, so the update carries the id of the
         // existing record.
         net.setId(((GlobalExpression)dest.get(index)).getId());
         lists[1].add(net);
       }
     }
     // The two lists are wrapped in create-then-update order, which importItems reads by index.
     ArrayList resultList = new ArrayList();
     resultList.add(lists[0]);
     resultList.add(lists[1]);
     return resultList;
   }
 }
