/*
 * Imports checked ETL targets: importItems clones each checked task, binds its target datasource
 * through the dialog context, resolves or asks for its source report, then splitTargets sorts the
 * results into new and existing records by comparing them with the list fetched from the server.
 * Existing records take the server id and are kept only if the user confirms overriding them; both
 * lists then go to the server in one saveChanges call. populateRows fills the table with one
 * pre-checked row per task, and the constructor builds the panel after the columns are set.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataSource;
import com.prinonex.common.ETLTask;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel which imports ETL Targets
 */
public class EtlTargetImport extends ImportComponent<ETLTask> {

    /**
     * Column order here must match the indexes written in populateRows: selection flag, name,
     * target datasource.
     */
    private static final String[] columnNames5 = {SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("ETLTargetComponent.Name.column"),
            SMDResourceBundle.getInstance().getString("ETLTargetComponent.TargetDatasource.column")};


    public EtlTargetImport(ImportPackageDialog context) {
        super(context, columnNames5);
        buildPanel();
    }

    @Override
    public void populateRows(List<ETLTask> items) {
        // Every row starts checked, so all loaded targets are imported unless the user unticks
        // them.
        Object[][] rows = new Object[items.size()][columnNames5.length];
        for (int i = 0; i < items.size(); i++) {
            ETLTask task = items.get(i);
            rows[i][0] = Boolean.TRUE;
            rows[i][1] = task.getName();
            rows[i][2] = task.getTargetDatasource();

        }
        super.setRows(items, rows);
    }

    @Override
    public boolean importItems() throws ServerException {
        List objects = this.getCheckedItems();
        if (Utils.checkNullEmpty(objects)) {
            return false;
        }
        List modifiedTasks = new ArrayList<ETLTask>();
        for (Object objTask : objects) {
            ETLTask task = (ETLTask) objTask;
            ETLTask clonedTask = task.clone();
            logStatus("Importing ETLTarget:" + clonedTask.getName());
            String datasourceName = clonedTask.getTargetDatasource();
            // A task whose datasource name does not resolve is skipped with no message after its
            // status line, so it never reaches the split.
            DataSource dSrc = this.context.resolveDataSource(datasourceName);
            if (dSrc == null) {
                continue;
            }
            clonedTask.setTargetDatasourceObj(dSrc);

            String reportFile = null;
            // When the task has no source report, reportFile stays null and the user is asked to
            // pick one below.
            if (!Utils.checkNullEmpty(clonedTask.getSourceReport())) {
                reportFile = AdminServerClient.getInstance().getFirstKey(clonedTask.getSourceReport());
                clonedTask.setSourceReport(reportFile);
            }


            // When no report file resolves, the user picks one; cancelling skips the task. The
            // chosen file is stored on the task.
            if (Utils.checkNullEmpty(reportFile)) {
                DialogUtils.showMessage(this, "ETLTaskComponent.sourceReportNotFound");
                reportFile = context.selectCallableReport();
                if (reportFile == null)
                    continue;
                clonedTask.setSourceReport(reportFile);

            }
            modifiedTasks.add(clonedTask);

        }
        // splitTargets returns the insert list at index 0 and the update list at index 1.
        List<List<ETLTask>> taskList = splitTargets(modifiedTasks);

        List<ETLTask> insert = taskList.get(0);
        List<ETLTask> update = taskList.get(1);


        if (!Utils.checkNullEmpty(update)) {

            logStatus("Check Override: " + Utils.getCommaSeparatedString(update));
            int option = DialogUtils.showConfirmDialog(this, SMDResourceBundle.getInstance().getMessage("ETLTask.ConfirmOverride"));
            // Any answer other than 0 drops every update but keeps the inserts.
            if (option != 0) {
                update = Collections.emptyList();
            }
        }
        // The save call runs before the emptiness check, so it is made even when both lists are
        // empty; the third list is always passed empty.
        AdminServerClient.getInstance().saveChanges(506, update, insert, Collections.<ETLTask>emptyList());
        if ((update.isEmpty()) && (insert.isEmpty()))
            return false;
        logStatus("ETL Targets imported\n");
        return true;
    }

    @Override
    public String getImportName() {
        return "ETL Target Import";
    }

    /**
     * Split a list in to two lists of insert and update items.
     */
    public List<List<ETLTask>> splitTargets(List<ETLTask> importedTasks) {
        // If fetching the server's targets fails, the error is only logged and this list stays
        // empty, so every imported task is treated as new.
        List<ETLTask> localRecords = new ArrayList<ETLTask>();
        try {
            localRecords = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_ETL_TARGETS_REQUEST, null);
        } catch (ServerException e) {
            ClientLogger.logMessage(e.getMessage());
        }
        List<ETLTask> update = new ArrayList<ETLTask>();
        List<ETLTask> insert = new ArrayList<ETLTask>();
        for (int i = 0; i < importedTasks.size(); i++) {
            ETLTask task = importedTasks.get(i);
            // For example, with three tasks of which one matches a server record, insert gets two
            // and update gets one carrying the server's id.
            int index = SMDUtils.getRecordIndex(localRecords, task);
            if (index == -1) {
                insert.add(task);
            } else {
                //Modify the original value as per the local record
                task.setId(localRecords.get(index).getId());
                update.add(task);
            }
        }
        List result = new ArrayList<List<ETLTask>>();
        result.add(insert);
        result.add(update);
        return result;
    }
}
