/*
 * Imports checked user groups in two passes: splitGroups compares them with the groups fetched
 * from the server, then importItems sends each new group as an insert and, only after the user
 * confirms the override, each existing one as an update. Each group goes to the server in its own
 * setGroupControl call, and a non-empty string returned by that call is written to the status log
 * rather than stopping the run. populateRows shows one pre-checked row per group with its name and
 * description.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserGroup;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel which imports Group
 */
public class GroupImport extends ImportComponent<UserGroup> {

    private static final String[] columnNames2 = {
            SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("Name.column"),
            SMDResourceBundle.getInstance().getString("Description.column")};

    public GroupImport(ImportPackageDialog context) {
        super(context, columnNames2);
        buildPanel();
    }

    @Override
    public void populateRows(List<UserGroup> items) {
        Object[][] rows = new Object[items.size()][columnNames2.length];
        for (int i = 0; i < items.size(); i++) {
            UserGroup group = items.get(i);
            rows[i][0] = Boolean.TRUE;
            rows[i][1] = group.getName();
            rows[i][2] = group.getDescription();

        }
        super.setRows(items, rows);
    }

    @Override
    public boolean importItems() throws ServerException {
        List groups = this.getCheckedItems();
        if (Utils.checkNullEmpty(groups)) {
            return false;
        }


        // Index 0 holds groups missing on the server, index 1 groups already present.
        List[] groupsList = splitGroups(groups);

        List insertGroup = groupsList[0];
        List updateGroup = groupsList[1];

        // Inserts are sent before the override question, so declining it does not undo them.
        for (int i = 0; i < insertGroup.size(); i++) {
            UserGroup group = ((UserGroup) insertGroup.get(i));
            logStatus("Importing Group: " + group.getName());
            String errorMsg = (String) AdminServerClient.getInstance().setGroupControl("InsertControlType", ((UserGroup) insertGroup.get(i)).getName(), ((UserGroup) insertGroup.get(i)));
            if (!Utils.checkNullEmpty(errorMsg)) {
                logStatus(errorMsg);
            }
        }

        if (!updateGroup.isEmpty()) {
            logStatus("Check Override: " + Utils.getCommaSeparatedString(updateGroup));
            int option = DialogUtils.showConfirmDialog(this, SMDResourceBundle.getInstance().getString("Group.ConfirmOverride.msg"));
            // Only an answer of 0 sends the updates; any other answer skips all of them.
            if (option == 0) {
                for (int i = 0; i < updateGroup.size(); i++) {
                    UserGroup group = ((UserGroup) updateGroup.get(i));
                    logStatus("Importing Group: " + group.getName());
                    String errorMsg = (String) AdminServerClient.getInstance().setGroupControl("UpdateControlType", ((UserGroup) updateGroup.get(i)).getName(), ((UserGroup) updateGroup.get(i)));
                    if (!Utils.checkNullEmpty(errorMsg)) {
                        logStatus(errorMsg);
                    }
                }
            }
        }

        // The result depends on the split sizes, not on the user's answer, so a run with only
        // existing groups returns true even when the override is declined.
        if ((updateGroup.isEmpty()) && (insertGroup.isEmpty()))
            return false;
        logStatus("Groups imported\n");
        return true;
    }

    @Override
    public String getImportName() {
        return "Group Import";
    }

    /**
     * Split a list in to two lists of insert and update items.
     */
    public List<UserGroup>[] splitGroups(List<UserGroup> importedGroups) {
        List localRecords = new ArrayList<UserGroup>();
        try {
            // On a failed fetch the error is only logged and the list stays empty, so every
            // imported group is sent as an insert.
            localRecords = AdminServerClient.getInstance().<UserGroup>sendListRequest(RequestConstants.GET_GROUPS_REQUEST, null);
        } catch (ServerException e) {
            ClientLogger.logMessage(e.getMessage());
        }
        List updateGroup = new ArrayList<UserGroup>();
        List insertGroup = new ArrayList<UserGroup>();
        for (int i = 0; i < importedGroups.size(); i++) {
            UserGroup impGroup = importedGroups.get(i);
            int index = SMDUtils.getRecordIndex(localRecords, impGroup);
            if (index == -1) {
                insertGroup.add(impGroup);
            } else {
                //Modify the original value as per the local record
                impGroup.setName(((UserGroup) localRecords.get(index)).getName());
                updateGroup.add(impGroup);
            }
        }
        return new List[]{insertGroup, updateGroup};
    }
}
