/*
 * Shows user profiles from an import package with checkboxes and imports the checked ones one
 * profile at a time. importItems uses splitByExistence to match them against the server's
 * profiles. It inserts each new profile at once, then asks once before updating all the matched
 * ones. Each profile is its own setUserProfile call, so an exception on one leaves the earlier
 * calls made and skips the rest.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

 public class ProfileImportPage extends ImportComponent<UserProfile>
 {
   /**
    * Column order matches populateRows: select, name, description.
    */
   private static final String[] COLUMN_NAMES = { SMDResourceBundle.getInstance().getString("Select.column"), SMDResourceBundle.getInstance().getString("ProfileComponent.Name.column"), SMDResourceBundle.getInstance().getString("ProfileComponent.Description.column") };
 
   public ProfileImportPage(ImportPackageDialog parentDialog)
   {
     super(parentDialog, COLUMN_NAMES);
     buildPanel();
   }
 
   @Override
   public void populateRows(List<UserProfile> netProfiles)
   {
     Object[][] data = new Object[netProfiles.size()][COLUMN_NAMES.length];
     for (int i = 0; i < netProfiles.size(); i++) {
       UserProfile field = netProfiles.get(i);
       // Rows start checked, so an untouched tab imports every profile.
       data[i][0] = Boolean.TRUE;
 
       data[i][1] = field.getName();
       data[i][2] = field.getDescription();
     }
 
     // Passing the items with the cells ties table row i to netProfiles.get(i).
     setRows(netProfiles, data);
   }
 
   @Override
   public boolean importItems() throws ServerException {
     List<UserProfile> selectedImport = getCheckedItems();
     // Returning false when nothing is checked keeps this section out of the completion message.
     if (Utils.checkNullEmpty(selectedImport)) return false;
 
     List[] list = splitByExistence(selectedImport);
     List createList = list[0];
     List updateList = list[1];
     // New profiles are inserted before the override prompt, so declining it skips only the
     // updates.
     for (int i = 0; i < createList.size(); i++) {
       UserProfile prof = (UserProfile)createList.get(i);
       logStatus("Importing Profile:" + prof.getName());
       // The first argument picks insert or update on the server; an updated profile carries the
       // server id set in splitByExistence.
       AdminServerClient.getInstance().setUserProfile("InsertControlType", prof.getId(), prof);
     }
 
     if (!updateList.isEmpty()) {
       logStatus("Check Override: " + Utils.getCommaSeparatedString(updateList));
       int selected = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("Profile.ConfirmOverride"));
       // Only the first option (0) accepts the override.
       if (selected == 0) {
         for (int i = 0; i < updateList.size(); i++) {
           UserProfile prof = (UserProfile)updateList.get(i);
           logStatus("Importing Profile:" + prof.getName());
           AdminServerClient.getInstance().setUserProfile("UpdateControlType", prof.getId(), prof);
         }
       }
 
     }
 
     // The update list is not emptied when the override is declined, so two matched and declined
     // profiles still make this return true.
     if ((updateList.isEmpty()) && (createList.isEmpty())) return false;
 
     logStatus("Profiles imported\n");
     return true;
   }
 
   @Override
   public String getImportName()
   {
     return "Profiles Import";
   }
 
   public List<UserProfile>[] splitByExistence(List<UserProfile> netProfiles) {
     List dest = new ArrayList();
     try {
       // If the request fails, dest stays empty, every checked profile is treated as new, and it
       // is inserted.
       dest = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_PROFILES_REQUEST, null);
     }
     catch (ServerException e) {
       ClientLogger.logMessage(e.getMessage());
     }
     List[] list = new List[2];
     list[0] = new ArrayList();
     list[1] = new ArrayList();
     for (int i = 0; i < netProfiles.size(); i++) {
       UserProfile net = netProfiles.get(i);
       int index = SMDUtils.getRecordIndex(dest, net);
       if (index == -1)
         list[0].add(net);
       else {
         // The matched server record's id replaces the imported one before the profile joins the
         // update list.
         net.setId(((UserProfile)dest.get(index)).getId());
         list[1].add(net);
       }
     }return list;
   }
 }
