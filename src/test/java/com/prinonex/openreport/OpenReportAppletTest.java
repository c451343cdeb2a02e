package com.prinonex.openreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.server.JettyTestServer;
import com.prinonex.ui.ChoiceDialog;

/**
 * OpenReportApplet in the example host against the web application in an embedded Jetty, which
 * runs without a licence key (licence type 3, no key limits). The administrator first puts a table
 * report into the fresh repository through the admin requests.
 */
public class OpenReportAppletTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static String itemsId;

    private OpenReportApplet applet;

    @BeforeClass
    public static void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:openitems;create=true");
                Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE ITEMS (NAME VARCHAR(20), QTY INTEGER)");
            s.executeUpdate("INSERT INTO ITEMS VALUES ('apple', 3), ('pear', 5)");
        }
        AdminServerClient admin = new AdminServerClient(new URL(server.getBaseUrl()), ApplicationContext.create(null, null));
        admin.setCookiesEnabled(true);
        ServerClient.setInstance(admin);
        Object[] reply = (Object[]) admin.login("ADMIN", "admin", "1", "en");
        SMDDatabaseConfiguration env = (SMDDatabaseConfiguration) reply[1];
        DataSource ds = new DataSource();
        ds.setName("Open items");
        ds.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
        ds.setUrl("jdbc:derby:memory:openitems");
        String dsId = (String) admin.setDataSourceControl("InsertControlType", null, ds);
        AdminReportDetails report = new AdminReportDetails();
        report.setNewReport(true);
        report.setVersion(1);
        report.setProdVersion(1);
        report.setName("Open Items");
        report.setType(2);
        report.setParentRptId("1");
        report.setAccessType(0);
        report.setGroups(Utils.getValueAsList(env.getDefaultPrivGroup(), ":~"));
        report.setDatasourceId(dsId);
        report.setSqlText("SELECT NAME, QTY FROM ITEMS ORDER BY NAME");
        String[] saved = admin.updateReport(null, report);
        assertNull(saved[0]);
        itemsId = saved[1];
        report.setName("Open Items again");
        String otherId = admin.updateReport(null, report)[1];
        // OpenReportDialog's request 240: both reports are mapped to level 1 SALES
        admin.saveChanges(240, Collections.emptyList(), Arrays.asList(mapping(itemsId, 1), mapping(otherId, 2)), Collections.emptyList());
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isVisible() && w != SwingUtilities.getWindowAncestor(applet))
                    w.setVisible(false);
        });
        if (applet == null)
            return;
        SwingUtilities.invokeAndWait(() -> {
            applet.stop();
            applet.destroy();
            SwingUtilities.getWindowAncestor(applet).dispose();
        });
    }

    @Test
    public void reportCodeLogsInAndShowsThatReport() throws Exception {
        open("login", "ADMIN", "password", "admin", "env", "1", "position", "P1", "report", itemsId);

        ReportDetails shown = waitFor(() -> ReportPeer.getInstance().getSelectedReportDetails());
        assertEquals(itemsId, shown.getId());
        UserInfo user = ApplicationContext.getInstance().getUserInfo();
        assertEquals("ADMIN", user.getUserName());
        assertEquals("P1", user.getPositionCode());
        TableModel rows = waitFor(() -> ReportPeer.getInstance().getCurrentView() instanceof TableReportView2
                ? ((TableReportView2) ReportPeer.getInstance().getCurrentView()).getTableModel() : null);
        assertEquals(2, rows.getRowCount());
        assertEquals("apple", rows.getValueAt(0, 0));
    }

    @Test
    public void withoutPasswordTheOpenReportCheckIsRefusedByTheLicence() throws Exception {
        // with neither a licence key nor a licence file the type-3 rules apply: no open reports
        open("login", "ADMIN", "smd_code", "X", "env", "1", "report", itemsId);

        JOptionPane message = waitFor(() -> find(visibleDialogs(), JOptionPane.class));
        assertEquals("Open Report not supported", String.valueOf(message.getMessage()).trim());
        assertNull(ApplicationContext.getInstance().getUserInfo());
    }

    @Test
    public void levelsMatchingSeveralReportsOfferTheChoice() throws Exception {
        open("login", "ADMIN", "password", "admin", "env", "1", "LVL1", "sales");

        assertNotNull(waitFor(() -> find(visibleDialogs(), ChoiceDialog.class)));
    }

    private static OpenReportItem mapping(String reportId, int index) {
        OpenReportItem item = new OpenReportItem();
        item.setReportId(reportId);
        item.setIndex(index);
        item.setLVL1("SALES");
        return item;
    }

    private void open(String... nameValues) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("language", "en");
        for (int i = 0; i < nameValues.length; i += 2)
            parameters.put(nameValues[i], nameValues[i + 1]);
        final OpenReportExample host = new OpenReportExample(new URL(server.getBaseUrl()), parameters);
        SwingUtilities.invokeAndWait(() -> applet = host.open());
    }

    /** Polls on the event thread (a modal dialog keeps it pumping) until the value is there. */
    private static <T> T waitFor(final Callable<T> probe) throws Exception {
        final Object[] value = new Object[1];
        for (int i = 0; i < 300 && value[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                try {
                    value[0] = probe.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        assertNotNull("nothing shown in 30 s", value[0]);
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    private static List<Window> visibleDialogs() {
        List<Window> dialogs = new ArrayList<Window>();
        for (Window w : Window.getWindows())
            if (w.isVisible() && w instanceof java.awt.Dialog)
                dialogs.add(w);
        return dialogs;
    }

    private static <T> T find(List<Window> windows, Class<T> type) {
        for (Window w : windows) {
            if (type.isInstance(w))
                return type.cast(w);
            List<T> found = findAll(w, type);
            if (!found.isEmpty())
                return found.get(0);
        }
        return null;
    }

    private static <T> List<T> findAll(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(findAll((Container) c, type));
        }
        return found;
    }
}
