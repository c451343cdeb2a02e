package com.prinonex.server.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.backup.ServerClient;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.JettyTestServer;

/**
 * The reporter client's first requests against the web application in an embedded Jetty.
 */
public class ReportServletTest {

    private static final String ADMIN_LOGIN = "ADMIN";
    private static final String ADMIN_PASSWORD = "admin";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static ReportDataAccess client;

    @BeforeClass
    public static void createClient() throws Exception {
        client = new ReportDataAccess(new URL(server.getBaseUrl()), ApplicationContext.create(null, null));
        ServerClient.setInstance(client);
    }

    @Test
    public void startupReadsConfigurationAndListsEnvironments() throws Exception {
        String[][] environments = client.getReportDatabases();

        assertTrue(environments.length > 0);
    }

    @Test
    public void firstAdministratorLogsIn() throws Exception {
        Object[] reply = (Object[]) client.loginUser(ADMIN_LOGIN, ADMIN_PASSWORD, null, "en");

        UserInfo user = (UserInfo) reply[0];
        assertTrue(user.getMsg(), user.isValidUser());
        assertEquals(ADMIN_LOGIN, user.getUserName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Object[] reply = (Object[]) client.loginUser(ADMIN_LOGIN, ADMIN_PASSWORD + "x", null, "en");

        UserInfo user = (UserInfo) reply[0];
        assertFalse(user.isValidUser());
        assertEquals(SMDResourceBundle.getInstance().getServerString("LoginManager.invalidPassword.msg"), user.getMsg());
    }
}
