/*
 * Imports report definitions from a package into the admin tree. populateRows flattens each report
 * and its child reports, depth first, into one checkbox table, so every child row comes after its
 * parent's row and records that row's index. importItems walks the checked rows in order and
 * clones each one. It places each clone in the tree, top-level rows through resolveParent and
 * child rows under their parent's new id. importReport then resolves the identifier, alias,
 * datasources, template and theme, and registers the report. Per-run answers (missing-parent
 * handling, identifier choice, chosen parent, datasource mappings) are cleared at the start of
 * each importItems call, so each dialog asks at most once per run.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminContext;
import com.prinonex.admin.AdminMainWindow;
import com.prinonex.admin.FileDialogSettings;
import com.prinonex.admin.AdminReportPeer;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.DataSourcePopup;
import com.prinonex.admin.ReportTreePanel;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WritebackReportDefinition;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxPanel;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.ConfirmDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReportImporter extends ImportComponent<AdminReportDetails> {

    /**
     * Flattened table rows in depth-first order: each top-level report is followed by all its
     * descendants. Row indexes here are the ones stored under "PARENT_INDEX" and used by the table
     * model and by importItems.
     */
    private List<AdminReportDetails> reports;

    /**
     * Column order must match the cells filled in populateRows: check box, name, parent name,
     * unique identifier, datasource id.
     */
    private static final String[] COLUMN_NAMES = { SMDResourceBundle.getInstance().getString("Select.column"),
            SMDResourceBundle.getInstance().getString("Name.column"),
            SMDResourceBundle.getInstance().getString("ReportComponent.Parent.column"),
            SMDResourceBundle.getInstance().getString("ReportComponent.UID.column"),
            SMDResourceBundle.getInstance().getString("ReportComponent.Datasource.column") };

    /**
     * Flag to ignore a missing parent of a report during import. Once the user agrees, this flag is
     * turned on and such reports are placed under the currently selected location.
     */
    private Boolean ignoreMissingParent;

    /**
     * Identifier choice selected by user. If this is selected for all reports this becomes non-null
     */
    private Integer identifierChoice;

    /**
     * Answer from askPowerOption: TRUE places access-type-1 reports under node "2". It is asked
     * once and, since importItems does not clear it, the answer stays for the lifetime of this
     * importer.
     */
    private Boolean powerUser;

    /**
     * Maps an upper-cased datasource id from the package to the id chosen on the server, so each
     * package datasource is resolved or asked about once per run.
     */
    private Map<String, String> datasourceCache;

    /**
     * If one parent is selected it is set into this. Then for all reports this parent is
     * automatically selected
     */
    private String selectedParentId;

    /**
     * In-memory template bytes keyed by the report's template path; resolveTemplate checks these
     * before looking for a file beside the package.
     */
    private Map<String, Object> templateData;

    /**
     * Passes the column names to the base component before building the panel, which relies on
     * them.
     */
    public ReportImporter(ImportPackageDialog importer) {
        super(importer, COLUMN_NAMES);
        buildPanel();
    }

    /**
     * Table model that keeps the check boxes consistent with the report hierarchy: a child can
     * only be checked while its parent is checked.
     */
    @Override
    protected ImportTableModel createTableModel() {
        return new ImportTableModel(columnNames) {
            @Override
            public void setValueAt(Object val, int row, int col) {
                // The value is stored first, so the recursive calls below see this row already
                // unchecked.
                super.setValueAt(val, row, col);
                // if a parent is unchecked then uncheck all its children
                if (col == 0 && !(Boolean) val) {
                    // Unchecking cascades: each child is unchecked through this same method, which
                    // in turn unchecks its own children. For example, with rows A(0), B(1, parent
                    // 0), C(2, parent 1), unchecking A unchecks B, which unchecks C.
                    for (int i = 0; i < reports.size(); i++) {
                        Integer parentRow = (Integer) reports.get(i).getContextInformation("PARENT_INDEX");
                        if (parentRow != null && parentRow == row) {
                            setValueAt(Boolean.FALSE, i, 0);
                        }
                    }
                    // Refreshes the whole table, because the cascade may have changed rows other
                    // than the edited one.
                    fireTableDataChanged();
                }
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                /*
                 * Disallow checking of a child report if the parent is not checked
                 */
                if (col == 0) {
                    // Only child rows carry a parent index. Top-level rows fall through to the
                    // default editability.
                    Integer parentRow = (Integer) reports.get(row).getContextInformation("PARENT_INDEX");
                    if (parentRow != null) {
                        boolean checked = (Boolean) getValueAt(parentRow, 0);
                        if (!checked) {
                            DialogUtils.showMessage(ReportImporter.this,
                                    SMDResourceBundle.getInstance().getMessage("ReportComponent.SelectParentFirst"));
                        }
                        return checked;
                    }
                }
                return super.isCellEditable(row, col);
            }
        };
    }

    /**
     * Rebuilds the row list from scratch on each call. Every row starts checked, so by default
     * everything in the package is imported.
     */
    @Override
    public void populateRows(List<AdminReportDetails> list) {
        reports = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            reports.add(list.get(i));
            // The arguments are evaluated left to right: the parent row is the current index, the
            // row just added, and the next free row is index + 1. The returned value then replaces
            // index. For [A with children B, C; D]: A is row 0, the call returns 3 (B=1, C=2), and
            // D becomes row 3.
            index = addChildReports(list.get(i), index++, index);
        }

        Object[][] tablerows = new Object[reports.size()][COLUMN_NAMES.length];
        for (int i = 0; i < reports.size(); i++) {
            AdminReportDetails report = reports.get(i);
            tablerows[i][0] = Boolean.TRUE;
            tablerows[i][1] = report.getName();
            // Shows the parent's name set by addChildReports; top-level rows have no such entry.
            tablerows[i][2] = report.getContextInformation("PARENT");
            tablerows[i][3] = report.getUniqueIdentifier();
            tablerows[i][4] = report.getDatasourceId();
        }

        super.setRows(reports, tablerows);
    }

    /**
     * Must be set before importItems if the package templates are held in memory rather than as
     * files.
     */
    public void setTemplateData(Map<String, Object> templateData) {
        this.templateData = templateData;
    }

    /**
     * Appends the descendants of report after the rows already in reports, tagging each with its
     * parent's row and name, and returns the next free row index. Precondition: index equals
     * reports.size() on entry.
     */
    protected int addChildReports(AdminReportDetails report, int parentRow, int index) {
        int curIndex = index;
        List<AdminReportDetails> reportDetailsList = report.getChildReportsDetails();
        if (reportDetailsList == null || reportDetailsList.size() == 0) {
            return curIndex;
        } else {
            for (int i = 0; i < reportDetailsList.size(); i++) {
                AdminReportDetails component = reportDetailsList.get(i);
                // parentRow is the table row of report, not its server id; importItems maps it to
                // the new id later.
                component.setContextInformation("PARENT_INDEX", parentRow);
                component.setContextInformation("PARENT", report.getName());
                reports.add(component);
                curIndex++;
                // curIndex - 1 is the row of the component just added, which becomes the parent
                // row for its own children.
                curIndex = addChildReports(component, curIndex - 1, curIndex);
            }
        }
        return curIndex;
    }

    /**
     * Imports checked rows in table order, which guarantees each parent is handled before its
     * children. Returns false only if there are no rows or a clone fails. Otherwise it returns
     * true, even when some or all reports failed or were stopped.
     */
    @Override
    public boolean importItems() {
        // Clears the per-run answers so a new run asks its questions again.
        ignoreMissingParent = null;
        identifierChoice = null;
        selectedParentId = null;
        datasourceCache = new HashMap<>();

        if (Utils.checkNullEmpty(reports)) {
            return false;
        }
        String id;
        String firstId = null;
        String auditId = null;
        // Server id of each imported row, indexed like reports; -1 means the row was skipped,
        // failed or not reached. Child rows read their parent's entry.
        int[] resolvedReportIds = new int[reports.size()];
        Arrays.fill(resolvedReportIds, -1);
        boolean atleastOneImported = false;
        int cntImported = 0;

        List<AdminReportDetails> resolvedReports = new ArrayList<>();

        for (int i = 0; i < reports.size(); i++) {
            // Keeps resolvedReports the same length as reports, so a parent's resolved copy can be
            // fetched by row index even when rows are skipped.
            resolvedReports.add(null);
            /*
             * Continue if not checked
             */
            if (!Boolean.TRUE.equals(table.getValueAt(i, 0))) {
                continue;
            }

            AdminReportDetails report = reports.get(i);

            AdminReportDetails resolvedReport = null;

            // Resolution works on a clone, so the rows in the table keep the package values if the
            // import is run again.
            resolvedReport = report.clone();
            if (resolvedReport == null) {
                // A failed clone aborts the whole run without the tree refresh below.
                return false;
            } else {
                resolvedReports.set(i, resolvedReport);
            }

            /*
             * Resolve and set reference ids in resolvedReport
             */
            logStatus("Importing report: " + resolvedReport.getName());
            try {

                Integer parentIdx = (Integer) resolvedReport.getContextInformation("PARENT_INDEX");
                if (parentIdx == null) {
                    if (!resolveParent(resolvedReport)) {
                        logStatus("Parent not found for report: " + resolvedReport.getName());
                        // A placement failure or a cancelled dialog stops every remaining report,
                        // not just this one.
                        break;
                    }
                } else {
                    // A parent that was unchecked, failed or hit a server error still holds -1
                    // here, and this also stops the remaining reports.
                    int pId = resolvedReportIds[parentIdx];
                    if (pId == -1) {
                        logStatus("Parent not there for report: " + resolvedReport.getName());
                        break;
                    } else {
                        // Children always follow their imported parent, and take the parent's
                        // resolved access type and owner rather than their own.
                        resolvedReport.setParentRptId(String.valueOf(pId));
                        AdminReportDetails parentRpt = resolvedReports.get(parentIdx);
                        if (parentRpt != null) {
                            resolvedReport.setAccessType(parentRpt.getAccessType());
                            resolvedReport.setOwner(parentRpt.getOwner());
                        }
                    }
                }

                /*
                 * Import the report
                 */
                id = importReport(resolvedReport);
                if (id == null) {
                    logStatus("Import failed for report: " + resolvedReport.getName());
                    break;
                }

                // The audit id returned for the first import is passed back on each later call.
                auditId = AdminServerClient.getInstance().logAudit(auditId, "IMPORT_REPORT", resolvedReport.getId(),
                        null, null, null);

                resolvedReportIds[i] = Integer.parseInt(id);
                // Remembers the first imported id so the main window can select it after the
                // refresh.
                if (++cntImported == 1) {
                    firstId = id;
                }
                atleastOneImported = true;

            } catch (ServerException e) {
                ClientLogger.logException(e);
                logStatus(e.getMessage());
            }

        }
        logStatus("Reports import finished");
        if (atleastOneImported) {
            AdminMainWindow.getInstance().refreshReports();
            AdminMainWindow.getInstance().selectReport(firstId);
        }

        return true;
    }

    /**
     * Sets the parent, access type and owner of a top-level report from the node selected in the
     * main report tree, the package hierarchy and the user's answers. Returns false when the user
     * cancels, declines, or the selected report no longer exists on the server. parentRptId holds
     * the selected location used as the fallback: the selected report's id, "2" for the folder
     * with value "2", and "1" otherwise or when nothing is selected.
     */
    protected boolean resolveParent(AdminReportDetails report) throws ServerException {

        String parentRptId = null;
        int accessType = 0;
        boolean personalOrGlobal = false;
        Object selectedObj = AdminMainWindow.getInstance().getReportList().getSelectedObject();

        if (selectedObj != null) {
            // A selected report is reloaded from the server so its current access type decides the
            // placement.
            if (selectedObj instanceof AdminReportItem) {
                AdminReportItem item = (AdminReportItem) selectedObj;
                AdminReportDetails details = AdminServerClient.getInstance().getLatestReportDetails(item.getId());
                if (details == null) {
                    DialogUtils.showMessage(this,
                            SMDResourceBundle.getInstance().getMessage("ReportComponent.ReportNotFound"));
                    return false;
                } else {
                    parentRptId = details.getId();
                    if (details.getAccessType() == 1) {
                        personalOrGlobal = true;
                        accessType = 1;
                    }
                }
            } else {// Folder
                KeyValue treeNode = (KeyValue) selectedObj;
                // When the selection is a folder, a report with an empty group list is given the
                // "ALL USERS" group.
                if (Utils.checkNullEmpty(report.getGroups())) {
                    List<String> groups = report.getGroups();
                    groups.add("ALL USERS");
                    report.setGroups(groups);
                }

                if (treeNode.getValue().equals("2")) {
                    personalOrGlobal = true;
                    parentRptId = "2";
                    accessType = 1;
                } else {
                    parentRptId = "1";
                }
            }
        } else {
            parentRptId = "1";
        }

        ClientLogger.logMessage("Import Hierarchy: " + SMDDefaults.getInstance().isImportReportHierarchy());

        // Placement under an access-type-1 location always wins: the report goes there and is
        // owned by the current user, whatever the package says.
        if (personalOrGlobal) {
            report.setParentRptId(parentRptId);
            report.setAccessType(accessType);
            report.setOwner(AdminContext.getInstance().getUserInfo().getUserName());
        } else {
            // Asked only of admins, only for access-type-1 reports, and only once, because
            // powerUser is not cleared between reports.
            if (AdminReportPeer.peer().isAdmin() && (report.getAccessType() == 1)
                    && powerUser == null) {
                String response = askPowerOption();
                if (response == null) {
                    return false;
                } else {
                    powerUser = "1".equals(response) ? Boolean.TRUE : Boolean.FALSE;
                }
            }

            if ((report.getAccessType() == 1) && powerUser != null
                    && powerUser.equals(Boolean.TRUE)) {
                report.setParentRptId("2");
            } else {
                // With hierarchy import on, the package parent id is looked up as a unique
                // identifier, and the first matching key becomes the server id of the parent.
                if ((report.getParentRptId() != null) && SMDDefaults.getInstance().isImportReportHierarchy()) {
                    if (!report.getParentRptId().equals("#SMD TOP LEVEL#")) {
                        Map<String, String> reportMap = new HashMap<>();
                        try {
                            // A lookup error is logged and handled like a parent that was not
                            // found.
                            reportMap = AdminServerClient.getInstance().getUniqueKeyMap(report.getParentRptId());
                        } catch (ServerException e) {
                            ClientLogger.logException(e);
                        }
                        if (!reportMap.isEmpty()) {
                            report.setParentRptId(reportMap.keySet().iterator().next());
                        } else {
                            boolean ignore = false;
                            // The user is asked for each missing parent until they once answer
                            // yes. From then on, reports with missing parents go to the selected
                            // location without asking.
                            if ((ignoreMissingParent == null) || (ignoreMissingParent == false)) {
                                if (DialogUtils.showConfirm(this,
                                        MessageFormat.format(SMDResourceBundle.getInstance()
                                                .getMessage("AdminReportPeer.ImportParentNotFound"),
                                                report.getParentRptId(), report.getName())) == JOptionPane.YES_OPTION) {
                                    ignore = true;
                                    ignoreMissingParent = Boolean.TRUE;
                                }
                            } else {
                                ignore = true;
                            }
                            if (ignore) {
                                report.setParentRptId(parentRptId);
                                report.setAccessType(accessType);
                            } else {
                                // Declining stops the run, because importItems breaks on a false
                                // result.
                                return false;
                            }
                        }
                    } else {
                        // The top-level marker in the package maps to node "1".
                        report.setParentRptId("1");
                    }
                } else {
                    // Without hierarchy import, or with no package parent, the report goes to the
                    // selected location and inherits that parent's groups if it has none.
                    report.setParentRptId(parentRptId);
                    report.setAccessType(accessType);

                    if (!Utils.checkNullEmpty(parentRptId)) {
                        AdminReportDetails parentDetails = AdminServerClient.getInstance()
                                .getLatestReportDetails(parentRptId);
                        if ((parentDetails != null) && Utils.checkNullEmpty(report.getGroups())) {
                            report.setGroups(parentDetails.getGroups());
                        }
                    }
                }
                // The owner is cleared on every path except the access-type-1 placement.
                report.setOwner(null);
            }
        }

        // If parent id is still empty, ask the user to select a parent
        if (Utils.checkNullEmpty(report.getParentRptId())) {

            // Returns the parent chosen earlier in this run if there is one, so the user picks a
            // parent at most once.
            String selectedId = selectParentReport(report.getName());
            if (selectedId == null) {
                return false;
            } else {
                selectedParentId = selectedId;
                report.setParentRptId(selectedId);

                // Node "2", or any report that has access type 1, makes the imported report access
                // type 1 as well. Other choices keep the access type computed above.
                if (selectedId.equals("2")) {
                    accessType = 1;
                } else if (!selectedId.equals("1")) {
                    AdminReportDetails details = AdminServerClient.getInstance().getLatestReportDetails(selectedId);
                    if (details.getAccessType() == 1) {
                        accessType = 1;
                    }
                }
                report.setAccessType(accessType);
            }
        }
        return true;
    }

    /**
     * Resolves every server reference of a report and registers it. Returns the registered id, or
     * null when registration fails or the user cancels any required choice. Steps run in order,
     * and the identifier comes first, because overwriting can replace the parent id and the id
     * used for the unique identifier prefix.
     */
    public String importReport(AdminReportDetails report) throws ServerException {
        String id = null;

        /*
         * If the unique identifier already exists, ask whether to overwrite or create a new report
         */
        if (!prepareIdentifier(report)) {
            return null;
        }

        /*
         * Check if aliasReportId exists
         */
        if (!Utils.checkNullEmpty(report.getAliasReportId())) {
            // The alias is stored in the package as a unique identifier; the first matching key is
            // the server id.
            Map<String, String> rptMap = AdminServerClient.getInstance().getUniqueKeyMap(report.getAliasReportId());
            if (!rptMap.isEmpty()) {
                report.setAliasReportId(rptMap.keySet().iterator().next());
            } else {

                DialogUtils.showMessage(this,
                        SMDResourceBundle.getInstance().getMessage("ReportComponent.AliasDoesNotExistSelectAnotherOne"));

                // Lets the user pick a replacement alias from the report tree. The result is a
                // report id, or the value of a folder node.
                ConfirmDialog sDlg = new ConfirmDialog(this,
                        SMDResourceBundle.getInstance().getLabel("ReportComponent.SelectAliasReport"), null) {
                    private ReportTreeSelector selector;

                    public Component createBody() {
                        selector = new ReportTreeSelector(this, false,
                                new ReportTreePanel.ReportCellRenderer()) {
                            @Override
                            public void setSelection(Object selectedObj) {
                                super.setSelection(selectedObj);
                            }
                        };
                        selector.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
                        selector.setPreferredSize(new Dimension(200, 20));
                        return selector;
                    }

                    @Override
                    public Object getResult() {
                        if (selector.getSelection() == null) {
                            return null;
                        }

                        if (selector.getSelection() instanceof AdminReportItem) {
                            return String.valueOf(((AdminReportItem) selector.getSelection()).getId());
                        } else {
                            return ((KeyValue) selector.getSelection()).getValue();
                        }
                    }
                };
                sDlg.showDialog();
                String aliasId = (String) sDlg.getSelectedValue();
                if (aliasId == null) {
                    return null;
                }

                report.setAliasReportId(aliasId);
            }
        }

        // A report with a datasource always goes through the mapping dialog. A report with neither
        // a datasource nor an alias, and a type other than 1, 4, 31 or 36, gets "-2" when its SQL
        // names data objects, and otherwise must pick a datasource.
        if (!Utils.checkNullEmpty(report.getDatasourceId())) {
            String dsId = report.getDatasourceId();
            String prompt = MessageFormat
                    .format(SMDResourceBundle.getInstance().getMessage("ConfirmAlternateDatasource"), report.getName(), report.getDatasourceId());
            dsId = resolveDatasource(dsId, prompt);
            if (dsId == null) {
                return null;
            } else {
                report.setDatasourceId(dsId);
            }
        } else if (Utils.checkNullEmpty(report.getDatasourceId()) && Utils.checkNullEmpty(report.getAliasReportId())
                && report.getType() != 1 && report.getType() != 4 && report.getType() != 31
                && report.getType() != 36) {
            if (SMDUtils.getDataObjects(report.getSqlText()).size() > 0) {
                report.setDatasourceId("-2");
            } else {
                String prompt = MessageFormat
                        .format(SMDResourceBundle.getInstance()
                                .getMessage("ConfirmAlternateDatasourceEmpty"),
                                report.getName());
                String dsId = resolveDatasource("", prompt);
                if (dsId == null) {
                    return null;
                } else {
                    report.setDatasourceId(dsId);
                }
            }
        }

        // A cancelled parameter datasource does not abort the import; null is written into that
        // parameter.
        resolveParameterDatasources(report);

        // Import the document attached to a template report
        if (!"template".equals(report.getChildType()) && SMDUtils.isTemplateReport(report.getType())) {
            // Skipped for reports whose child type is "template". A cancelled template choice
            // leaves a null template id.
            String templateId = resolveTemplate(context.getPackagePath(),
                    report);
            report.getTemplateDefinition().setTemplateId(templateId);
        }

        resolveTheme(report);

        // Type 39 reports also remap the initial datasource of their writeback definition. Here a
        // cancelled choice stores null instead of aborting.
        if (report.getType() == 39) {
            WritebackReportDefinition wbRptDef = report.getWritebackDatasetDefinition();
            if (!Utils.checkNullEmpty(wbRptDef.getInitialDatasource())) {
                String prompt = MessageFormat
                        .format(SMDResourceBundle.getInstance()
                                .getMessage("ConfirmAlternateDatasourceWriteback"),
                                report.getName());
                wbRptDef.setInitialDatasource(resolveDatasource(wbRptDef.getInitialDatasource(), prompt));
            }
        }

        // The id is read from the report after registration. Treatments stored under
        // "TREATMENTLIST" are inserted against that id.
        if (AdminReportPeer.peer().registerReport(report)) {
            id = report.getId();
            // Extract treatments and save
            @SuppressWarnings("unchecked")
            List<ReportTreatment> treatList = (List<ReportTreatment>) report.getContextInformation("TREATMENTLIST");

            for (ReportTreatment treat : treatList) {
                AdminServerClient.getInstance().setReportTreatment("InsertControlType", report.getId(), treat);
            }
            return id;
        } else {
            return null;
        }
    }

    /**
     * Decides between overwriting an existing report and creating a new one, then sets the id,
     * version flags and, for access type 1, the unique identifier. Returns false only when the
     * user cancels the identifier dialog. choice defaults to 2, so a report without a unique
     * identifier, or one with no match, is always created new.
     */
    private boolean prepareIdentifier(AdminReportDetails reportDetails) throws ServerException {
        String id = null;
        int choice = 2;
        String uniqueID = reportDetails.getUniqueIdentifier();
        // A remembered "create new for all" choice skips the lookup entirely.
        if ((uniqueID != null && (identifierChoice == null || identifierChoice != 2))) {
            Map<String, String> uniqueIdMap = AdminServerClient.getInstance().getUniqueKeyMap(uniqueID);
            if (!uniqueIdMap.isEmpty()) {
                id = uniqueIdMap.keySet().iterator().next();
                String rptName = uniqueIdMap.get(id);
                if (identifierChoice != null) {
                    choice = identifierChoice;
                } else {
                    // A value above 10 means the answer applies to all; for example, 12 becomes
                    // choice 2 and is remembered for the rest of the run.
                    choice = askIdentifierChoice(rptName);
                    if (choice > 10) {
                        choice = choice - 10;
                        identifierChoice = choice;
                    }
                }

                if (choice == 1) {
                    // Overwriting reuses the existing report's id and parent, replacing the parent
                    // resolved earlier, and saves the import as a new version.
                    AdminReportDetails rptDetails = AdminServerClient.getInstance().getLatestReportDetails(id);
                    reportDetails.setParentRptId(rptDetails.getParentRptId());
                    reportDetails.setId(id);
                    reportDetails.setNewReport(false);
                    reportDetails.setNewVersion(true);
                } else if (choice == 2) {
                    reportDetails.setNewReport(true);
                    // The package identifier is cleared only when it clashes with an existing
                    // report.
                    reportDetails.setUniqueIdentifier(null);
                    reportDetails.setVersion(1);
                    reportDetails.setProdVersion(1);
                } else
                    return false;
            }
        }
        if (choice == 2) {
            reportDetails.setId(SMDConstants.NEW_REPORT_ID);
            reportDetails.setNewReport(true);
            reportDetails.setVersion(1);
            reportDetails.setProdVersion(1);
        }

        // Access-type-1 reports get a unique identifier built from the configured prefix and the
        // report id. It is then adjusted for the owner, or for the current user if no owner is
        // set.
        if (reportDetails.getAccessType() == 1) {
            String prefix = AdminContext.getInstance().getDatabaseConfiguration().getUIDPrefix() + reportDetails.getId();
            if (reportDetails.getAccessType() == 1) {
                prefix = SMDUtils.ensurePowerUserUIDPrefix(
                        reportDetails.getOwner() != null ? reportDetails.getOwner()
                                : AdminContext.getInstance().getUserInfo().getUserName(),
                        prefix);
            }
            reportDetails.setUniqueIdentifier(prefix);
        }

        return true;
    }

    /**
     * Maps a package datasource id to a server id, asking the user only when no datasource with
     * that id loads. Returns null only when the user cancels the dialog; a cancel is not cached,
     * so the next report with the same id asks again.
     */
    private String resolveDatasource(String dsId, String prompt) throws ServerException {
        String newDsId = null;
        DataSource ds;
        // Check if we have already asked for this value.
        if (datasourceCache.get(dsId.toUpperCase()) != null) {
            // Keys are upper-cased, so ids differing only in case share one answer.
            newDsId = datasourceCache.get(dsId.toUpperCase());
        } else {
            if (dsId.equalsIgnoreCase("INTERNAL")) {
                // "INTERNAL" maps to "-1" without a server call.
                newDsId = "-1";
                datasourceCache.put(dsId.toUpperCase(), newDsId);
                return newDsId;
            } else {
                ds = AdminServerClient.getInstance().loadDataSource(dsId, true);
                if (ds != null) {
                    newDsId = ds.getId();
                    datasourceCache.put(dsId.toUpperCase(), ds.getId());
                    // if datasource -4 has been deleted, undelete it
                    if (ds.isDeleted() && Utils.checkEquals(ds.getId(), "-4")) {
                        ds.setDeleted(false);
                        AdminServerClient.getInstance().setDataSourceControl("UpdateControlType",
                                "-4", ds);
                    }
                } else {
                    // The prompt explains why the choice is needed before the picker opens.
                    DialogUtils.showMessage(this, prompt);

                    DataSourcePopup dsPopup = new DataSourcePopup(false);

                    DataSourceDialog dsDialog = new DataSourceDialog(this, null, dsPopup,
                            SMDResourceBundle.getInstance().getCommonString("select.label"), false, null);
                    dsDialog.setSelectedValue(null);
                    dsDialog.setVisible(true);
                    Object selectedObj = dsDialog.getSelectedValue();
                    if (selectedObj == null)
                        return null;
                    newDsId = ((DataSource) selectedObj).getId();
                    // Remember this for later.
                    datasourceCache.put(dsId.toUpperCase(), newDsId);
                }
            }
        }
        return newDsId;
    }

    /**
     * Returns 1 to overwrite or 2 to create a new report, plus 10 when "for all" is ticked, or -1
     * if cancelled. Overwrite is the default choice.
     */
    public int askIdentifierChoice(String name) {
        String[][] choices = { new String[] { "1", "2" }, new String[] {
                SMDResourceBundle.getInstance().getLabel("AdminReportPeer.overwriteExistingReport"),
                SMDResourceBundle.getInstance().getLabel("AdminReportPeer.createNewReport") } };
        ChoiceDialog choiceManager;
        String selected;
        boolean sameForAll;
        String title = SMDResourceBundle.getInstance().getTitle("AdminReportPeer.SelectIdentifier");
        String prompt = MessageFormat
                .format(SMDResourceBundle.getInstance().getMessage("AdminReportPeer.SelectIdentifier"), name);
        choiceManager = new ChoiceDialog(this, title, prompt, choices[0], choices[1], choices[0][0],
                SMDResourceBundle.getInstance().getLabel("AdminReportPeer.forAll"));
        choiceManager.showDialog();
        selected = (String) choiceManager.getResult();
        if (selected == null) {
            return -1;
        }
        sameForAll = choiceManager.isApplyToAll();
        return Integer.parseInt(selected) + (sameForAll ? 10 : 0);
    }

    /**
     * Returns "1" to import access-type-1 reports under the power-user node, "2" for normal
     * placement, or null if cancelled.
     */
    public String askPowerOption() {
        String[][] lovs = { new String[] { "1", "2" }, new String[] {
                SMDResourceBundle.getInstance().getLabel("ReportComponent.importPowerUser"),
                SMDResourceBundle.getInstance().getLabel("ReportComponent.importNormal") } };

        ChoiceDialog choiceDlg;
        String response;

        String title = SMDResourceBundle.getInstance().getTitle("ReportComponent.importPowerOption");
        String prompt = SMDResourceBundle.getInstance().getMessage("ReportComponent.importPowerOption");

        choiceDlg = new ChoiceDialog(this, title, prompt, lovs[0], lovs[1], lovs[0][0]);
        choiceDlg.showDialog();
        response = (String) choiceDlg.getResult();
        return response;
    }

    /**
     * Remaps the datasource of each parameter that has one, through the shared cache. Always
     * returns true.
     */
    private boolean resolveParameterDatasources(AdminReportDetails report) throws ServerException {
        List<Parameter> paramList = report.getParameters();
        for (int i = 0; i < paramList.size(); i++) {
            Parameter p = paramList.get(i);
            if (!Utils.checkNullEmpty(p.getDatasource())) {
                String dsId = p.getDatasource();
                String prompt = MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ConfirmAlternateDatasourceParameter"), p.getName());
                dsId = resolveDatasource(dsId, prompt);
                p.setDatasource(dsId);
            }
        }
        report.setParameters(paramList);
        return true;
    }

    /**
     * Returns a report id or folder value chosen from the report tree, or null if cancelled. The
     * picker starts on the root node "1".
     */
    protected String selectParentReport(String name) {
        // If 1 parent is already selected, use the same parent as default
        if (selectedParentId != null) {
            return selectedParentId;
        }

        ConfirmDialog pdlg = new ConfirmDialog(this,
                SMDResourceBundle.getInstance().getTitle("ReportComponent.selectParent"),
                MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ReportComponent.selectParent"),
                        name)) {
            private ReportTreeSelector selector;

            public Component createBody() {
                JPanel panel = new JPanel();
                LocalizedLabel label = new LocalizedLabel("ReportComponent.parentReport");
                selector = new ReportTreeSelector(this, false,
                        new ReportTreePanel.ReportCellRenderer());
                selector.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
                selector.setSelection(new KeyValue(SMDResourceBundle.getInstance().getCommonString("RootNode"), "1"));
                panel.add(label);
                panel.add(selector);
                return panel;
            }

            @Override
            public Object getResult() {
                if (selector.getSelection() == null) {
                    return null;
                }
                if (selector.getSelection() instanceof AdminReportItem) {
                    return String.valueOf(((AdminReportItem) selector.getSelection()).getId());
                } else {
                    return ((KeyValue) selector.getSelection()).getValue();
                }
            }
        };
        pdlg.showDialog();
        return (String) pdlg.getSelectedValue();

    }

    /**
     * Links the report to a server theme by name: an existing theme with that name is reused, and
     * otherwise the package theme is inserted. Always returns true.
     */
    private boolean resolveTheme(AdminReportDetails report) throws ServerException {
        ReportTheme theme;
        String id;
        if (report.getReportTheme() != null && !Utils.checkNullEmpty(report.getReportTheme().getName())) {
            theme = (ReportTheme) AdminServerClient.getInstance().setReportThemeControlFlag("ReadControlType", report.getReportTheme().getName(),
                    null, true);
            if (theme != null) {
                id = theme.getId();
            } else {
                id = (String) AdminServerClient.getInstance().setReportThemeControl("InsertControlType", null, report.getReportTheme());
            }
            report.setThemeId(id);
        }
        return true;
    }

    /**
     * Uploads the template document of a template report and returns the new template id, or null
     * if the user cancels. Report types 5, 6, 7 and 32 map to PDF, HTML, XSL and Word templates.
     * Sources are tried in order: in-memory data, then a file beside the package, then a prompt.
     */
    public String resolveTemplate(String importFilePath, AdminReportDetails report) throws ServerException {
        String importDir = new File(importFilePath).getParent();
        // The template path is resolved relative to the directory that contains the package file.
        File templateFile = new File(importDir + File.separator + report.getReportTemplatePath());

        String templateTypeName = null;// template type
        if (5 == report.getType())
            templateTypeName = "PDF";
        else if (6 == report.getType())
            templateTypeName = "HTML";
        else if (7 == report.getType())
            templateTypeName = "XSL";
        else if (32 == report.getType())
            templateTypeName = "WORD";

        // check data in templateData first, then file.
        if (templateData != null && templateData.get(Utils.getString(report.getReportTemplatePath())) != null) {
            byte[] data = (byte[]) templateData.get(Utils.getString(report.getReportTemplatePath()));
            String templateId = null;
            ReportTemplate template = ReportTemplateFactory.getInstance().createTemplate(templateTypeName);
            template.setData(data);
            template.setName(report.getReportTemplateName());
            template.setDescription("Auto Import: " + report.getReportTemplateDesc());
            templateId = AdminServerClient.getInstance().updateReportTemplate(template, true);
            return templateId;
        } else if (templateFile.exists() && isInsideDirectory(new File(String.valueOf(importDir)), templateFile)) {
            // template file exists.
            String templateId = null;

            ReportTemplate template = ReportTemplateFactory.getInstance().createTemplate(templateTypeName);
            template.loadFile(templateFile);
            template.setName(report.getReportTemplateName());
            template.setDescription("Auto Import: " + report.getReportTemplateDesc());
            templateId = AdminServerClient.getInstance().updateReportTemplate(template, true);

            return templateId;
        } else {
            String[] options = { SMDResourceBundle.getInstance().getLabel("SelectExistingTemplate"),
                    SMDResourceBundle.getInstance().getLabel("SelectTemplateFile") };
            String templateResponse;

            String title = SMDResourceBundle.getInstance().getTitle("SelectReportTemplate");
            ChoiceDialog choiceManager = new ChoiceDialog(this, title, null, options, options[0]);
            choiceManager.showDialog();
            templateResponse = choiceManager.getSelectedValue();

            if (templateResponse == null) {
                return null;
            }

            // The user can pick an existing server template or upload a local file filtered by the
            // template type.
            if (templateResponse.equals(options[0])) {
                List<ReportTemplate> templatesList = AdminServerClient.getInstance().fetchList(RequestConstants.GET_REPORT_TEMPLATES_REQUEST);

                ComboBoxPanel tDialog = new ComboBoxPanel(
                        AdminMainWindow.getInstance().getParentComponent(), title, null, templatesList);
                tDialog.showDialog();
                Object selectedTemplate = tDialog.getSelectedValue();
                if (selectedTemplate != null) {
                    return ((ReportTemplate) selectedTemplate).getId();
                } else {
                    return null;
                }
            } else if (templateResponse.equals(options[1])) {
                String filePath = null;
                if ("PDF".equals(templateTypeName))
                    filePath = DialogUtils.chooseFile(this, "PDF Files (*.pdf)", ".pdf",
                            FileDialogSettings.getInstance().getLastDirectory());
                else if ("HTML".equals(templateTypeName))
                    filePath = DialogUtils.chooseFile(this, "HTML Files (*.htm,*.html)", ".htm,.html",
                            FileDialogSettings.getInstance().getLastDirectory());
                else if ("XSL".equals(templateTypeName))
                    filePath = DialogUtils.chooseFile(this, "XSL Files (*.xsl)", ".xsl",
                            FileDialogSettings.getInstance().getLastDirectory());
                else if ("WORD".equals(templateTypeName))
                    filePath = DialogUtils.chooseFile(this, "Word Files (*.doc,*.xml,*.rtf)",
                            ".doc,.xml,.rtf", FileDialogSettings.getInstance().getLastDirectory());

                if (filePath == null) {
                    return null;
                }

                if (filePath != null) {
                    // Remembers the folder so the next file dialog opens there.
                    FileDialogSettings.getInstance().setLastDirectory(new File(filePath).getParentFile());
                }

                // Upload the selected file as a new template
                ReportTemplate template = ReportTemplateFactory.getInstance().createTemplate(templateTypeName);
                template.loadFile(new File(filePath));
                template.setName(report.getReportTemplateName());
                template.setDescription("Auto Import: " + report.getReportTemplateDesc());
                return AdminServerClient.getInstance().updateReportTemplate(template, true);
            } else {// selection cancelled
                return null;
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments, and links where the platform resolves
     * them, are accounted for. The trailing separator keeps "/pkg" from matching "/pkg2/file".
     * Returns false if either path cannot be resolved.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getImportName() {
        return "Report Import";
    }
}
