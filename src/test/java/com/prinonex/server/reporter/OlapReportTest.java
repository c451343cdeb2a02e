package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.ReportData;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.olap.OlapService;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * An OLAP data source (type 8) on Mondrian, the olap4j driver of Debian's libmondrian-java: a
 * one-cube schema over a table the test makes; its metadata (521) and an OLAP report (type 40)
 * whose MDX the server runs.
 */
public class OlapReportTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:olapdata";
    private static final String SCHEMA = "<Schema name=\"Demo\"><Cube name=\"Sales\"><Table name=\"SALES\"/>"
            + "<Dimension name=\"Region\"><Hierarchy hasAll=\"true\"><Level name=\"Region\" column=\"REGION\"/></Hierarchy></Dimension>"
            + "<Measure name=\"Amount\" column=\"AMOUNT\" aggregator=\"sum\"/></Cube></Schema>";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    @Test
    public void cubeIsReadAndMdxReportRunsOnMondrian() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('North', 10)", "INSERT INTO SALES VALUES ('North', 20)",
                "INSERT INTO SALES VALUES ('South', 5)");
        File schema = new File(server.getHome(), "schema.xml");
        Files.write(schema.toPath(), SCHEMA.getBytes("UTF-8"));
        AdminServerClient admin = ClientSetup.loginAdmin(server);
        DataSource source = ClientSetup.dataSource("Cube", "jdbc:mondrian:Jdbc=" + DATA_URL
                + ";JdbcUser=sa;JdbcDrivers=org.hsqldb.jdbcDriver;Catalog=" + schema.toURI());
        source.setType(8);
        source.setDriver("mondrian.olap4j.MondrianOlap4jDriver");
        String sourceId = (String) as(admin).setDataSourceControl("InsertControlType", null, source);
        AdminReportDetails report = new AdminReportDetails();
        report.setNewReport(true);
        report.setType(40);
        report.setName("Sales by region");
        report.setSqlText("SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[Region].Members} ON ROWS FROM [Sales]");
        report.setDatasourceId(sourceId);
        String reportId = as(admin).importReport(report)[1];
        ReportDataAccess reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));

        OLAPMetaData.OLAPCube cube = OlapService.getInstance().getCube(sourceId, null, "Sales");
        assertEquals("Region", cube.getDimensions().get(0).getName());
        assertEquals("Amount", cube.getMeasures().get(0).getName());

        ReportData data = as(reporter).getReport(reportId, null, null, false, false).getReportData();
        assertNotNull(data.getOlapData());
        assertEquals("North", data.getData().get(0).get(0));
        assertEquals("30", data.getData().get(0).get(1));
        assertEquals("South", data.getData().get(1).get(0));
        assertEquals("5", data.getData().get(1).get(1));
    }
}
