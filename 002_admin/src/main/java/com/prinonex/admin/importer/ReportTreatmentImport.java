/*
 * Imports checked report treatments: splitTreatments sorts them into new and existing records by
 * comparing them with the treatments fetched from the server, then importItems inserts each new
 * one under its report id and, after the user confirms, updates each existing one under the
 * treatment id taken from the server record. Before an insert the report id is mapped through the
 * server's unique key map, keeping the first key. Each treatment goes to the server in its own
 * setReportTreatment call. populateRows shows one pre-checked row per treatment, with type codes
 * shown as labels.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Panel which imports Report Treatment
 */
public class ReportTreatmentImport extends ImportComponent<ReportTreatment> {


    /**
     * Six columns: selection flag, user, name, then the labels for type, application mode and
     * sharing type, matching the indexes in populateRows.
     */
    private static final String[] columnNames4 = {SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("ReportTreatment.UserName.column"),
            SMDResourceBundle.getInstance().getString("ReportTreatment.Name.column"),
            SMDResourceBundle.getInstance().getString("ReportTreatment.Type.column"),
            SMDResourceBundle.getInstance().getString("ReportTreatment.ApplicationMode.column"),
            SMDResourceBundle.getInstance().getString("ReportTreatment.SharingType.column")};


    public ReportTreatmentImport(ImportPackageDialog context) {
        super(context, columnNames4);
        buildPanel();
    }

    @Override
    public void populateRows(List<ReportTreatment> items) {
        Object[][] rows = new Object[items.size()][columnNames4.length];
        for (int i = 0; i < items.size(); i++) {
            ReportTreatment reportTreatment = items.get(i);
            rows[i][0] = Boolean.TRUE;
            rows[i][1] = reportTreatment.getUser();
            rows[i][2] = reportTreatment.getTreatmentName();
            // Type codes are turned into display labels through OptionCatalog using their string
            // form.
            rows[i][3] = OptionCatalog.getLabel("TREATMENT_TYPES", String.valueOf(reportTreatment.getTreatmentType()));
            rows[i][4] = OptionCatalog.getLabel("TREATMENT_APPLICATION_TYPES", String.valueOf(reportTreatment.getApplicationType()));
            rows[i][5] = OptionCatalog.getLabel("TREATMENT_SHARING_TYPES", String.valueOf(reportTreatment.getSharingType()));

        }
        super.setRows(items, rows);
    }

    @Override
    public boolean importItems() throws ServerException {
        List modifiedTreatments = this.getCheckedItems();
        if (Utils.checkNullEmpty(modifiedTreatments)) {
            return false;
        }
        // Index 0 holds treatments missing on the server, index 1 those already present.
        List[] treatmentList = splitTreatments(modifiedTreatments);

        List insertTreatment = treatmentList[0];
        List updateTreatment = treatmentList[1];

        for (int i = 0; i < insertTreatment.size(); i++) {
            ReportTreatment reportTreatment = (ReportTreatment) insertTreatment.get(i);

            // A treatment with no report id skips the lookup and is inserted with its id as it is.
            if (!Utils.checkNullEmpty(reportTreatment.getReportId())) {
                Map<String, String> idToPath = null;
                try {
                    // A failed lookup is logged and shown in the status area, and the treatment is
                    // still inserted with its unchanged report id.
                    idToPath = AdminServerClient.getInstance().getUniqueKeyMap(reportTreatment.getReportId());
                } catch (ServerException e) {
                    ClientLogger.logException(e);
                    logStatus(e.getMessage());
                }

                if (!Utils.checkNullEmpty(idToPath)) {
                    // Only the first key the map's iterator yields is used; any further keys are
                    // ignored.
                    reportTreatment.setReportId(idToPath.keySet().iterator().next());
                }
            }
            String reportId = reportTreatment.getReportId();
            logStatus("Importing Report Treatment:" + reportTreatment.getTreatmentName());

            // Inserts go out before the override question, so they stay even if the user declines
            // it.
            AdminServerClient.getInstance().setReportTreatment("InsertControlType", reportId, reportTreatment);
        }


        if (!updateTreatment.isEmpty()) {
            logStatus("Check Override: " + Utils.getCommaSeparatedString(updateTreatment));
            int option = DialogUtils.showConfirmDialog(this, SMDResourceBundle.getInstance().getMessage("ReportTreatment.ConfirmOverride"));

            if (option == 0) {
                for (int i = 0; i < updateTreatment.size(); i++) {
                    ReportTreatment reportTreatment = (ReportTreatment) updateTreatment.get(i);

                    // This id was copied from the matching server record in splitTreatments, so
                    // the update targets that record.
                    String treatmentId = reportTreatment.getTreatmentId();
                    logStatus("Importing Report Treatment:" + reportTreatment.getTreatmentName());
                    AdminServerClient.getInstance().setReportTreatment("UpdateControlType", treatmentId, reportTreatment);
                }
            }
        }
        // The result comes from the split sizes, so a run with only existing treatments returns
        // true even when the override is declined.
        if ((updateTreatment.isEmpty()) && (insertTreatment.isEmpty()))
            return false;
        logStatus("Report Treatments imported\n");
        return true;
    }

    @Override
    public String getImportName() {
        return "Traeatments Import";
    }

    /**
     * Split a list in to two lists of insert and update items.
     */
    public List[] splitTreatments(List<ReportTreatment> importedTreatments) {
        List<ReportTreatment> localRecords = new ArrayList<ReportTreatment>();
        try {
            // If the fetch fails the error is only logged and this list stays empty, so every
            // treatment is treated as new.
            localRecords = AdminServerClient.getInstance().<ReportTreatment>sendListRequest(RequestConstants.GET_REPORT_TREATMENTS, null);
        } catch (ServerException e) {
            ClientLogger.logMessage(e.getMessage());
        }
        List<ReportTreatment> update = new ArrayList<ReportTreatment>();
        List<ReportTreatment> insert = new ArrayList<ReportTreatment>();
        for (int i = 0; i < importedTreatments.size(); i++) {
            ReportTreatment impTreatment = importedTreatments.get(i);
            int index = SMDUtils.getRecordIndex(localRecords, impTreatment);
            if (index == -1) {
                insert.add(impTreatment);
            } else {
                //Modify the original value as per the local record
                impTreatment.setTreatmentId(localRecords.get(index).getTreatmentId());
                update.add(impTreatment);
            }
        }
        return new List[]{insert, update};
    }
}
