package com.prinonex.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataSource;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;

/**
 * The set-up the server job tests share: a data database the test makes, the two clients logged in
 * as the first administrator, and data sources and reports made through the admin client.
 */
public final class ClientSetup {

    private ClientSetup() {
    }

    /** The clients keep the session cookie through the shared instance, so it must be the sender. */
    public static <T extends ServerClient> T as(T client) {
        ServerClient.setInstance(client);
        return client;
    }

    /** Runs the statements on an HSQLDB database (user sa, no password). */
    public static void execute(String url, String... statements) throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
            for (String sql : statements)
                stmt.execute(sql);
        }
    }

    public static AdminServerClient loginAdmin(JettyTestServer server) throws Exception {
        AdminServerClient admin = new AdminServerClient(new URL(server.getBaseUrl()), ApplicationContext.create(null, null));
        admin.setCookiesEnabled(true);
        UserInfo user = (UserInfo) ((Object[]) as(admin).login("ADMIN", "admin", "1", "en"))[0];
        assertTrue(user.getMsg(), user.isValidUser());
        return admin;
    }

    public static ReportDataAccess loginReporter(JettyTestServer server, ApplicationContext context) throws Exception {
        ReportDataAccess reporter = new ReportDataAccess(new URL(server.getBaseUrl()), context);
        reporter.setCookiesEnabled(true);
        UserInfo user = (UserInfo) ((Object[]) as(reporter).loginUser("ADMIN", "admin", null, "en"))[0];
        assertTrue(user.getMsg(), user.isValidUser());
        context.setUserInfo(user); // as the client's LoginDialog does after the login
        return reporter;
    }

    public static DataSource dataSource(String name, String url) {
        DataSource ds = new DataSource();
        ds.setName(name);
        ds.setDriver("org.hsqldb.jdbcDriver");
        ds.setUrl(url);
        ds.setUser("sa");
        ds.setPassword("");
        return ds;
    }

    public static String createDataSource(AdminServerClient admin, String name, String url) throws ServerException {
        String id = (String) as(admin).setDataSourceControl("InsertControlType", null, dataSource(name, url));
        assertNotNull(id);
        return id;
    }

    /** Saves a new report (type 33) with the SQL on the data source and returns its id. */
    public static String createReport(AdminServerClient admin, String name, String uniqueIdentifier, String sql,
            String dataSourceId) throws ServerException {
        AdminReportDetails details = new AdminReportDetails();
        details.setNewReport(true);
        details.setType(33);
        details.setName(name);
        details.setTitle(name);
        details.setUniqueIdentifier(uniqueIdentifier);
        details.setSqlText(sql);
        details.setDatasourceId(dataSourceId);
        String[] reply = as(admin).importReport(details);
        assertNull(reply[0], reply[0]);
        assertNotNull(reply[1]);
        return reply[1];
    }
}
