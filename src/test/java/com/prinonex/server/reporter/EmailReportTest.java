package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.Utils;
import com.prinonex.export.ReportExporter;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * Reports by mail through the servlets: the server's SMTP host is the 127.0.0.1 of the webapp's
 * SeeMoreData.xml, and MailManager always sends to port 25, where GreenMail listens.
 */
public class EmailReportTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:maildata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;
    private static ReportDataAccess reporter;
    private static String reportId;

    private GreenMail greenMail;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('Tea', 10)", "INSERT INTO SALES VALUES ('Coffee', 20)");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        String dataSourceId = ClientSetup.createDataSource(admin, "Mail data", DATA_URL);
        reportId = ClientSetup.createReport(admin, "Mailed sales", null, "SELECT PRODUCT, AMOUNT FROM SALES ORDER BY AMOUNT",
                dataSourceId);
    }

    @Before
    public void startMail() {
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        try {
            greenMail.start();
        } catch (RuntimeException e) {
            Assume.assumeNoException("port 25 not available", e);
        }
    }

    @After
    public void stopMail() {
        greenMail.stop();
    }

    @Test
    public void reportRenderedByTheClientIsMailedAsAttachment() throws Exception {
        ReportDetails report = as(reporter).getReport(reportId, null, null, false, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportExporter.exportDetails(report, new HashMap<String, Object>(), 8, out);
        String fileName = ReportExporter.buildFileNameForType(report, 8, report.getParameterValueMap());

        // in the order EmailDialog sends them
        List<Object> fields = new ArrayList<Object>();
        fields.add("admin@example.com");
        fields.add(Arrays.asList("ops@example.com"));
        fields.add(Collections.emptyList());
        fields.add(Collections.emptyList());
        fields.add("1");
        fields.add("Sales figures");
        fields.add("see attached");
        fields.add(fileName);
        fields.add("8");
        fields.add(Utils.compress(out.toByteArray()));
        fields.add(report.getId());
        reporter.sendEmail(fields);

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertTrue(received[0].getSubject(), received[0].getSubject().endsWith("Sales figures"));
        assertEquals("ops@example.com", ((InternetAddress) received[0].getAllRecipients()[0]).getAddress());
        BodyPart attachment = ((Multipart) received[0].getContent()).getBodyPart(1);
        assertEquals("Mailed_sales.csv", attachment.getFileName());
        String body = GreenMailUtil.getBody(attachment);
        assertTrue(body, body.contains("Tea") && body.contains("Coffee"));
    }

    @Test
    public void scheduleRunNowRendersAndMailsTheReport() throws Exception {
        ScheduleRecord record = new ScheduleRecord();
        record.setRepeatFrequency("D");
        record.setDailyHour(6);
        ScheduleReportItem item = new ScheduleReportItem();
        item.setReportId(reportId);
        item.setUserName("ADMIN");
        item.setEmailId("ops@example.com");
        item.setOutputFormat("8");
        item.setScheduleRecord(record);
        assertNull(as(reporter).scheduleReport(item, false));
        String id = reporter.getScheduledReports().get(0).getId();

        reporter.deleteItem(id);

        assertTrue("no mail", greenMail.waitForIncomingEmail(20000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        BodyPart attachment = ((Multipart) received.getContent()).getBodyPart(1);
        assertEquals("Mailed_sales.csv", attachment.getFileName());
        String body = GreenMailUtil.getBody(attachment);
        assertTrue(body, body.contains("Tea") && body.contains("Coffee"));
    }
}
