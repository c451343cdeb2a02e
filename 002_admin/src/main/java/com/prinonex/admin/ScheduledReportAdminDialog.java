/*
 * Extends the scheduled-report list dialog for administrators with a user-name column, an
 * authorize button, an export button and server access through AdminServerClient. Authorizing
 * moves a selected schedule from status 3 to status 2, first on the server and then in the local
 * model. Export gathers the selected items and writes them with ConfigXmlExporter to a file chosen
 * through AdminReportPeer. Editing reloads the schedule from the server, edits a clone in
 * AdminScheduleReportDialog and sends the result back with scheduleReport. It then replaces the
 * model record, first converting the table's view row to a model index through tableSorter.
 */
package com.prinonex.admin;

import com.prinonex.common.GlobalExpression;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.ScheduledReportDialog;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.table.TableColumnModel;

public class ScheduledReportAdminDialog extends ScheduledReportDialog {

    // --- UI controls
    protected JButton authorizeButton;
    /**
     * exportButton is among the buttons getActionButtons returns. authorizeButton is left out and
     * gets its enabled state from updateButtons alone.
     */
    protected JButton exportButton;
    
    /** Creates a new instance of ScheduledReportAdminDialog */
    public ScheduledReportAdminDialog(java.awt.Component parent) {
        super(parent);
        setTitle(SMDResourceBundle.getInstance().getString("AdminScheduledReportDialog.scheduledReports.title"));
        setSize( 900, 550);
    }

    /** Creates the authorize and export buttons in addition to the inherited actions. */
    @Override
    protected void initializeActions() {
        // The inherited actions are created first. Authorize starts disabled and is only turned on
        // by updateButtons.
        super.initializeActions();

        authorizeButton = new JButton(SMDResourceBundle.getInstance().getLabel("AdminScheduledReportDialog.authorize"));
        authorizeButton.setEnabled(false);
        authorizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // updateButtons enables authorize only for exactly one selected row, so this
                    // loop normally handles a single row. When there are several, they are handled
                    // from the last selected index back to the first.
                    int[] rows = reportTable.getSelectedRows();
                    for (int i = (rows.length - 1); i >= 0; i--) {
                        authorizeRow(rows[i]);
                    }
                }
            });

        exportButton = new JButton(SMDResourceBundle.getInstance().getLabel("AdminScheduledReportDialog.export"));
        exportButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    int[] rows = reportTable.getSelectedRows();
                    // Every selected row is exported whatever its status. With no selection the
                    // list is empty and is still handed to the exporter.
                    List<ScheduleReportItem> exportItems = new ArrayList<ScheduleReportItem>();
                    for (int row : rows) {
                        ScheduleReportItem item = getItem(row);
                        exportItems.add(item);
                    }
                    
                    try {
                        // selectExportFile returns either null or an array whose first element is
                        // the file name and whose second is a Boolean. A null array or a null name
                        // ends the action with nothing written.
                        Object[] fileInfo = AdminReportPeer.peer().selectExportFile("SCHEDULED_REPORTS");
                        if (fileInfo == null) {
                            return;
                        }

                        String fileName = (String)fileInfo[0];
                        if (fileName == null) {
                            return;
                        }
                        // The Boolean goes to the exporter as its append argument.
                        boolean merge = (Boolean)fileInfo[1];
                        ConfigXmlExporter exporter = new ConfigXmlExporter();
                        exporter.writeScheduledReports(exportItems, fileName, merge);
                        DialogUtils.showMessage(ScheduledReportAdminDialog.this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
                     } catch (Exception ex) {
                        DialogUtils.showError(ScheduledReportAdminDialog.this, ex.getMessage());
                        ClientLogger.logException(ex);
                    }
               }
           });
     }

    /**
     * The table takes the left side, and the buttons are stacked in column 2 at rows 0 to 7 in the
     * order listed.
     */
    protected void layoutControls() {
        GridItem items[] = new GridItem[] {
            new GridItem(tableScroll, 0, 0, 2, 12,
                         1.0, 1.0, 18, 1, GridItem.TABLE_INSETS, 0, 0),
           new GridItem(authorizeButton,    2, 0, 1, 1, 0.0, 0.0, 10, 2, GridItem.FIELD_INSETS, 0, 0),
           new GridItem(refreshButton, 2, 1, 1, 1, 0.0, 0.0, 10, 2, GridItem.FIELD_INSETS, 0, 0),
           new GridItem(selectAllButton,     2, 2, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
           new GridItem(exportButton, 2, 3, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
           new GridItem(deleteButton,   2, 4, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
           new GridItem(runNowButton,   2, 5, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
           new GridItem(modifyButton, 2, 6, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
           new GridItem(closeButton,    2, 7, 1, 1, 0.0, 0.0, 10, 2, GridItem.PANEL_INSETS, 0, 0),
       };
        GridItem.layout(contentPanel, items);
    }

    @Override
    protected void updateButtons() {
        // The inherited button states are set first, then authorize is decided here.
        super.updateButtons();

        // update status of authorize button
        boolean enableAuthorize = reportTable.getRowCount() > 0;
        // Authorize needs rows in the table and exactly one selected row. With two rows selected,
        // or none, it is disabled and the method ends.
        if (enableAuthorize) {
            if (reportTable.getSelectedRows().length != 1) {
                enableAuthorize = false;
            }
        }
        if (!enableAuthorize) {
            authorizeButton.setEnabled(false);
            return;
        }

        ScheduleReportItem reportItem = getItem(reportTable.getSelectedRow());
        if(reportItem == null) {
        	return;
        }
        // Only status 3 enables authorize. authorizeRow sets status 2, so the button turns off on
        // the next update for that row.
        if (reportItem.getScheduleRecord().getStatus() == 3) {
            authorizeButton.setEnabled(true);
        } else {
           authorizeButton.setEnabled(false);
        }

     }

    // --- ScheduledReportDialog methods
    protected JButton[] getActionButtons() {
        // authorizeButton is not in this list because updateButtons handles it separately.
        return new JButton[] { modifyButton, deleteButton, runNowButton, exportButton };
    }

    /**
     * The order of these seven columns fixes the indices used by getCellValue (0 to 6) and by
     * resizeColumns (3 and 6).
     */
    protected String[] getColumnNames() {
        return new String[] {
            SMDResourceBundle.getInstance().getString("userName.column"),
            SMDResourceBundle.getInstance().getString("reportName.column"),
            SMDResourceBundle.getInstance().getString("frequency.column"),
            SMDResourceBundle.getInstance().getString("time.column"),
            SMDResourceBundle.getInstance().getString("emailId.column"),
            SMDResourceBundle.getInstance().getString("status.column"),
            SMDResourceBundle.getInstance().getString("ScheduledReportDialog.LastRun"),
        };
    }

    /**
     * Every column starts at 100. The time column (index 3) is then set to 200 and the last-run
     * column (index 6) to 150.
     */
    protected void resizeColumns() {
        TableColumnModel columnModel = reportTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setPreferredWidth(100);
        }
        columnModel.getColumn(3).setPreferredWidth(200);
        columnModel.getColumn(6).setPreferredWidth(150);
    }

    /**
     * row indexes scheduleModel's records directly, and column picks one of the seven values named
     * in getColumnNames.
     */
    protected Object getCellValue(int row, int column) {
        ScheduleReportItem item = scheduleModel.getRecords().get(row);

        if(column == 0) {
            return item.getUserName();
        } else if (column == 1) {
            return item.getReportName();
        } else if (column == 2) {
            // The repeat frequency here, and the status for column 5, are turned into display
            // labels through OptionCatalog. The status int is first made a String to serve as the
            // key.
            return OptionCatalog.getLabel("SCHEDULER_FREQUENCY", item.getScheduleRecord().getRepeatFrequency());
        } else if (column == 3) {
            return item.getScheduleRecord().getDisplayTime();
        } else if (column == 4) {
            return item.getEmailId();
        } else if (column == 5) {
            return OptionCatalog.getLabel("SCHEDULER_STATUS", String.valueOf(item.getScheduleRecord().getStatus()));
        } else if (column == 6) {
            // The last-run cell is blank when there is no last run, or when it equals the creation
            // time under Utils.checkEqualsIgnoreNull. Otherwise it is formatted with dateFormat.
            if (Utils.checkNullEmpty(item.getScheduleRecord().getLastRun())) {
                return null;
            } else {
                return Utils.checkEqualsIgnoreNull(item.getScheduleRecord().getLastRun(), item.getScheduleRecord().getCreated()) ? null : dateFormat.format(item.getScheduleRecord().getLastRun());
            }
        }

        // Any column index outside 0 to 6 gives an empty cell.
        return null;
    }

    /**
     * Cells are never edited in place; changes go through editRow instead.
     */
    protected boolean isCellEditable(int row, int column) {
    	return false;
    }

    private void authorizeRow(int row) {
        ScheduleReportItem item = getItem(row);
        try {
            // The server is updated first. If it throws, the local record keeps its old status and
            // no row is changed.
            AdminServerClient.getInstance().updateScheduleStatus(item.getScheduleRecord().getId(), 2);
            item.getScheduleRecord().setStatus(2);
            // row is a view index, so it is converted through the sorter, as editScheduledItem does.
            scheduleModel.setRecord(tableSorter.getModelIndex(row), item);
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(this, e.getMessage());
        }
    }
   
    protected ReportDataAccess getReportService() {
        return AdminServerClient.getInstance();
    }

    /** Edits the row at the index row in the table. */
    protected void editRow(int row) {
        // ETL schedules are edited without report details. For any other schedule the report's
        // details are fetched first, and a failed fetch only shows an error.
        ScheduleReportItem item = getItem(row);
        try {
            if (item.isETLOption()) {
                editScheduledItem(row, null, AdminServerClient.getInstance());
            } else {
                editScheduledItem(row, AdminServerClient.getInstance().getReportDetails(item.getReportId()), AdminServerClient.getInstance());
            }
        } catch (ServerException e) {
            DialogUtils.showError(this, e.getMessage());
        }
    }
    
    protected void editScheduledItem(int row, ReportDetails reportDetails, AdminServerClient serverInstance) {
        try {
            ScheduleReportItem item = getItem(row);
            // The schedule is read again from the server by id, so the edit starts from its stored
            // state rather than the table's copy. null means it is no longer available, and
            // editing stops.
            ScheduleReportItem readableItem =  AdminServerClient.getInstance().getScheduledReport(item.getId());
            if (readableItem == null) {
                DialogUtils.showError(this,  SMDResourceBundle.getInstance().getMessage("ScheduledReportDialog.NotValid"));
                return;
            }
            List<List<String>> globalExpressions = serverInstance.getHierarchyLevels();
            // The dialog edits a clone, which leaves readableItem as read; its extra options and
            // ETL flag are passed to the dialog separately.
            ScheduleReportItem editableCopy = (ScheduleReportItem)readableItem.clone();
            AdminScheduleReportDialog editDialog = new AdminScheduleReportDialog(parent, editableCopy, reportDetails, globalExpressions, true, readableItem.getExtraOptions(), readableItem.isETLOption());
            // A null item from buildScheduleItem ends the edit with nothing sent.
            ScheduleReportItem returnItem = editDialog.buildScheduleItem();
            if (returnItem == null) {
                return;
            }
            String retMsg = serverInstance.scheduleReport(returnItem, false);
            // An empty or null reply from scheduleReport means success. In that case the record at
            // the model index of row is replaced and that view row is selected again. Any other
            // text is shown as the error, and the table is left unchanged.
            if ((retMsg==null)||(retMsg.length()==0)) {
                // no error
                scheduleModel.setRecord(tableSorter.getModelIndex(row), returnItem);
                reportTable.setRowSelectionInterval(row, row);
                DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportModified"));
            } else {
                DialogUtils.showError(this, retMsg);
            }
        } catch (CloneNotSupportedException ex) {
            // A failed clone is only logged; the user sees no message.
            ClientLogger.logException(ex);
            return;
        } catch (ServerException ex) {
            ClientLogger.logException(ex);
            DialogUtils.showError(this, ex.getMessage());
        }
    }   
}
