/*
 * Lists users from an import package by login id and writes the checked ones to the admin server.
 * importItems clones each checked user and rewrites its profile and time zone references to the
 * ids the server returns, or to null when the server has no match. splitByExisting then separates
 * new users from ones the server already has. New users are inserted one by one, and existing ones
 * are updated only after the user confirms the override.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class UserImportComponent extends ImportComponent<ReportUser> {
   private static final String[] columnHeaders = { SMDResourceBundle.getInstance().getString("Select.column"),
         SMDResourceBundle.getInstance().getString("ReportUserComponent.LoginId.column") };

   public UserImportComponent(ImportPackageDialog context) {
      super(context, columnHeaders);
      buildPanel();
   }

   @Override
   public void populateRows(List<ReportUser> items) {
      Object[][] data = new Object[items.size()][columnHeaders.length];
      for (int i = 0; i < items.size(); i++) {
         ReportUser user = items.get(i);
         data[i][0] = Boolean.TRUE;
         data[i][1] = user.getLoginId();
      }
      super.setRows(items, data);
   }

   @Override
   public boolean importItems() throws ServerException {
      List<ReportUser> selItems = getCheckedItems();
      if (Utils.checkNullEmpty(selItems))
         return false;
      List<ReportUser> reportUsers = new ArrayList<ReportUser>();
      for (ReportUser user : selItems) {
         // The clone is the one changed below, so the table's items keep their package profile and
         // time zone values.
         ReportUser clonedUser = user.clone();
         logStatus("Importing User: " + clonedUser.getLoginId());
         if (!Utils.checkNullEmpty(clonedUser.getProfileId())) {
            // A profile the server cannot load leaves the user with no profile instead of stopping
            // the import; the time zone below is handled the same way.
            UserProfile profile = AdminServerClient.getInstance().loadUserProfile(clonedUser.getProfileId(), true);
            if (profile != null) {
               clonedUser.setProfileId(profile.getId());
            } else {
               clonedUser.setProfileId(null);
            }
         }
         if (!Utils.checkNullEmpty(clonedUser.getTimezone())) {
            Timezone timezone = AdminServerClient.getInstance().getTimezone(clonedUser.getTimezone(), true);
            if (timezone != null) {
               clonedUser.setTimezone(timezone.getId());
            } else {
               clonedUser.setTimezone(null);
            }
         }
         reportUsers.add(clonedUser);
      }
      List<ReportUser>[] lists = splitByExisting(reportUsers);
      List<ReportUser> notExistingList = lists[0];
      List<ReportUser> existingList = lists[1];
      ReportUser user;
      String error;
      // Insert errors come back as a string and are only logged, so one failed insert does not
      // stop the others.
      for (int i = 0; i < notExistingList.size(); i++) {
         user = notExistingList.get(i);
         error = (String) AdminServerClient.getInstance().setReportUserControl("InsertControlType", user.getLoginId(),
               user);
         if (!Utils.checkNullEmpty(error)) {
            logStatus(error);
         }
      }
      // Inserts are done before this prompt, so declining it only skips the updates, and the
      // method still returns true.
      if (!existingList.isEmpty()) {
         logStatus("Check Override: " + Utils.getCommaSeparatedString(existingList));
         if (DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ReportUser.ConfirmOverride")) == JOptionPane.YES_OPTION) {
            for (int i = 0; i < existingList.size(); i++) {
               user = existingList.get(i);
               AdminServerClient.getInstance().setReportUserControl("UpdateControlType", user.getLoginId(), user);
            }
         }
      }
      logStatus("Users imported\n");
      return true;
   }

   @Override
   public String getImportName() {
      return "User Import"; //$NON-NLS-LBL$
   }

   public List<ReportUser>[] splitByExisting(List<ReportUser> reportUsers) {
      List<ReportUser> serverUsers = new ArrayList<ReportUser>();
      try {
         // If this fetch throws, the list stays empty and every user is treated as new and
         // inserted.
         serverUsers = AdminServerClient.getInstance().<ReportUser>sendListRequest(RequestConstants.GET_USERS_REQUEST, null);
      } catch (ServerException se) {
         ClientLogger.logMessage(se.getMessage());
      }
      List<ReportUser> notExistingList = new ArrayList<ReportUser>();
      List<ReportUser> existingList = new ArrayList<ReportUser>();

      for (int i = 0; i < reportUsers.size(); i++) {
         ReportUser user = reportUsers.get(i);
         int index = SMDUtils.getRecordIndex(serverUsers, user);
         if (index == -1) {
            notExistingList.add(user);
         } else {
            // An existing user takes the server's login id, which the update call then passes as
            // its key.
            user.setLoginId(serverUsers.get(index).getLoginId());
            existingList.add(user);
         }
      }
      return new List[] { notExistingList, existingList };
   }
}
