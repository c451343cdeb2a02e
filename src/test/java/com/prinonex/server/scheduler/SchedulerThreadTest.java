package com.prinonex.server.scheduler;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * The scheduler thread the server starts (auto-start in SeeMoreData.xml, interval one minute)
 * picks up a schedule that has fallen due by itself, renders the report and mails it (GreenMail
 * on port 25 of 127.0.0.1, the webapp's SMTP host).
 */
public class SchedulerThreadTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:scheduledata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private GreenMail greenMail;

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
    public void dueOnceOffScheduleIsMailedWithoutRunNow() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE STOCK (ITEM VARCHAR(20), QTY INTEGER)",
                "INSERT INTO STOCK VALUES ('Bolts', 40)", "INSERT INTO STOCK VALUES ('Nuts', 70)");
        AdminServerClient admin = ClientSetup.loginAdmin(server);
        String reportId = ClientSetup.createReport(admin, "Stock", null, "SELECT ITEM, QTY FROM STOCK ORDER BY ITEM",
                ClientSetup.createDataSource(admin, "Stock data", DATA_URL));
        ReportDataAccess reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));

        ScheduleRecord record = new ScheduleRecord();
        record.setRepeatFrequency("O");
        record.setOnetimeTime(new Date(System.currentTimeMillis() - 60000));
        ScheduleReportItem item = new ScheduleReportItem();
        item.setReportId(reportId);
        item.setUserName("ADMIN");
        item.setEmailId("stores@example.com");
        item.setOutputFormat("8");
        item.setScheduleRecord(record);
        assertNull(as(reporter).scheduleReport(item, false));

        // the next pass of the thread comes within one interval
        assertTrue("no mail", greenMail.waitForIncomingEmail(150000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("stores@example.com", ((InternetAddress) received.getAllRecipients()[0]).getAddress());
        BodyPart attachment = ((Multipart) received.getContent()).getBodyPart(1);
        assertEquals("Stock.csv", attachment.getFileName());
        String body = GreenMailUtil.getBody(attachment);
        assertTrue(body, body.contains("Bolts") && body.contains("Nuts"));
    }
}
