package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.Pop3Configuration;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDatabaseConfiguration;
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
    private static String dataSourceId;

    private GreenMail greenMail;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('Tea', 10)", "INSERT INTO SALES VALUES ('Coffee', 20)");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        dataSourceId = ClientSetup.createDataSource(admin, "Mail data", DATA_URL);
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

        reporter.runScheduledReport(id);

        assertTrue("no mail", greenMail.waitForIncomingEmail(20000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        BodyPart attachment = ((Multipart) received.getContent()).getBodyPart(1);
        assertEquals("Mailed_sales.csv", attachment.getFileName());
        String body = GreenMailUtil.getBody(attachment);
        assertTrue(body, body.contains("Tea") && body.contains("Coffee"));
    }
    /**
     * An e-mail report request in the POP3 box, fetched by the scheduler thread: its first pass had
     * no POP3 details (none shipped); once the configuration dialog saves them (511, no restart), a
     * pass fetches the box, skips a mail without a subject and answers the request after it with the
     * report's rows for its REGION, in the report's own format; later Saves leave one scheduler loop.
     */
    @Test
    public void mailedRequestIsAnsweredAfterPop3IsSaved() throws Exception {
        GreenMail pop3 = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort());
        pop3.start();
        try {
            System.setProperty("mail.pop3.port", String.valueOf(pop3.getPop3().getPort()));
            ClientSetup.execute(DATA_URL, "CREATE TABLE ORDERS (REGION VARCHAR(20), PRODUCT VARCHAR(20))",
                    "INSERT INTO ORDERS VALUES ('NORTH', 'Tea')", "INSERT INTO ORDERS VALUES ('SOUTH', 'Rice')");
            AdminReportDetails report = new AdminReportDetails();
            report.setNewReport(true);
            report.setType(33);
            report.setName("Regional");
            report.setUniqueIdentifier("REGIONAL");
            report.setSqlText("SELECT PRODUCT FROM ORDERS WHERE REGION = <<REGION>>");
            report.setDatasourceId(dataSourceId);
            report.setGroups(Arrays.asList("ALL USERS"));
            assertNull(as(admin).importReport(report)[0]);
            ReportUser user = new ReportUser();
            user.setLoginId("FIELD");
            user.setPassword("field");
            user.setEmail("field@example.com");
            user.setUserType(false, false, false, false, true);
            user.setGroups(Arrays.asList("ALL USERS"));
            assertNull(admin.setReportUserControl("InsertControlType", "FIELD", user));

            GreenMailUser box = pop3.setUser("requests@example.com", "requests", "secret");
            for (String subject : new String[] { null, "REPORT=REGIONAL, REGION=NORTH" }) {
                MimeMessage request = new MimeMessage((Session) null);
                request.setFrom(new InternetAddress("field@example.com"));
                request.setSubject(subject);
                request.setText("request");
                box.deliver(request);
            }
            SMDConfigData data = admin.getConfig();
            SMDDatabaseConfiguration env = data.getSMDConfiguration().getDatabase("1");
            env.setEmailReportEnabled(true);
            Pop3Configuration pop3Config = new Pop3Configuration();
            pop3Config.setServer("127.0.0.1");
            pop3Config.setUser("requests");
            pop3Config.setPassword("secret");
            env.getEmailConfiguration().setPop3Config(pop3Config);
            admin.setConfig(data);

            // the scheduler thread's next pass comes within one interval
            assertTrue("no reply", greenMail.waitForIncomingEmail(150000, 1));
            MimeMessage reply = greenMail.getReceivedMessages()[0];
            assertEquals("field@example.com", ((InternetAddress) reply.getAllRecipients()[0]).getAddress());
            BodyPart attachment = ((Multipart) reply.getContent()).getBodyPart(0);
            assertEquals("Regional.html", attachment.getFileName());
            String body = GreenMailUtil.getBody(attachment);
            assertTrue(body, body.contains("Tea"));
            assertFalse(body, body.contains("Rice"));

            // each further Save cancels the scheduler loop and starts one again: one loop runs, one reply
            for (int save = 0; save < 5; save++) {
                admin.setConfig(data);
                Thread.sleep(500);
            }
            assertEquals(1, Thread.getAllStackTraces().values().stream()
                    .filter(stack -> Arrays.toString(stack).contains("SchedulerThread$1.run")).count());
            assertEquals(1, greenMail.getReceivedMessages().length);
        } finally {
            pop3.stop();
        }
    }
}
