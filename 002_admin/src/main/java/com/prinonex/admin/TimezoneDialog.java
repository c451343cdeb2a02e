package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.DialogUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog used to display a list of time zones. This dialog will add, edit, and delete time zones
 */
public class TimezoneDialog extends RecordEditDialog<Timezone>
{
   private static final String TIMEZONE_KEY = "timezone";


   /**
    * Constructs a dialog to manage list of time zones
    *
    * @param parent parent component for dialog
    */
   public TimezoneDialog(Component parent)
   {
      super(parent, new TimezoneTableModel(), SMDResourceBundle.getInstance().getString("timezones.title"), 222,
            false, null, TIMEZONE_KEY, true, false, AdminReportPeer.peer().isControlLocked());

      setExportVisible(true);
   }


   /**
    * Set model rows. Plugins may override for extra processing
    *
    * @param rows rows to add to model
    */
   @Override
   public void setRows(List<Timezone> rows)
   {
      super.setRows(rows);
   }


   /**
    * Called just before a row is added. Classes may override to set defaults in the record
    */
   @Override
   protected void prepareAdd()
   {
      // The new record is placed in the model before the base class continues the add, so the row
      // exists for editing.
      model.addRecord(new Timezone());
   }


   /**
    * Called to delete a row. The row is only deleted if the time zone may be removed
    *
    * @param index row to delete
    */
   @Override
   protected void deleteRow(int index)
   {
      try
      {
         Timezone profile = getRecord(index);

         // A time zone with no id has never been saved, so it can be removed without asking the
         // server. Otherwise the server decides through canDeleteEntity.
         boolean canDelete = Utils.checkNullEmpty(profile.getId())
            ? true
            : AdminServerClient.getInstance().canDeleteEntity("TZ", profile.getId());

         if (canDelete)
         {
            super.deleteRow(index);
         }
         else
         {
            DialogUtils.showError(this,
               SMDResourceBundle.getInstance().getMessage("TimezoneDialog.cannotDelete"));
         }
      }
      catch (ServerException ex)
      {
         // On a server error the row is kept and only the message is shown.
         DialogUtils.showError(this,ex.getMessage());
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
      List<Timezone> timeZones = new ArrayList<Timezone>();

      for (int rowIndex : rowsToExport)
      {
         timeZones.add(getRecord(rowIndex));
      }

      try
      {
         Object[] exportOptions = AdminReportPeer.peer().selectExportFile("TIMEZONES");
         if (exportOptions == null)
         {
            return;
         }

         String exportFile = (String)exportOptions[0];
         if (exportFile == null)
         {
            return;
         }

         // The second option is unboxed directly, so a null there would throw and end up in the
         // catch below.
         boolean isPretty = (Boolean)exportOptions[1];

         ConfigXmlExporter writer = new ConfigXmlExporter();
         writer.writeTimezones(timeZones, exportFile, isPretty);

         DialogUtils.showInfo(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
      }
      catch (Exception ex)
      {
         DialogUtils.showError(this, ex.getMessage());
         ClientLogger.logException(ex);
      }
   }
}
