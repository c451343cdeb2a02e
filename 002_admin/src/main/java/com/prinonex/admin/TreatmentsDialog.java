/*
 * Shows report treatments in a record table where rows can be modified or deleted but not added,
 * copied or exported. Deleting asks for confirmation, removes the treatment on the server and only
 * then removes the table row, so the table keeps matching the server.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

public class TreatmentsDialog extends RecordEditDialog<ReportTreatment> {
    private static final String reportTreatmentsName = "report_treatments";

    public TreatmentsDialog(Component parent) {
        super(parent, new ReportTreatmentTableModel(), SMDResourceBundle.getInstance().getString("TreatmentsDialog.title"),
                0, false, SMDResourceBundle.getInstance().getCommonString("modify.label"), reportTreatmentsName);
        setExportVisible(false);
        setCopyVisible(false);
        setAddVisible(false);
        setSize(800, 400);
        setLocation(100, 100);
    }

    @Override
    public void setRows(List<ReportTreatment> treats) {
        super.setRows(treats);
    }

    /**
     * Create and initialize the button bar.
     */
    @Override
    protected ButtonBar createButtonBar()
    {
        // Cancel closes the dialog; the bar is built with the common update, close and help
        // labels, and with whether help is loaded.
        ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
            public void onOk()
            {
            }

            public void onCancel()    {  close();   }
            public void onHelp()
            {
            }
        }, false, SMDResourceBundle.getInstance().getCommonString("update.label"), true, SMDResourceBundle.getInstance().getCommonString("close.label"), false, null, FileDialogSettings.getInstance().isHelpLoaded(), SMDResourceBundle.getInstance().getCommonString("help.label"));
        // Lets the Enter key trigger the primary button.
        getRootPane().setDefaultButton(buttonBar.getPrimaryButton());
        return buttonBar;
    }

    @Override
    protected void deleteRow(int row) {
        ReportTreatment treatment = getRecord(row);
        try {
            // The confirmation message is formatted with the treatment's name. Answering anything
            // but Yes returns without touching the server or the table.
            if (DialogUtils.confirmAction(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("TreatmentsDialog.confirmDelete"), treatment.getTreatmentName()), SMDResourceBundle.getInstance().getTitle("TreatmentsDialog.confirmDelete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                AdminServerClient.getInstance().deleteTreatment(treatment.getTreatmentId());
            else
                return;
        } catch (ServerException ex) {
            // A failed server delete shows the error and returns early, so the row stays in the
            // table.
            DialogUtils.showError(this, ex.getMessage());
            return;
        }

        // Reached only after a confirmed delete that the server accepted.
        super.deleteRow( row);
    }

    @Override
    public void exportRows(int [] index) {
    }
}
