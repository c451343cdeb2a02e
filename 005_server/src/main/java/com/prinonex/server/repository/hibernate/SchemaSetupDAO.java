/*
 * Applies SQL scripts to the repository database and reports whether its schema is present.
 * setPatchState splits a script on semicolons and runs each piece on one statement. It then
 * inspects that statement's warnings, where SQLState 02000 is tolerated. When markAsApplied is
 * true, failures are logged and swallowed. isPatchApplied treats the presence of the RPT_DEFAULT
 * table in the SYS.SYSTABLES catalog as an installed schema.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.PatchDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.dbutils.handlers.ScalarHandler;

public class SchemaSetupDAO extends HibernateDAOBase implements PatchDAO
{
	public SchemaSetupDAO(HibernateDAOFactory factory)
	{
		super(factory);
	}

	public void setPatchState(String text, boolean markAsApplied) throws SQLException
	{
		if (Utils.checkNullEmpty(text))
    {
      //Nothing to execute
      return;
    }

    DatabaseConnection dc = acquireConnection();

    Statement stm = null;
    Connection conn = null;
    try
    {
      conn = dc.getConnection();
      stm = conn.createStatement();

      // Each piece is executed in the order it appears, and the log line is written only after the
      // piece has run without throwing.
      List<String> sql = Utils.getValueAsList(text, ";", true, true);

      for (String element : sql)
      {
        stm.execute(element);
        LogManager.logDebug("Executing SQL: " + element );
      }

      // Warnings are read once, after all statements have run, so a non-02000 warning fails the
      // whole call even though earlier statements have already executed.
      SQLWarning warning = stm.getWarnings();
      if (warning != null)
      {
        String tState = warning.getSQLState();

        //SQLState 02000 (no data) is not treated as an error
        if ( ! Utils.checkEqualsIgnoreNullAndCase(tState, "02000") )
        {
          throw warning;
        }
      }
    }
    catch(SQLException se)
    {
	    // With markAsApplied set, any failure, including a rethrown warning, is only logged and
	    // the method returns normally.
	    if (markAsApplied)
      {
        LogManager.logInfo("Exception: " + se.getMessage() );
        return;
      }

      throw se;
    }
    finally
    {
      // The finally block hands the statement, connection and wrapper over for closing on both the
      // success and the failure path.
      ServletResponseUtils.closeResourcesWithCommit(null, stm, conn, dc);
    }
	}

	public String getPatchVersion()
	{
		return "hibernate";
	}

	public boolean isPatchApplied() throws SQLException
	{
      try
      {
        DatabaseConnection dc = acquireConnection();
        Connection conn = dc.getConnection();
        Object value = ServerManager.getInstance().createQueryRunner().query(conn, "SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'RPT_DEFAULT'", new ScalarHandler());
        releaseConnection(dc);

        // One or more matching catalog rows counts as installed. A query error is logged and also
        // reported as not installed.
        if (Utils.getInt(Utils.getString(value)) >= 1)
        {
          return true;
        }
        return false;
      }
      catch(SQLException e)
      {
        LogManager.logInfo("Error finding if schema installed", e);
        return false;
      }
	}

	public String getPatchLog() throws SQLException
	{
		return null;
	}

  public void clearPatches()
  {
      RepositoryContext.getRepMgr().clear();
  }

}
