package com.prinonex.server.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.ReportUser;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.JettyTestServer;

/**
 * Administration jobs of ReportAdminServlet through the admin client, in-process.
 */
public class ReportAdminServletTest {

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

    private static List<String> loginIds() throws Exception {
        ServerClient.setInstance(admin);
        List<String> ids = new ArrayList<String>();
        for (Object user : admin.sendListRequest(228, null))
            ids.add(((ReportUser) user).getLoginId());
        return ids;
    }

    private static UserInfo reporterLogin(String login, String password) throws Exception {
        ReportDataAccess reporter = new ReportDataAccess(new URL(server.getBaseUrl()), ApplicationContext.create(null, null));
        ServerClient.setInstance(reporter);
        return (UserInfo) ((Object[]) reporter.loginUser(login, password, null, "en"))[0];
    }

    private static void createUser(String login, String password) throws Exception {
        List<String> groups = new ArrayList<String>();
        groups.add("ALL USERS");
        ReportUser user = new ReportUser();
        user.setLoginId(login);
        user.setFirstName("Jane");
        user.setLastName("Doe");
        user.setPassword(password);
        user.setUserType(true, false, false);
        user.setGroups(groups);
        ServerClient.setInstance(admin);
        admin.setReportUserControl("InsertControlType", login, user);
    }

    @Test
    public void createdUserIsListedAndLogsIn() throws Exception {
        createUser("JANE", "secret");

        assertTrue(loginIds().contains("JANE"));
        UserInfo jane = reporterLogin("JANE", "secret");
        assertTrue(jane.getMsg(), jane.isValidUser());
    }

    @Test
    public void deletedUserIsGoneAndCannotLogIn() throws Exception {
        createUser("JOHN", "secret");

        ServerClient.setInstance(admin);
        admin.setReportUserControl("DeleteControlType", "JOHN", null);

        assertFalse(loginIds().contains("JOHN"));
        assertFalse(reporterLogin("JOHN", "secret").isValidUser());
    }
}
