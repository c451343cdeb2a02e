/*
 * Reads and interprets license data held in the Oracle database through stored procedures.
 * getLicenseValue sends a string to upd_lic and returns its output. getLicenseDetails fetches the
 * lic_info string and hands it to parseLicenseDetails, which recognises three layouts: an "L3:"
 * record, an "ERROR:" record and a plain colon-separated record. getLicenseKey calls
 * get_rpt_details, reads the status in output 19 and, for session-limited statuses, compares the
 * live session count from the environment's session DAO with the limit encoded in the status.
 * Every method takes a connection from getConnection and returns it in a finally block.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.LicenseDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.SessionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LicenseDao extends OracleRepository implements LicenseDAO {

    public LicenseDao(String sourceId) {
        super(sourceId);
    }

    @Override
    public String getLicenseValue(String key, String plainInput) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        Connection connection = null;
        CallableStatement statement = null;
        try {
            connection = dbConnection.getOrOpenConnection();

            statement = connection.prepareCall("{call upd_lic(?,?)}");

            statement.setString(1, plainInput);
            statement.registerOutParameter(2, java.sql.Types.VARCHAR);
            statement.execute();
            return statement.getString(2);
        } finally {
            ServletResponseUtils.closeResources(null, statement, connection, dbConnection);
        }
    }

    @Override
    public LicenseKeyDetails getLicenseDetails(boolean saveDetails) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        CallableStatement statement = null;
        try {
            Connection connection = dbConnection.getOrOpenConnection();
            statement = connection.prepareCall("{? = call lic_info()}");
            statement.registerOutParameter(1, java.sql.Types.VARCHAR);
            statement.execute();
            String string = statement.getString(1);
            return this.parseLicenseDetails(string, saveDetails);
        } finally {
            ServletResponseUtils.closeResources(null, statement, dbConnection);
        }
    }

    /**
     * Fields are split on ":" and most carry a one-character prefix that substring(1) drops. A
     * date that fails yyyy-MM-dd parsing is logged and left null, while a missing token raises
     * IndexOutOfBoundsException from the list.
     */
    private LicenseKeyDetails parseLicenseDetails(String string, boolean saveDetails) throws SQLException {
        LicenseKeyDetails details2 = null;
        // In the "L3:" layout, token 0 is the prefixed date and tokens 1 and 2 go to the
        // constructor as subValue and id. Tokens 3 to 7 are prefixed counts for users, sessions,
        // reports, report pages and report sheets, and token 8 is the prefixed serial.
        if (string.startsWith("L3:")) {
            List<String> tokens = Utils.getValueAsList(string.substring(3), ":");
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(tokens.get(0).substring(1));
            } catch (ParseException e) {
                LogManager.logError("License error", e);
            }
            String id = tokens.get(2);
            String subValue = tokens.get(1);
            int users = Utils.getInt(tokens.get(3).substring(1));
            int sessions = Utils.getInt(tokens.get(4).substring(1));
            int reports = Utils.getInt(tokens.get(5).substring(1));
            int reportPages = Utils.getInt(tokens.get(6).substring(1));
            int reportSheet = Utils.getInt(tokens.get(7).substring(1));
            String serial = tokens.get(8).substring(1);
            String group1 = null;
            // The prefix letter of token 3 picks the model: "C" yields Concurrent, and any other
            // letter yields Named.
            if ("C".equals(tokens.get(3).substring(0, 1))) {
                group1 = "Concurrent";
            } else {
                group1 = "Named";
            }
            details2 = new LicenseKeyDetails(3, 2, subValue, id, group1, 1, serial, date, users, reportPages, reportSheet, sessions, reports);
        } else if (!string.startsWith("ERROR:")) {
            List<String> tokens = Utils.getValueAsList(string, ":");
            Date date2 = null;
            try {
                date2 = new SimpleDateFormat("yyyy-MM-dd").parse(tokens.get(0).substring(1));
            } catch (ParseException e2) {
                LogManager.logError("License error", e2);
            }
            String id2 = tokens.get(2);
            String subValue = tokens.get(1);
            int userCount = Utils.getInt(tokens.get(3).substring(1));
            details2 = new LicenseKeyDetails();
            details2.setDatabaseId(id2);
            details2.setDatabaseName(subValue);
            details2.setAppUsers(userCount);
            details2.setExpiry(date2);
        } else {
            // substring(6) removes the six characters of "ERROR:". The remainder holds the
            // database name, the database id and the message, in that order.
            String tokens2 = string.substring(6);
            List<String> list2 = Utils.getValueAsList(tokens2, ":");
            String id = list2.get(1);
            String subValue = list2.get(0);
            String msg = list2.get(2);
            details2 = new LicenseKeyDetails();
            details2.setDatabaseId(id);
            details2.setDatabaseName(subValue);
            // With saveDetails, the details go to the environment manager's saveDetails and the
            // message is not set. Otherwise the message is kept on the returned object.
            if (saveDetails) {
                this.getEnvironmentManager().saveDetails(details2);
            } else {
                details2.setMessage(msg);
            }
        }
        return details2;
    }

    @Override
    public String getLicenseKey() throws SQLException {
        String licenseKey = null;
        DatabaseConnection dbConnection = this.getConnection();
        CallableStatement statement = null;
        try {
            Connection connection = dbConnection.getOrOpenConnection();
            statement = connection
                    .prepareCall("begin get_rpt_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");
            statement.setString(1, "-1");
            statement.setNull(2, java.sql.Types.VARCHAR);
            statement.setNull(3, java.sql.Types.VARCHAR);
            statement.setNull(4, java.sql.Types.VARCHAR);
            statement.registerOutParameter(5, java.sql.Types.VARCHAR);
            statement.registerOutParameter(6, java.sql.Types.VARCHAR);
            statement.registerOutParameter(7, java.sql.Types.VARCHAR);
            statement.registerOutParameter(8, java.sql.Types.VARCHAR);
            statement.registerOutParameter(9, java.sql.Types.VARCHAR);
            statement.registerOutParameter(10, java.sql.Types.VARCHAR);
            statement.registerOutParameter(11, java.sql.Types.VARCHAR);
            statement.registerOutParameter(12, java.sql.Types.INTEGER);
            statement.registerOutParameter(13, java.sql.Types.VARCHAR);
            statement.registerOutParameter(14, java.sql.Types.VARCHAR);
            statement.registerOutParameter(15, java.sql.Types.VARCHAR);
            statement.registerOutParameter(16, java.sql.Types.VARCHAR);
            statement.registerOutParameter(17, java.sql.Types.INTEGER);
            statement.registerOutParameter(18, java.sql.Types.VARCHAR);
            statement.registerOutParameter(19, java.sql.Types.VARCHAR); // License status
            statement.registerOutParameter(20, java.sql.Types.VARCHAR);
            statement.registerOutParameter(21, java.sql.Types.VARCHAR);
            statement.registerOutParameter(22, java.sql.Types.VARCHAR);
            statement.registerOutParameter(23, java.sql.Types.VARCHAR);
            statement.registerOutParameter(24, java.sql.Types.VARCHAR);
            statement.registerOutParameter(25, java.sql.Types.VARCHAR);
            statement.registerOutParameter(26, java.sql.Types.VARCHAR);
            statement.registerOutParameter(27, java.sql.Types.VARCHAR);
            statement.registerOutParameter(28, java.sql.Types.VARCHAR);
            statement.registerOutParameter(29, java.sql.Types.VARCHAR);
            statement.registerOutParameter(30, java.sql.Types.VARCHAR);
            statement.registerOutParameter(31, java.sql.Types.VARCHAR);
            statement.registerOutParameter(32, java.sql.Types.VARCHAR);
            statement.registerOutParameter(33, java.sql.Types.VARCHAR);
            statement.registerOutParameter(34, java.sql.Types.VARCHAR);
            statement.registerOutParameter(35, java.sql.Types.INTEGER);
            statement.registerOutParameter(36, java.sql.Types.VARCHAR);
            statement.registerOutParameter(37, java.sql.Types.VARCHAR);
            statement.registerOutParameter(38, java.sql.Types.VARCHAR);
            // Outputs 39 to 43 and 44 to 53 are all INTEGER, registered in two runs of five and
            // ten.
            for (int i = 0; i < 5; i++) {
                statement.registerOutParameter(39 + i, java.sql.Types.INTEGER);
            }
            for (int i = 0; i < 10; i++) {
                statement.registerOutParameter(44 + i, java.sql.Types.INTEGER);
            }
            statement.registerOutParameter(54, java.sql.Types.VARCHAR);
            statement.registerOutParameter(55, java.sql.Types.INTEGER);
            statement.registerOutParameter(56, java.sql.Types.INTEGER);
            statement.registerOutParameter(57, java.sql.Types.VARCHAR);

            statement.execute();

            String rs = null;
            rs = statement.getString(19);
            // For an "N" status, characters 1 to 5 hold the session limit and the text from index
            // 7 holds a code; the character at index 6 is skipped. For "N00020x00000", max is 20
            // and the code "00000" triggers the session check. Any other code is returned
            // unchanged.
            if (rs.startsWith("N")) {
                int max = Integer.parseInt(rs.substring(1, 6));
                String valueOf = rs.substring(7);
                
                if (valueOf.equals("00000")) {
                    // Counting sessions needs a running SessionManager; without one, 425:22 is
                    // returned. A count above max gives 425:21. A count equal to or below max
                    // leaves the key null, so output 57 is used.
                    if (SessionManager.getInstance() != null) {
                        int subValue = ServerManager.getInstance().getEnvironment(sourceId).getDaoFactory().getSessionDAO().countSessions();
                        if (subValue > max) {
                            licenseKey = "425:21";
                        }
                    } else {
                        licenseKey = "425:22";
                    }
                } else {
                    licenseKey = valueOf;
                }
            } else if (rs.startsWith("C")) {
                int max = Integer.parseInt(rs.substring(1, 6));
                if (SessionManager.getInstance() != null) {
                    int subValue = ServerManager.getInstance().getEnvironment(sourceId).getDaoFactory().getSessionDAO().countSessions();
                    if (subValue > max) {
                        licenseKey = "425:21";
                    }

                } else {
                    licenseKey = "425:22";
                }
            } else if (rs.startsWith("L3:")) {
                licenseKey = this.resolveLicenseStatus(sourceId,rs);
            } else if (!Utils.checkEqualsIgnoreNullAndCase(rs, "X:9999")) {
                licenseKey = rs;
            }

            // Fallback order: a code from the status wins, then output 57, then an empty string,
            // so a normal return is never null.
            if (licenseKey == null) {
                licenseKey = statement.getString(57);
            }
            if (licenseKey == null) {
                licenseKey = "";
            }

        } finally {
            ServletResponseUtils.closeResources(null, statement, dbConnection);
        }

        return licenseKey;
    }

    /**
     * Expects "L3:" followed by colon-separated tokens, where the second token is a one-letter
     * prefix plus the session limit. For "L3:abc:U00005", the tokens are "abc" and "U00005", max
     * is 5, and the same session check as in getLicenseKey runs. With a single token, the text
     * after "L3:" is logged and returned as the key.
     */
    private String resolveLicenseStatus(String sourceId, String rs) throws SQLException {
        String licenseKey = null;
        String valueOf = rs.substring(3);
        List<String> tokens = Utils.getValueAsList(valueOf, ":");
        if (tokens.size() > 1) {
            int max = Integer.parseInt(tokens.get(1).substring(1));
            if (SessionManager.getInstance() != null) {
                int subValue = ServerManager.getInstance().getEnvironment(sourceId).getDaoFactory().getSessionDAO().countSessions();
                if (subValue > max) {
                    licenseKey = "425:21";
                }

            } else {
                licenseKey = "425:22";
            }
        } else {
            LogManager.logDebug("Lic check failed: " + valueOf);
            licenseKey = valueOf;
        }
        return licenseKey;
    }

    @Override
    public void refreshLicense() throws SQLException {
        throw new UnsupportedOperationException();
    }
}
