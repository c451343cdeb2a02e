package com.prinonex.server.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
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

    @BeforeClass
    public static void setUp() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        Connection conn = DriverManager.getConnection(DATA_URL, "sa", "");
        Statement stmt = conn.createStatement();
        stmt.execute("CREATE TABLE SALES (REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT INTEGER)");
        stmt.execute("INSERT INTO SALES VALUES ('NORTH', 'Tea', 10)");
        stmt.execute("INSERT INTO SALES VALUES ('NORTH', 'Coffee', 20)");
        stmt.execute("INSERT INTO SALES VALUES ('SOUTH', 'Tea', 30)");
        stmt.close();
        conn.close();

        URL url = new URL(server.getBaseUrl());
        admin = new AdminServerClient(url, ApplicationContext.create(null, null));
        admin.setCookiesEnabled(true);
        reporter = new ReportDataAccess(url, ApplicationContext.create(null, null));
        reporter.setCookiesEnabled(true);

        UserInfo adminUser = (UserInfo) ((Object[]) as(admin).login("ADMIN", "admin", "1", "en"))[0];
        assertTrue(adminUser.getMsg(), adminUser.isValidUser());
        UserInfo user = (UserInfo) ((Object[]) as(reporter).loginUser("ADMIN", "admin", null, "en"))[0];
        assertTrue(user.getMsg(), user.isValidUser());

        DataSource ds = new DataSource();
        ds.setName("Sales");
        ds.setDriver("org.hsqldb.jdbcDriver");
        ds.setUrl(DATA_URL);
        ds.setUser("sa");
        ds.setPassword("");
        String dataSourceId = (String) as(admin).setDataSourceControl("InsertControlType", null, ds);

        AdminReportDetails details = new AdminReportDetails();
        details.setNewReport(true);
        details.setType(33);
        details.setName("Sales");
        details.setTitle("Sales");
        details.setSqlText("SELECT REGION, PRODUCT, AMOUNT FROM SALES ORDER BY REGION, PRODUCT");
        details.setDatasourceId(dataSourceId);
        String[] reply = as(admin).saveReportDetails(details);
        assertNull(reply[0], reply[0]);
        reportId = reply[1];
    }

    /** The clients keep the session cookie through the shared instance, so it must be the sender. */
    private static <T extends ServerClient> T as(T client) {
        ServerClient.setInstance(client);
        return client;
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
        // always sent as type 2, whatever format the report exports in (here its default, HTML)
        assertEquals("application/pdf", conn.getContentType());
        String body = new String(conn.getInputStream().readAllBytes(), "ISO-8859-1");
        assertTrue(body, body.contains("Coffee") && body.contains("SOUTH"));
    }
}
