package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.MapKey;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDMapLocation;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * Further reporter client requests (ReportServlet), each sent through the client's own request
 * method as its callers send it: the current user of an integrated login (116), a schedule
 * reloaded for editing and suspended or resumed (127, 217) and the locations of a map report (131).
 */
public class ReportRequestsTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:requestsdata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;
    private static ReportDataAccess reporter;
    private static String dataSourceId;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('Tea', 10)");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        dataSourceId = ClientSetup.createDataSource(admin, "Sales", DATA_URL);
    }

    @Test
    public void currentUserOfTheSessionComesWithItsDatabaseConfiguration() throws Exception {
        // as ReportApplet.processIntegratedLogin asks for it
        Object[] reply = (Object[]) as(reporter).getCurrentUser(null);

        UserInfo user = (UserInfo) reply[0];
        assertEquals("ADMIN", user.getUserName());
        assertEquals(user.getEnv(), ((SMDDatabaseConfiguration) reply[1]).getId());
    }

    @Test
    public void scheduleIsReloadedSuspendedAndResumed() throws Exception {
        String reportId = ClientSetup.createReport(admin, "Weekly sales", null, "SELECT PRODUCT FROM SALES", dataSourceId);
        ScheduleRecord record = new ScheduleRecord();
        record.setRepeatFrequency("D");
        record.setDailyHour(6);
        ScheduleReportItem item = new ScheduleReportItem();
        item.setReportId(reportId);
        item.setUserName("ADMIN");
        item.setEmailId("admin@example.com");
        item.setScheduleRecord(record);
        assertNull(as(reporter).scheduleReport(item, false));
        // the scheduled reports dialog sends the id of the schedule record of its row
        String id = reporter.getScheduledReports().get(0).getScheduleRecord().getId();

        ScheduleReportItem reloaded = reporter.getScheduledReport(id);
        assertEquals(reportId, reloaded.getReportId());
        assertEquals("Weekly sales", reloaded.getReportName());

        reporter.updateScheduleStatus(id, ScheduleRecord.STATUS_SUSPENDED);
        assertEquals(ScheduleRecord.STATUS_SUSPENDED, reporter.getScheduledReport(id).getScheduleRecord().getStatus());
        reporter.updateScheduleStatus(id, ScheduleRecord.STATUS_AUTHORIZED);
        assertEquals(ScheduleRecord.STATUS_AUTHORIZED, reporter.getScheduledReport(id).getScheduleRecord().getStatus());
    }

    @Test
    public void mapLocationsComeFromTheCoordinatesOfTheRowsAndAreNullWhereUnknown() throws Exception {
        // one key per data row, as TileReportView builds them
        List<MapKey> keys = Arrays.asList(new MapKey("Australia", "NSW", "Sydney", "2000", "-33.87", "151.21", 1),
                new MapKey(null, null, null, "9999", null, null, 1));

        List<SMDMapLocation> locations = as(reporter).getMapLocations(keys);

        assertEquals(2, locations.size());
        assertEquals(-33.87, locations.get(0).getLatitude(), 1e-9);
        assertEquals(151.21, locations.get(0).getLongitude(), 1e-9);
        assertEquals("Sydney", locations.get(0).getCity());
        assertNull(locations.get(1));
    }
}
