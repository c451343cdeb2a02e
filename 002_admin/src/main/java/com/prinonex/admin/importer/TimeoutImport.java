/*
 * Imports checked timeouts: importItems clones each one, attaches the datasource resolved through
 * the dialog context, and passes the clones to splitTimeouts, which sorts them into new and
 * existing records by comparing them with the timeouts fetched from the server. Existing ones take
 * the server id and are kept only if the user confirms the override, then both lists are sent in
 * one saveChanges call. populateRows shows one pre-checked row per timeout, with warning and error
 * values as strings.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataSource;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timeout;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel which imports Timeout
 */
public class TimeoutImport extends ImportComponent<Timeout> {


    /**
     * Seven columns in the order populateRows fills them: selection flag, user name, datasource
     * id, start, end, warning, error.
     */
    private static final String[] columnNames3 = {SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.UserName.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.Datasource.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.StartTime.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.EndTime.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.TimeoutWarning.column"),
            SMDResourceBundle.getInstance().getString("TimeoutComponent.TimeoutError.column")};


    public TimeoutImport(ImportPackageDialog context) {
        super(context, columnNames3);
        buildPanel();
    }

    @Override
    public void populateRows(List<Timeout> items) {
        Object[][] rows = new Object[items.size()][columnNames3.length];
        for (int i = 0; i < items.size(); i++) {
            Timeout timeout = items.get(i);
            rows[i][0] = Boolean.TRUE;
            rows[i][1] = timeout.getUserName();
            rows[i][2] = timeout.getDatasourceId();
            rows[i][3] = timeout.getStartTime();
            rows[i][4] = timeout.getEndTime();
            rows[i][5] = String.valueOf(timeout.getTimeoutWarning());
            rows[i][6] = String.valueOf(timeout.getTimeoutError());

        }
        super.setRows(items, rows);
    }

    @Override
    public boolean importItems() throws ServerException {
        List objects = this.getCheckedItems();
        if (Utils.checkNullEmpty(objects)) {
            return false;
        }
        List modifiedTimeouts = new ArrayList<Timeout>();
        for (Object objTimeout : objects) {
            Timeout timeout = (Timeout) objTimeout;
            Timeout clonedTimeout = timeout.clone();
            // Unlike ETL targets, every checked timeout is kept, whether or not its datasource
            // resolves.
            modifiedTimeouts.add(clonedTimeout);

            // Datasource
            if (!Utils.checkNullEmpty(clonedTimeout.getDatasourceId())) {
                // The resolved value is set even when it is null; a timeout with an empty
                // datasource id gets no datasource set at all.
                DataSource dSrc = this.context.resolveDataSource(clonedTimeout.getDatasourceId());
                clonedTimeout.setDatasource(dSrc);
            }
            logStatus("Importing Timeout for UserName:" + clonedTimeout.getUserName());

        }
        List[] taskList = splitTimeouts(modifiedTimeouts);

        List<Timeout> insert = taskList[0];
        List<Timeout> update = taskList[1];


        if (!Utils.checkNullEmpty(update)) {

            logStatus("Check Override: " + Utils.getCommaSeparatedString(update));
            int option = DialogUtils.showConfirmDialog(this, SMDResourceBundle.getInstance().getMessage("Timeout.ConfirmOverride"));
            // Any answer other than 0 replaces the update list with an empty one while the inserts
            // are still saved.
            if (option != 0) {
                update = Collections.emptyList();
            }
        }
        // This call runs before the emptiness check, so it is made even when both lists are empty,
        // and its third list is always empty.
        AdminServerClient.getInstance().saveChanges(214, update, insert, new ArrayList<Timeout>());
        // After a declined override the update list is empty here, so the result then depends only
        // on whether any inserts existed.
        if ((update.isEmpty()) && (insert.isEmpty()))
            return false;
        logStatus("Timeouts imported\n");
        return true;
    }

    @Override
    public String getImportName() {
        return "Timeouts Import";
    }

    /**
     * Split a list in to two lists of insert and update items.
     */
    public List[] splitTimeouts(List<Timeout> importedTimeouts) {
        List<Timeout> localRecords = new ArrayList<Timeout>();
        try {
            // A failed fetch is only logged; the list stays empty and every timeout is then
            // treated as new.
            localRecords = AdminServerClient.getInstance().sendListRequest(RequestConstants.TIMEOUTS_REQUEST, null);
        } catch (ServerException e) {
            ClientLogger.logMessage(e.getMessage());
        }
        List<Timeout> update = new ArrayList<Timeout>();
        List<Timeout> insert = new ArrayList<Timeout>();
        for (int i = 0; i < importedTimeouts.size(); i++) {
            Timeout timeout = importedTimeouts.get(i);
            int index = SMDUtils.getRecordIndex(localRecords, timeout);
            if (index == -1) {
                insert.add(timeout);
            } else {
                //Modify the original value as per the local record
                timeout.setId(localRecords.get(index).getId());
                update.add(timeout);
            }
        }
        return new List[]{insert, update};
    }
}
