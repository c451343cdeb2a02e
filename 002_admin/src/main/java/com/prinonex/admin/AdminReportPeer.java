/*
 * Gathers the admin client's report-administration actions behind one shared object that other
 * code reaches through peer(). These actions cover opening, creating, copying, deleting, exporting
 * and importing reports, version-control check-in and check-out, and a long series of
 * server-backed maintenance dialogs. Most actions follow one path: read the tree selection or the
 * editor's current report, call AdminServerClient, then show the outcome or the server's error
 * text through DialogUtils, often reselecting tree nodes so the view reloads. Two pieces of state
 * are shared across methods: the editor's current details, which getSelectedReportDetails prefers
 * over a server fetch, and a lazily loaded repository-lock flag. Import runs depth-first, saving
 * each report before its children so that the children can take the parent's server-assigned id.
 */
package com.prinonex.admin;

import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.admin.account.ActivationDialog;
import com.prinonex.admin.config.ConfigManagementDialog;
import com.prinonex.admin.importer.ImportPackageDialog;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableRowRecord;
import com.prinonex.common.UserPreferences;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.LogViewerFrame;
import com.prinonex.reporter.dialogs.UserPreferencesDialog;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxPanel;
import com.prinonex.ui.InputDialog;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * Entry point for report administration operations.
 */
public class AdminReportPeer extends AdminReportController {
    /**
     * Hosting applet, or null when none has been set; showAppletStatus does nothing without it.
     */
    private JApplet applet;
    /**
     * Tri-state cache of the repository lock: null means not read yet, and isControlLocked loads
     * it from the server on first use; setControlLocked replaces it only after the server call
     * succeeds.
     */
    private Boolean controlLocked;
    private boolean useAppHome;

    public AdminReportPeer(AdminContext adminContext) {
        super(adminContext);
    }

    /**
     * Returns the instance held in AdminContext's state rather than this, so methods that call
     * peer() work on whatever peer the context currently holds.
     */
    public static AdminReportPeer peer() {
        return AdminContext.getInstance().getState();
    }

    /**
     * Every dialog and error message in this class is owned by this component.
     */
    public Component getDialogParent() {
        return getAdminModel().getComponent();
    }

    /**
     * Returns the main window, which holds both the report tree and the report editor that most
     * methods here drive.
     */
    public AdminMainWindow getReportState() {
        return getAdminModel().getMainWindow();
    }

    public void setApplet(JApplet applet) {
        this.applet = applet;
    }

    public JApplet getApplet() {
        return applet;
    }

    /**
     * Passing a null version asks the server for the default version, and the call goes through
     * openReport, so history, the unsaved-changes prompt and the editor update all happen here
     * too.
     */
    public AdminReportDetails loadReport(String reportId) {
        return openReport(reportId, null);
    }

    /**
     * The access type is set on whatever openReport returned, which after an unsaved-changes
     * prompt answered with Yes or Cancel is the report already in the editor, not the requested
     * one.
     */
    public AdminReportDetails loadReportWithAccess(String reportId, int accessType) {
        AdminReportDetails details = loadReport(reportId);
        if (details != null) {
            details.setAccessType(accessType);
        }
        return details;
    }

    public AdminReportDetails openReport(String reportId, String version) {
        ClientLogger.logMessage("Show Report: " + reportId + " Version: " + version);
        // History is recorded before the unsaved-changes prompt, so a switch the user then cancels
        // is still recorded.
        getReportState().getReportEditor().addToHistory(reportId);

        AdminReportDetails currentDetails = getAdminModel().getMainWindow().getReportEditor().getEditorPanel().getReportDetails();
        // The prompt appears only when a different report is in the editor and it has unsaved
        // edits; reopening the same id, or having no report loaded, goes straight to loading.
        // Option type 1 is JOptionPane.YES_NO_CANCEL_OPTION, so three answers are possible.
        if (currentDetails != null && !Utils.checkEquals(currentDetails.getId(), reportId) &&
                getAdminModel().getMainWindow().getReportEditor().getEditorPanel().isChanged()) {
            int response = DialogUtils.showConfirm(getDialogParent(),
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ReportChanged"),
                    SMDResourceBundle.getInstance().getCommonString("message.title"),
                    1);
            
            ReportTreePanel treePanel = getAdminModel().getMainWindow().getReportList();
            // On Yes, the tree snaps back to the current report, which is saved; once saved, the
            // requested report is selected in the tree, which opens it. The caller gets the
            // current details.
            if (response == JOptionPane.YES_OPTION) {
                treePanel.selectNode(currentDetails.getId(), false);
                if (getAdminModel().getMainWindow().getReportEditor().getEditorPanel().updateReport(true)) {
                    getAdminModel().getMainWindow().selectReport(reportId);
                }
                return currentDetails;
            } else if (response != JOptionPane.NO_OPTION) {
                treePanel.selectNode(currentDetails.getId(), false);
                return currentDetails;
            }
        }

        AdminReportDetails loadedDetails = null;
        // A null id skips the server, so showDetails receives null and clears the editor; the
        // method then returns null.
        if (reportId != null) {
            try {
                loadedDetails = AdminServerClient.getInstance().getReportDetails(reportId, version);
            } catch (ServerException e) {
                DialogUtils.showError(getDialogParent(), e.getMessage());
                return null;
            }
        }

        try {
            getAdminModel().getMainWindow().getReportEditor().showDetails(loadedDetails);
        } catch (Exception e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }

        ClientLogger.logMessage("End Open Report: " + reportId);
        return loadedDetails;
    }

    public void addCategory() {
        createNewReport(true);
    }

    public void addReport() {
        createNewReport(false);
    }

    /**
     * Builds an unsaved placeholder with NEW_REPORT_ID and version 1 and shows it in the editor;
     * nothing reaches the server until the editor saves it. The placement, groups and access type
     * are copied from the current tree selection.
     */
    public void createNewReport(boolean isCategory) {
        AdminReportDetails currentDetails = getAdminModel().getMainWindow().getReportEditor().getEditorPanel().getReportDetails();
        Object selectedObject = getAdminModel().getMainWindow().getSelectedReport();
        AdminReportDetails selectedReport = null;
        
        int userType = getAdminModel().getUserInfo().getUserType();
        
        if (selectedObject == null) {
            // With nothing selected, user types 8, 24 and 9 get root node "2" selected and every
            // other type gets "1"; the selection is read again afterwards so the rest of the
            // method sees that root.
            if (userType != 8 && userType != 24 && userType != 9) {
                getAdminModel().getMainWindow().getReportList().selectNodeById("1");
            } else {
                getAdminModel().getMainWindow().getReportList().selectNodeById("2");
            }
            
            selectedObject = getAdminModel().getMainWindow().getSelectedReport();
        }
        
        // Only a report or category node yields details; root nodes are KeyValue entries and leave
        // selectedReport null.
        if (selectedObject instanceof AdminReportItem) {
            selectedReport = getSelectedReportDetails();
        }

        // On Yes the current report is saved first; on No or Cancel the method still continues,
        // and the new placeholder replaces the edited report in the editor.
        if (getAdminModel().getMainWindow().getReportEditor().getEditorPanel().isChanged()) {
            int response = DialogUtils.showConfirm(getDialogParent(),
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ReportChanged"),
                    SMDResourceBundle.getInstance().getCommonString("message.title"),
                    1);
            
            ReportTreePanel treePanel = getAdminModel().getMainWindow().getReportList();
            if (response == JOptionPane.YES_OPTION) {
                treePanel.selectNode(currentDetails.getId(), false);
                getAdminModel().getMainWindow().getReportEditor().getEditorPanel().updateReport(true);
            }
        }

        ClientLogger.logMessage("Add report, Category ? " + isCategory);
        AdminReportDetails newReport = new AdminReportDetails();
        newReport.setId(SMDConstants.NEW_REPORT_ID);
        newReport.setNewReport(true);
        newReport.setVersion(1);
        newReport.setProdVersion(1);
        
        // Type 1 marks a category and type 2 a plain report; the same codes appear in
        // clearReportCache and showReportLogs, which reject type 1.
        if (isCategory) {
            newReport.setName(SMDResourceBundle.getInstance().getString("newCategory"));
            newReport.setType(1);
        } else {
            newReport.setName(SMDResourceBundle.getInstance().getString("newReport"));
            newReport.setType(2);
        }
        
        // A selected report or category becomes the parent, and the new item inherits its groups
        // and access type.
        if (selectedObject instanceof AdminReportItem && selectedReport != null) {
            newReport.setGroups(selectedReport.getGroups());
            newReport.setParentRptId(selectedReport.getId());
            newReport.setAccessType(selectedReport.getAccessType());
        } else {
            // Otherwise the selection is treated as a root node. Root "2" gives access type 1 with
            // no groups. Any other root files the item under "1" with access type 0 and the
            // configured default privileged groups, read with the ":~" separator.
            if (((KeyValue)selectedObject).getValue().equals("2")) {
                newReport.setParentRptId("2");
                newReport.setAccessType(1);
                newReport.setGroups(new ArrayList<String>());
            } else {
                newReport.setGroups(
                        Utils.getValueAsList(getAdminModel().getDatabaseConfiguration().getDefaultPrivGroup(), ":~"));
                newReport.setParentRptId("1");
                newReport.setAccessType(0);
            }
        }

        // Only access type 1 items get an identifier, built from the power-user prefix for the
        // current user name; the others leave it null for the save path to handle.
        if (newReport.getAccessType() == 1) {
            newReport.setUniqueIdentifier(SMDUtils.getPowerUserUIDPrefix(getAdminModel().getUserInfo().getUserName()));
        } else {
            newReport.setUniqueIdentifier(null);
        }
        
        getAdminModel().getMainWindow().getReportEditor().showDetails(newReport);
    }

    /**
     * The argument is not used; the tree selection decides what is deleted, and selecting a root
     * node does nothing.
     */
    public void deleteReport(Object object) {
        Object selectedObject = getReportState().getSelectedReport();
        ClientLogger.logMessage("Delete Report: " + selectedObject);
        
        if (selectedObject instanceof AdminReportItem) {
            String reportId = ((AdminReportItem)selectedObject).getId();
            try {
                String message;
                boolean deleteChildren = false;
                
                // The prompt and the child flag depend on isReportLocked: a false answer shows the
                // child-linked message and deletes children too, while a true answer shows the
                // named delete message and deletes the report alone.
                if (!AdminServerClient.getInstance().isReportLocked(reportId)) {
                    message = SMDResourceBundle.getInstance().getString("childLinkedReports.msg");
                    deleteChildren = true;
                } else {
                    message = MessageFormat.format(
                            SMDResourceBundle.getInstance().getString("deleteReport.msg"),
                            ((AdminReportItem)selectedObject).getName().trim());
                }
                
                // Any answer other than OK ends the method without calling the server.
                if (DialogUtils.confirm(getDialogParent(), message) != JOptionPane.OK_OPTION) {
                    return;
                }
                
                String errorMessage = AdminServerClient.getInstance()
                        .deleteReport(reportId, deleteChildren);
                // A null reply means success: the tree is reloaded and the editor is cleared,
                // since the deleted report may be the one shown there.
                if (errorMessage == null) {
                    getReportState().refreshList();
                    getAdminModel().getMainWindow().getReportEditor().showDetails((AdminReportDetails) null);
                } else {
                    DialogUtils.showError(getDialogParent(), errorMessage);
                }
            } catch (ServerException e) {
                DialogUtils.showError(getDialogParent(), e.getMessage());
            }
        }
    }

    /**
     * The copy is built from the editor's content, including unsaved edits, and the argument is
     * only logged. It gets a fresh internal id, the new-report id, a name run through the
     * copyReportName pattern, version 1 and a checked-in status of 0, and then waits in the editor
     * for a save.
     */
    public void copyReport(Object object) {
        AdminReportDetails copiedReport = getReportState().getReportEditor().getEditorPanel().buildReportDetails();
        copiedReport.setInternalId(Utils.getUniqueInternalId());
        
        ClientLogger.logMessage("Copy Report: " + object);
        copiedReport.setId(SMDConstants.NEW_REPORT_ID);
        copiedReport.setName(MessageFormat.format(
                SMDResourceBundle.getInstance().getString("copyReportName"),
                copiedReport.getName()));
        copiedReport.setVersion(1);
        copiedReport.setNewReport(true);
        copiedReport.setProductionVersion(true);
        copiedReport.setCheckoutAuthStatus(0);
        
        // For type 4 the composite definition is detached: its report ids are replaced against an
        // empty map, and its dependency matrix and child list are cleared, so the copy keeps no
        // links to the original's members.
        if (4 == copiedReport.getType()) {
            copiedReport.getCompositeReportDefinition()
                .replaceReportIds(Collections.<String, String>emptyMap());
            copiedReport.getCompositeReportDefinition().setDependencyMatrix(null);
            copiedReport.getCompositeReportDefinition().setCompositeChildren(null);
        }
        
        // Copies of access type 2 items are moved under root "1".
        if (copiedReport.getAccessType() == 2) {
            copiedReport.setParentRptId("1");
        }
        
        // The identifier is cleared so that the copy does not carry the original's identifier into
        // the save.
        copiedReport.setUniqueIdentifier(null);
        getAdminModel().getMainWindow().getReportEditor().showDetails(copiedReport);
    }

    /**
     * Prefers the editor's object when it holds the selected id, so callers such as the can-check
     * methods see unsaved edits. Otherwise the latest version is fetched from the server. A server
     * error is only logged, and root selections or failures return null.
     */
    public AdminReportDetails getSelectedReportDetails() {
        Object selectedObject = getReportState().getSelectedReport();
        if (selectedObject instanceof AdminReportItem) {
            String reportId = ((AdminReportItem)selectedObject).getId();
            AdminReportDetails currentDetails = getAdminModel().getMainWindow().getReportEditor().getEditorPanel().getReportDetails();
            
            if (currentDetails != null && Utils.checkEqualsIgnoreNull(currentDetails.getId(), reportId)) {
                return currentDetails;
            }
            
            try {
                return AdminServerClient.getInstance().getLatestReportDetails(reportId);
            } catch (ServerException e) {
                ClientLogger.logException(e);
            }
        }
        return null;
    }

    /**
     * Returns {filename, isNewFile}, or null when the New/Existing choice is cancelled; filename
     * itself is null when the save dialog is cancelled, which exportReport checks separately.
     */
    public Object[] selectExportFile(String filePrefix) {
        ChoiceDialog choiceDialog = new ChoiceDialog(
                getDialogParent(),
                SMDResourceBundle.getInstance().getCommonString("select"),
                SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ExportPackage"),
                new Object[] {"New", "Existing"},
                new Object[] {
                        SMDResourceBundle.getInstance().getString("AdminReportPeer.createNewPackage"),
                        SMDResourceBundle.getInstance().getString("AdminReportPeer.appendPackage")},
                null);
        
        choiceDialog.showDialog();
        String choice = (String)choiceDialog.getResult();

        if (choice == null) {
            return null;
        }
        
        boolean isNewFile = true;
        if (choice.equals("Existing")) {
            isNewFile = false;
        }

        String dateTime = null;
        // Only a new package gets a suggested name: the prefix, a dash, then today's date as
        // yyyyMMdd. Appending to an existing package offers no default name.
        if (isNewFile) {
            dateTime = filePrefix + "-" + 
                    new SimpleDateFormat("yyyyMMdd").format(new Date());
        }
        
        String filename = DialogUtils.chooseSaveFile(getDialogParent(),
                "SMD Files (*.smd)", ".smd", 
                FileDialogSettings.getInstance().getLastDirectory(), 
                dateTime, isNewFile);
        
        if (filename != null) {
            // The chosen folder is remembered so the next file dialog opens there.
            FileDialogSettings.getInstance().setLastDirectory(new File(filename).getParentFile());
        }

        return new Object[] {filename, isNewFile};
    }
    
    /**
     * A report node names the file REPORT plus "-" and its identifier when it has one, and asks
     * about children when the server returns any permissions for it. A root node exports from id
     * "1" or "2" under the name "All Reports". Every failure, including server errors, lands in
     * the single catch at the end.
     */
    public void exportReport() {
        try {
            Object selectedNode = getReportState().getSelectedReport();
            if (selectedNode == null) {
                return;
            }
            
            String filePrefix = "REPORT";
            boolean canExportChildren = false;
            String reportId = null;
            String reportName = null;
            
            if (selectedNode instanceof AdminReportItem) {
                AdminReportDetails details = getSelectedReportDetails();
                
                canExportChildren =
                    AdminServerClient.getInstance().getReportPermissions(details.getId()).size() > 0;

                String uniqueIdentifier = details.getUniqueIdentifier();
                if (uniqueIdentifier != null) {
                    filePrefix += "-" + uniqueIdentifier;
                }
                
                reportId = details.getId();
                reportName = details.getName();
            } else {
                String reportType = ((KeyValue)selectedNode).getValue();
                reportId = "1";
                if (reportType.equals("2")) {
                    reportId = "2";
                    getAdminModel().getUserInfo().getUserName();
                }
                reportName = "All Reports";
            }
            
            Object[] exportFile = selectExportFile(filePrefix);
            if (exportFile == null) {
                return;
            }
            
            String filename = (String)exportFile[0];
            if (filename == null) {
                return;
            }
            
            boolean isNewFile = (Boolean)exportFile[1];
            // Children are included by default, so when no prompt is shown the whole subtree is
            // exported.
            boolean exportChildren = true;
            
            if (canExportChildren) {
                int response = DialogUtils.showConfirm(
                        getDialogParent(),
                        SMDResourceBundle.getInstance().getMessage("confirmChildReportsExport"),
                        SMDResourceBundle.getInstance().getCommonString("confirm.title"),
                        1);
                
                // Yes exports children, No exports the report alone, and Cancel or closing the
                // dialog aborts before anything is written.
                if (response == JOptionPane.YES_OPTION) {
                    exportChildren = true;
                } else if (response == JOptionPane.NO_OPTION) {
                    exportChildren = false;
                } else {
                    return;
                }
            }
            
            ConfigXmlExporter exporter = new ConfigXmlExporter();
            // The package is written first, and the audit entry is logged only after the write
            // returns; EXPORTED_CHILDS is recorded only when children were included.
            exporter.writeWithAttachments(reportId, filename, exportChildren, isNewFile);
            
            AdminServerClient.getInstance().logAudit(reportId, "EXPORT_REPORT", 
                    reportId, null, reportName, 
                    exportChildren ? "EXPORTED_CHILDS" : null);
            
            DialogUtils.showInfo(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.exportSuccessful"));
        } catch (Exception e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
            ClientLogger.logException(e);
        }
    }
    
    /**
     * Only picks the package and remembers its folder; ImportPackageDialog performs the actual
     * import.
     */
    public void importReport() {
        String filename = DialogUtils.chooseOpenFile(getDialogParent(),
                "SMD Files (*.smd)", ".smd", 
                FileDialogSettings.getInstance().getLastDirectory());
        
        if (filename == null) {
            return;
        }
        
        if (filename != null) {
            FileDialogSettings.getInstance().setLastDirectory(new File(filename).getParentFile());
        }
        new ImportPackageDialog(getDialogParent(), filename).showDialog();
    }

    /**
     * Imports a report with its data source, template, parameters and theme,
     * and recursively imports its child reports as well.
     */
    @SuppressWarnings("unchecked")
    public List<String> saveReportWithChildren(String fileName, 
            AdminReportDetails details, String importedDatasourceId) throws ServerException {
        // Returns a one-element list carrying the data-source id to reuse for later reports (it
        // may be null), or null when the user cancelled or a save failed. Recursion passes this id
        // down to each child and takes the child's result back, so a reuse choice made at any
        // depth applies to later siblings.
        String uniqueIdentifier = details.getUniqueIdentifier();
        boolean createUid = true;

        // Modes as returned by chooseSaveMode: 0 creates a new report, 1 overwrites the existing
        // one, 2 adds a new version to it, and -1 means the user cancelled.
        int reportUpdateMode = 0;
        if (uniqueIdentifier != null) {
            Map reportList = 
                AdminServerClient.getInstance().getUniqueKeyMap(uniqueIdentifier);
            if (!reportList.isEmpty()) {
                // Only the first entry of the identifier map is used when the server knows the
                // identifier.
                String reportId = (String)reportList.keySet().iterator().next();
                String reportName = (String)reportList.get(reportId);
                AdminReportDetails existingReport = 
                    AdminServerClient.getInstance().getLatestReportDetails(reportId);
                
                reportUpdateMode = chooseSaveMode(reportName);
                if (reportUpdateMode == 0) {
                    // Choosing a new report drops the imported identifier; createUid stays true,
                    // so a fresh identifier is generated below.
                    details.setUniqueIdentifier(null);
                    details.setVersion(1);
                    details.setProdVersion(1);
                } else if (reportUpdateMode == 1) {
                    // Overwrite and new-version both take over the existing report's id and
                    // parent; they differ only in the new-version flag passed to the server.
                    createUid = false;
                    details.setParentRptId(existingReport.getParentRptId());
                    details.setId(reportId);
                    details.setNewReport(false);
                    details.setNewVersion(false);
                } else if (reportUpdateMode == 2) {
                    createUid = false;
                    details.setParentRptId(existingReport.getParentRptId());
                    details.setId(reportId);
                    details.setNewReport(false);
                    details.setNewVersion(true);
                } else if (reportUpdateMode == -1) {
                    return null;
                }
            } else {
                // An identifier the server does not know is kept as imported, and the report is
                // still created as new because the mode stays 0.
                createUid = false;
            }
        }
        
        // Runs both when there was no identifier and when a new report was chosen.
        if (reportUpdateMode == 0) {
            details.setId(SMDConstants.NEW_REPORT_ID);
            details.setNewReport(true);
            details.setVersion(1);
            details.setProdVersion(1);
        }
        
        // createUid stays true only on the mode-0 path, so getId() here is always NEW_REPORT_ID;
        // the identifier is the configured prefix followed by that id, and for access type 1 the
        // power-user prefix is then ensured.
        if (createUid) {
            // Create Unique Identifier for report
            String uid = 
                getAdminModel().getDatabaseConfiguration().getUIDPrefix() + details.getId();
            if (details.getAccessType() == 1) {
                uid = SMDUtils.ensurePowerUserUIDPrefix(
                        getAdminModel().getUserInfo().getUserName(), 
                        uid);
            }
            details.setUniqueIdentifier(uid);
        }
        
        // Import data source
        if (details.getDatasourceId() != null && 
            details.getDatasourceId().length() != 0 && 
            !details.getDatasourceId().equalsIgnoreCase("INTERNAL")) {
            // When an earlier report set a reuse id, that id is applied without looking up this
            // report's own data source at all.
            String datasourceId = null;
            
            if (importedDatasourceId == null) {
                DataSource datasource = 
                    AdminServerClient.getInstance().loadDataSource(
                            details.getDatasourceId(), true);
                // The package's data source is looked up on the server; a match is used directly,
                // and a miss prompts the user.
                if (datasource != null) {
                    datasourceId = datasource.getId();
                } else {
                    int response = DialogUtils.showConfirm(getDialogParent(),
                            MessageFormat.format(
                                    SMDResourceBundle.getInstance().getMessage(
                                            "ConfirmAlternateDatasource"), 
                                            details.getName(), details.getDatasourceId()),
                            SMDResourceBundle.getInstance().getCommonString("message.title"),
                            1);
                    
                    // OK opens the selector and takes its pick, or null if nothing was picked.
                    // Cancel aborts the whole import. Any other answer leaves datasourceId null,
                    // so the report is saved without a data source.
                    if (response == JOptionPane.OK_OPTION) {
                        DataSourcePopup provider = new DataSourcePopup(true);
                        DataSourceDialog dataSourceSelector = new DataSourceDialog(
                                getDialogParent(), null, provider, 
                                SMDResourceBundle.getInstance().getCommonString("select.label"), 
                                false,
                                null);
                        dataSourceSelector.initialize(null);
                        dataSourceSelector.setVisible(true);
                        
                        Object datasourceRes = dataSourceSelector.getResult();
                        if (datasourceRes != null) {
                            datasourceId = ((DataSource)datasourceRes).getId();
                        }
                        
                        if (provider.isReuseSelected()) {
                            // With reuse ticked, this pick, even a null one, is carried to every
                            // later report in the import.
                            importedDatasourceId = datasourceId;
                        }
                    } else if (response == JOptionPane.CANCEL_OPTION) {
                        // Cancel
                        return null;
                    }
                }
            } else {
                datasourceId = importedDatasourceId;
            }
            
            details.setDatasourceId(datasourceId);
        } else if ("INTERNAL".equalsIgnoreCase(details.getDatasourceId())) {
            // INTERNAL, in any letter case, is stored as "-1".
            details.setDatasourceId("-1");
        }
        
        // Import template if any
        if (!"template".equals(details.getChildType()) &&
            SMDUtils.isTemplateReport(details.getType())) {
            String newTemplate = importTemplate(fileName, details);
            details.getTemplateDefinition().setTemplateId(newTemplate);
        }
        
        // Import parameter data sources
        List list = details.getParameters();
        for (int i = 0; i < list.size(); i++) {
            Parameter parameter = (Parameter)list.get(i);
            
            if (parameter.getDatasource() != null && 
                parameter.getDatasource().trim().length() != 0) {
                DataSource paramDs = 
                    AdminServerClient.getInstance().loadDataSource(
                            parameter.getDatasource(), true);
                
                String paramDsId = null;
                if (paramDs != null) {
                    paramDsId = paramDs.getId();
                } else {
                    int response = DialogUtils.showConfirm(getDialogParent(),
                            MessageFormat.format(
                                    SMDResourceBundle.getInstance().getMessage(
                                            "ConfirmAlternateDatasourceParameter"), 
                                            parameter.getName()),
                            SMDResourceBundle.getInstance().getCommonString("message.title"),
                            1);
                    
                    if (response == JOptionPane.OK_OPTION) {
                        paramDsId = selectDataSource(false);
                    } else if (response == JOptionPane.CANCEL_OPTION) {
                        return null;
                    }
                }
                
                parameter.setDatasource(paramDsId);
            }
        }
        
        details.setParameters(list);
        
        // An existing theme with the same name is reused; otherwise the imported theme is inserted
        // and its new id is used.
        if (details.getReportTheme() != null) {
            ReportTheme theme = 
                (ReportTheme)AdminServerClient.getInstance().setReportThemeControlFlag(
                        "ReadControlType",
                        details.getReportTheme().getName(),
                        null,
                        true);
            
            String id = null;
            if (theme != null) {
                id = theme.getId();
            } else {
                id = (String)AdminServerClient.getInstance().setReportThemeControl(
                        "InsertControlType", null, details.getReportTheme());
            }
            
            details.setThemeId(id);
        }
        
        // The save runs without success handling, so neither the tree nor the selection is touched
        // per report. saveReportWithFlags writes the server-assigned id back into details, which
        // the children below take as their parent id.
        if (!saveReportDetails(null, details, false)) {
            return null;
        }
        
        List childDetails = details.getChildReportsDetails();
        for (int i = 0; i < childDetails.size(); i++) {
            AdminReportDetails child = (AdminReportDetails)childDetails.get(i);
            child.setParentRptId(details.getId());
            
            // A failing child stops the remaining siblings and returns null, but reports already
            // saved stay on the server.
            List childToReturn = saveReportWithChildren(fileName, child, importedDatasourceId);
            if (childToReturn == null) {
                return null;
            }
            
            importedDatasourceId = (String)childToReturn.get(0);
        }
        
        List list1 = new ArrayList();
        list1.add(importedDatasourceId);

        return list1;
    }
    
    /**
     * Reads the result as soon as setVisible returns; null means nothing was picked. The flag
     * decides whether the internal data source is offered.
     */
    public String selectDataSource(boolean includeInternal) {
        DataSourcePopup provider = new DataSourcePopup(includeInternal);
        DataSourceDialog dataSourceSelector = new DataSourceDialog(getDialogParent(),
                null, provider, SMDResourceBundle.getInstance().getCommonString("select.label"),
                false,null);
        dataSourceSelector.initialize(null);
        dataSourceSelector.setVisible(true);

        Object datasourceRes = dataSourceSelector.getResult();
        String dsId = null;
        if (datasourceRes != null) {
            dsId = ((DataSource)datasourceRes).getId();
        }

        return dsId;
    }

    /**
     * Offers overwrite, new version and new report, with codes "1", "2" and "0" and overwrite
     * preselected. The code is parsed to an int, so picking new version returns 2, and a cancelled
     * dialog returns -1.
     */
    public int chooseSaveMode(String reportName) {
        String choices[][] = new String[][] {
                {"1", "2", "0"},
                {SMDResourceBundle.getInstance().getLabel("AdminReportPeer.overwriteExistingReport"),
                    SMDResourceBundle.getInstance().getLabel("AdminReportPeer.createNewVersion"),
                    SMDResourceBundle.getInstance().getLabel("AdminReportPeer.createNewReport")} 
            };

        String title = SMDResourceBundle.getInstance().getTitle("AdminReportPeer.SelectIdentifier");
        String message = MessageFormat.format(
                SMDResourceBundle.getInstance().getMessage("AdminReportPeer.SelectIdentifier"), 
                reportName);

        ChoiceDialog choiceDialog = new ChoiceDialog(getDialogParent(),title, message,
                choices[0], choices[1], choices[0][0]);
        choiceDialog.showDialog();

        String result = (String)choiceDialog.getResult();
        if (result == null) {
            return -1;
        }

        return Integer.parseInt(result);
    }

    public String importTemplate(String fileName,
            AdminReportDetails details) throws ServerException {
        // The template path in the package is resolved against the folder of the package file.
        String srcDir = new File(fileName).getParent();
        File templateFile = new File(
                srcDir + File.separator + details.getReportTemplatePath());

        String type = null;
        // Report types 5, 6, 7 and 32 map to PDF, HTML, XSL and WORD templates; any other type
        // leaves the type null.
        if (5 == details.getType()) {
            type = "PDF";
        } else if (6 == details.getType()) {
            type = "HTML";
        } else if (7 == details.getType()) {
            type = "XSL";
        } else if (32 == details.getType()) {
            type = "WORD";
        }

        // A file is uploaded directly only when it exists inside the package folder; a path such
        // as "../other/t.pdf" that resolves outside it falls through to the manual choice below.
        if (templateFile.exists() && isWithinDirectory(srcDir, templateFile)) {
            ReportTemplate template = 
                ReportTemplateFactory.getInstance().createTemplate(type);
            
            template.loadFile(templateFile);
            template.setName(details.getReportTemplateName());
            template.setDescription("Auto Import: " + 
                    details.getReportTemplateDesc());
            
            return AdminServerClient.getInstance().updateReportTemplate(template, true);
        }

        String options[] = {
                SMDResourceBundle.getInstance().getLabel("SelectExistingTemplate"),
                SMDResourceBundle.getInstance().getLabel("SelectTemplateFile")
        };
        
        String title = SMDResourceBundle.getInstance().getTitle("SelectReportTemplate"); 
        ChoiceDialog choiceDialog = new ChoiceDialog(getDialogParent(),title, null, options, options[0]);
        choiceDialog.showDialog();
        
        String response = (String)choiceDialog.getResult();
        // Closing the choice dialog returns null, and the caller then sets a null template id.
        if (response == null) {
            return null;
        }

        ReportTemplate template = null;
        // The existing-template path lists the server's templates and returns the id of the one
        // picked, or null.
        if (response.equals(options[0])) {
            List list = ReportDataAccess.getInstance().fetchList(RequestConstants.GET_REPORT_TEMPLATES_REQUEST);
            
            ComboBoxPanel dialog = new ComboBoxPanel(getDialogParent(), title, 
                    null, list);
            dialog.showDialog();
            
            Object selected = dialog.getResult();
            if (selected == null) {
                return null;
            } else {
                return ((ReportTemplate)selected).getId();
            }
        } else if (response.equals(options[1])) {
            String templateFileName = null;

            // The file filter follows the template type; for a null type no dialog is shown, so
            // the method returns null.
            if ("PDF".equals(type)) {
                templateFileName = DialogUtils.chooseOpenFile(getDialogParent(),
                        "PDF Files (*.pdf)", ".pdf", FileDialogSettings.getInstance().getLastDirectory());
            } else if ("HTML".equals(type)) {
                templateFileName = DialogUtils.chooseOpenFile(getDialogParent(),
                        "HTML Files (*.htm,*.html)", ".htm,.html", FileDialogSettings.getInstance().getLastDirectory());
            } else if ("XSL".equals(type)) {
                templateFileName = DialogUtils.chooseOpenFile(getDialogParent(),
                        "XSL Files (*.xsl)", ".xsl", FileDialogSettings.getInstance().getLastDirectory());
            } else if ("WORD".equals(type)) {
                templateFileName = DialogUtils.chooseOpenFile(getDialogParent(),
                        "Word Files (*.doc,*.xml,*.rtf)", ".doc,.xml,.rtf", FileDialogSettings.getInstance().getLastDirectory());
            }

            if (templateFileName == null) {
                return null;
            }

            if (templateFileName != null) {
                FileDialogSettings.getInstance().setLastDirectory(
                        new File(templateFileName).getParentFile());
            }
            
            template = ReportTemplateFactory.getInstance().createTemplate(type);
            template.loadFile(new File(templateFileName));
            template.setName(details.getReportTemplateName());
            template.setDescription("Auto Import: " + details.getReportTemplateDesc());
            return AdminServerClient.getInstance().updateReportTemplate(template, true);
        }

        return null;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. A separator is appended to
     * the base so that "/data/pkg" does not match "/data/pkg2/t.pdf". A null dir means the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isWithinDirectory(String dir, File file) {
        try {
            String base = new File(dir == null ? "." : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void showSettingsDialog() {
        UpdateLicenseKeyDialog manageDialog = new UpdateLicenseKeyDialog(getDialogParent());
        // License information is refreshed before the dialog is shown, so it opens with current
        // values.
        manageDialog.refreshLicenseInfo();
        manageDialog.setVisible(true);
    }

    public void showTimeouts() {
        // The number is the list-request type sent to the server to fill the dialog's rows;
        // showRecordDialog handles the fetch and any error.
        showRecordDialog(new TimeoutsDialog(getDialogParent()), 
                208, null);
    }

    public void showGlobalFormatMasks() {
        showRecordDialog(new GlobalFormatMasksDialog(getDialogParent()), 
                266, null);
    }

    public void showTimeZones() {
        showRecordDialog(new TimezoneDialog(getDialogParent()), 
                219, null);
    }

    public void showGlobalExpressions() {
        showRecordDialog(new GlobalExpressionsPanel(getDialogParent()), 
                288, null);
    }

    public void showBroadcast() {
        showRecordDialog(new BroadCastMessageDialog(getDialogParent()), 
                223, null);
    }

    public void showGroups() {
        showRecordDialog(new GroupAdminPanel(getDialogParent()), 
                230, null);
    }

    public void showProfiles() {
        showRecordDialog(new UserProfileDialog(getDialogParent()), 
                290, null);
    }
    
    public void showUserPrivileges() {
        showRecordDialog(new UsersDialog(getDialogParent()), 
                228, null);
    }

    public void showOpenReportDialog() {
        // The license restriction is checked before anything is fetched, and install type 2
        // switches the dialog into its live-reports mode.
        if (!ApplicationContext.getInstance().getLicenseRestrictions().isOpenReportSupported()) {
            JOptionPane.showMessageDialog(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.OpenReportDisabled"));
            return;
        }
        boolean isLiveReportsFeature = 
            getAdminModel().getDatabaseConfiguration().getInstallType() == 2;
        showRecordDialog(new OpenReportDialog(getDialogParent(), isLiveReportsFeature), 
                239, null);
    }

    public void showDatasources() {
        showRecordDialog(new DataSourcesDialog(getDialogParent()), 
                242, null);
    }

    public void showReportThemes() {
        showRecordDialog(new ReportThemePanel(getDialogParent()), 
                245, null);
    }

    public void checkoutReports(boolean checkoutAll) {
        String title = null;
        if (!checkoutAll) {
            title = SMDResourceBundle.getInstance().getString("CheckoutMyReportsDialog.title");
        } else {
            title = SMDResourceBundle.getInstance().getString("CheckoutAllReportsDialog.title");
        }

        CheckoutReportsDialog dialog = new CheckoutReportsDialog(getDialogParent(), title);
        // Only the check-out-all variant adds "All" = "true"; the my-reports variant sends an
        // empty map, not null.
        Map map = new HashMap();
        if (checkoutAll) {
            map.put("All", "true");
        }

        showRecordDialog(dialog, 256, map);
        // Clears the tree selection after the dialog closes.
        getReportState().selectReport(null);
    }

    public void showUsersDialog() {
        showRecordDialog(new EtlTargetsDialog(getDialogParent()), 
                502, null);
    }

    /**
     * Rows are fetched before the dialog is shown, so on a server error only the error message
     * appears and the dialog never opens.
     */
    private <T extends TableRowRecord> void showRecordDialog(
            RecordEditDialog<T> dialog,
            int requestType,
            Map<String, String> request) {
        try {
            dialog.setRows(AdminServerClient.getInstance().<T>sendListRequest(requestType, request));
            dialog.setVisible(true);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    /**
     * The checks use the selected report's details rather than reportId. They require a status of
     * 0 and an unlocked repository, and the server's null reply counts as success.
     */
    public void updateProductionVersion(String reportId, int version) {
        try {
            ClientLogger.logMessage("Update production version for report: " + 
                    reportId + ", version: " + version);
            AdminReportDetails details = getSelectedReportDetails();

            if (details.getCheckoutAuthStatus() != 0) {
                DialogUtils.showMessageByKey(getDialogParent(), "AdminReportPeer.CheckinFirst");
                return;
            }
            
            if (peer().isControlLocked()) {
                DialogUtils.showError(getDialogParent(), 
                        SMDResourceBundle.getInstance().getString(
                                "AdminReportPeer.RepositoryLockedStatus.msg", 
                                details.getName()));
                return;
            }
            
            String errorMessage = 
                AdminServerClient.getInstance().updateProductionVersion(reportId, version);
            if (errorMessage == null) {
                // Clearing the selection first makes the following selection of the same id select
                // it afresh, so the tree reloads the report with its new production version.
                getReportState().getReportList().selectNodeById((String)null);
                getReportState().getReportList().selectNodeById(details.getId());
                DialogUtils.showError(getDialogParent(),
                        SMDResourceBundle.getInstance().getString(
                                "vcsCheckoutVersionDone.msg", String.valueOf(version)));
            } else {
                DialogUtils.showError(getDialogParent(), errorMessage);
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    /**
     * Saves the report; when {@code showSuccessMsg} is set, a successful save
     * refreshes the report tree and shows a status message.
     */
    public boolean saveReportDetails(AdminReportDetails originalDetails,
            AdminReportDetails updatedDetails,
            boolean showSuccessMsg) {
        // One flag drives both success handling and the status message, and the tree refresh is
        // requested each time; with false, a successful save returns true without touching the
        // tree or the selection.
        return saveReportWithFlags(
            originalDetails,
            updatedDetails,
            showSuccessMsg,
            showSuccessMsg,
            true);
    }

    /**
     * The server replies with [message, id]. The id is copied into updatedDetails before the
     * message is checked, so it is set even on failure. ERR:401 reports an identifier that already
     * exists, ERR:402 a report that does not exist, null means success, and any other text is
     * shown as the error.
     */
    public boolean saveReportWithFlags(AdminReportDetails originalDetails,
            AdminReportDetails updatedDetails, boolean handleSuccess, boolean showStatusMsg,
            boolean refreshTree) {
        try {
            String results[] = 
                AdminServerClient.getInstance().updateReport(
                        originalDetails, updatedDetails);
            String message = results[0];
            
            updatedDetails.setId(results[1]);
            
            if (message != null && message.equals("ERR:401")) {
                ClientLogger.logMessage("Error: " + message);
                DialogUtils.showError(getDialogParent(), 
                        SMDResourceBundle.getInstance().getMessage("AdminReportPeer.UniqueIdentifierExists"));
                return false;
            } else if (message != null && message.equals("ERR:402")) {
                ClientLogger.logMessage("Error: " + message);
                String arg0 = updatedDetails.getName();
                DialogUtils.showError(getDialogParent(), 
                        MessageFormat.format(
                                SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ReportNotExist"), 
                                arg0));
                return false;
            } else if (message == null && handleSuccess) {
                String msg = SMDResourceBundle.getInstance().getString("reportUpdated.msg");
                
                if (refreshTree) {
                    // Refreshing is optional, but the saved report is selected on every handled
                    // success so that the tree points at it.
                    getReportState().refreshReports();
                }
                
                getReportState().selectReport(updatedDetails.getId());
                
                if (showStatusMsg) {
                    showAppletStatus(msg);
                }
                
                return true;
            } else if (message == null) {
                return true;
            } else {
                DialogUtils.showError(getDialogParent(), message);
                return false;
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return false;
        }
    }
    
    public boolean registerReport(AdminReportDetails item) {
        try {
            // Element 0 holds error text and element 1 holds the new id; the id is written back
            // only when it is non-empty, so the item keeps its old id otherwise.
            String results[] = AdminServerClient.getInstance().importReport(item);
            if (!Utils.checkNullEmpty(results[0])) {
                DialogUtils.showError(getDialogParent(), results[0]);
                return false;
            }
    
            if (!Utils.checkNullEmpty(results[1])) {
                item.setId(results[1]);
            }

            return true;
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return false;
        }
    }

    /**
     * Returns the server's global-expression name list, or the empty list when the call fails.
     */
    public List<String> listReportNames() {
        List ret = new ArrayList();
        
        try {
            ret = AdminServerClient.getInstance().getGlobalExpressionNames();
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
        
        return ret;
    }

    public void setDebugStatus(boolean enabled) {
        try {
            AdminServerClient.getInstance().setDebugStatus(enabled);
            // The message pattern is filled with "true" or "false".
            DialogUtils.showError(getDialogParent(), 
                    MessageFormat.format(
                            SMDResourceBundle.getInstance().getString("showDebugStatus"), 
                            String.valueOf(enabled)));
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }

    public void showDatabaseLog() {
        // The anonymous subclass lets the frame's reload fetch the log again from the server, and
        // an error's text is shown in place of the log.
        LogViewerFrame dialog = new LogViewerFrame(getDialogParent(), "DatabaseLog") {
            @Override
            public void reloadLog() {
                try {
                    setLogText(AdminServerClient.getInstance().getDatabaseLog());
                } catch (ServerException e) {
                    ClientLogger.logException(e);
                    setLogText(e.getMessage());
                }
            }};
            
        // The first load happens before the frame is sized and shown, so it opens already filled.
        dialog.reloadLog();
        dialog.setSize(800, 500);
        dialog.setLocation(100, 100);
        dialog.setVisible(true);
    }

    public void showMonitor() {
        new ClearCacheDialog(getDialogParent()).setVisible(true);
    }

    public void clearReportCache() {
        AdminReportDetails details = getSelectedReportDetails();
        // Categories (type 1) and an empty selection are rejected before the server is called.
        if (details == null || details.getType() == 1) {
            DialogUtils.showError(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.SelectNotCategory"));
            return;
        }
        
        try {
            String errorMessage = 
                AdminServerClient.getInstance().clearReportCache(details.getId());
    
            // A null or blank reply counts as success.
            if (errorMessage == null || errorMessage.trim().length() == 0) {
                DialogUtils.showInfo(getDialogParent(),
                        SMDResourceBundle.getInstance().getMessage("AdminReportPeer.CacheCleared"));
            } else {
                DialogUtils.showError(getDialogParent(), errorMessage);
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    /**
     * Returns the server's state text for the given control type, or null after showing the error.
     */
    public String getVersionInfo(String controlType) {
        try {
            return AdminServerClient.getInstance().getControlState(controlType);
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return null;
        }
    }

    public void clearRepositoryCache() {
        try {
            AdminServerClient.getInstance().clearRepositoryCache();
            DialogUtils.showInfo(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("RunReportLogDialog.ClearRepositoryCache"));
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showSearchDialog() {
        new AuditLogDialog(getDialogParent()).setVisible(true);
    }

    public void showClearRunReportLog() {
        new RunReportLogDialog(getDialogParent()).setVisible(true);
    }

    public void showClearEtlLog() {
        new EtlLogClearDialog(getDialogParent()).setVisible(true);
    }
    
    public void setSchedulerEnabled(boolean enabled) {
        try {
            AdminServerClient.getInstance().setSchedulerEnabled(enabled);
            String message = null;
            
            if (enabled) {
                message = SMDResourceBundle.getInstance().getString("startScheduler.msg");
            } else {
                message = SMDResourceBundle.getInstance().getString("stopScheduler.msg");
            }
            
            // The result goes only to the applet status bar, so without an applet there is no
            // visible confirmation.
            showAppletStatus(message);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return;
        }
    }
    
    public void showSchedulerStatus() {
        try {
            if (AdminServerClient.getInstance().isSchedulerRunning()) {
                DialogUtils.showInfo(getDialogParent(), SMDResourceBundle.getInstance().getLabel("SchedulerRunning"));
            } else {
                DialogUtils.showInfo(getDialogParent(), SMDResourceBundle.getInstance().getLabel("SchedulerStopped"));
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showScheduleList() {
        ScheduledReportAdminDialog dialog = new ScheduledReportAdminDialog(getDialogParent());
        
        try {
            dialog.setItems(AdminServerClient.getInstance().getScheduledReports());
            dialog.setVisible(true);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }

    public void scheduleReport() {
        scheduleJob(false);
    }
    
    public void scheduleJob(boolean isETL) {
        try {
            List routingProfiles = 
                AdminServerClient.getInstance().getHierarchyLevels();
            AdminScheduleReportDialog scheduleDialog = 
                new AdminScheduleReportDialog(getDialogParent(), null, null, routingProfiles, false, null, isETL);
            ScheduleReportItem scheduleReportItem = scheduleDialog.buildScheduleItem();
            if (scheduleReportItem == null) {
                return;
            }
            
            String error = AdminServerClient.getInstance().scheduleReport(scheduleReportItem, false);
            // A null or empty reply means the schedule was stored; the success message differs for
            // ETL jobs and reports.
            if (error != null && error.length() != 0) {
                DialogUtils.showError(getDialogParent(), error);
                return;
            }
            
            if (isETL) {
                DialogUtils.showInfo(getDialogParent(), SMDResourceBundle.getInstance().getMessage("ETLJobScheduled"));
            } else {
                DialogUtils.showInfo(getDialogParent(), SMDResourceBundle.getInstance().getMessage("ReportScheduled"));
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showTemplateDialog(String type) {
        ReportTemplateMaintenancePanel dialog = new ReportTemplateMaintenancePanel(getDialogParent(), type);
        // The template type both configures the dialog and filters the rows the server returns.
        Map map = new HashMap();
        map.put("ReportTemplateType", type);

        showRecordDialog(dialog, 232, map);
    }

    /**
     * Needs feature access 1 for CHECKIN_REPORT. Access types 1 and 2, new reports and a missing
     * selection are refused. Otherwise check-in is allowed at status 1, or at status 2 for admin
     * users.
     */
    public boolean canCheckin() {
        if (AdminFeatures.getInstance().getFeatureAccess("CHECKIN_REPORT") != 1) {
            ClientLogger.logMessage("Checkin feature not enabled for this type of user");
            return false;
        }

        int usrType = getAdminModel().getUserInfo().getUserType();

        AdminReportDetails details = getSelectedReportDetails();
        if (details != null && (details.getAccessType() == 1 ||
                details.getAccessType() == 2)) {
            return false;
        }

        if (details != null && !details.isNewReport() && (details.getCheckoutAuthStatus() == 1 ||
            (ReportUser.isAdminUser(usrType) && details.getCheckoutAuthStatus() == 2))) {
            return true;
        }

        return false;
    }

    /**
     * Beyond the feature flag, the data-source check reads the editor's report, not the selected
     * one. Only an existing report with status 0 and access type 0 or another code outside 1 and 2
     * may be checked out.
     */
    public boolean canCheckout() {
        if (AdminFeatures.getInstance().getFeatureAccess("CHECKOUT_REPORT") != 1) {
            ClientLogger.logMessage("Checkout feature not enabled for this type of user");
            return false;
        }

        if (!peer().isDatasourceAccessible()) {
            ClientLogger.logMessage("Report not accesible for this user");
            return false;
        }

        AdminReportDetails details = getSelectedReportDetails();
        if (details != null && (details.getAccessType() == 1 ||
                details.getAccessType() == 2)) {
            return false;
        }

        if (details != null && !details.isNewReport() && details.getCheckoutAuthStatus() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Same rules as canCheckin, plus a production version of at most 1 blocks cancelling; for
     * example, a report whose production version is 1 cannot have its check-out cancelled.
     */
    public boolean canCancelCheckout() {
        if (AdminFeatures.getInstance().getFeatureAccess("CANCEL_CHECKOUT_REPORT") != 1) {
            return false;
        }

        int usrType = getAdminModel().getUserInfo().getUserType();

        AdminReportDetails details = getSelectedReportDetails();
        if (details != null && details.getProdVersion() <= 1) {
            return false;
        }

        if (details != null && (details.getAccessType() == 1 ||
                details.getAccessType() == 2)) {
            return false;
        }

        if (details != null && !details.isNewReport() && (details.getCheckoutAuthStatus() == 1 ||
                (ReportUser.isAdminUser(usrType) && details.getCheckoutAuthStatus() == 2))) {
            return true;
        }

        return false;
    }

    public String getCheckoutStatusMessage() {
        return getStatusMessage(getAdminModel().getMainWindow().getReportEditor().getEditorPanel().getReportDetails());
    }
    
    /**
     * Null means the report may be edited with no warning, and "" means no report is loaded. The
     * checks run in order: repository lock, access type 2, then a power-user item (type 1) that
     * has no owner or is owned by this user, then status 1. For example, a type 1 item with an
     * empty owner returns null even while the repository is unlocked.
     */
    public String getStatusMessage(AdminReportDetails details) {
        if (details == null) {
            return "";
        }
        
        if (peer().isControlLocked()) {
            return SMDResourceBundle.getInstance().getString("AdminReportPeer.RepositoryLockedStatus.msg", 
                    details.getName());
        }

        if (details.getAccessType() == 2) {
            return SMDResourceBundle.getInstance().getString(
                    "AdminReportPeer.AdminPUViewStatus.msg", details.getName());
        }

        if (details.getAccessType() == 1 && 
            (Utils.checkNullEmpty(details.getOwner()) ||
                getAdminModel().getUserInfo().getUserName().equalsIgnoreCase(details.getOwner()))) {
            return null;
        }

        if (details.getCheckoutAuthStatus() == 1) {
            return null;
        }

        return SMDResourceBundle.getInstance().getString(
                "AdminReportPeer.ReportNotCheckoutToYou.msg", details.getName());
    }
    
    /**
     * Reads the editor's report: no report gives false, and a null data-source id or an access
     * status of 1 gives true.
     */
    public boolean isDatasourceAccessible() {
        AdminReportDetails repDetails = getAdminModel().getMainWindow().getReportEditor().getEditorPanel().getReportDetails();
        if (repDetails != null) {
            if (repDetails.getDatasourceId() == null) {
                return true;
            }
            
            if (repDetails.getDatasourceAccessStatus() == 1) {
                return true;
            }
        }
        
        return false;
    }
    
    public String runVcsCommand(String reportId, int operationType) throws ServerException {
        // Runs the operation on the latest version (-1) with no comment and no yield; "00000" is
        // the server's success code, so success returns null and any other reply is returned as
        // the error.
        String result = AdminServerClient.getInstance().saveReportVersion(
                operationType, reportId, -1, null, false);
        
        if (result != null && !result.equals("00000")) {
            return result;
        } else {
            return null;
        }
    }
    
    public void runVcsOperation(int operationType) {
        performVcsOperation(operationType, false);
    }
    
    /**
     * Operation 2 is check-in and first asks for a comment, which can abort the operation; 1 is
     * check-out and 3 cancels a check-out. Any reply other than null or "00000" is shown as an
     * error and stops before the tree is touched.
     */
    public void performVcsOperation(int operationType, boolean yield) {
        ClientLogger.logMessage("VCS Operation: " + operationType);
        AdminReportDetails details = getSelectedReportDetails();
        if (details != null) {
            try {
                String comment = null;
                if (operationType == 2) {
                    CommentDialog dialog = new CommentDialog(peer().getDialogParent());
                    comment = dialog.showComment(null);
                    
                    if (!dialog.isConfirmed()) {
                        return;
                    }
                }
                
                String error = AdminServerClient.getInstance().saveReportVersion(operationType, 
                        details.getId(), 
                        details.getVersion(), 
                        comment,
                        yield);
                if (error != null && !error.equals("00000")) {
                    DialogUtils.showError(getDialogParent(), error);
                    return;
                }
                
                // Clearing and then reselecting the node reloads the report so its new check-out
                // state is shown.
                getReportState().getReportList().selectNodeById((String)null);
                getReportState().getReportList().selectNodeById(details.getId());
                
                if (operationType == 2) {
                        DialogUtils.showInfo(getDialogParent(),
                            SMDResourceBundle.getInstance().getMessage("vcsCheckinDone"));
                } else if (operationType == 1) {
                        DialogUtils.showInfo(getDialogParent(),
                            SMDResourceBundle.getInstance().getMessage("vcsCheckoutDone"));
                } else if (operationType == 3) {
                        DialogUtils.showInfo(getDialogParent(),
                            SMDResourceBundle.getInstance().getMessage("vcsCancelCheckoutDone"));
                }
            } catch (ServerException e) {
                DialogUtils.showError(getDialogParent(), e.getMessage());
            }
        }
    }

    public boolean isPowerUser() {
        return ReportUser.isPowerUser(getAdminModel().getUserInfo().getUserType());
    }
    
    public boolean isAdmin() {
        return ReportUser.isAdminUser(getAdminModel().getUserInfo().getUserType());
    }
    
    public boolean isDeveloper() {
        return ReportUser.isDevUser(getAdminModel().getUserInfo().getUserType());
    }
    
    public boolean isAdminOrDeveloper() {
        return isAdmin() || isDeveloper();
    }
    
    public void moveReport(boolean isUp) {
        // The server move happens first, and the tree moves its selection locally only when no
        // error text comes back, so the two stay in step.
        ClientLogger.logMessage("Move Report: " + isUp);
        try {
            AdminReportDetails details = getSelectedReportDetails();
            if (details != null) {
                String error = AdminServerClient.getInstance().moveReport(
                            details.getId(), details.getParentRptId(), isUp);
                if (error != null) {
                    DialogUtils.showError(getDialogParent(), error);
                    return;
                } else {
                    getReportState().getReportList().moveSelection(isUp);
                }
            }
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showCategoryList() {
        try {
            // Loads the server's active-user list into ActiveUsersDialog.
            List categories = AdminServerClient.getInstance().getActiveUsers();
            ActiveUsersDialog categoryDialog = new ActiveUsersDialog(getDialogParent());
            categoryDialog.loadUsers(categories);
            categoryDialog.setVisible(true);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showActiveDatasources() {
        try {
            List response = AdminServerClient.getInstance().getActiveDataSources();
            ActiveDataSourcesDialog dialog = new ActiveDataSourcesDialog(getDialogParent());
            dialog.setRecords(response);
            dialog.setVisible(true);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showActiveEtlProcesses() {
        try {
            List etlProcesses = AdminServerClient.getInstance().getActiveEtlProcesses();
            ActiveETLProcessesDialog dialog = new ActiveETLProcessesDialog(getDialogParent());
            dialog.populateRows(etlProcesses);
            dialog.setVisible(true);
        } catch (ServerException e) {
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showUserPreferences() {
        try {
            UserPreferences prefs = 
                (UserPreferences)AdminServerClient.getInstance().getUserPreferences();
            // A null reply is replaced by a default UserPreferences, so the dialog always has an
            // object to edit.
            if (prefs == null) {
                prefs = new UserPreferences();
            }
            UserPreferencesDialog dialog = 
                new UserPreferencesDialog(getDialogParent(), prefs);
            dialog.setSize(400, 500);
            dialog.setVisible(true);
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
                
    public void showServerLog() {
        LogViewerFrame dialog = new LogViewerFrame(getDialogParent(), "ServerLog") {
            @Override
            public void reloadLog() {
                try {
                    setLogText(AdminServerClient.getInstance().getServerLog());
                } catch (ServerException e) {
                    ClientLogger.logException(e);
                    setLogText(e.getMessage());
                }
            }};
            
        dialog.reloadLog();
        dialog.setSize(800, 500);
        dialog.setLocation(100, 100);
        dialog.setVisible(true);        
    }
    
    public void showRepairDialog() {
        // Non-admin users get no response at all, and a blank entry ends the method silently.
        if (ReportUser.isAdminUser(getAdminModel().getUserInfo().getUserType())) {
            InputDialog dialog = new InputDialog(getDialogParent(), 
                    SMDResourceBundle.getInstance().getLabel("RepositoryRepairDialog.EnterPassword"),
                    SMDResourceBundle.getInstance().getMessage("RepositoryRepairDialog.confirmProceed"),
                    false, false, true, null);
            dialog.showDialog();
            
            String password = (String)dialog.getResult();
            if (password == null || password.trim().length() == 0) {
                return;
            }
            
            // Expected password: fixed prefix, day of month modulo 10 and build number
            String str = "REPAIR_PASSWORD_PREFIX" + Calendar.getInstance().get(5) % 10 + 
                SMDResourceBundle.getInstance().getUIString("BuildNumber").trim();
            if (str.equals(password)) {
                new RepositoryRepairDialog().setVisible(true);
            } else {
                DialogUtils.showError(getDialogParent(), 
                        SMDResourceBundle.getInstance().getMessage("RepositoryRepairDialog.IncorrctPass"));
            }
        }
    }

    /**
     * The archive is built in memory and written in one call at the end. The client console log is
     * always included; the server log, and for repository type 1 the database log, are added only
     * for admins and developers. A server failure on those extras skips that entry but still saves
     * the rest.
     */
    public void exportSupportLog() {
        try {
            String filename = DialogUtils.chooseSaveFile(getDialogParent(),
                    "ZIP Files(*.zip)", ".zip", 
                    FileDialogSettings.getInstance().getLastDirectory(), 
                    Utils.appendDateTime("SupportLog"), 
                    true);
            if (filename == null) {
                return;
            }

            if (filename != null) {
                FileDialogSettings.getInstance().setLastDirectory(new File(filename).getParentFile());
            }

            ByteArrayOutputStream holder = 
                new ByteArrayOutputStream();
            ZipOutputStream out = 
                new ZipOutputStream(holder);
            
            // getBytes() uses the platform default charset.
            byte consoleLog[] = ClientLogger.getLogContents().getBytes();
            out.putNextEntry(new ZipEntry("JavaConsoleLog.txt"));
            out.write(consoleLog, 0, consoleLog.length);
            
            if (isAdminOrDeveloper()) {
                try {
                    String serverLog = AdminServerClient.getInstance().getServerLog();
                    if (serverLog != null) {
                        ZipEntry entry = 
                            new ZipEntry("ServerLog.txt");
                        byte serverLogBytes[] = serverLog.getBytes();
                        
                        out.putNextEntry(entry);
                        out.write(serverLogBytes, 0, serverLogBytes.length);
                    }
                } catch (ServerException e) {
                    e.printStackTrace();
                }
                
                if (AdminContext.getInstance().getDatabaseConfiguration().getRepositoryType() == 1) {
                    try {
                        String databaseLog = AdminServerClient.getInstance().getDatabaseLog();
                        if (databaseLog != null) {
                            ZipEntry entry = 
                                new ZipEntry("DatabaseLog.txt");
                            byte databaseLogBytes[] = databaseLog.getBytes();
                            
                            out.putNextEntry(entry);
                            out.write(databaseLogBytes, 0, databaseLogBytes.length);
                        }
                    } catch (ServerException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // Closing the zip stream writes its trailing directory into the buffer, so it must
            // happen before toByteArray.
            out.close();
            byte bytes[] = holder.toByteArray();
            holder.close();
            
            Utils.saveAsFile(new File(filename), bytes);
            
            DialogUtils.showInfo(getDialogParent(),
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.savedSupportLogSuccessfully"));
        } catch (Exception e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }

    public void showSiebelImport() {
        new SiebelGroupUserImportDialog(getDialogParent()).setVisible(true);
    }
    
    /**
     * The client's copy of the configuration's use-app-home flag; a saved configuration turns it
     * off.
     */
    public void setUseAppHome(boolean useAppHome) {
        this.useAppHome = useAppHome;
    }

    /**
     * The same server call also serves for reading status; the local cache changes only after the
     * call succeeds, so a failure keeps the previous value.
     */
    public void setControlLocked(boolean enabled) {
        try {
            // This control is reused for getting status as well
            AdminServerClient.getInstance().getControlValue("UpdateControlType", enabled);
            controlLocked = new Boolean(enabled);
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public boolean isControlLocked() {
        // After the first load the value is never read again from the server here; only
        // setControlLocked or a direct loadControlLocked changes it.
        if (controlLocked == null) {
            controlLocked = loadControlLocked();
        }
        
        return controlLocked;
    }
    
    /**
     * Boolean(String) is true only for "true" in any letter case. When the read fails and nothing
     * was cached, it returns true, so an unknown state counts as locked; isControlLocked then
     * stores that true.
     */
    public boolean loadControlLocked() {
        try {
            controlLocked = new Boolean((String)AdminServerClient.getInstance().getControlValue("ReadControlType", false));
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
        
        return controlLocked == null || controlLocked;
    }
    
    public void startBackup() {
        try {
            String error = AdminServerClient.getInstance().backupRepository();
            // A null or empty reply means the backup started.
            if (Utils.checkNullEmpty(error)) {
                DialogUtils.showInfo(getDialogParent(), 
                        SMDResourceBundle.getInstance().getMessage("AdminReportPeer.backupStarted"));
            } else {
                DialogUtils.showError(getDialogParent(), error);
            }
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void changeLogging(String logType) {
        String title = null;
        String options[] = null;
        String defaultValue = null;
        
        // "report" offers only Enabled/Disabled. Any other type offers the server levels, with the
        // current level as the default; if reading that level fails, the dialog still opens with
        // no default.
        if (logType.equals("report")) {
            title = SMDResourceBundle.getInstance().getLabel("AdminReportPeer.changeReportLogging");
            options = new String[] {"Enabled", "Disabled"};
        } else {
            title = SMDResourceBundle.getInstance().getLabel("AdminReportPeer.changeServerLogging");
            options = new String[] {"All", "Detail", "Debug", "Info", "Warn", "Error", "Fatal"};
            
            try {
                defaultValue = AdminServerClient.getInstance().getLoggingLevel();
            } catch (Exception e) {
                ClientLogger.logException(e);
                DialogUtils.showError(getDialogParent(), e.getMessage());
            }
        }
        
        ComboBoxPanel dialog = new ComboBoxPanel(getDialogParent(), title, 
                null, Arrays.asList(options), false, defaultValue);
        dialog.showDialog();
        
        String option = (String)dialog.getResult();
        if (option == null) {
            return;
        }
        
        try {
            AdminServerClient.getInstance().changeLoggingLevel(
              logType, option);
            DialogUtils.showInfo(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.ChangeServerLogging"));
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showReportLogs() {
        AdminReportDetails details = getSelectedReportDetails();
        // Categories (type 1) and an empty selection get the select-report error instead of the
        // dialog.
        if (details != null && details.getType() != 1) {
            String reportId = getSelectedReportDetails().getId();
            
            Map map = new HashMap();
            map.put("ReportId", reportId);
            
            showRecordDialog(new TreatmentsDialog(getDialogParent()), 
                    508, map);
        } else {
            DialogUtils.showError(getDialogParent(), 
                    SMDResourceBundle.getInstance().getMessage("AdminReportPeer.SelectReport"));
        }
    }

    public void showConfigDialog() {
        ConfigManagementDialog dialog = null;
        
        SMDConfigData configData = null;
        // The configuration is fetched before the dialog is built, and a failure returns without
        // showing it.
        try {
            configData = AdminServerClient.getInstance().getConfig();
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return;
        } 
        
        dialog = new ConfigManagementDialog(getDialogParent());
        dialog.setData(configData);
        dialog.setVisible(true);
    }
    
    public void refreshRepository(boolean showMessage) {
        try {
            AdminServerClient.getInstance().reloadConfiguration();
            // The message is optional so callers can reload silently.
            if (showMessage) {
                DialogUtils.showMessageByKey(
                        getDialogParent(), 
                        "AdminReportPeer.RefreshBrowser");
            }
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void showAppletStatus(String message) {
        if (getApplet() != null) {
            // A null message is sent as "" so the applet's status line is cleared rather than left
            // with the old text.
            if (message == null) {
                message = "";
            }
            getApplet().showStatus(message);
        }
    }
    
    public boolean canEdit(AdminReportDetails details) {
        // Admins may always edit; other users depend on the check-out status test below.
        if (AdminContext.getInstance().getState().isAdmin()) {
            return true;
        }
        
        if (Utils.checkEquals(details.getCheckoutAuthStatus(), 
                String.valueOf(1))) {
            return true;
        }

        return false;
    }
    
    public void clearServerCache() {
        try {
            AdminServerClient.getInstance().setLastUpdate();
        } catch (ServerException e) {
            // Failures are only printed to standard error, with no dialog.
            e.printStackTrace();
        }
    }
    
    public void showProductActivation() {
        // Ensure that server is not running already
        try {
            // Activation is offered only when the server is not ready yet; the check runs before
            // any dialog opens.
            if (AdminContext.getInstance().getServer().isServerReady()) {
                DialogUtils.showMessageByKey(getDialogParent(), "FrediActivationDialog.alreadyActive");
                return;
            }
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
            return;
        }
        
        LicenseAgreementDialog dialog = new LicenseAgreementDialog(getDialogParent());
        dialog.setVisible(true);
        
        // The activation dialog opens only after the license agreement is confirmed.
        if (!dialog.isConfirmed()) {
            // False means not approved
            return;
        }
        
        new ActivationDialog(getDialogParent()).setVisible(true);
    }
    
    public void syncFredi() {
        try {
            // Clears the server's sessions; on failure the error is logged and shown, and no
            // success message appears.
            AdminContext.getInstance().getServer().clearSessions();
            DialogUtils.showMessageByKey(getDialogParent(), "FrediSyncServerSuccess");
        } catch (ServerException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(getDialogParent(), e.getMessage());
        }
    }
    
    public void openTutorial() {
        ReportPeer.getInstance().openUrl(
                "http://www.vendor.example/product/tutorial.php");
    }

    public void openForum() {
        ReportPeer.getInstance().openUrl(
                "http://www.vendor.example/product/forum.php");
    }
    
    public void showRenewSubscription() {
        String options[] = new String[] {
                SMDResourceBundle.getInstance().getString("AdminReportPeer.RenewLicenseKey"),
                SMDResourceBundle.getInstance().getString("AdminReportPeer.SwitchCE")};
        
        // The first option maps to YES_OPTION and opens the license key dialog.
        int response = DialogUtils.showOptionDialog(getDialogParent(), 
                SMDResourceBundle.getInstance().getMessage("AdminReportPeer.RenewSubscription"), 
                SMDResourceBundle.getInstance().getString("AdminReportPeer.RenewSubscription.title"),
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, 
                options,
                Integer.valueOf(0));
        
        if (response == JOptionPane.YES_OPTION) {
            showSettingsDialog();
        } else {
            try {
                AdminServerClient.getInstance().restartServer();
            } catch (ServerException e) {
                ClientLogger.logException(e);
            }
        }
    }
}
