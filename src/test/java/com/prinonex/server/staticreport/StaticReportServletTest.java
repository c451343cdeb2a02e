package com.prinonex.server.staticreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.server.JettyTestServer;

/**
 * The 006 servlets of the web application and their pages, without a licence key: static and open
 * reports get the code's own no-licence refusal; the key servlet answers with a code.
 */
public class StaticReportServletTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    @Test
    public void staticReportIsRefusedByTheLicenceOnTheErrorPage() throws Exception {
        HttpURLConnection conn = post("StaticReportServlet", "report=R1&login=ADMIN");
        assertEquals(200, conn.getResponseCode());
        String body = read(conn);
        assertTrue(body, body.contains("<p>Static Report not supported.</p>"));
    }

    /** The servlet's own page reopens its URL with window.open, a GET: the same servlet answers it. */
    @Test
    public void staticReportAnswersAGet() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl()
                + "StaticReportServlet?report=R1&login=ADMIN").openConnection();
        assertEquals(200, conn.getResponseCode());
        String body = read(conn);
        assertTrue(body, body.contains("<p>Static Report not supported.</p>"));
    }

    @Test
    public void staticKeyServletAnswersWithACode() throws Exception {
        HttpURLConnection conn = post("StaticKeyServlet", "login=ADMIN");
        assertEquals(200, conn.getResponseCode());
        assertEquals("text/html", conn.getContentType());
        String body = read(conn);
        assertFalse(body.isEmpty() || body.equals("Unable to get report"));
    }

    @Test
    public void openReportIsRefusedByTheLicence() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl()
                + "OpenReportServlet?login=ADMIN&report=R1").openConnection();
        assertEquals(200, conn.getResponseCode());
        String body = read(conn);
        assertTrue(body, body.equals("Open Report not supported")
                || body.equals("Open Report not enabled, please contact your Administrator"));
    }

    @Test
    public void openReportPageHoldsTheApplet() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "OpenReport.html?report=R1")
                .openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(read(conn).contains("code=\"com.prinonex.openreport.OpenReportApplet\""));
    }

    /** Static and open report URLs may carry the user's password: the server log keeps it out. */
    @Test
    public void passwordOfAReportUrlIsNotLogged() throws Exception {
        final List<String> log = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("com.prinonex.server").addHandler(handler);
        try {
            for (String servlet : new String[] { "StaticReportServlet", "OpenReportServlet" })
                read((HttpURLConnection) new URL(server.getBaseUrl() + servlet
                        + "?report=R1&login=ADMIN&password=admin").openConnection());
        } finally {
            Logger.getLogger("com.prinonex.server").removeHandler(handler);
        }
        String text = log.toString();
        assertTrue(text, text.contains("STATIC_REPORT: Calling URL: ") && text.contains("OPEN_REPORT: Calling URL: "));
        assertTrue(text, text.contains("login=ADMIN&password=***"));
        assertFalse(text, text.contains("password=admin"));
    }

    @Test
    public void staticReportParameterWithAPlusSignIsReadAsPosted() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "C++ ");
        assertEquals("C++", new StaticReportServlet().getParameterDecoded(request, "password"));
    }

    private static HttpURLConnection post(String servlet, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + servlet).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return conn;
    }

    private static String read(HttpURLConnection conn) throws Exception {
        return new String(conn.getInputStream().readAllBytes(), "UTF-8");
    }
}
