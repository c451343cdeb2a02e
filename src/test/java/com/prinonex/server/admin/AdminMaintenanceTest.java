package com.prinonex.server.admin;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.CollectiveStats;
import com.prinonex.common.ReportRunStat;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * Repository backup, report versions, configuration reload and stats of ReportAdminServlet
 * through the admin client, in-process.
 */
public class AdminMaintenanceTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:maintenancedata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static StatsClient admin;
    private static String dataSourceId;

    /** The admin client; 513's reply is read here, which the client's setLastUpdate drops. */
    private static class StatsClient extends AdminServerClient {
        StatsClient(URL url) {
            super(url, ApplicationContext.create(null, null));
        }

        CollectiveStats getStats(Date since) throws ServerException {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("Data", since);
            return requestObject(513, properties, true);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE ITEMS (NAME VARCHAR(20))", "INSERT INTO ITEMS VALUES ('one')");
        admin = new StatsClient(new URL(server.getBaseUrl()));
        admin.setCookiesEnabled(true);
        UserInfo user = (UserInfo) ((Object[]) as(admin).login("ADMIN", "admin", "1", "en"))[0];
        assertTrue(user.getMsg(), user.isValidUser());
        dataSourceId = ClientSetup.createDataSource(admin, "Items", DATA_URL);
    }

    /** 277 as startBackup sends it: an empty reply, and the backup user's export, themes included, is written under the backup dir. */
    @Test
    public void backupWritesTheRepositoryExport() throws Exception {
        AdminReportDetails details = new AdminReportDetails();
        details.setNewReport(true);
        details.setType(33);
        details.setName("Backed up");
        details.setParentRptId("1"); // the top of the report tree, whose reports the backup takes
        details.setSqlText("SELECT NAME FROM ITEMS");
        details.setDatasourceId(dataSourceId);
        assertNull(as(admin).importReport(details)[0]);
        ReportTheme theme = new ReportTheme();
        theme.setName("Backed up theme");
        admin.setReportThemeControl("InsertControlType", null, theme);

        assertNull(as(admin).backupRepository());

        File dir = new File(server.getHome(), "backup/export");
        File[] files = null;
        for (int i = 0; i < 100 && (files == null || files.length == 0); i++) {
            Thread.sleep(200);
            files = dir.listFiles();
        }
        assertNotNull(files);
        assertEquals(1, files.length);
        try (ZipFile zip = new ZipFile(files[0])) {
            String xml = new String(zip.getInputStream(zip.getEntry("Repository.smd")).readAllBytes(), "UTF-8");
            assertTrue(xml, xml.contains("<report-name>Backed up</report-name>"));
            assertTrue(xml, xml.contains("<name>Backed up theme</name>"));
        }
    }

    /** 507 checks the new report in, which keeps its version; 205 lists it, 200 loads it back. */
    @Test
    public void savedReportHasAVersionThatLoadsBack() throws Exception {
        String reportId = ClientSetup.createReport(admin, "Versioned", null, "SELECT NAME FROM ITEMS", dataSourceId);

        assertNull(as(admin).saveReportVersion(1, reportId, -1, null, false));
        assertNull(admin.saveReportVersion(2, reportId, -1, "second", false));

        List<Object[]> history = admin.getReportVersions(reportId);
        assertEquals(2, history.size());
        String version = String.valueOf(history.get(1)[0]);

        AdminReportDetails loaded = admin.getReportDetails(reportId, version);
        assertEquals("Versioned", loaded.getName());
        assertEquals("SELECT NAME FROM ITEMS", loaded.getSqlText());
        assertFalse(loaded.isProductionVersion());
    }

    /** 297 as refreshRepository sends it: the configuration is read again from its file. */
    @Test
    public void reloadReadsTheConfigurationFileAgain() throws Exception {
        String fromFile = as(admin).getConfig().getSMDConfiguration().getDatabase("1").getDisplayName();
        SMDConfiguration.getInstance().getDatabase("1").setDisplayName("Changed in memory");

        admin.reloadConfiguration();

        assertEquals(fromFile, admin.getConfig().getSMDConfiguration().getDatabase("1").getDisplayName());
    }

    /**
     * 511 as ConfigManagementDialog saves into the install home (the shipped use-app-home) and
     * reloads: the server runs on the edit, and keeps the default data source.
     */
    @Test
    public void savedConfigurationIsReloaded() throws Exception {
        SMDConfigData data = as(admin).getConfig();
        assertTrue(data.getSMDConfiguration().isUseAppHome());
        data.getSMDConfiguration().getDatabase("1").setDisplayName("Saved");

        admin.setConfig(data);

        SMDDatabaseConfiguration env = admin.getConfig().getSMDConfiguration().getDatabase("1");
        assertEquals("Saved", env.getDisplayName());
        assertNotNull(env.getDataDatabase());
    }

    /**
     * 269 as help > server log asks it: the log the shipped configuration writes under the install
     * home, through a reload, and after the configuration dialog saved a file count it offers (10).
     */
    @Test
    public void serverLogIsReadThroughReloads() throws Exception {
        as(admin).reloadConfiguration();
        String log = admin.getServerLog();
        assertTrue(log.contains("Server initialization completed") && log.contains("Reload completed"));

        SMDConfigData data = admin.getConfig();
        data.getSMDConfiguration().getLoggingConfig().setLogFileCount(10);
        admin.setConfig(data);
        admin.reloadConfiguration();

        log = admin.getServerLog();
        assertTrue(log.contains("Reload completed") && !log.contains("Server initialization completed"));
    }

    /** 513: the client's own call runs on Derby, and a report run by the report client is counted for its day. */
    @Test
    public void statsCountAReportRun() throws Exception {
        Date before = new Date(System.currentTimeMillis() - 60000);
        String reportId = ClientSetup.createReport(admin, "Counted", null, "SELECT NAME FROM ITEMS", dataSourceId);
        as(ClientSetup.loginReporter(server, ApplicationContext.create(null, null))).getReport(reportId, null, null, false, false);

        as(admin).setLastUpdate();
        CollectiveStats stats = admin.getStats(before);

        List<ReportRunStat> runs = stats.getUsageStats().getRunStats();
        assertEquals(1, runs.size());
        assertEquals(1, runs.get(0).getRunCount());
        assertNotNull(runs.get(0).getStatDate());
        assertEquals(1, stats.getRepStats().getAdminUsersCnt());
    }
}
