package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FilterTreatmentData;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * The state the reporter client keeps on the server (ReportServlet): treatments, preferences,
 * favourites and the report search by unique identifier.
 */
public class ReportStateJobsTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:statedata";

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

    private static String createReport(String name, String uniqueIdentifier) throws ServerException {
        return ClientSetup.createReport(admin, name, uniqueIdentifier, "SELECT PRODUCT, AMOUNT FROM SALES", dataSourceId);
    }

    @Test
    public void treatmentIsSavedListedAndDeleted() throws Exception {
        String reportId = createReport("Filtered sales", null);
        FilterTreatmentData data = new FilterTreatmentData();
        data.setFilterText("AMOUNT > 5");
        FilterTreatment treatment = new FilterTreatment();
        treatment.setTreatmentName("Big amounts");
        treatment.setFilterTreatmentData(data);

        String id = (String) as(reporter).setReportTreatment("InsertControlType", reportId, treatment);
        assertNotNull(id);
        List<ReportTreatment> listed = reporter.getTreatments(reportId);
        assertEquals(1, listed.size());
        assertEquals("Big amounts", listed.get(0).getTreatmentName());
        assertEquals("ADMIN", listed.get(0).getUser());
        ReportTreatment[] byId = reporter.getTreatmentsByIds(new String[] { id });
        assertEquals("AMOUNT > 5", ((FilterTreatment) byId[0]).getFilterTreatmentData().getFilterText());

        reporter.deleteTreatment(id);
        assertTrue(reporter.getTreatments(reportId).isEmpty());
    }

    @Test
    public void preferenceIsSavedAndReadBack() throws Exception {
        as(reporter).savePreference("STATE_TEST_KEY", "blue");

        assertEquals("blue", reporter.getPreference("STATE_TEST_KEY"));
    }

    @Test
    public void favouriteIsAddedListedAndRemoved() throws Exception {
        String reportId = createReport("Favourite sales", null);

        assertNull(as(reporter).setFavoriteType(1, reportId, "InsertControlType"));
        assertEquals("DUPLICATE", reporter.setFavoriteType(1, reportId, "InsertControlType"));
        assertEquals(Arrays.asList(reportId), reporter.setFavoriteType(1, null, "ReadControlType"));

        reporter.setFavoriteType(1, reportId, "DeleteControlType");
        assertTrue(((List<?>) reporter.setFavoriteType(1, null, "ReadControlType")).isEmpty());
    }

    @Test
    public void reportIsFoundByItsUniqueIdentifier() throws Exception {
        String reportId = createReport("Coded sales", "SALES-001");

        String[][] found = as(reporter).getUniqueIdentifiers(Arrays.asList("SALES-001", "NO-SUCH-CODE"));

        assertArrayEquals(new String[] { reportId, "Coded sales" }, found[0]);
        assertArrayEquals(new String[] { null, null }, found[1]);
    }
}
