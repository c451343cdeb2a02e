package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * Options on a report the reporter client has run (ReportServlet): server pivot operation (128),
 * cancel (105) and writeback (139), each sent through the client's own request method; and the
 * XML report servlet posted a serialized map as its handler reads it.
 */
public class ReportRunOptionsTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:optionsdata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;
    private static ReportDataAccess reporter;
    private static String reportId;
    private static String dataSourceId;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('NORTH', 'Tea', 10)", "INSERT INTO SALES VALUES ('NORTH', 'Coffee', 20)",
                "INSERT INTO SALES VALUES ('SOUTH', 'Tea', 30)");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        dataSourceId = ClientSetup.createDataSource(admin, "Sales", DATA_URL);
        reportId = ClientSetup.createReport(admin, "Sales", null,
                "SELECT REGION, PRODUCT, AMOUNT FROM SALES ORDER BY REGION, PRODUCT", dataSourceId);
    }

    private static final CountDownLatch slowQueryRunning = new CountDownLatch(1);

    /** Called by the slow report's SQL on the HSQLDB data source: the query runs this long. */
    public static int slow(int millis) throws InterruptedException {
        slowQueryRunning.countDown();
        Thread.sleep(millis);
        return millis;
    }

    @Test
    public void cancelFromAnotherThreadEndsTheRunningReportWithTheReportTimeout() throws Exception {
        String slowId = ClientSetup.createReport(admin, "Slow sales", null,
                "SELECT \"" + ReportRunOptionsTest.class.getName() + ".slow\"(3000) AS WAITED FROM SALES WHERE PRODUCT = 'Coffee'",
                dataSourceId);
        Thread cancel = new Thread() {
            @Override
            public void run() {
                try {
                    slowQueryRunning.await();
                    as(reporter).cancelQuery();
                } catch (Exception e) {
                    // the cancel request itself is answered with the report timeout
                }
            }
        };
        cancel.start();
        try {
            as(reporter).getReport(slowId, null, null, false, false);
            fail("cancelled report returned its data");
        } catch (ServerException e) {
            assertEquals(SMDResourceBundle.getInstance().getMessage("ReportTimeout"), e.getMessage());
            assertEquals(ServerException.REPORT_TIMEOUT, e.getType());
        } finally {
            cancel.join();
        }
    }

    @Test
    public void writebackToAReportWithoutWritebackTableIsRefused() throws Exception {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(new ArrayList<Object>(Arrays.asList((Object) "EAST", "Tea", 5)));
        try {
            as(reporter).saveTableData(reportId, rows, new ArrayList<List<String>>(), "SALES",
                    new HashMap<String, Object>(), null, null);
            fail("writeback saved");
        } catch (ServerException e) {
            assertEquals(SMDResourceBundle.getInstance().getServerString("WritebackReportManager.NotWritebackTable.msg"),
                    e.getMessage());
        }
    }

    @Test
    public void writebackWhoseInsertFailsKeepsTheSavedRows() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE WB (KEY1 VARCHAR(9), KEY2 VARCHAR(9), KEY3 VARCHAR(9), KEY4 VARCHAR(9),"
                + " KEY5 VARCHAR(9), NAME VARCHAR(20), WRITEBACK_ID VARCHAR(500))", "INSERT INTO WB (NAME) VALUES ('saved')");
        List<List<String>> columns = new ArrayList<List<String>>();
        columns.add(Arrays.asList("NAME", "String"));
        AdminReportDetails details = new AdminReportDetails();
        details.setNewReport(true);
        details.setType(SMDConstants.REPORT_TYPE_WRITEBACK_DATASET);
        details.setName("Writeback");
        details.setDatasourceId(dataSourceId);
        details.getWritebackDatasetDefinition().setTableName("WB");
        details.getWritebackDatasetDefinition().setColumnMappings(columns);
        String wbId = as(admin).importReport(details)[1];
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(new ArrayList<Object>(Arrays.asList((Object) "new", "one value", "too many")));
        try {
            as(reporter).saveTableData(wbId, rows, columns, "WB", new HashMap<String, Object>(), null, null);
            fail("writeback saved");
        } catch (ServerException e) {
            // the row has more values than the table has columns
        }
        try (Connection conn = DriverManager.getConnection(DATA_URL, "sa", "");
                ResultSet rs = conn.createStatement().executeQuery("SELECT NAME FROM WB")) {
            assertTrue("saved rows deleted", rs.next());
            assertEquals("saved", rs.getString(1));
        }
    }

    @Test
    public void xmlReportPostedAsSerializedMapIsExportedWithThePostedData() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ObjectOutputStream dataOut = new ObjectOutputStream(data);
        dataOut.writeObject(as(reporter).getReport(reportId, null, null, false, false).getReportData());
        dataOut.close();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("report", reportId);
        params.put("report-data", data.toByteArray());
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "XMLReportServlet").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
        out.writeObject(params);
        out.close();

        assertEquals(200, conn.getResponseCode());
        // sent as the format the report exports in (here its default, HTML)
        assertEquals("text/html", conn.getContentType());
        String body = new String(conn.getInputStream().readAllBytes(), "ISO-8859-1");
        assertTrue(body, body.contains("Coffee") && body.contains("SOUTH"));
    }
}
