package com.prinonex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prinonex.admin.config.ConfigManagementDialog;
import com.prinonex.admin.importer.ImportPackageDialog;
import com.prinonex.admin.querydesigner.DatabaseTablesPanel;
import com.prinonex.admin.querydesigner.GraphicQueryDesigner;
import com.prinonex.admin.importer.TimezoneImportComponent;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.DataSource;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.TableData;
import com.prinonex.common.TemplateFieldMapping;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportUser;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Timeout;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserInfo;
import com.prinonex.common.UserProfile;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.export.HtmlExporter;
import com.prinonex.server.JettyTestServer;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.EntryValidator;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.ReportTreeSelector;

/**
 * The admin client's own requests (AdminServerClient, AdminReportPeer, ConfigXmlExporter and the
 * package importer) against the web application in an embedded Jetty.
 */
public class AdminServerClientTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static AdminContext context;
    private static AdminServerClient client;
    private static Object[] loginReply;
    private static String environment;
    private static DataSource testSource;
    private static String testSourceId;

    /**
     * Sets up the client as AdminApplet.initApplet does (cookies on, as when embedded) and logs in
     * as LoginDialog.login does: environments (1), admin login (201), then the user context.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        context = AdminContext.create(null, null);
        client = new AdminServerClient(new URL(server.getBaseUrl()), context);
        AdminServerClient.setInstance(client);
        client.setCookiesEnabled(true);
        context.setReportData(client);
        client.setClientIdentifier("ADMIN");
        context.setReportState(ReportPeer.create(context));
        context.setState(new AdminReportPeer(context));

        environment = client.getReportDatabases()[0][0];
        loginReply = (Object[]) client.login("ADMIN", "admin", environment, "en");
        context.setUserInfo((UserInfo) loginReply[0]);
        context.setDatabaseConfiguration((SMDDatabaseConfiguration) loginReply[1]);
        context.setLicenseRestrictions(client.checkLicenseValidity(environment, "ADMIN").getLicenseRestrictions());
    }

    @Test
    public void firstAdministratorLogsInAndPassesLicenceCheck() throws Exception {
        UserInfo user = (UserInfo) loginReply[0];
        assertTrue(user.getMsg(), user.isValidUser());
        assertEquals("ADMIN", user.getUserName());
        assertNotNull(loginReply[1]);

        LicenseValidityResult result = client.checkLicenseValidity(environment, user.getUserName());
        assertEquals(result.getValidityMsg(), 0, ReportPeer.getInstance().evaluateLicense(result.getValidityMsg(), false));
    }

    @Test
    public void wrongPasswordIsRefusedByAdminLogin() throws Exception {
        UserInfo user = (UserInfo) ((Object[]) client.login("ADMIN", "wrong", environment, "en"))[0];

        assertFalse(user.isValidUser());
    }

    @Test
    public void dataSourceIsCreatedAndReadBack() throws Exception {
        DataSource created = testSource();
        String id = testSourceId;

        DataSource read = (DataSource) client.setDataSourceControl("ReadControlType", id, (DataSource) null);
        assertEquals("AdminTestSource", read.getName());
        assertEquals(created.getUrl(), read.getUrl());
        assertTrue(SMDUtils.getRecordIndex(client.<DataSource>sendListRequest(242, null), created) != -1);
        // the report editor's table list on it: its tables and its data objects, none yet
        assertTrue(MetadataCache.getInstance().getTables(id, "").isEmpty());
    }

    /** A new report's editor reads the default data source (no id: the repository database, type 13 Derby). */
    @Test
    public void defaultDataSourceMetadataIsRead() throws Exception {
        assertEquals(13, MetadataCache.getInstance().getDatabaseInfo(null).getDatabaseType());
        boolean runLog = false;
        for (TableData table : MetadataCache.getInstance().getTablesForReport(null, "", null))
            runLog |= table.getTableName().toUpperCase().endsWith("RPT_RUN_LOG");
        assertTrue(runLog);
    }

    @Test
    public void reportDefinitionIsSavedAndLoaded() throws Exception {
        AdminReportDetails report = new AdminReportDetails();
        report.setId(SMDConstants.NEW_REPORT_ID);
        report.setNewReport(true);
        report.setVersion(1);
        report.setProdVersion(1);
        report.setName("AdminTestReport");
        report.setType(2);
        report.setParentRptId("1");
        report.setAccessType(0);
        report.setGroups(new ArrayList<String>());
        report.setSqlText("SELECT 1 FROM SYSIBM.SYSDUMMY1");
        report.setDatasourceId(DataSource.REPOSITORY_DATA_SOURCE_ID);

        assertTrue(AdminReportPeer.peer().saveReportWithFlags(null, report, false, false, false));

        AdminReportDetails read = client.getLatestReportDetails(report.getId());
        assertEquals("AdminTestReport", read.getName());
        assertEquals(report.getSqlText(), read.getSqlText());
    }

    /**
     * Saves a time zone as TimezoneDialog does, exports it with ConfigXmlExporter, deletes it, and
     * imports the package back as ImportPackageDialog does for its time zone tab.
     */
    @Test
    public void timezoneExportedAndImportedBack() throws Exception {
        Timezone zone = new Timezone();
        zone.setCity("AdminTestCity");
        zone.setOffset("2");
        client.saveChanges(222, new ArrayList<Object>(), Arrays.asList(zone), new ArrayList<Object>());
        List<Timezone> saved = client.<Timezone>sendListRequest(219, null);
        Timezone stored = saved.get(SMDUtils.getRecordIndex(saved, zone));
        File file = new File(folder.getRoot(), "timezones.xml");

        new ConfigXmlExporter().writeTimezones(Arrays.asList(stored), file.getPath(), true);
        client.saveChanges(222, new ArrayList<Object>(), new ArrayList<Object>(), Arrays.asList(stored));
        assertEquals(-1, SMDUtils.getRecordIndex(client.<Timezone>sendListRequest(219, null), zone));

        List<Timezone> exported = (List<Timezone>) new ConfigXmlExporter().readExportFile(file.getPath())[8];
        ImportPackageDialog dialog = new ImportPackageDialog(null, file.getPath());
        dialog.initComponents();
        TimezoneImportComponent importer = new TimezoneImportComponent(dialog);
        importer.populateRows(exported);
        assertTrue(importer.importItems());

        List<Timezone> imported = client.<Timezone>sendListRequest(219, null);
        assertEquals("2", imported.get(SMDUtils.getRecordIndex(imported, zone)).getOffset());
    }

    /** UserDialog's OK with matching password and confirmation passes its checks; the user is saved. */
    @Test(timeout = 20000)
    public void newUserWithMatchingPasswordsIsSaved() throws Exception {
        final UserDialog dialog = new UserDialog(null, null, false);
        dialog.populate(null, new ArrayList<String>(), null);
        ((JTextComponent) field(dialog, "loginIdField")).setText("ADMINTESTUSER");
        ((JTextComponent) field(dialog, "passwordField")).setText("secret1");
        ((JTextComponent) field(dialog, "confirmPasswordField")).setText("secret1");
        ((JCheckBox) field(dialog, "reporterCheckBox")).setSelected(true);
        dialog.setValidator(new EntryValidator<ReportUser>() {
            public boolean validate(Component parent, ReportUser oldUser, ReportUser user) {
                try {
                    client.setReportUserControl("InsertControlType", user.getLoginId(), user);
                    return true;
                } catch (ServerException e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        SwingUtilities.invokeAndWait(dialog::onOk);

        assertTrue(dialog.isConfirmed());
        boolean saved = false;
        for (ReportUser user : client.<ReportUser>sendListRequest(228, null))
            saved |= "ADMINTESTUSER".equals(user.getLoginId());
        assertTrue(saved);
    }

    /** UserDialog sorts the server's profiles for its combo: with two or more they are compared by name. */
    @Test(timeout = 20000)
    public void userEditorListsProfilesSortedByName() throws Exception {
        for (String name : new String[] { "Zeta profile", "Alpha profile" }) {
            UserProfile profile = new UserProfile();
            profile.setName(name);
            profile.setFeatures(new ArrayList<com.prinonex.common.FeatureRecord>());
            client.setUserProfile("InsertControlType", null, profile);
        }
        UserDialog dialog = new UserDialog(null, null, false);

        dialog.populate(null, new ArrayList<String>(), null);

        JComboBox combo = (JComboBox) field(dialog, "profileCombo");
        assertEquals("Alpha profile", String.valueOf(combo.getItemAt(1)));
        assertEquals("Zeta profile", String.valueOf(combo.getItemAt(2)));
    }

    /** A data source picked in a timeout row's popup (its OK applies it to the editor) lands in the row. */
    @Test(timeout = 20000)
    public void timeoutRowTakesPickedDataSource() throws Exception {
        final TimeoutsDialog dialog = new TimeoutsDialog(null);
        dialog.setRows(new ArrayList<Timeout>(Arrays.asList(new Timeout())));
        final DataSource picked = new DataSource();

        SwingUtilities.invokeAndWait(() -> {
            dialog.table.editCellAt(0, 1);
            ((CellEditorPanel) dialog.table.getEditorComponent()).applyValue(picked);
            dialog.table.getCellEditor().stopCellEditing();
        });

        assertSame(picked, dialog.getRecord(0).getDatasource());
    }

    /** An enabled broadcast message set to disabled in the list's status combo gets the disabled status, 0. */
    @Test(timeout = 20000)
    public void broadcastMessageIsDisabledFromStatusCombo() throws Exception {
        final BroadCastMessageDialog dialog = new BroadCastMessageDialog(null);
        BroadCastMessage message = new BroadCastMessage();
        message.setStatus(1);
        dialog.setRows(new ArrayList<BroadCastMessage>(Arrays.asList(message)));

        SwingUtilities.invokeAndWait(() -> {
            dialog.table.editCellAt(0, 2);
            ((JComboBox) dialog.table.getEditorComponent()).setSelectedIndex(1);
            if (dialog.table.isEditing())
                dialog.table.getCellEditor().stopCellEditing();
        });

        assertEquals(0, message.getStatus());
    }

    /** The scheduler menu's list of scheduled reports shows each value under its own header, user first. */
    @Test(timeout = 20000)
    public void scheduledReportListShowsValuesUnderTheirHeaders() throws Exception {
        ScheduleReportItem item = new ScheduleReportItem();
        item.setUserName("ADMIN");
        item.setReportName("Scheduled report");
        item.setScheduleRecord(new ScheduleRecord());
        ScheduledReportAdminDialog dialog = new ScheduledReportAdminDialog(null);

        dialog.setItems(new ArrayList<ScheduleReportItem>(Arrays.asList(item)));

        TableModel model = ((JTable) field(dialog, "reportTable")).getModel();
        assertEquals("ADMIN", model.getValueAt(0, 0));
        assertEquals("Scheduled report", model.getValueAt(0, 1));
    }

    /** The admin menu has the time zones item, which opens the time zone list. */
    @Test(timeout = 30000)
    public void timezoneMenuItemOpensTimezoneList() throws Exception {
        JMenu adminMenu = ((JFrame) mainWindow().getParentComponent()).getJMenuBar().getMenu(3);
        JMenuItem timezones = null;
        for (Component item : adminMenu.getMenuComponents())
            if (item instanceof JMenuItem && SMDResourceBundle.getInstance().getMenu("timeZone").equals(((JMenuItem) item).getText()))
                timezones = (JMenuItem) item;

        SwingUtilities.invokeLater(timezones::doClick);

        TimezoneDialog list = null;
        while (list == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof TimezoneDialog && w.isShowing()) list = (TimezoneDialog) w;
        }
        SwingUtilities.invokeAndWait(list::dispose);
    }

    /**
     * A report package exported by ConfigXmlExporter is imported into a new report as the import
     * dialog does: the package's data source is found by its name, and the answer "create new" to
     * the identifier question makes a new report on it.
     */
    @Test(timeout = 60000)
    public void reportPackageIsImportedIntoNewReport() throws Exception {
        AdminMainWindow window = mainWindow();
        testSource();
        AdminReportDetails report = new AdminReportDetails();
        report.setId(SMDConstants.NEW_REPORT_ID);
        report.setNewReport(true);
        report.setName("PackagedReport");
        report.setType(2);
        report.setParentRptId("1");
        report.setGroups(new ArrayList<String>());
        report.setSqlText("SELECT 1 FROM SYSIBM.SYSDUMMY1");
        report.setDatasourceId(testSourceId);
        assertTrue(AdminReportPeer.peer().saveReportWithFlags(null, report, false, false, false));
        String path = new File(folder.getRoot(), "report.smd").getPath();
        new ConfigXmlExporter().writeWithAttachments(report.getId(), path, true, true);
        final ImportPackageDialog dialog = new ImportPackageDialog(null, path);
        dialog.initComponents();
        dialog.importPackage(path);

        Thread importing = new Thread(dialog::runImport);
        importing.start();
        ChoiceDialog question = showing(ChoiceDialog.class);
        for (java.util.Enumeration<AbstractButton> e = ((ButtonGroup) field(question, "group")).getElements(); e.hasMoreElements();) {
            AbstractButton choice = e.nextElement();
            choice.setSelected("2".equals(choice.getActionCommand()));
        }
        SwingUtilities.invokeAndWait(question.getRootPane().getDefaultButton()::doClick);
        Window done = showing(JDialog.class);
        SwingUtilities.invokeAndWait(done::dispose);
        importing.join();

        AdminReportItem imported = (AdminReportItem) window.getReportList().getSelectedObject();
        assertFalse(report.getId().equals(imported.getId()));
        AdminReportDetails read = client.getLatestReportDetails(imported.getId());
        assertEquals("PackagedReport", read.getName());
        assertEquals(testSourceId, read.getDatasourceId());
    }

    /** A packaged report without a data source is imported as the import dialog saves it. */
    @Test
    public void packagedReportWithoutDataSourceIsImported() throws Exception {
        AdminReportDetails report = new AdminReportDetails();
        report.setName("PackagedReportNoSource");
        report.setType(2);
        report.setParentRptId("1");
        report.setGroups(new ArrayList<String>());
        report.setSqlText("SELECT 1 FROM SYSIBM.SYSDUMMY1");
        report.setChildReportsDetails(new ArrayList<AdminReportDetails>());

        assertNotNull(AdminReportPeer.peer().saveReportWithChildren(null, report, null));
        assertEquals("PackagedReportNoSource", client.getLatestReportDetails(report.getId()).getName());
    }

    /** Select in the find-report dialog (its button calls selectReport) opens the found report in the main window. */
    @Test(timeout = 30000)
    public void findReportDialogOpensSelectedReport() throws Exception {
        AdminMainWindow window = mainWindow();
        String id = saveReport("FoundBySearch", "SELECT 1 FROM SYSIBM.SYSDUMMY1");
        SwingUtilities.invokeAndWait(window::refreshReports);
        SearchReportDialog dialog = new SearchReportDialog(context);
        java.lang.reflect.Method select = com.prinonex.ui.AbstractSearchDialog.class.getDeclaredMethod("selectReport");
        select.setAccessible(true);

        SwingUtilities.invokeAndWait(() -> dialog.performSearch("FoundBySearch"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                select.invoke(dialog);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        });

        assertEquals(id, ((AdminReportItem) window.getReportList().getSelectedObject()).getId());
        assertEquals(id, window.getReportEditor().getEditorPanel().getReportDetails().getId());
        dialog.dispose();
    }

    /** The report viewer gets every row of a 15-row report, though the admin host sets the peer's max rows (5). */
    @Test(timeout = 30000)
    public void viewerGetsAllRowsOfReport() throws Exception {
        mainWindow();
        String id = saveReport("FifteenRows", "SELECT TABLENAME FROM SYS.SYSTABLES FETCH FIRST 15 ROWS ONLY");
        ReportPeer.getInstance().setMaxRows(5);
        final ReportDetails details = ReportPeer.getInstance().loadReport(id, null, false);

        SwingUtilities.invokeAndWait(() -> ReportPeer.getInstance().showReport(details, false));

        assertEquals(15, details.getReportData().getData().size());
    }

    /** The query designer's table list inserts the picked table into the design. */
    @Test(timeout = 30000)
    public void queryDesignerInsertsPickedTable() throws Exception {
        GraphicQueryDesigner designer = new GraphicQueryDesigner(null, null, mainWindow().getReportEditor().getEditorPanel());
        designer.openDesign("", null, null, true, "\"", 13);
        DatabaseTablesPanel list = (DatabaseTablesPanel) field(designer.getTreePanel(), "tablesPanel");
        final JTable tables = (JTable) field(list, "table");

        SwingUtilities.invokeAndWait(() -> {
            tables.setRowSelectionInterval(0, 0);
            designer.getTreePanel().resetTables();
        });

        assertEquals(1, designer.getTablesPanel().getTables().size());
        assertEquals(list.getTables().get(0).getTableName(), designer.getTablesPanel().getTables().get(0).getName());
        designer.dispose();
    }

    /** The map editor shows a saved waypoint shape again when the report is reopened, and keeps it on save. */
    @Test
    public void mapEditorReloadsWaypointShape() throws Exception {
        AdminReportDetails stored = new AdminReportDetails();
        stored.getMapDefinition().setWaypointShape("STAR");
        MapDefinitionPanel panel = new MapDefinitionPanel(null);

        panel.loadFromDetails(stored);

        AdminReportDetails saved = new AdminReportDetails();
        panel.saveToDetails(saved);
        assertEquals("STAR", saved.getMapDefinition().getWaypointShape());
    }

    /** The chart editor shows a saved plot type again when the report is reopened, and keeps it on save. */
    @Test
    public void chartEditorReloadsPlotType() throws Exception {
        AdminReportDetails stored = new AdminReportDetails();
        stored.setType(11);
        stored.getChartReportDefinition().setPlotType("CIRCLE");
        ChartDefinitionPanel panel = new ChartDefinitionPanel(null);

        panel.loadFromDetails(stored);

        panel.writeToDetails(stored);
        assertEquals("CIRCLE", stored.getChartReportDefinition().getPlotType());
    }

    /** The flow chart editor lists its layouts by label and keeps the layout code through load and save. */
    @Test
    public void graphEditorKeepsLayout() throws Exception {
        AdminReportDetails stored = new AdminReportDetails();
        stored.getGraphDefinition().setLayout(3);
        GraphDefinitionPanel panel = new GraphDefinitionPanel();

        panel.loadDefinition(stored);

        AdminReportDetails saved = new AdminReportDetails();
        panel.saveDefinition(saved);
        assertEquals(3, saved.getGraphDefinition().getLayout());
        assertEquals(ReportConstants.lookupPair("GRAPH_LAYOUT_TYPES", "3"), ((JComboBox) field(panel, "layoutCombo")).getSelectedItem());
    }

    /**
     * A template picked in the template tab offers its fields for the mappings, and the HTML
     * template report fills each field from the column and row its mapping names.
     */
    @Test(timeout = 30000)
    public void htmlTemplateReportIsFilledThroughFieldMappings() throws Exception {
        HTMLTemplate template = new HTMLTemplate();
        template.setHTMLString("<p>{{DEPT}}</p>");
        TemplateMappingPanel tab = (TemplateMappingPanel) field(mainWindow().getReportEditor().getEditorPanel(), "templatePanel");
        final CellEditorPanel selector = (CellEditorPanel) field(tab, "templateSelector");
        SwingUtilities.invokeAndWait(() -> selector.applyValue(template));
        assertEquals(Arrays.asList("DEPT"), field(tab, "templateFieldNames"));

        String id = saveReport("Departments", "SELECT * FROM (VALUES ('Sales', 3), ('Teams', 2)) AS T(DEPT_NAME, STAFF)");
        ReportDetails details = ReportPeer.getInstance().loadReport(id, null, false);
        TemplateFieldMapping mapping = new TemplateFieldMapping();
        mapping.setTemplateField("DEPT");
        mapping.setColumnName("DEPT_NAME");
        mapping.setRowIndex(2);
        details.getTemplateDefinition().setTemplateFieldMappings(Arrays.asList(mapping));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        HtmlExporter.exportTo(details, template, out, 1);

        assertEquals("<p>Teams</p>", out.toString("UTF-8"));
    }

    /** The parameter tab's add gives a new parameter row. */
    @Test(timeout = 20000)
    public void parameterIsAddedInParameterTab() throws Exception {
        final ParameterPanel panel = new ParameterPanel(mainWindow().getReportEditor().getEditorPanel());
        final JButton add = (JButton) field(panel, "addButton");

        SwingUtilities.invokeAndWait(() -> {
            panel.setParameters(new ArrayList<Parameter>(), false, false, false, false);
            add.doClick();
        });

        assertEquals(1, ((JTable) field(panel, "table")).getRowCount());
    }

    /** The theme list's add opens the theme editor, whose OK inserts the new theme. */
    @Test(timeout = 20000)
    public void themeIsAddedFromThemeList() throws Exception {
        final ReportThemePanel panel = new ReportThemePanel(null);
        panel.setRows(client.<ReportTheme>sendListRequest(245, null));
        SwingUtilities.invokeLater(panel::addRecord);
        ReportThemeDialog editor = null;
        while (editor == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof ReportThemeDialog && w.isShowing()) editor = (ReportThemeDialog) w;
        }

        SwingUtilities.invokeAndWait(editor::onOk);

        boolean saved = false;
        for (ReportTheme theme : client.<ReportTheme>sendListRequest(245, null))
            saved |= "New Report Theme".equals(theme.getName());
        assertTrue(saved);
        SwingUtilities.invokeAndWait(panel::dispose);
    }

    /** The advanced tab's "Link to" popup lists the report tree; a report picked there is the alias. */
    @Test(timeout = 30000)
    public void linkToOffersReportTreeAndGivesPickedAlias() throws Exception {
        String id = saveReport("LinkTarget", "SELECT 1 FROM SYSIBM.SYSDUMMY1");
        final AdminMainWindow window = mainWindow();
        final ReportController editor = window.getReportEditor().getEditorPanel();
        final AdminReportDetails details = client.getLatestReportDetails(id);
        AdminReportDetailPanel panel = (AdminReportDetailPanel) field(editor, "advancedPanel");
        final ReportTreeSelector selector = (ReportTreeSelector) field(panel, "linkToSelector");
        final ReportTreeSelector.TreeBacking popup = (ReportTreeSelector.TreeBacking) selector.getOwner();

        SwingUtilities.invokeAndWait(() -> {
            window.refreshReports();
            editor.showReport(details);
            popup.getComponent();
            IconLoader.selectNode(popup.getTree(), window.findReport(id));
            selector.applyValue(popup.getValue()); // the popup's OK (DataSourceDialog.confirm)
        });

        assertEquals(id, panel.getAliasReportId());
    }

    /** After a selected report is deleted, as AdminReportPeer.deleteReport does, refreshList drops it from the report lists. */
    @Test(timeout = 30000)
    public void refreshListAfterDeleteDropsTheReport() throws Exception {
        final String id = saveReport("Deleted", "SELECT 1 FROM SYSIBM.SYSDUMMY1");
        final AdminMainWindow window = mainWindow();
        SwingUtilities.invokeAndWait(() -> {
            window.refreshReports();
            window.selectReport(id);
        });
        assertNull(client.deleteReport(id, true));

        SwingUtilities.invokeAndWait(window::refreshList);

        assertNull(window.findReport(id));
    }

    /**
     * Schedule report on a master-detail report (a new schedule, its report chosen in the first
     * dialog) asks the master's parameters, and the built item carries their values.
     */
    @Test(timeout = 60000)
    public void newScheduleOfMasterDetailReportCarriesTheMasterParameters() throws Exception {
        final AdminMainWindow window = mainWindow();
        Parameter region = new Parameter();
        region.setName("REGION");
        region.setType("text");
        region.setDefaultValue("NORTH");
        final String id = saveReport("ScheduledMaster", "SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE 'NORTH' = <<REGION>>", "1", null, region);
        saveReport("ScheduledDetail", "SELECT 1 FROM SYSIBM.SYSDUMMY1", id, "detail", null);
        SwingUtilities.invokeAndWait(() -> {
            window.refreshReports();
            window.selectReport(id);
        });
        final AdminScheduleReportDialog wizard = new AdminScheduleReportDialog(window, null, null, client.getHierarchyLevels(), false, null, false) {
            @Override
            public ScheduleReportItem showDialog() {
                return schedule; // the frequency and time steps, confirmed as they open
            }
        };
        final java.util.concurrent.CompletableFuture<ScheduleReportItem> built = new java.util.concurrent.CompletableFuture<>();
        SwingUtilities.invokeLater(() -> built.complete(wizard.buildScheduleItem()));
        JDialog reportAndUser = showing((Class<JDialog>) Class.forName(AdminScheduleReportDialog.class.getName() + "$ScheduleWizardDialog"));
        final CellEditorPanel user = (CellEditorPanel) field(reportAndUser, "userSelector");
        SwingUtilities.invokeAndWait(() -> {
            user.setUserName("ADMIN");
            reportAndUser.getRootPane().getDefaultButton().doClick();
        });
        while (!built.isDone()) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof com.prinonex.reporter.dialogs.ParameterSelectionDialog && w.isShowing())
                    SwingUtilities.invokeAndWait(((JDialog) w).getRootPane().getDefaultButton()::doClick);
        }

        assertEquals("^^REGION||NORTH||1", built.get().getParameterString()); // the default, a string value (type 1)
    }

    /** The configuration dialog left untouched on the shipped configuration has no changes and keeps its log file count (1). */
    @Test(timeout = 20000)
    public void untouchedConfigurationDialogHasNoChanges() throws Exception {
        ConfigManagementDialog dialog = new ConfigManagementDialog(null);
        dialog.setData(client.getConfig());
        java.lang.reflect.Method collect = ConfigManagementDialog.class.getDeclaredMethod("collectConfig");
        collect.setAccessible(true);

        SMDConfigData collected = (SMDConfigData) collect.invoke(dialog);

        assertEquals(field(dialog, "value"), collected);
        assertEquals(1, collected.getSMDConfiguration().getLoggingConfig().getLogFileCount());
        dialog.dispose();
    }

    /** The one data source the licence (type 3) allows, made once for the tests that need one. */
    private static DataSource testSource() throws Exception {
        if (testSource == null) {
            DataSource created = new DataSource();
            created.setName("AdminTestSource");
            created.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
            created.setUrl("jdbc:derby:memory:AdminTestSource;create=true");
            created.setType(DataSource.DATABASE_TYPE);
            testSourceId = (String) client.setDataSourceControl("InsertControlType", null, created);
            testSource = created;
        }
        return testSource;
    }

    /** The main window as AdminApplet shows it after the login: menus, report tree and editor. */
    private static AdminMainWindow mainWindow() throws Exception {
        if (context.getMainWindow() == null) {
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = new JFrame();
                AdminMainWindow window = new AdminMainWindow(frame);
                frame.getContentPane().add(window);
                context.setMainWindow(window);
                window.showMainDisplay();
            });
        }
        return context.getMainWindow();
    }

    /** Saves a new report (type 2) on the repository database, as reportDefinitionIsSavedAndLoaded does. */
    private static String saveReport(String name, String sql) throws Exception {
        return saveReport(name, sql, "1", null, null);
    }

    /** The same as a child of the parent (of the child type), with the parameter when one is given. */
    private static String saveReport(String name, String sql, String parentId, String childType, Parameter parameter) throws Exception {
        AdminReportDetails report = new AdminReportDetails();
        report.setId(SMDConstants.NEW_REPORT_ID);
        report.setNewReport(true);
        report.setName(name);
        report.setType(2);
        report.setParentRptId(parentId);
        report.setChildType(childType);
        if (parameter != null)
            report.getParameters().add(parameter);
        report.setGroups(new ArrayList<String>());
        report.setSqlText(sql);
        report.setDatasourceId(DataSource.REPOSITORY_DATA_SOURCE_ID);
        assertTrue(AdminReportPeer.peer().saveReportWithFlags(null, report, false, false, false));
        return report.getId();
    }

    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            Thread.sleep(100);
        }
    }

    /** The admin client's bundle gives the data-source dialog its drivers, HSQLDB first, each with its example. */
    @Test
    public void dataSourceDialogListsTheBundleDrivers() throws Exception {
        com.prinonex.common.SMDResourceBundle serverBundle = com.prinonex.common.SMDResourceBundle.getInstance();
        try {
            client.loadResourceBundle("en", true);
            DataSourceDialog dialog = new DataSourceDialog(null, null);

            assertEquals("HSQLDB - org.hsqldb.jdbcDriver", ((JComboBox) field(dialog, "driverCombo")).getItemAt(0));
            int count = ((List<?>) field(dialog, "drivers")).size();
            assertEquals(count, ((List<?>) field(dialog, "examples")).size());
            assertEquals(count, ((List<?>) field(dialog, "controls")).size());
        } finally {
            com.prinonex.common.SMDResourceBundle.setInstance(serverBundle);
        }
    }

    /** The URL popup's Example writes the driver's example into the URL field; the popup's OK keeps it, and a typed URL. */
    @Test(timeout = 30000)
    public void urlPopupOkKeepsTheExampleUrl() throws Exception {
        com.prinonex.common.SMDResourceBundle serverBundle = com.prinonex.common.SMDResourceBundle.getInstance();
        try {
            client.loadResourceBundle("en", true);
            final DataSourceDialog dialog = new DataSourceDialog(null, null);
            final CellEditorPanel url = (CellEditorPanel) field(dialog, "urlField");
            final JComboBox driver = (JComboBox) field(dialog, "driverCombo");
            SwingUtilities.invokeAndWait(() -> {
                dialog.showDataSource(null, new ArrayList<String>(), null);
                driver.setSelectedItem("Derby (embedded) - org.apache.derby.jdbc.EmbeddedDriver");
            });
            SwingUtilities.invokeLater(() -> dialog.setVisible(true));
            while (!url.isShowing()) Thread.sleep(100);
            SwingUtilities.invokeLater(((JButton) field(url, "button"))::doClick);
            while (url.getPopup() == null || !url.getPopup().isShowing()) Thread.sleep(100);
            final ButtonBar bar = (ButtonBar) field(url.getPopup(), "buttonBar");

            SwingUtilities.invokeAndWait(() -> {
                bar.getNoButton().doClick(); // Example
                bar.getOkButton().doClick();
            });

            assertEquals("jdbc:derby:/path/to/db", url.getText());
            url.getTextEditor().setText("jdbc:derby:typed");
            SwingUtilities.invokeLater(((JButton) field(url, "button"))::doClick);
            while (!url.getPopup().isShowing()) Thread.sleep(100);
            SwingUtilities.invokeAndWait(bar.getOkButton()::doClick);
            assertEquals("jdbc:derby:typed", url.getText());
            SwingUtilities.invokeAndWait(dialog::dispose);
        } finally {
            com.prinonex.common.SMDResourceBundle.setInstance(serverBundle);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type.getSuperclass() != null && Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name)))
            type = type.getSuperclass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
