/*
 * Records web sessions as rows in rpt_session, one row per touch, holding the login, session id
 * and creation time. Each method gets or opens a connection, runs one QueryRunner statement,
 * commits when it writes, and releases the connection in a finally block. setSessionsEnabled
 * prunes rows by age, and invalidateSession removes rows by session id.
 */
package com.prinonex.server.repository.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;

import com.prinonex.server.repository.base.SessionDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;

/**
 * Oracle DAO repository.
 */
public class SessionDao extends OracleRepository implements SessionDAO {

    public SessionDao(String source) {
        super(source);
    }

    @Override
    public int countSessions() throws SQLException {


        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // Counts every row in the table, with no filter by login or age. The driver-specific
            // numeric result is narrowed through Number.
            return ((Number) run.query(c, "select count(*) from rpt_session", new ScalarHandler())).intValue();

        } finally {
            releaseConnection(connection);
        }


    }

    @Override
    public void touchSession(String login, String session) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // Every call inserts a new row stamped with the server's current time and never
            // updates an existing one, so repeated touches of the same session add repeated rows.
            run.update(c, "insert into rpt_session (login, sess_id, created) values (?,  ?, ?)", new Object[]{
                    login,
                    session,
                    new Timestamp(System.currentTimeMillis())
            });
            // Commits only this insert; releaseConnection then runs even if the insert or commit
            // throws.
            c.commit();

        } finally {
            releaseConnection(connection);
        }

    }

    @Override
    public void setSessionsEnabled(boolean enabled) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // enabled: drop sessions older than one day; otherwise drop all existing sessions
            long timestampToCompare = (enabled ? (System.currentTimeMillis() - (24 * 60 * 60 * 1000)) : System.currentTimeMillis());

            // Only rows strictly older than the cutoff are removed; a row created at exactly that
            // instant stays.
            run.update(c, "delete from rpt_session where created < ?", new Object[]{
                    new Timestamp(timestampToCompare)
            });
            c.commit();

        } finally {
            releaseConnection(connection);
        }
    }

    @Override
    public void invalidateSession(String session) throws SQLException {
        DatabaseConnection connection = getConnection();

        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // Removes every row with this session id, which can be several because touchSession
            // inserts a row on each call.
            run.update(c, "delete from rpt_session where sess_id = ?", session);
            c.commit();

        } finally {
            releaseConnection(connection);
        }
    }

}
