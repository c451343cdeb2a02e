/*
 * Edits broadcast messages through the generic RecordEditDialog, with rows supplied by
 * BroadcastMessageTableModel. Each time rows are set, the status column gets a drop-down editor
 * and the column widths are applied. New rows start as empty BroadCastMessage objects, and
 * filterRecords warns when broadcasting is off on the server but passes the list through
 * unchanged.
 */
package com.prinonex.admin;

import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.SMDResourceBundle;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.DialogUtils;

public class BroadCastMessageDialog extends RecordEditDialog<BroadCastMessage>
{
    private static final String MESSAGE_TYPE = "broadcasting";

    public BroadCastMessageDialog(Component parent)
    {
        super(parent, new BroadcastMessageTableModel(),
                SMDResourceBundle.getInstance().getString("broadCastMessages.title"),
                224, false, null, MESSAGE_TYPE, true, false,
                AdminReportPeer.peer().isControlLocked());
        setSize(600, 300);
    }

    @Override
    public void setRows(List<BroadCastMessage> rows)
    {
        super.setRows(rows);
        // The status column, index 2, is edited through a combo box listing the values of
        // BROADCAST_MESSAGE_STATUS.
        table.getColumnModel().getColumn(2).setCellEditor(
                new DefaultCellEditor(new JComboBox(
                        ReportConstants.splitValues("BROADCAST_MESSAGE_STATUS"))));
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(0).setMaxWidth(500);
        cm.getColumn(0).setPreferredWidth(150);
        cm.getColumn(1).setPreferredWidth(300);
        cm.getColumn(2).setPreferredWidth(100);
    }

    @Override
    protected void prepareAdd()
    {
        // Add appends a blank message to the model for the user to fill in.
        model.addRecord(new BroadCastMessage());
    }

    @Override
    protected List<BroadCastMessage> filterRecords(List<BroadCastMessage> source)
    {
        boolean enabled = false;
        try
        {
            // Boolean.valueOf gives true only for the string "true", in any case. If the call
            // throws, the error is logged and shown, enabled stays false, and the not-enabled
            // warning follows as a second message.
            enabled = Boolean.valueOf(AdminServerClient.getInstance().getBroadcastingEnabled());
        }
        catch (Exception ex)
        {
            ClientLogger.logException(ex);
            DialogUtils.showError(this, ex.getMessage());
        }
        if (!enabled)
        {
            DialogUtils.showError(this,
                    SMDResourceBundle.getInstance().getMessage("BroadCastMessageDialog.BroadCastingNotEnabled"));
        }
        // The list comes back untouched; the check only informs the user.
        return source;
    }
}
