package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.MasterKey;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotField;
import com.prinonex.common.PivotMeasure;
import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * A report whose pivot runs on the server: the client gets the pivoted grid, and a drill on one
 * cell (request 128 through the client's PivotManager) returns the source rows behind it with
 * their master keys.
 */
public class PivotDrillTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:pivotdata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    @Test
    public void drillOnAServerPivotCellReturnsItsSourceRows() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (ID INTEGER, REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES (1, 'NORTH', 'Tea', 10)", "INSERT INTO SALES VALUES (2, 'NORTH', 'Coffee', 20)",
                "INSERT INTO SALES VALUES (3, 'NORTH', 'Tea', 5)", "INSERT INTO SALES VALUES (4, 'SOUTH', 'Tea', 30)");
        AdminServerClient admin = ClientSetup.loginAdmin(server);
        AdminReportDetails definition = new AdminReportDetails();
        definition.setNewReport(true);
        definition.setType(33);
        definition.setName("Sales pivot");
        definition.setTitle("Sales pivot");
        definition.setSqlText("SELECT ID, REGION, PRODUCT, AMOUNT FROM SALES ORDER BY ID");
        definition.setDatasourceId(ClientSetup.createDataSource(admin, "Pivot sales", DATA_URL));
        definition.setMasterKeys(new ArrayList<MasterKey>(Arrays.asList(new MasterKey("ID", "SALE_ID"))));
        PivotConfiguration pivot = new PivotConfiguration();
        pivot.setRowFields(new ArrayList<PivotField>(Arrays.asList(new PivotField("REGION"))));
        pivot.setPivots(new ArrayList<PivotField>(Arrays.asList(new PivotField("PRODUCT"))));
        pivot.setMeasures(new ArrayList<PivotMeasure>(Arrays.asList(new PivotMeasure("AMOUNT", "Sum"))));
        pivot.setShowGrandTotal(true);
        pivot.setExecuteOnServer(true);
        definition.setPivotConfig(pivot);
        String[] reply = as(admin).importReport(definition);
        assertNull(reply[0], reply[0]);

        ReportDataAccess reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        ReportDetails report = as(reporter).getReport(reply[1], null, null, false, false);

        // REGION, Coffee, Tea, row total; NORTH, SOUTH and the grand total
        assertTrue(report.isPivot());
        List<List<Object>> grid = report.getReportData().getData();
        assertEquals(3, grid.size());
        assertEquals(Arrays.<Object>asList("NORTH", 20, 15, 35), grid.get(0));
        ReportDetails detail = PivotManager.pivotDrillDetails(grid, report, 0, 2); // NORTH, Tea

        assertEquals(Arrays.asList(Arrays.<Object>asList(1, "NORTH", "Tea", 10), Arrays.<Object>asList(3, "NORTH", "Tea", 5)),
                detail.getReportData().getData());
        assertEquals(Arrays.asList("SALE_ID"), detail.getReportData().getMasterKeysData().getKeyNames());
        assertEquals(Arrays.asList(Arrays.<Object>asList(1), Arrays.<Object>asList(3)),
                detail.getReportData().getMasterKeysData().getKeys());
    }
}
