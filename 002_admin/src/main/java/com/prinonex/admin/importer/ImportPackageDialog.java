/*
 * Reads an export package, shows one tab for each kind of item found in it, and imports the
 * checked items into the server when the import button is pressed. showDialog must come first:
 * initComponents creates every page and the tabbed pane that importPackage then fills. runImport
 * calls each page's importItems in a fixed order, for example groups and profiles before users,
 * and data sources before reports. appendLog keeps a running log in the lower text area. The
 * dialog also offers a callable-report picker and a data source lookup whose answers are cached
 * per id.
 */
package com.prinonex.admin.importer;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.AdminMainWindow;
import com.prinonex.admin.ConfigXmlExporter;
import com.prinonex.admin.DataSourcePopup;
import com.prinonex.admin.ReportTreePanel;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.ConfirmDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

 public class ImportPackageDialog extends JDialog
 {
   private JTabbedPane tabbedPane;
   private UndoableTextArea logArea;
   private ReportImporter reportPanel;
   private ReportThemeImportPage themePanel;
   private DataSourceImportComponent dataSourcePanel;
   private UserImportComponent userPanel;
   private GroupImport groupPanel;
   private GlobalFormatImportComponent fieldFormatPanel;
   private CallableReportImportComponent callableReportPanel;
   private TimeoutImport timeoutPanel;
   private TimezoneImportComponent timezonePanel;
   private GlobalExpressionImportPage globalExpressionPanel;
   private ProfileImportPage profilePanel;
   private EtlTargetImport etlTargetPanel;
   private ReportTreatmentImport pendingPanel;
   private ScheduledReportImportComponent scheduledReportsPanel;
   /**
    * Holds the whole log so far; each append redraws the text area from this string.
    */
   private String logText = "";
   private String packagePath;
   /**
    * Set once a run gets past its confirmation prompts, so any later run asks before importing
    * again.
    */
   private boolean imported;
   /**
    * Comma-separated version text read from the package; runImport compares it with the running
    * release and shows its first two parts in the warning.
    */
   private String versionInfo;
   private Component parentComponent;
   /**
    * Maps a package data source id to the server data source found or picked for it. Empty ids are
    * stored but never read back, because resolveDataSource always skips the cache for them.
    */
   private Map<String, DataSource> dataSourceCache = new HashMap();
 
   public ImportPackageDialog(Component parent, String packagePath) {
     // The dialog is built as modal, but showDialog switches it to non-modal before showing it.
     super(DialogUtils.getParentFrame(parent), true);
     this.parentComponent = parent;
     this.packagePath = packagePath;
   }
 
   public void showDialog() {
     // The pages must exist before importPackage fills them. In the other order its first
     // non-empty list would hit a null page, and the exception handler would only log it, leaving
     // no tabs.
     initComponents();
     importPackage(this.packagePath);
     setTitle(SMDResourceBundle.getInstance().getTitle("ImportPackageDialog"));
     setSize(700, 450);
     setLocationRelativeTo(this.parentComponent);
     // Non-modal, so setVisible returns at once and the parent window stays usable while the
     // dialog is open.
     setModal(false);
     setVisible(true);
   }
 
   public void importPackage(String packagePath) {
     this.packagePath = packagePath;
     try {
       ConfigXmlExporter importer = new ConfigXmlExporter();
       // The array is positional: indexes 0 to 12 are the item lists in the order used below, 13
       // is the template map, and 14 is the version text.
       Object[] objs = importer.readExportFile(packagePath);
       addImportTab((List)objs[0], this.reportPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Report"));
       addImportTab((List)objs[1], this.themePanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.ReportTheme"));
       addImportTab((List)objs[2], this.dataSourcePanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Datasource"));
       addImportTab((List)objs[3], this.userPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.ReportUser"));
       addImportTab((List)objs[4], this.groupPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Group"));
       addImportTab((List)objs[5], this.fieldFormatPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.GlobalFieldFormat"));
       addImportTab((List)objs[6], this.callableReportPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.CallableReport"));
       addImportTab((List)objs[7], this.timeoutPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Timeout"));
       addImportTab((List)objs[8], this.timezonePanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Timezone"));
       addImportTab((List)objs[9], this.globalExpressionPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.GlobalExpression"));
       addImportTab((List)objs[10], this.profilePanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.Profile"));
       addImportTab((List)objs[11], this.etlTargetPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.ETLTarget"));
       addImportTab((List)objs[12], this.scheduledReportsPanel, SMDResourceBundle.getInstance().getLabel("ImportPackageDialog.ScheduledReports"));
 
       // The report page gets the template data even when it has no tab because the package held
       // no reports.
       this.reportPanel.setTemplateData((Map)objs[13]);
       this.versionInfo = ((String)objs[14]);
     } catch (Exception ex) {
       ClientLogger.logException(ex);
     }
   }
 
   /**
    * A null or empty list means the page is neither filled nor shown, so the tab bar lists only
    * the kinds present in the package.
    */
   private <T> void addImportTab(List<T> items, ImportComponent<T> panel, String name)
   {
     if ((items != null) && (items.size() > 0)) {
       panel.populateRows(items);
       this.tabbedPane.addTab(name, panel);
     }
   }
 
   public void initComponents() {
     this.reportPanel = new ReportImporter(this);
     this.themePanel = new ReportThemeImportPage(this);
     this.dataSourcePanel = new DataSourceImportComponent(this);
     this.userPanel = new UserImportComponent(this);
     this.groupPanel = new GroupImport(this);
     this.fieldFormatPanel = new GlobalFormatImportComponent(this);
     this.callableReportPanel = new CallableReportImportComponent(this);
     this.timeoutPanel = new TimeoutImport(this);
     this.timezonePanel = new TimezoneImportComponent(this);
     this.globalExpressionPanel = new GlobalExpressionImportPage(this);
     this.profilePanel = new ProfileImportPage(this);
     this.etlTargetPanel = new EtlTargetImport(this);
     this.scheduledReportsPanel = new ScheduledReportImportComponent(this);
 
     JPanel mainPanel = new JPanel();
     this.tabbedPane = new JTabbedPane();
     LocalizedLabel msgLabel = new LocalizedLabel("ImportPackageDialog.Message");
     this.logArea = new UndoableTextArea();
     this.logArea.setEditable(false);
     this.logArea.setText("");
 
     JScrollPane scrollPane = new JScrollPane(this.logArea);
     int currRow = 0;
     int currColumn = 0;
     double defaultWeight = 1.0D;
     double noWeight = 0.0D;
     int defaultAnchor = 18;
     // currRow += 6 makes the label row 6 and the log row 7. The tabs take rows 0 to 5 and 70% of
     // the spare height, the label does not stretch, and the log takes the other 30%.
     GridItem.layoutPanel(mainPanel, new GridItem[] { new GridItem(this.tabbedPane, currColumn, currRow, 2, 6, defaultWeight, 0.7D, defaultAnchor, 1, GridItem.FILL_INSETS, 0, 0), new GridItem(msgLabel, currColumn, currRow += 6, 2, 1, noWeight, noWeight, defaultAnchor, 0, GridItem.LABEL_INSETS, 0, 0), new GridItem(scrollPane, currColumn, currRow + 1, 2, 1, defaultWeight, 0.3D, defaultAnchor, 1, GridItem.FILL_INSETS, 0, 0) });
 
     getContentPane().add(mainPanel, "Center");
 
     // The OK button, labelled import, runs the import; the cancel button, labelled close, only
     // hides the dialog.
     ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
       public void onOk() {
         ImportPackageDialog.this.runImport();
       }
 
       public void onCancel() {
         ImportPackageDialog.this.closeDialog();
       }
 
       public void onNo()
       {
       }
     }
     , true, SMDResourceBundle.getInstance().getCommonString("import.label"), true, SMDResourceBundle.getInstance().getCommonString("close.label"), false, null);
 
     // Pressing Enter in the dialog triggers the import.
     getRootPane().setDefaultButton(buttonBar.getOkButton());
 
     getContentPane().add(buttonBar, "South");
   }
 
   public void runImport() {
     // The prompt only appears on a repeat run, and any answer other than the first option (0)
     // stops it.
     if ((this.imported) && (DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ImportPackageDialog.ImportAlreadyDone")) != 0)) {
       return;
     }
 
     String version = SMDResourceBundle.getInstance().getUIString("Release");
     String build = SMDResourceBundle.getInstance().getUIString("BuildNumber");
     if (SMDUtils.isImportVersionGreater(this.versionInfo, version, build)) {
       // This relies on versionInfo having at least two comma-separated parts, the version and the
       // build shown in the prompt.
       String[] split = this.versionInfo.split(",");
       if (DialogUtils.showConfirm(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ImportPackageDialog.ImportedVesionHigher"), new Object[] { split[0], split[1], version, build })) != 0)
       {
         return;
       }
    }
     // Set before any page runs, so a run that fails partway still counts as done for the repeat
     // prompt.
     this.imported = true;
     appendLog("------------------------------------------------------------------------------------------------");
     // One slot for each of the thirteen importItems calls below.
     boolean[] importResults = new boolean[13];
     try {
       // An exception from any page skips the pages after it; work already done by earlier pages
       // stands, and the error is shown.
       importResults[0] = this.groupPanel.importItems();
       importResults[1] = this.profilePanel.importItems();
       importResults[2] = this.userPanel.importItems();
       importResults[3] = this.dataSourcePanel.importItems();
       importResults[4] = this.themePanel.importItems();
       importResults[5] = this.fieldFormatPanel.importItems();
       importResults[6] = this.reportPanel.importItems();
       importResults[7] = this.callableReportPanel.importItems();
       importResults[8] = this.timeoutPanel.importItems();
       importResults[9] = this.timezonePanel.importItems();
       importResults[10] = this.globalExpressionPanel.importItems();
       importResults[11] = this.etlTargetPanel.importItems();
       importResults[12] = this.scheduledReportsPanel.importItems();
 
       // The closing separator is written before the result check, so it appears even when no page
       // imported anything and no message follows.
       appendLog("-------------------------------------------------------------------------------------------------");
 
       // report completion once if any of the sections imported something
       for (boolean success : importResults)
         if (success) {
           DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ImportPackageDialog.Complete"));
           return;
         }
     }
     catch (Exception ex) {
       ClientLogger.logException(ex);
       DialogUtils.showError(this, ex.getMessage());
     }
   }
 
   public void closeDialog() {
     // Only hides the dialog; its pages, log, cache and imported flag stay as they are.
     setVisible(false);
   }
 
   public String getPackagePath() {
     return this.packagePath;
   }
 
   public void appendLog(String msg) {
     this.logText += msg + "\n";
     this.logArea.setText(this.logText);
 
     // The text is set again on the event dispatch thread, so the area ends up showing the full
     // log even when appendLog runs on another thread.
     SwingUtilities.invokeLater(new Runnable() {
       public void run() {
         ImportPackageDialog.this.logArea.setText(ImportPackageDialog.this.logText);
       }
     });
   }
 
   public String selectCallableReport() {
     // Builds a confirm dialog whose body is a report tree selector; it refuses to confirm with
     // nothing selected.
     ConfirmDialog selectionDialog = new ConfirmDialog(this, SMDResourceBundle.getInstance().getLabel("CallableReportComponent.SelectAnotherReport"), null)
     {
       private ReportTreeSelector selector;
 
       public Component createBody() {
         this.selector = new ReportTreeSelector(this, false, new ReportTreePanel.ReportCellRenderer())
         {
           @Override
           public void setValue(Object item) {
             super.setValue(item);
           }
         };
         // The selector uses the main window's report tree model, so the choices are the reports
         // loaded there.
         this.selector.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
 
         this.selector.setPreferredSize(new Dimension(200, 20));
         return this.selector;
       }
 
       public boolean isValidInput() {
         if (this.selector.getSelectedItem() == null) {
           DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("CallableReportComponent.PleaseSelectAReport"));
           return false;
         }
         return true;
       }
 
       @Override
       public Object getResult()
       {
         // The result is the report id as a string for an AdminReportItem, otherwise the value of
         // a KeyValue selection.
         if (this.selector.getSelectedItem() == null) return null;
 
         if ((this.selector.getSelectedItem() instanceof AdminReportItem)) {
           return String.valueOf(((AdminReportItem)this.selector.getSelectedItem()).getId());
         }
         return ((KeyValue)this.selector.getSelectedItem()).getValue();
       }
     };
     selectionDialog.open();
     return (String)selectionDialog.getSelectedValue();
   }
 
   /**
    * On a cache hit the stored source is returned. Otherwise the server is asked for it, and if
    * that finds nothing the user is told and asked to pick one. The result is cached, and null is
    * returned when nothing is picked.
    */
   public DataSource resolveDataSource(String datasourceId)
     throws ServerException
   {
     // An empty id skips both the cache and the server and goes straight to the error and the
     // picker.
     if ((Utils.checkNullEmpty(datasourceId)) || (!this.dataSourceCache.containsKey(datasourceId))) {
       DataSource ds = null;
       if (!Utils.checkNullEmpty(datasourceId)) ds = AdminServerClient.getInstance().loadDataSource(datasourceId, true);
       if (ds == null) {
         DialogUtils.showError(this, SMDResourceBundle.getInstance().getString("ImportPackageDialog.DSnotFound.msg", Utils.getString(datasourceId)));
 
         DataSourcePopup popup = new DataSourcePopup(false);
         DataSourceDialog dialog = new DataSourceDialog(this, null, popup, SMDResourceBundle.getInstance().getCommonString("select.label"), false, null);
 
         dialog.setSelectedValue(null);
         dialog.setVisible(true);
         Object selDs = dialog.getSelectedValue();
         if (selDs != null) {
           ds = (DataSource)selDs;
           // Only a picked source is cached; if the user picks nothing, the next call for the same
           // id asks again.
           this.dataSourceCache.put(datasourceId, ds);
         }
       } else {
         this.dataSourceCache.put(datasourceId, ds);
       }
       return ds;
     }
     return this.dataSourceCache.get(datasourceId);
   }
 }
