package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.Filter;
import com.prinonex.common.FilterItem;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timezone;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * Report jobs through the servlets in-process: the administrator sets up a data source on a
 * database the test makes and a report on it (ReportAdminServlet, through the admin client); the
 * reporter client runs it (ReportServlet).
 */
public class ReportJobsTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:salesdata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;
    private static ReportDataAccess reporter;
    private static String dataSourceId;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('NORTH', 'Tea', 10)", "INSERT INTO SALES VALUES ('NORTH', 'Coffee', 20)",
                "INSERT INTO SALES VALUES ('SOUTH', 'Tea', 30)", "CREATE TABLE DIGITS (D INTEGER)");
        for (int i = 0; i < 11; i++)
            ClientSetup.execute(DATA_URL, "INSERT INTO DIGITS VALUES (" + i + ")");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        dataSourceId = ClientSetup.createDataSource(admin, "Sales", DATA_URL);
    }

    private static String createReport(String name, String sql, String sourceId) throws ServerException {
        return ClientSetup.createReport(admin, name, null, sql, sourceId);
    }

    private static Map<String, Object> region(String value) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("REGION", value);
        return parameters;
    }

    @Test
    public void reportRunsItsSqlWithTheParameterOnTheDataSource() throws Exception {
        String reportId = createReport("North sales",
                "SELECT PRODUCT, AMOUNT FROM SALES WHERE REGION = <<REGION>> ORDER BY AMOUNT", dataSourceId);

        ReportDetails details = as(reporter).getReport(reportId, region("NORTH"), null, false, false);

        ReportData data = details.getReportData();
        assertEquals("PRODUCT", data.getColumns().get(0).getColumnName());
        assertEquals("AMOUNT", data.getColumns().get(1).getColumnName());
        assertEquals(2, data.getData().size());
        assertEquals("Tea", data.getData().get(0).get(0));
        assertEquals(20, ((Number) data.getData().get(1).get(1)).intValue());
    }

    @Test
    public void reportDetailsGiveTheParametersWhoseListTheDialogQueries() throws Exception {
        AdminReportDetails report = new AdminReportDetails();
        report.setNewReport(true);
        report.setType(33);
        report.setName("Regional sales");
        report.setSqlText("SELECT PRODUCT, AMOUNT FROM SALES WHERE REGION = <<REGION>>");
        report.setDatasourceId(dataSourceId);
        Parameter region = new Parameter();
        region.setName("REGION");
        region.setType("sql");
        region.setValue("SELECT DISTINCT REGION FROM SALES ORDER BY REGION");
        report.getParameters().add(region);
        String reportId = as(admin).importReport(report)[1];

        // as ReportPeer.loadReportDetails asks for the definition before the parameter dialog
        ReportDetails details = as(reporter).getReportDetailsWithKeys(reportId, null);
        assertEquals("Regional sales", details.getName());
        assertEquals(dataSourceId, details.getDatasourceId());
        assertNull(details.getReportData());
        Parameter parameter = details.getParameters().get(0);
        assertEquals("REGION", parameter.getName());

        // as ParameterPanel fetches the values of an sql parameter: no report, the parameter's SQL
        ReportData values = reporter.getReportDataByKeys(null, details.getDatasourceId(), parameter.getValue(), null,
                null, true, false, false, new HashMap<String, Object>(), null);
        assertEquals(2, values.getData().size());
        assertEquals("SOUTH", values.getData().get(1).get(0));
    }

    @Test
    public void reportDataIsRunAgainWithTheParametersOfTheDetailsAndCached() throws Exception {
        String reportId = createReport("Refreshed sales",
                "SELECT PRODUCT, AMOUNT FROM SALES WHERE REGION = <<REGION>> ORDER BY AMOUNT", dataSourceId);

        // as ReportPeer.loadReport and refreshReport send it, with the data cached on the server
        ReportData data = as(reporter).getReportDataByKeys(reportId, dataSourceId, null, null, null, false, false, true,
                region("SOUTH"), null);
        ReportData again = reporter.getReportDataByKeys(reportId, dataSourceId, null, null, null, false, false, true,
                region("NORTH"), null);

        assertEquals(1, data.getData().size());
        assertEquals(30, ((Number) data.getData().get(0).get(1)).intValue());
        assertEquals(2, again.getData().size());
    }

    @Test
    public void sqlEvaluatedForTheDesignerStopsAtTheMaximumRows() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("SMD_MAXIMUM_ROWS", "2");

        // as the query designer sends its query in admin mode (here SQL on a database source, not MDX)
        ReportData data = as(reporter).getReportDataFromSource("ADMIN_EVALUATE_SQL", null, dataSourceId,
                "SELECT PRODUCT FROM SALES", null, null, true, false, false, parameters, null);

        assertEquals(2, data.getData().size());
    }

    @Test
    public void reportDataIsFilteredOnTheServer() throws Exception {
        String reportId = createReport("All sales", "SELECT REGION, PRODUCT, AMOUNT FROM SALES", dataSourceId);
        ReportData data = as(reporter).getReportDataByKeys(reportId, dataSourceId, null, null, null, false, false,
                false, null, null);
        assertEquals(3, data.getData().size());

        ReportData filtered = reporter.saveReportData(data, "AMOUNT > 9 AND AMOUNT < 25", null, null);

        assertEquals(2, filtered.getData().size());
    }

    @Test
    public void filterValueWithAQuoteIsApplied() throws Exception {
        String reportId = createReport("Sales by product", "SELECT REGION, PRODUCT, AMOUNT FROM SALES", dataSourceId);
        ReportData data = as(reporter).getReportDataByKeys(reportId, dataSourceId, null, null, null, false, false,
                false, null, null);
        Filter filter = new Filter();
        filter.getFilterItems().add(new FilterItem("PRODUCT", "PRODUCT", Filter.COLUMN_CLASS_STRING, "!=", "Tea's"));

        ReportData filtered = reporter.saveReportData(data, filter.getFilterString(), null, null);

        assertEquals(3, filtered.getData().size());
    }

    @Test
    public void largeDataStaysOnTheServerAndIsFetchedByPages() throws Exception {
        // 11^4 = 14641 rows, more than the 10000 rows the client gets at first
        String reportId = createReport("Many rows", "SELECT A.D AS A, B.D AS B, C.D AS C, E.D AS E"
                + " FROM DIGITS A, DIGITS B, DIGITS C, DIGITS E", dataSourceId);
        ReportData first = as(reporter).getReport(reportId, null, null, false, false).getReportData();
        assertEquals(10000, first.getData().size());
        assertNotNull(first.getServerStoreId());

        ReportData page = reporter.getReportDataRange(first.getServerStoreId(), 14640, 14649);

        assertEquals(1, page.getData().size());
        assertEquals(14641, page.getTotalRows());
    }

    @Test
    public void aSecondDataSourceIsRefusedByTheLicence() throws Exception {
        try {
            as(admin).setDataSourceControl("InsertControlType", null, ClientSetup.dataSource("Second", "jdbc:hsqldb:mem:second"));
            fail("second data source saved");
        } catch (ServerException e) {
            assertEquals(SMDResourceBundle.getInstance().getServerString("LicenseInformation.DatabaseCount.msg", "2", "1"), e.getMessage());
        }
    }

    @Test
    public void connectionTestOfADataSourceThatCannotConnectFails() throws Exception {
        try {
            as(admin).checkDataSourceConnection(ClientSetup.dataSource("Nowhere", "jdbc:hsqldb:hsql://localhost:1/none"));
            fail("connection test passed");
        } catch (ServerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(SMDResourceBundle.getInstance().getServerString("DatasourceConError.msg")));
        }
    }

    /**
     * A schedule keeps the time zone the wizard gives it (TimezoneDialog's zone, 222/219); the
     * zone can be deleted (249) while unused only.
     */
    @Test
    public void scheduleIsCreatedWithItsTimeZoneListedAndDeleted() throws Exception {
        String reportId = createReport("Scheduled sales", "SELECT PRODUCT FROM SALES", dataSourceId);
        Timezone zone = new Timezone();
        zone.setCity("Lima");
        zone.setOffset("-5");
        as(admin).saveChanges(222, new ArrayList<Timezone>(), Arrays.asList(zone), new ArrayList<Timezone>());
        String zoneId = admin.<Timezone>sendListRequest(219, null).get(0).getId();
        assertTrue(admin.canDeleteEntity("TZ", zoneId));
        ScheduleRecord record = new ScheduleRecord();
        record.setRepeatFrequency("D");
        record.setDailyHour(6);
        record.setTimeZone(zoneId);
        ScheduleReportItem item = new ScheduleReportItem();
        item.setReportId(reportId);
        item.setUserName("ADMIN");
        item.setEmailId("admin@example.com");
        item.setOutputFormat("pdf");
        item.setScheduleRecord(record);

        assertNull(as(reporter).scheduleReport(item, false));
        List<ScheduleReportItem> listed = reporter.getScheduledReports();
        assertEquals(1, listed.size());
        assertEquals(reportId, listed.get(0).getReportId());
        assertEquals("Scheduled sales", listed.get(0).getReportName());
        assertEquals(zoneId, reporter.getScheduledReport(listed.get(0).getId()).getScheduleRecord().getTimeZone());
        assertFalse(as(admin).canDeleteEntity("TZ", zoneId));

        as(reporter).deleteReportRow(listed.get(0).getId());
        assertTrue(reporter.getScheduledReports().isEmpty());
    }

    @Test
    public void noteIsSavedListedAndDeleted() throws Exception {
        String reportId = createReport("Noted sales", "SELECT PRODUCT FROM SALES", dataSourceId);
        SMDReportNote note = new SMDReportNote();
        note.setReportId(reportId);
        note.setUser("ADMIN");
        note.setText("check the tea figures");
        note.setAccessType(1);
        note.setCreatedDate(new Date());

        as(reporter).saveReportNote(note);
        List<SMDReportNote> notes = reporter.getReportNotes(reportId);
        assertEquals(1, notes.size());
        assertEquals("check the tea figures", notes.get(0).getText());
        assertEquals("Administrator", notes.get(0).getUserFirstName());

        reporter.deleteReportNote(notes.get(0).getId());
        assertTrue(reporter.getReportNotes(reportId).isEmpty());
    }
}
