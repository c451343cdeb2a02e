package com.prinonex.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinonex.common.EmailConfiguration;
import com.prinonex.common.Pop3Configuration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMTPConfiguration;
import com.prinonex.common.ServerException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class MailManagerTest {

    private GreenMail greenMail;
    private EmailConfiguration emailConfig;
    private MailManager mailManager;

    @Before
    public void setUp() {
        SMDResourceBundle.setInstance(new SMDResourceBundle(empty(), empty(), empty(), empty(), "en"));
        // MailManager sets only mail.smtp.host, so the mail goes to the SMTP default port 25
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        try {
            greenMail.start();
        } catch (RuntimeException e) {
            Assume.assumeNoException("port 25 not available", e);
        }
        SMTPConfiguration smtp = new SMTPConfiguration();
        smtp.setServer("127.0.0.1");
        smtp.setUser("scheduler");
        smtp.setFromEmail("reports@example.com");
        emailConfig = new EmailConfiguration(smtp, new Pop3Configuration());
        emailConfig.setDefaultDomain("example.com");
        SMDDatabaseConfiguration dbConfig = new SMDDatabaseConfiguration();
        dbConfig.setEmailConfiguration(emailConfig);
        mailManager = new MailManager(dbConfig);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void textMailReachesTheRecipientFromTheConfiguredSender() throws Exception {
        mailManager.sendText(Arrays.asList("ops@example.com"), "Daily sales", "<b>done</b>");

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Daily sales", received[0].getSubject());
        assertEquals("reports@example.com", ((InternetAddress) received[0].getFrom()[0]).getAddress());
        assertEquals("ops@example.com", ((InternetAddress) received[0].getAllRecipients()[0]).getAddress());
    }

    @Test
    public void reportGoesAsAttachmentToBareNameInDefaultDomain() throws Exception {
        mailManager.sendToRecipients(Arrays.asList("ops"), Collections.<String>emptyList(),
                Collections.<String>emptyList(), "Report", "see attached", 1, "sales.csv", "text/csv",
                "a,b;1,2".getBytes());

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("ops@example.com", ((InternetAddress) received[0].getAllRecipients()[0]).getAddress());
        BodyPart attachment = ((Multipart) received[0].getContent()).getBodyPart(1);
        assertEquals("sales.csv", attachment.getFileName());
        assertEquals("a,b;1,2", GreenMailUtil.getBody(attachment));
    }

    @Test
    public void addressOutsideValidDomainsIsRefusedAndNothingSent() throws Exception {
        emailConfig.setValidDomains(Arrays.asList("example.com"));
        emailConfig.setDomainValidationEnabled(true);
        try {
            mailManager.sendToRecipients(Arrays.asList("ops@example.com", "x@other.org"),
                    Collections.<String>emptyList(), Collections.<String>emptyList(), "Report", "text", 1,
                    "r.txt", "text/plain", null);
            fail("an address outside the valid domains must be refused");
        } catch (ServerException expected) {
            assertEquals(0, greenMail.getReceivedMessages().length);
        }
    }

    private static InputStream[] empty() {
        return new InputStream[] { new ByteArrayInputStream(new byte[0]) };
    }
}
