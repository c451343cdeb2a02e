/*
 * Manages login sessions as rows in the rpt_session table through direct JDBC calls. Each method
 * acquires a pooled connection, runs one statement, commits where it writes and releases the
 * connection. Expiry works by deleting rows older than a cutoff.
 */
package com.prinonex.server.repository.hibernate;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;

import org.apache.commons.dbutils.handlers.ScalarHandler;

public class SessionDAO  extends HibernateDAOBase implements com.prinonex.server.repository.base.SessionDAO
{


	public SessionDAO(HibernateDAOFactory factory)
	{
		super(factory);
	}

	public int countSessions() throws SQLException
	{
    DatabaseConnection dc = acquireConnection();      
    Connection conn = dc.getConnection();

    String sql = "select count(*) from rpt_session";

    Object value = ServerManager.getInstance().createQueryRunner().query(conn, sql, new ScalarHandler() );
    // COUNT(*) comes back as a Number whose concrete class depends on the driver, so it is
    // narrowed through Number rather than cast to a specific type.
    int rv = ((Number)value).intValue();

    releaseConnection(dc);

		return rv;
	}

	public void touchSession(String user, String id) throws SQLException
	{
    DatabaseConnection dc = acquireConnection();
    try
    {
      Connection conn = dc.getConnection();

      // Every call inserts a fresh row stamped with the current time; no existing row for the same
      // id is updated.
      String insertSql = "insert into rpt_session (login, SESSION_ID, created_date) values (?,  ?, ?)";
      ServerManager.getInstance().createQueryRunner().update(conn, insertSql, new Object[]{user, id, new Timestamp(System.currentTimeMillis()) }) ;
      conn.commit();
    }
    finally
    {
      releaseConnection(dc);
    }

	}

	public void setSessionsEnabled(boolean enable) throws SQLException
	{
		long expireDate = 0;
    if ( enable )
    {
      // Enabling removes only sessions created more than a day ago (86,400,000 ms). Disabling uses
      // the current time as the cutoff, so every existing session row is removed.
      expireDate = System.currentTimeMillis() - (1000 * 60 * 60 * 24); //expiry
    }
    else
    {
      expireDate = System.currentTimeMillis(); //expiry is now
    }

    DatabaseConnection dc = acquireConnection();
    Connection conn = dc.getConnection();

    String delSql = "delete from rpt_session where created_date < ?";
    ServerManager.getInstance().createQueryRunner().update(conn, delSql, new Timestamp(expireDate));

    conn.commit();

    releaseConnection(dc);
	}

	public void invalidateSession(String session) throws SQLException
	{
    DatabaseConnection dc = acquireConnection();
    Connection conn = dc.getConnection();
    String delSql = "delete from rpt_session where SESSION_ID = ?";
    ServerManager.getInstance().createQueryRunner().update(conn, delSql, session );
    conn.commit();
    releaseConnection(dc);
	}
}
