package com.prinonex.server.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.server.JettyTestServer;

/**
 * Audit log, cache and session requests of ReportAdminServlet through the admin client's own
 * request methods, in-process.
 */
public class AdminOperationsTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;

    @BeforeClass
    public static void logIn() throws Exception {
        admin = new AdminServerClient(new URL(server.getBaseUrl()), ApplicationContext.create(null, null));
        admin.setCookiesEnabled(true);
        ServerClient.setInstance(admin);
        UserInfo user = (UserInfo) ((Object[]) admin.login("ADMIN", "admin", "1", "en"))[0];
        assertTrue(user.getMsg(), user.isValidUser());
    }

    /** 258: a new audit record gets a fresh id, after the one the login wrote; a given id comes back. */
    @Test
    public void auditEventIsRecordedAfterTheLoginRecord() throws Exception {
        int first = Integer.parseInt(admin.logAudit(null, "REPORT_VIEWED", "1", "1", "Report", "test"));
        int second = Integer.parseInt(admin.logAudit(null, "REPORT_VIEWED", "1", "1", "Report", "again"));

        assertTrue(first > 1);
        assertEquals(first + 1, second);
        assertEquals(String.valueOf(second), admin.logAudit(String.valueOf(second), "REPORT_VIEWED", "1", "1", "Report", "edited"));
    }

    /** 259 and 260 as AuditLogDialog and RunReportLogDialog send them: a date clears, days are refused. */
    @Test
    public void logsAreClearedBeforeADateAndADayCountIsRefused() throws Exception {
        assertNull(admin.clearAuditLog("2000-01-01"));
        assertNull(admin.clearRunReportLog("2000-01-01"));
        try {
            admin.clearAuditLog("30");
            fail("day count taken as a date");
        } catch (ServerException e) {
            // the server checks the format
        }
    }

    /** 241 as ClearCacheDialog sends it: the files go in the background, the reply is empty. */
    @Test
    public void cacheIsClearedWithAnEmptyReply() throws Exception {
        assertNull(admin.clearCache(-1));
    }

    /** 267 as ActiveUsersDialog sends it: the logged-in administrator's session is listed. */
    @Test
    public void activeSessionsListTheLoggedInAdministrator() throws Exception {
        List<List<Object>> users = admin.getActiveUsers();

        assertEquals(1, users.size());
        assertEquals("ADMIN", users.get(0).get(0));
        assertEquals("Admin", users.get(0).get(2));
    }

    /** MapTileServlet as TileReportView asks it (601): a tile in the disk cache under the home is served, no network. */
    @Test
    public void mapTileIsServedFromTheDiskCache() throws Exception {
        File dir = new File(server.getHome(), "map/openstreet/Z5");
        dir.mkdirs();
        byte[] tile = new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        Files.write(new File(dir, "T3_4.png").toPath(), tile);

        InputStream in = new URL(server.getBaseUrl() + "MapTileServlet?RequestType=601&Provider=1&x=3&y=4&z=5").openStream();
        byte[] served = in.readAllBytes();
        in.close();

        assertArrayEquals(tile, served);
    }
}
