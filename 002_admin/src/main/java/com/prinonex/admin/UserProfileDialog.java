package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.EntryValidator;
import com.prinonex.ui.DialogUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog used to display a list of user profiles
 */
public class UserProfileDialog extends RecordEditDialog<UserProfile>
{
   private static final String USER_PROFILE_KEY = "user_profile";
   private static final int[] COLUMN_WIDTHS = {150, 400};


   /**
    * Constructs a dialog to manage list of user profiles
    *
    * @param parent parent component for dialog
    */
   public UserProfileDialog(Component parent)
   {
      super(parent,new UserProfileTableModel(), SMDResourceBundle.getInstance().getString("ProfilesDialog.title"),
        0, true, SMDResourceBundle.getInstance().getCommonString("modify.label"), USER_PROFILE_KEY, true,
         false, AdminReportPeer.peer().isControlLocked());

      setExportVisible(true);
      setCopyVisible(true);
      setSize(700, 300);
      setLocation(100,100);
   }


   /**
    * Called to build UI
    */
   @Override
   public void buildUi()
   {
      super.buildUi();
   }


   /**
    * Set model rows. Classes may override for extra processing
    *
    * @param rows rows to add to model
    */
   @Override
   public void setRows(List<UserProfile> rows)
   {
      super.setRows(rows);
      DialogUtils.setColumnWidths(table, COLUMN_WIDTHS);
   }


   /**
    * Create button bar. Classes may override to add extra buttons
    *
    * @return ButtonBar
    */
   @Override
   protected ButtonBar createButtonBar()
   {
      ButtonBar bb = new ButtonBar(new ButtonBar.ButtonBarListener()
         {
            /**
             * Called if user clicks the Update button
             */
            public void onOk()
            {
            }


            /**
             * Called if user clicks the Close button
             */
            public void onCancel()
            {
               close();
            }


            /**
             * Called if user clicks the Help button
             */
            public void onHelp()
            {
            }
         }, false, SMDResourceBundle.getInstance().getCommonString("update.label"), true,
           SMDResourceBundle.getInstance().getCommonString("close.label"), false, null,
           FileDialogSettings.getInstance().isHelpLoaded(), SMDResourceBundle.getInstance().getCommonString("help.label"));

      getRootPane().setDefaultButton(bb.getDefaultButton());

      return bb;
   }


   /**
    * Called to add new profile
    */
   @Override
   protected void addRecord()
   {
      editProfile((UserProfile)null);
   }


   /**
    * Called if user wants to copy selected profile
    */
   @Override
   protected void onCopy()
   {
      editProfileOrCopy(null, true);
   }


   /**
    * Called if user double clicks or selects edit from popup menu
    *
    * @param index row to edit
    */
   @Override
   protected void editRow(int index)
   {
      editProfile(getRecord(index));
   }


   /**
    * Called to delete row. Classes may override for extra processing
    *
    * @param rows array of selected row indexes
    */
   @Override
   public void deleteRows(int[] rows)
   {
      // Delete from the highest index down so that removing a row does not shift the indexes of
      // rows still to be deleted. This assumes the selected indexes arrive in ascending order.
      for (int i = rows.length - 1; i >= 0; i--)
      {
         deleteProfile(rows[i], true);
      }
   }


   /**
    * Called to delete row
    *
    * @param index row to delete
    */
   @Override
   protected void deleteRow(int index)
   {
      deleteProfile(index, true);
   }


   /**
    * Called to delete profile
    *
    * @param row row to delete
    * @param confirm true to ask the user before deleting
    */
   protected void deleteProfile(int row, boolean confirm)
   {
      // The record is fetched before the confirm prompt because its name is shown in the message
      // and its id is needed for the server calls.
      UserProfile recProfile = getRecord(row);

      try
      {
         if (confirm && DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().
            getString("ProfilesDialog.confirmDelete.msg", recProfile.getName()),
            SMDResourceBundle.getInstance().getTitle("ProfilesDialog.confirmDelete"), 0) != 0)
         {
            return;
         }

         // A profile still reported as in use by an enabled user is refused and the row is left in
         // place.
         if (AdminServerClient.getInstance().isProfileUsed(recProfile.getId()))
         {
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ProfilesDialog.profileUsed"));
            return;
         }

         // The server delete happens first; the table row is removed only after it succeeds, so a
         // ServerException leaves the table unchanged.
         AdminServerClient.getInstance().setUserProfile("DeleteControlType",
            recProfile.getId(), recProfile);
      }
      catch (ServerException ex)
      {
         DialogUtils.showError(this,ex.getMessage());
         return;
      }

      // This is reached only when the server delete succeeded, or when it was skipped because the
      // user did not cancel and the profile was not in use.
      super.deleteRow(row);
   }


   /**
    * Called to add or edit the selected profile
    *
    * @param profile profile to edit. Pass null for add
    */
   private void editProfile(UserProfile profile)
   {
      editProfileOrCopy(profile, false);
   }


   /**
    * Called to add or edit the selected profile
    *
    * @param profile profile to edit. Pass null for add
    * @param copy true if this is a copy operation
    */
   private void editProfileOrCopy(UserProfile profile, boolean copy)
   {
      try
      {
         // get fresh profile from database and use that data
         if (profile != null)
         {
            // Refresh the passed record in place from the server so the editor starts from current
            // data, not from the row cached in the table.
            UserProfile newProfile = AdminServerClient.getInstance().getUserProfile(profile.getId());
            profile.copyProfile(newProfile);
         }

         UserProfile editProfile = profile;
         if (copy)
         {
            UserProfile selProf = (UserProfile)getSelected();

            // For a copy the server version of the selected row is used. If nothing is selected,
            // the passed profile is used, and when that is null there is nothing to copy.
            editProfile = (selProf != null)
               ? AdminServerClient.getInstance().getUserProfile(selProf.getId())
               : editProfile;
            if (editProfile == null)
            {
               return;
            }

            // Prefixing the name keeps the copy from matching its source in the duplicate-name
            // check in validateProfile.
            editProfile.setName("Copy of " + editProfile.getName());
         }

         ProfileEditDialog dlg = new ProfileEditDialog(this, profile);
         dlg.setValidator(new EntryValidator<UserProfile>()
         {
            public boolean validate(Component parent, UserProfile origProf, UserProfile newProf)
            {
               return validateProfile(parent, origProf, newProf);
            }
         });

         // The first profile is the original and the second is the one shown for editing. For a
         // copy the original is null, so validateProfile treats the result as an insert.
         dlg.setProfiles(profile, editProfile);
         dlg.setVisible(true);
      }
      catch (ServerException ex)
      {
         DialogUtils.showError(this,ex.getMessage());
      }
   }


   /**
    * Called by ProfileEditDialog to validate an profile
    *
    * @param parent component that is parent for validation errors
    * @param originalProf original profile
    * @param newProf profile from profile edit dialog
    * @return true if entry is valid
    */
   private boolean validateProfile(Component parent, UserProfile originalProf, UserProfile newProf)
   {
      List<UserProfile> profiles = model.getRecords();

      // validate name
      for (int i = 0; i < profiles.size(); i++)
      {
         UserProfile profile = profiles.get(i);

         // The original record is skipped so that saving a profile under its unchanged name is not
         // reported as a duplicate of itself.
         if (profile == null || profile.equals(originalProf))
         {
            continue;
         }

         // Names are compared case-insensitively, so "Admin" and "admin" count as duplicates.
         if (profile.getName() != null && Utils.checkEqualsIgnoreNullAndCase(profile.getName(), newProf.getName()))
         {
            DialogUtils.showError(parent, SMDResourceBundle.getInstance().getMessage("ProfilesDialog.duplicateName"));
            return false;
         }
      }

      // validate remaining items and save
      try
      {
         // An original not found in the table, including null for add and copy, gives -1 and
         // selects the insert operation.
         int orgIndex = profiles.indexOf(originalProf);

         String operation = (orgIndex == -1)
            ? "InsertControlType"
            : "UpdateControlType";

         String id = (String)AdminServerClient.getInstance().
            setUserProfile(operation, newProf.getId(), newProf);

         if (orgIndex == -1)
         {
            // On insert the id returned by the server replaces whatever id the new profile
            // carried.
            newProf.setId(id);
            profiles.add(newProf);
         }
         else
         {
            profiles.set(orgIndex, newProf);
         }

         // The list is pushed back to the model only after the server call succeeded. Any
         // exception returns false, so the edit dialog stays open.
         model.setRecords(profiles);
         if (orgIndex != -1)
         {
            selectRow(orgIndex);
         }
         else
         {
            // A newly inserted profile was appended, so it is the last row.
            selectRow(profiles.size() - 1);
         }

         return true;
      }
      catch (Exception ex)
      {
         ClientLogger.logException(ex);
         DialogUtils.showError(parent, ex.getMessage());
         return false;
      }
   }


   /**
    * Called if user clicks the export button
    *
    * @param rowsToExport indexes to export
    */
   @Override
   public void exportRows(int[] rowsToExport)
   {
      List<String> names = new ArrayList<String>();

      for (int rowIndex : rowsToExport)
      {
         // Only profile ids are collected for export; the exporter is given the ids, not the full
         // records.
         names.add(getRecord(rowIndex).getId());
      }

      try
      {
         Object[] exportOptions = AdminReportPeer.peer().selectExportFile("PROFILES");
         // Both a null options array and a null file name mean the user cancelled, so nothing is
         // written and no message is shown.
         if (exportOptions == null)
         {
            return;
         }

         String exportFile = (String)exportOptions[0];
         if (exportFile == null)
         {
            return;
         }

         boolean isPretty = (Boolean)exportOptions[1];

         ConfigXmlExporter writer = new ConfigXmlExporter();
         writer.writeNames(names, exportFile, isPretty);

         DialogUtils.showInfo(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
      }
      catch (Exception ex)
      {
         DialogUtils.showError(this, ex.getMessage());
         ClientLogger.logException(ex);
      }
   }
}
