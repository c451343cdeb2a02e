package com.prinonex.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.mapviewer.Tile;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.jidesoft.swing.JideSwingUtilities;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FilterTreatmentData;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.MasterKey;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotField;
import com.prinonex.common.PivotMeasure;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ServerException;
import com.prinonex.common.SingleSignOnConfiguration;
import com.prinonex.common.TemplateFieldMapping;
import com.prinonex.common.UserInfo;
import com.prinonex.common.WordTemplate;
import com.prinonex.export.ExportManager;
import com.prinonex.reporter.chart.ChartView;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.EmailDialog;
import com.prinonex.reporter.dialogs.GraphicalExplorer;
import com.prinonex.reporter.dialogs.ReportMainPanel;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.dialogs.ReportPanel;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportToolbars;
import com.prinonex.reporter.dialogs.ReportTreeEditor;
import com.prinonex.reporter.dialogs.ReportWorkspace;
import com.prinonex.reporter.dialogs.ScheduledReportDialog;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.reporter.dialogs.SplitDetailReportView;
import com.prinonex.reporter.events.ActionCallback;
import com.prinonex.reporter.table.AbstractTableView;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.server.JettyTestServer;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.NamedCommandBar;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SearchDialog;

/**
 * The report client against the web application in an embedded Jetty: the administrator puts a
 * table report on a Derby data source through the admin requests, then the report client logs in
 * the way LoginDialog does, loads its report tree and opens the report.
 */
public class ReportClientTest {

    private static final String REPORT_NAME = "Client Items";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static ApplicationContext context;
    private static String reportId;
    private static String tableReportId;
    private static AdminServerClient admin;
    private static String dsId;
    private static SMDDatabaseConfiguration env;

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:clientitems;create=true");
                Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE ITEMS (NAME VARCHAR(20), QTY INTEGER)");
            s.executeUpdate("INSERT INTO ITEMS VALUES ('apple', 3), ('pear', 5)");
        }
        URL url = new URL(server.getBaseUrl());
        reportId = createReport(url);
        tableReportId = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null);

        // ReportApplet.initApplet (the menu bar goes on the applet)
        context = ApplicationContext.create(new SMDApplet(), null);
        ReportDataAccess reportData = new ReportDataAccess(url, context);
        ReportDataAccess.setInstance(reportData);
        reportData.setCookiesEnabled(true);
        context.setReportData(reportData);
        reportData.loadDefaults();
        reportData.setClientIdentifier("REPORTER");
        context.setReportState(ReportPeer.create(context));
        reportData.loadResourceBundle("en", false);

        // LoginDialog.login
        String environment = reportData.getReportDatabases()[0][0];
        Object[] reply = (Object[]) reportData.loginUser("ADMIN", "admin", environment, "en");
        UserInfo user = (UserInfo) reply[0];
        assertTrue(user.getMsg(), user.isValidUser());
        context.setLicenseRestrictions(reportData.checkLicenseValidity(environment, "ADMIN").getLicenseRestrictions());
        context.setUserInfo(user);
        context.setDatabaseConfiguration((SMDDatabaseConfiguration) reply[1]);
    }

    /** The data source and the table report, as the admin client saves them (requests 201, 243, 203). */
    private static String createReport(URL url) throws Exception {
        admin = new AdminServerClient(url, ApplicationContext.create(null, null));
        admin.setCookiesEnabled(true);
        ServerClient.setInstance(admin);
        Object[] reply = (Object[]) admin.login("ADMIN", "admin", admin.getReportDatabases()[0][0], "en");
        assertTrue(((UserInfo) reply[0]).isValidUser());
        env = (SMDDatabaseConfiguration) reply[1];

        DataSource ds = new DataSource();
        ds.setName("Client items");
        ds.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
        ds.setUrl("jdbc:derby:memory:clientitems");
        dsId = (String) admin.setDataSourceControl("InsertControlType", null, ds);
        return saveReport(2, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null);
    }

    /** A report of the type on the data source (a child of the parent), as the admin client's report editor saves it. */
    private static String saveReport(int type, String sql, String parentId, String childType) throws Exception {
        return saveReport(type, sql, parentId, childType, r -> { });
    }

    private static String saveReport(int type, String sql, String parentId, String childType,
            Consumer<AdminReportDetails> definition) throws Exception {
        ServerClient.setInstance(admin);
        AdminReportDetails report = new AdminReportDetails();
        report.setNewReport(true);
        report.setVersion(1);
        report.setProdVersion(1);
        report.setName(REPORT_NAME);
        report.setType(type);
        report.setParentRptId(parentId);
        report.setChildType(childType);
        report.setAccessType(0);
        report.setGroups(com.prinonex.common.Utils.getValueAsList(env.getDefaultPrivGroup(), ":~"));
        report.setDatasourceId(dsId);
        report.setSqlText(sql);
        definition.accept(report);
        String[] saved = admin.updateReport(null, report);
        assertNull(saved[0]);
        ServerClient.setInstance(context == null ? admin : context.getReportData());
        return saved[1];
    }

    @Test
    public void reportTreeListsTheUsersReports() throws Exception {
        // ReportMainPanel.refreshMenus
        List<?>[] groupInfo = context.getReportData().getGroups(context.getUserInfo().getUserGroups());
        ReportTreeEditor tree = new ReportTreeEditor(context);
        tree.loadReports((List<ReportItem>[]) groupInfo);

        assertTrue(tree.hasItem(reportId));
        boolean shown = false;
        for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getTreeModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            shown |= item instanceof ReportItem && REPORT_NAME.equals(((ReportItem) item).getName());
        }
        assertTrue(shown);
    }

    /** The report opened as a report tab does; the container fetches the rows (109) when the details come without them. */
    private static SimpleReportContainer open(String id) throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.createReportDetails(id, null, true, null, null);
        final SimpleReportContainer[] container = new SimpleReportContainer[1];
        SwingUtilities.invokeAndWait(() -> {
            container[0] = new SimpleReportContainer(context, details);
            container[0].setViewer(new ReportWorkspace(context).createReportView(details));
            peer.loadReport(peer.createLoaderThread(container[0]), container[0], details, false);
        });
        return container[0];
    }

    /** The report shown as the report tree shows it (ReportPeer.showReport) in a new workspace; its panel. */
    private static ReportPanel show(String id) throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(id, null, true);
        final ReportPanel[] panel = new ReportPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.showReport(details, true);
            panel[0] = peer.getReportTabs().getActiveReportView();
        });
        return panel[0];
    }

    @Test
    public void openedReportFillsTheTableModel() throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final SimpleReportContainer[] container = { open(reportId) };

        TableModel model = ((TableReportView2) container[0].getView()).getTableModel();
        assertEquals(2, model.getRowCount());
        assertEquals(2, model.getColumnCount());
        assertEquals("apple", model.getValueAt(0, 0));
        assertEquals("pear", model.getValueAt(1, 0));
        assertEquals(5, ((Number) model.getValueAt(1, 1)).intValue());
        // a top-level container is its own root: drill-downs open in its report panel
        assertSame(container[0].getViewer(), peer.getContainerForContent(container[0]));
    }

    /** Find (table tool bar): the dialog lists the table's columns, and Find next selects the row holding the text. */
    @Test
    public void findDialogSelectsTheRowHoldingTheText() throws Exception {
        final TableReportView2 view = (TableReportView2) open(reportId).getView();
        SwingUtilities.invokeLater(() -> ReportPeer.getInstance().showSearchDialog(view));
        SearchDialog found = null;
        for (int i = 0; i < 40 && found == null; i++) {
            Thread.sleep(250);
            for (Window w : Window.getWindows())
                found = w instanceof SearchDialog && w.isShowing() ? (SearchDialog) w : found;
        }
        final SearchDialog dialog = found;
        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox> combos = new ArrayList<>();
            collect(dialog, JComboBox.class, combos);
            combos.get(0).setSelectedItem("pear");
            List<JButton> buttons = new ArrayList<>();
            collect(dialog, JButton.class, buttons);
            for (JButton b : buttons)
                if (b.getText().equals(SMDResourceBundle.getInstance().getCommonString("findNext.label")))
                    b.doClick();
            dialog.dispose();
        });
        assertEquals(1, view.getTable().getSelectedRow());
    }

    /** Save as (report menu) of a table report that opens in TableReportView: each text format holds the rows. */
    @Test
    public void savedTableReportHoldsTheRows() throws Exception {
        SimpleReportContainer container = open(tableReportId);
        assertTrue(container.getView() instanceof TableReportView);
        for (int format : new int[] { 1, 2, 7, 8, 14 }) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExportManager.getInstance().exportToStream(container, format, null, out);
            assertTrue("format " + format, format == 2 ? out.size() > 0 : out.toString("UTF-8").contains("pear"));
        }
    }

    /** A bar chart (types 11 to 17 share XYChartView) draws a bar per row, with its legend. */
    @Test
    public void barChartDrawsTheRows() throws Exception {
        SimpleReportContainer container = open(saveReport(11, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null));
        JFreeChart chart = ((ChartView) container.getView()).getChart();
        assertNotNull(chart.getLegend());
        assertEquals(2, ((CategoryPlot) chart.getPlot()).getDataset().getColumnCount());
    }

    /** A map report (type 35) gets its tiles from the server's disk cache through swingx-ws's tile loader. */
    @Test
    public void mapTilesLoadFromTheServer() throws Exception {
        File dir = new File(server.getHome(), "map/openstreet/Z2");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "T1_1.png"));
        SimpleReportContainer container = open(saveReport(35, "SELECT CAST(51.5 AS DOUBLE) AS LAT, CAST(0.1 AS DOUBLE) AS LON FROM ITEMS",
                "1", null, r -> {
                    r.getMapDefinition().setColumnMappings(Arrays.asList(Arrays.asList("Latitude", "LAT"), Arrays.asList("Longitude", "LON")));
                    r.getMapDefinition().setZoom(15);
                }));
        JXMapKit map = (JXMapKit) JideSwingUtilities.getDescendantOfClass(JXMapKit.class, container.getView().getReportPanel());
        Tile tile = map.getMainMap().getTileFactory().getTile(1, 1, 15);
        for (int i = 0; i < 40 && !tile.isLoaded(); i++)
            Thread.sleep(250);
        assertTrue(tile.isLoaded());
    }

    /** E-mail from the report menu of the menu bar: its items carry no report, the dialog opens on the active one. */
    @Test
    public void emailFromTheMenuBarMailsTheActiveReport() throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.createReportDetails(tableReportId, null, true, null, null);
        SwingUtilities.invokeAndWait(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.getReportTabs().showReport(details, ReportWorkspace.MODE_NEW_IN_TAB);
        });
        SwingUtilities.invokeLater(() -> peer.emailReport(null, 8, null));
        EmailDialog dialog = null;
        for (int i = 0; i < 40 && dialog == null; i++) {
            Thread.sleep(250);
            for (Window w : Window.getWindows())
                dialog = w instanceof EmailDialog && w.isShowing() ? (EmailDialog) w : dialog;
        }
        assertNotNull(dialog);
        assertTrue(dialog.getTitle().endsWith(REPORT_NAME));
        final EmailDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            shown.dispose();
            peer.setReportTabs(null);
        });
    }

    /** A drilldown child (child type drilldown) opens on a double click in the parent's document; back returns. */
    @Test
    public void drilldownOpensTheChildAndBackReturns() throws Exception {
        final String childId = saveReport(33, "SELECT QTY FROM ITEMS", tableReportId, "drilldown");
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportPanel[] panel = { show(tableReportId) };
        SwingUtilities.invokeAndWait(() -> {
            JTable table = ((TableReportView) ((SimpleReportContainer) panel[0].getReportView()).getView()).getDataTable();
            Rectangle cell = table.getCellRect(0, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, cell.x + 2, cell.y + 2, 2, false));
        });
        assertEquals(childId, panel[0].getReportDetails().getId());
        assertEquals(1, panel[0].getCommandState("BACK"));
        SwingUtilities.invokeAndWait(() -> panel[0].goBack());
        assertEquals(tableReportId, panel[0].getReportDetails().getId());
        SwingUtilities.invokeAndWait(() -> peer.setReportTabs(null));
    }

    /** A master-detail report (child type detail) shows the master and, for its first row, the detail rows. */
    @Test
    public void masterDetailShowsTheDetailOfTheFirstRow() throws Exception {
        final String masterId = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null,
                r -> r.getMasterKeys().add(new MasterKey("NAME", "NAME")));
        saveReport(33, "SELECT QTY FROM ITEMS WHERE NAME = <<NAME>>", masterId, "detail");
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportPanel[] panel = { show(masterId) };
        SplitDetailReportView split = (SplitDetailReportView) panel[0].getReportView();
        assertEquals(2, split.getTopView().getReportDetails().getReportData().getData().size());
        List<?> detailRows = split.getBottomView().getReportDetails().getReportData().getData();
        assertEquals(1, detailRows.size());
        assertEquals(3, ((Number) ((List<?>) detailRows.get(0)).get(0)).intValue());
        SwingUtilities.invokeAndWait(() -> peer.setReportTabs(null));
    }

    /** A master-detail report whose detail definition the server fails to send still shows the master. */
    @Test
    public void masterDetailWithARefusedDetailShowsTheMaster() throws Exception {
        final String masterId = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null,
                r -> r.getMasterKeys().add(new MasterKey("NAME", "NAME")));
        saveReport(33, "SELECT QTY FROM ITEMS WHERE NAME = <<NAME>>", masterId, "detail");
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(masterId, null, true);
        details.getDetailReport().setId("x"); // a detail report id the server cannot read
        final ReportPanel[] panel = new ReportPanel[1];
        SwingUtilities.invokeLater(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.showReport(details, true);
            panel[0] = peer.getReportTabs().getActiveReportView();
        });
        for (JOptionPane error = waitForShown(JOptionPane.class); error != null; error = waitForShown(JOptionPane.class)) {
            final JOptionPane shown = error; // the refusal, and again when the first row drills down
            SwingUtilities.invokeAndWait(() -> shown.setValue(shown.getOptions()[0]));
        }
        final SplitDetailReportView split = (SplitDetailReportView) panel[0].getReportView();
        SwingUtilities.invokeAndWait(() -> peer.setReportTabs(null));
        assertTrue(SwingUtilities.isDescendingFrom(split.getTopView().getComponent(), split.getComponent()));
        assertEquals(2, split.getTopView().getReportDetails().getReportData().getData().size());
    }

    /** A report opened as the tree opens it (ReportPeer.showReport) is in the recent list when the menu bar rebuilds it on the selection. */
    @Test
    public void openedReportHeadsTheRecentList() throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(tableReportId, null, true);
        final List<String> recentOnSelection = new ArrayList<String>();
        context.getStateManager().addReportSelectionListener(
                (source, selected) -> recentOnSelection.add(context.getStateManager().getMRUList().get(0).getValue()));
        try {
            SwingUtilities.invokeAndWait(() -> {
                peer.setReportTabs(new ReportWorkspace(context));
                peer.showReport(details, false);
            });
        } finally {
            peer.setReportTabs(null);
            context.getStateManager().removeAllListners();
        }
        assertEquals(Arrays.asList(tableReportId), recentOnSelection);
    }

    /** The menu bar's stop auto-refresh item (it carries no panel) stops the active report's refresh. */
    @Test
    public void autoRefreshStopsFromTheMenuBar() throws Exception {
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportPanel[] panel = { show(tableReportId) };
        SwingUtilities.invokeAndWait(() -> {
            panel[0].enableAutoRefresh(60);
            peer.setAutoRefresh(null, false);
            peer.setReportTabs(null);
        });
        assertFalse(panel[0].isAutoRefreshActive());
    }

    /** A saved auto-apply filter treatment comes with the loaded report and filters it when it opens. */
    @Test
    public void autoApplyTreatmentFiltersTheOpenedReport() throws Exception {
        String id = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null);
        FilterTreatment treatment = (FilterTreatment) ReportTreatment.decode(4, null);
        treatment.setTreatmentName("Pears");
        treatment.setApplicationType(11);
        treatment.setFilterTreatmentData(new FilterTreatmentData());
        treatment.getFilterTreatmentData().setFilterText("\"NAME\" = 'pear'");
        treatment.setUser("ADMIN");
        treatment.setReportId(id);
        context.getReportData().setReportTreatment("InsertControlType", id, treatment);

        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(id, null, true);
        assertEquals(1, details.getTreatments().size());
        SwingUtilities.invokeAndWait(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.showReport(details, true);
            peer.setReportTabs(null);
        });
        assertEquals(1, details.getReportData().getData().size());
    }

    /** A type 2 report whose pivot is not run on the server opens pivoted; the pivot table menu's unpivot brings its rows back. */
    @Test
    public void clientPivotOpensPivotedAndUnpivots() throws Exception {
        String id = saveReport(2, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null, r -> {
            PivotConfiguration pivot = new PivotConfiguration();
            pivot.setPivots(new ArrayList<PivotField>(Arrays.asList(new PivotField("NAME"))));
            pivot.setMeasures(new ArrayList<PivotMeasure>(Arrays.asList(new PivotMeasure("QTY", "Sum"))));
            r.setPivotConfig(pivot);
        });
        final SimpleReportContainer container = open(id);
        assertTrue(container.getReportDetails().isPivot());
        SwingUtilities.invokeAndWait(() -> container.getView().handleMenuAction(null, "UNPIVOT"));
        assertFalse(container.getReportDetails().isPivot());
        assertEquals(2, container.getReportDetails().getReportData().getData().size());
    }

    /** A pivot view's detail of a cell (double click) holds the master keys of the rows it shows. */
    @Test
    public void pivotCellDetailHasTheKeysOfItsRows() throws Exception {
        String id = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null,
                r -> r.getMasterKeys().add(new MasterKey("NAME", "NAME")));
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(id, null, true);
        Properties layout = new Properties(); // NAME in the row area, the sum of QTY in the data area
        for (String[] field : new String[][] { { "NAME", "0" }, { "QTY", "3" } })
            for (String[] entry : new String[][] { { "area", field[1] }, { "index", "0" }, { "subtotal", "0" }, { "summary", "0" } })
                layout.setProperty("field." + field[0] + "." + entry[0], entry[1]);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        layout.storeToXML(xml, null, "UTF-8");
        details.getTableReportDefinition().setJidePivotLayout(new JidePivotLayoutTreatment());
        details.getTableReportDefinition().getJidePivotLayout().setLayout(xml.toString("UTF-8"));
        final ReportPanel[] panel = new ReportPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.showReport(details, true);
            JTable table = ((AbstractTableView<?>) ((SimpleReportContainer) peer.getReportTabs().getActiveReportView().getReportView()).getView()).getDataTable();
            Rectangle cell = table.getCellRect(0, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, cell.x + 2, cell.y + 2, 2, false));
            panel[0] = peer.getReportTabs().getActiveReportView();
            peer.setReportTabs(null);
        });
        ReportDetails detail = panel[0].getReportDetails();
        assertEquals(1, detail.getReportData().getData().size());
        assertEquals(Arrays.asList(Arrays.asList("apple")), detail.getReportData().getMasterKeysData().getKeys());
    }

    /** A loaded report carries the graphical explorer's configuration, so its group-by item (tool bar GREX) builds the summary. */
    @Test
    public void graphicalExplorerGroupsTheLoadedReport() throws Exception {
        ReportDetails details = ReportPeer.getInstance().loadReportDetails(tableReportId, null, true);
        // as the explorer menu's "Group By NAME" item does
        ReportDetails grouped = GraphicalExplorer.buildExplorerReport(details, "NAME",
                details.getGraphicalExplorerConfig().getCurrentGrouping(), null, false);
        assertEquals(2, grouped.getReportData().getData().size());
    }

    /** Layout menu > show totals on a report with a total that opens in TableReportView (type 33) hides and shows its total row. */
    @Test
    public void showTotalsTogglesTheTotalRow() throws Exception {
        final String id = saveReport(33, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null, r -> {
            BreakTotal total = new BreakTotal();
            total.setFunction("Sum");
            total.setTotalColumn("QTY");
            total.setType(BreakTotal.REPORT);
            r.getTotals().add(total);
        });
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportDetails details = peer.loadReportDetails(id, null, true);
        final int[] rows = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            peer.setReportTabs(new ReportWorkspace(context));
            peer.showReport(details, true);
            JTable table = ((TableReportView) ((SimpleReportContainer) peer.getCurrentReport()).getView()).getDataTable();
            rows[0] = table.getRowCount();
            JMenuItem showTotals = ReportMenuBar.createShowTotalsItem(null); // as the menu bar builds it
            showTotals.setSelected(false);
            showTotals.getActionListeners()[0].actionPerformed(null);
            rows[1] = ((TableReportView) ((SimpleReportContainer) peer.getCurrentReport()).getView()).getDataTable().getRowCount();
            peer.setReportTabs(null);
        });
        assertEquals(3, rows[0]);
        assertEquals(2, rows[1]);
    }

    /** Group totals above and below each NAME group of a table report: the total below a group follows its row. */
    @Test
    public void groupTotalsAboveAndBelowEncloseTheirGroup() throws Exception {
        final String id = saveReport(2, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null, r -> {
            for (boolean top : new boolean[] { true, false }) {
                BreakTotal total = new BreakTotal();
                total.setFunction("Sum");
                total.setTotalColumn("QTY");
                total.setGroupColumn("1");
                total.setType(BreakTotal.GROUP);
                total.setShowAtTop(top);
                r.getTotals().add(total);
            }
        });
        TableModel model = ((TableReportView2) open(id).getView()).getTableModel();
        assertEquals(6, model.getRowCount());
        assertEquals("apple", model.getValueAt(1, 0));
        assertEquals("pear", model.getValueAt(4, 0));
    }

    /** The schedules window (report menu, request 108) lists the user's schedule in its table. */
    @Test
    public void scheduledReportDialogListsTheSchedules() throws Exception {
        ScheduleRecord record = new ScheduleRecord();
        record.setRepeatFrequency("D");
        ScheduleReportItem item = new ScheduleReportItem();
        item.setReportId(reportId);
        item.setUserName("ADMIN");
        item.setEmailId("admin@example.com");
        item.setOutputFormat("pdf");
        item.setScheduleRecord(record);
        ReportDataAccess data = context.getReportData();
        ServerClient.setInstance(data);
        assertNull(data.scheduleReport(item, false));
        final List<ScheduleReportItem> items = data.getScheduledReports();
        final ScheduleReportItem[] shown = new ScheduleReportItem[1];
        SwingUtilities.invokeAndWait(() -> {
            // its row panel's button update once called itself until the stack overflowed
            ScheduledReportDialog dialog = new ScheduledReportDialog(null);
            dialog.setItems(items);
            shown[0] = dialog.getItem(0);
            dialog.dispose();
        });
        data.deleteReportRow(items.get(0).getId());
        assertEquals(reportId, shown[0].getReportId());
    }

    /**
     * Report > Schedule report opens the wizard on the report; a subject and an attachment name
     * typed into their fields (without the popup) are in the schedule the server stores; the
     * e-mail field's popup opens on the typed address.
     */
    @Test
    public void scheduleWizardStoresTheTypedSubjectAndAttachmentName() throws Exception {
        ReportDataAccess data = context.getReportData();
        ServerClient.setInstance(data);
        SwingUtilities.invokeLater(() -> ReportPeer.getInstance().scheduleReport(reportId));
        final ButtonBar frequencyStep = waitForShown(ButtonBar.class);
        SwingUtilities.invokeAndWait(frequencyStep.getOkButton()::doClick);
        final ButtonBar step = waitForShown(ButtonBar.class);
        final List<CellEditorPanel> fields = new ArrayList<CellEditorPanel>();
        final CellEditorPanel[] email = new CellEditorPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            collect(SwingUtilities.getWindowAncestor(step), CellEditorPanel.class, fields);
            for (CellEditorPanel field : fields) {
                String name = field.getClass().getSimpleName();
                if (name.equals("EmailField"))
                    (email[0] = field).getTextField().setText("admin@example.com");
                else if (name.equals("InputField"))
                    field.getTextField().setText(field.getText().isEmpty() ? "typed_attachment" : "Typed subject");
            }
        });
        // The e-mail field's "..." popup opens on the typed address, and its OK keeps it.
        SwingUtilities.invokeLater(email[0]::openPopup);
        for (int i = 0; i < 40 && (email[0].getPopup() == null || !email[0].getPopup().isShowing()); i++)
            Thread.sleep(250);
        final List<JTextArea> popupText = new ArrayList<JTextArea>();
        final List<ButtonBar> popupButtons = new ArrayList<ButtonBar>();
        SwingUtilities.invokeAndWait(() -> {
            collect(email[0].getPopup(), JTextArea.class, popupText);
            collect(email[0].getPopup(), ButtonBar.class, popupButtons);
        });
        assertEquals("admin@example.com", popupText.get(0).getText());
        SwingUtilities.invokeAndWait(popupButtons.get(0).getOkButton()::doClick);
        assertEquals("admin@example.com", email[0].getText());
        SwingUtilities.invokeAndWait(step.getOkButton()::doClick);
        final JOptionPane scheduled = waitForShown(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> scheduled.setValue(scheduled.getOptions()[0]));
        ScheduleReportItem item = data.getScheduledReports().get(0);
        ScheduleReportItem stored = data.getScheduledReport(item.getScheduleRecord().getId());
        data.deleteReportRow(item.getId());
        assertEquals("Typed subject", stored.getSubject());
        assertEquals("typed_attachment", stored.getAttachmentName());
    }

    /** Adds the components of the type in the container's tree to the list, in tree order. */
    private static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                collect((Container) c, type, found);
        }
    }

    /** Each tool bar button's icon (Toolbar.<action>.icon) loads from the server, and so does every image a bundle names. */
    @Test
    public void toolbarIconsAndBundleImagesLoad() throws Exception {
        ReportToolbars t = new ReportToolbars(context);
        for (NamedCommandBar bar : Arrays.asList(t.setContext((ActionCallback) null), t.createGeneralToolbar(null), t.createButtonToolbar(null),
                t.createChildToolbar(null), t.createLayoutToolbar(null), t.createTreatmentToolbar(null),
                t.createTableToolbar(null), t.createChartToolbar(null), t.createOlapToolbar(null)))
            for (String action : bar.getButtonNames())
                assertTrue(action, bar.getButton(action).getIcon().getIconWidth() > 0);
        for (File bundle : new File("005_server/src/main/webapp/resources").listFiles()) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(bundle)) {
                p.load(in);
            }
            for (Object value : p.values())
                if (value.toString().matches("images/.+\\.(gif|png|jpg)"))
                    assertNotNull(value.toString(), ImageIO.read(new URL(server.getBaseUrl() + value)));
        }
    }

    /** A report of the type on the template as the template editor saves it (233), its field FIRST mapped to the first NAME. */
    private static String saveTemplateReport(int type, ReportTemplate template) throws Exception {
        template.setName("ITEMS " + type);
        template.setUpdatedDate(new Date());
        ServerClient.setInstance(admin);
        final String templateId = admin.updateReportTemplate(template, true);
        final TemplateFieldMapping first = new TemplateFieldMapping();
        first.setTemplateField("FIRST");
        first.setColumnName("NAME");
        first.setRowIndex(1);
        return saveReport(type, "SELECT NAME, QTY FROM ITEMS ORDER BY NAME", "1", null, r -> {
            r.getTemplateDefinition().setTemplateId(templateId);
            r.getTemplateDefinition().setTemplateFieldMappings(Arrays.asList(first));
        });
    }

    /** A PDF template report (type 5) shows its filled fields in its view; saved as PDF it is still the filled form. */
    @Test
    public void pdfTemplateReportShowsItsFields() throws Exception {
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        PdfWriter writer = PdfWriter.getInstance(document, form);
        document.open();
        document.add(new Paragraph("Items"));
        writer.addAnnotation(new TextField(writer, new com.lowagie.text.Rectangle(100, 700, 300, 720), "FIRST").getTextField());
        document.close();
        PDFTemplate template = new PDFTemplate();
        template.setData(form.toByteArray());
        SimpleReportContainer container = open(saveTemplateReport(5, template));

        javax.swing.text.Document shown = ((JEditorPane) JideSwingUtilities.getDescendantOfClass(JEditorPane.class,
                container.getView().getReportPanel())).getDocument();
        assertEquals("FIRST apple", shown.getText(0, shown.getLength()).trim().replaceAll("\\s+", " "));
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        ExportManager.getInstance().exportToStream(container, 2, null, pdf);
        assertTrue(pdf.toString("ISO-8859-1").startsWith("%PDF"));
    }

    /** An external link report (type 31) opened from the report tree asks first; after Yes the host opens its stored link. */
    @Test
    public void externalLinkReportOpensItsLink() throws Exception {
        final String link = server.getBaseUrl() + "welcome.html";
        final String id = saveReport(31, null, "1", null, r -> r.getExternalLinkDefinition().setLink(link));
        // the client as an applet: its host (the applet context) opens documents
        final List<Object> opened = new ArrayList<Object>();
        final AppletContext host = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("showDocument"))
                        opened.add(args[0]);
                    return null;
                });
        SMDApplet applet = new SMDApplet() {
            @Override
            public AppletContext getAppletContext() {
                return host;
            }
        };
        ApplicationContext treeContext = ApplicationContext.create(applet, new JPanel()); // the window the tree is in
        ApplicationContext.setInstance(context);
        treeContext.setMainPanel(new ReportMainPanel(treeContext));
        final ReportTreeEditor tree = new ReportTreeEditor(treeContext);
        tree.loadReports((List<ReportItem>[]) context.getReportData().getGroups(context.getUserInfo().getUserGroups()));
        ReportItem item = null;
        for (ReportItem i : tree.getReportItems())
            item = id.equals(i.getId()) ? i : item;
        ReportPeer.getInstance().setApplet(applet);
        final ReportItem linkItem = item;
        try {
            SwingUtilities.invokeLater(() -> tree.openReport(null, linkItem, false));
            final JOptionPane question = waitForShown(JOptionPane.class);
            SwingUtilities.invokeAndWait(() -> question.setValue(question.getOptions()[0])); // Yes
            for (int i = 0; i < 40 && opened.isEmpty(); i++)
                Thread.sleep(250);
        } finally {
            ReportPeer.getInstance().setApplet(null);
        }
        assertEquals(Arrays.asList(new URL(link)), opened);
    }

    /** Waits up to 10 s for a shown window holding a component of the type (a dialog the client opens) and gives it. */
    private static <T extends Component> T waitForShown(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(250);
            for (Window w : Window.getWindows()) {
                Component found = w.isShowing() ? JideSwingUtilities.getDescendantOfClass(type, w) : null;
                if (found != null)
                    return type.cast(found);
            }
        }
        return null;
    }

    /**
     * A Word template report (type 32), shown as the tree shows it: the menu bar's Save As names its
     * document format, Word, and saves the filled document as a .doc file.
     */
    @Test
    public void wordTemplateReportSavesAsWord() throws Exception {
        WordTemplate template = new WordTemplate();
        template.setData("{\\rtf1 First: {{FIRST}}}".getBytes("ISO-8859-1"));
        String id = saveTemplateReport(32, template);
        final ReportPeer peer = ReportPeer.getInstance();
        final ReportMenuBar[] bar = new ReportMenuBar[1];
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new ReportMainPanel(context).getMenuBar(); // as ReportApplet.showMainForm
            bar[0].buildReportMenus();
        });
        File dir = Files.createTempDirectory("word").toFile();
        try {
            show(id);
            JMenuItem word = null;
            for (Component c : Arrays.asList(bar[0].getMenuBar().getComponents()))
                for (Component m : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : new Component[0])
                    if (m instanceof JMenu && "Save As".equals(((JMenu) m).getText()))
                        for (Component i : ((JMenu) m).getMenuComponents())
                            word = "Word".equals(((JMenuItem) i).getText()) ? (JMenuItem) i : word;
            assertTrue(word.isEnabled());
            SwingUtilities.invokeLater(word::doClick);
            final JFileChooser save = waitForShown(JFileChooser.class);
            SwingUtilities.invokeAndWait(() -> {
                save.setSelectedFile(new File(dir, save.getSelectedFile().getName()));
                save.approveSelection();
            });
            File saved = new File(dir, "Client_Items.doc");
            for (int i = 0; i < 40 && saved.length() == 0; i++)
                Thread.sleep(250);
            assertEquals("{\\rtf1 First: apple}", new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1"));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog)
                        w.dispose();
                peer.setReportTabs(null);
            });
            context.getStateManager().removeAllListners();
        }
    }

    /**
     * Single sign-on on with user attribute LOGIN and USERNAME=ssouser: ReportLauncher asks the server
     * for the user (request 16), takes the licence step of the password login and opens the main
     * window, where the licence (type 3: no SMS) rules the features.
     */
    @Test
    public void singleSignOnOpensTheMainWindowUnderTheLicence() throws Exception {
        SingleSignOnConfiguration sso = new SingleSignOnConfiguration();
        sso.setSingleSignonEnabled(true);
        sso.setSSOUserParameter("LOGIN");
        SMDConfiguration.getInstance().getDatabase(env.getId()).getLoginConfiguration().setSsoConfig(sso);
        ReportUser user = new ReportUser();
        user.setLoginId("SSOUSER");
        user.setPassword("secret");
        user.setUserType(true, false, false);
        user.setGroups(new ArrayList<String>(Arrays.asList("ALL USERS")));
        ServerClient.setInstance(admin);
        admin.setReportUserControl("InsertControlType", "SSOUSER", user);
        setEnvironmentValue("USERNAME", "ssouser");
        final ReportLauncher launcher = new ReportLauncher();
        try {
            SwingUtilities.invokeAndWait(() -> launcher.initialise(new String[] { server.getBaseUrl() }));
            assertEquals("SSOUSER", ApplicationContext.getInstance().getUserInfo().getUserName());
            assertEquals(FeatureResolver.DISABLED, FeatureResolver.getInstance().resolveFeature("SEND_SMS"));
        } finally {
            SwingUtilities.invokeAndWait(launcher::dispose);
            ReportPeer.getInstance().getThreadPool().shutdown(); // after its broadcast request (111)
            ReportPeer.getInstance().getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
            ApplicationContext.setInstance(context);
            ReportDataAccess.setInstance(context.getReportData());
            ServerClient.setInstance(context.getReportData());
            context.setReportState(ReportPeer.create(context));
        }
    }

    /** Sets a variable of this JVM's environment (System.getenv), as the shell that starts a program does. */
    @SuppressWarnings("unchecked")
    private static void setEnvironmentValue(String name, String value) throws Exception {
        Field environment = Class.forName("java.lang.ProcessEnvironment").getDeclaredField("theEnvironment");
        Method variable = Class.forName("java.lang.ProcessEnvironment$Variable").getMethod("valueOf", String.class);
        Method text = Class.forName("java.lang.ProcessEnvironment$Value").getMethod("valueOf", String.class);
        environment.setAccessible(true);
        variable.setAccessible(true);
        text.setAccessible(true);
        ((Map<Object, Object>) environment.get(null)).put(variable.invoke(null, name), text.invoke(null, value));
    }

    @Test
    public void unknownReportIsRefusedByTheServer() throws Exception {
        try {
            context.getReportData().getReportWithErrors("999999", null, null, true, true, false);
            fail();
        } catch (ServerException expected) {
            // the server's ReportNotExist.msg, carried back to the client
        }
        assertNull(ReportPeer.getInstance().createReportDetails("999999", null, null, false, true, null, null, false));
    }
}
