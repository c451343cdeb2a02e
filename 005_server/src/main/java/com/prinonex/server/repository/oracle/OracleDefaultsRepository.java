/*
 * Stores and reads repository settings as key/value rows in rpt_defaults and reads identity and
 * creation details of the Oracle schema. getRepositoryKey and setRepositoryValue form the
 * key/value pair used by other repositories, for example the default theme. executeScript hands
 * text to a stored procedure along with the current time. The remaining RepositoryDAO operations
 * either do nothing or throw UnsupportedOperationException.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.FunctionManager;
import com.prinonex.server.repository.base.RepositoryDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.handlers.ArrayHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class OracleDefaultsRepository extends OracleRepository implements RepositoryDAO
{
	public OracleDefaultsRepository(String id) {
		super(id);
	}

	 /**
	  * Index 1 is def_value, the first column of the select in getRepositoryValue.
	  */
	 public String getRepositoryKey(String key) throws SQLException
	 {
		 return getRepositoryValue(key, 1);
	 }

	 /**
	  * index is a 1-based position in the select list: 1 is def_value, 2 is parent_attribute, up
	  * to 8 for attribn2. If several rows share the key, the last row read wins; no row gives
	  * null.
	  */
	 public String getRepositoryValue(String key, int index) throws SQLException
	 {
		 DatabaseConnection dbc = getConnection();
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 try
		 {
			 stmt = dbc.getOrOpenConnection().prepareStatement(
					"select def_value, parent_attribute, seq, attrib01, attrib02, attrib03, attribn1, attribn2 " +
					"from rpt_defaults where def_attribute = ?");
			stmt.setString(1,key);
			rs = stmt.executeQuery();
			String rv = null;
			while(rs.next())
			{
				rv = rs.getString(index);
			}
			return rv;
		}
		 finally
		{
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
	 }

	 /**
	  * The value is replaced by a delete then an insert on one connection, and commit runs only
	  * after both succeed. The new row sets only def_attribute and def_value, so any other columns
	  * the old row held are lost.
	  */
	 public void setRepositoryValue(String key, String keyValue) throws SQLException
	 {
		 DatabaseConnection conn = getConnection();
		 try
		 {
			 Connection c = conn.getOrOpenConnection();
			 PreparedStatement stmt = null;
			 try
			 {
				 stmt = c.prepareStatement("delete from rpt_defaults where def_attribute = ?");
				 stmt.setString(1,key);
				 stmt.execute();
			 }
			 finally
			 {
				DbUtils.closeQuietly(stmt);
				stmt = null;
			 }
			 try
			 {
				 stmt = c.prepareStatement("insert into rpt_defaults(def_attribute,def_value) values(?,?)");
				 stmt.setString(1,key);
				 stmt.setString(2,keyValue);
				 stmt.execute();
			 }
			 finally
			 {
				 DbUtils.closeQuietly(stmt);
				 stmt = null;
			 }
			 c.commit();
		}
		 finally
		 {
			 releaseConnection(conn);
		 }
	}

		/**
		 * Returns the database id (converted to text by to_char) and the database name from
		 * v$database. A null column becomes the string "null" through String.valueOf.
		 */
		public String[] listRepositoryKeys() throws SQLException
		{
			DatabaseConnection conn = getConnection();
			try
			{
				Connection c = conn.getOrOpenConnection();
				Object[] data = 
				ServerManager.getInstance().createQueryRunner().query(c,"select to_char(dbid), name from v$database", new ArrayHandler());
				return new String[] {String.valueOf(data[0]),String.valueOf(data[1])}; 
			}
			finally
			{
				releaseConnection(conn);
			}
		}

		public String executeScript(String keyValue) throws SQLException
		{
			DatabaseConnection conn = getConnection();
			Connection c = null;
			CallableStatement stmt = null;
			try
			{
				c = conn.getOrOpenConnection();
				stmt = c.prepareCall("{call rpt_expert_sql(?,?,?)}");
				// The first argument is the current time as returned by FunctionManager, formatted
				// to the hour as "yyyyMMdd:HH".
				stmt.setString(1, new SimpleDateFormat("yyyyMMdd:HH").format(FunctionManager.getCurrentTime().getTime()));
				stmt.setString(2,keyValue);
				stmt.registerOutParameter(3, Types.VARCHAR);
				stmt.execute();
				return stmt.getString(3);
			}
			finally
			{
				// This overload also closes the raw Connection, unlike the calls that pass only
				// the DatabaseConnection.
				ServletResponseUtils.closeResources(null, stmt, c, conn);
			}
		}

		public void resetRepository() throws SQLException
		{ // empty method
		}

		public Date getRepositoryDate() throws SQLException
		{
			DatabaseConnection conn = getConnection();
			try
			{
				Connection c = conn.getOrOpenConnection();
				// Reads when the RPT_LIC table was created. Any java.util.Date subclass the driver
				// returns, such as java.sql.Timestamp, passes the instanceof test.
				Object o = ServerManager.getInstance().createQueryRunner().query(c, "select created from user_objects where object_type='TABLE' and object_name = 'RPT_LIC'", new ScalarHandler());
				if(o instanceof Date)
				{
					return (Date) o;
				}
				else // fall back to a fixed date
				{
					Calendar cal = GregorianCalendar.getInstance();
					// set(year, month, day) leaves the time-of-day fields at the current time, so
					// the fallback value differs from call to call.
					cal.set(2001,0,1);
					return cal.getTime();
				}
			}
			finally
			{
				releaseConnection(conn);
			}
		}

		/**
		 * This and the other throwing methods below raise the unchecked
		 * UnsupportedOperationException, not SQLException, so callers catching only SQLException
		 * will not catch it.
		 */
		public String getRepositoryVersion() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public Date getLastUpdate() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public void backupRepository() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public void flushRepository()
		{ // empty method
		}

		public void compactRepository() throws SQLException
		{ // empty method
		}

		public int getRepositoryCount() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public int getRepositoryStatus() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public String[] listRepositoryNames() throws SQLException
		{
			throw new UnsupportedOperationException();
		}

		public void saveRepositoryNames(String[] values) throws SQLException
		{
			throw new UnsupportedOperationException();
		}
}
