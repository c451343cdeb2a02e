/*
 * Reads and writes data-object records on an Oracle repository: the data-object rows in rpt_mstr,
 * their column metadata in rpt_metadata, and two stored procedures that resolve data-object ids.
 * Each method takes its own DatabaseConnection from getConnection() and gives it back in a finally
 * block, so no statement or result set outlives a call. listColumns and saveColumns share the same
 * rpt_metadata layout, so the JDBC type code and type name written by one are what the other reads
 * back. The table-building methods at the end pass straight through to HsqldbManager with this
 * repository's sourceId.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ReportData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.DataObjectDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.HsqldbManager;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class OracleDataObjectRepository extends OracleRepository implements DataObjectDAO
{
	public OracleDataObjectRepository(String id)
	{
		super(id);
	}

	 public int countDataObjects() throws SQLException
	 {
		 DatabaseConnection dbc = getConnection();
		 QueryRunner run = ServerManager.getInstance().createQueryRunner();
		 Connection c = dbc.getOrOpenConnection();
		 try
		 {
			 // ScalarHandler returns the first column of the first row; count(*) always yields one
			 // row, so num is not null for a table that exists.
			 Number num = (Number)run.query(c, "select count(*) from rpt_mstr where type = 'data-object'", new ScalarHandler());
			 return num.intValue();
		 }
		 finally 
		 {
			 ServletResponseUtils.closeResources(null, null, dbc);
		 }
	 }

	public List<TableData> listTables(String title, String parentId)	throws SQLException {
		// A null title returns null rather than an empty list, so callers must check for both.
		if(title == null) return null;
		DatabaseConnection dbc = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List tables = new ArrayList();
		try {
			// Only rows flagged attrib3 = 1 for the given driver are listed. When parentId is
			// null, "parent_rpt_id = ?" is never true in SQL, so only rows with a null child_type
			// come back.
			stmt = dbc.getOrOpenConnection().prepareStatement(
					"select unique_id, rpt_name from rpt_mstr where type='data-object' and attrib3 = 1 "+
					" and driver_id = ? and ( child_type is null or parent_rpt_id = ?) order by unique_id");
			stmt.setString(1, title);
			stmt.setString(2, parentId);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String un = rs.getString(1);
				// The id is wrapped in double brackets to form the table name; for example id 42
				// becomes "[[42]]".
				String uniqueName = "[["+un+"]]";
				TableData td = new TableData(uniqueName);
				td.setDesc(rs.getString(2));
				td.setType("data-object");
				tables.add(td);
			}
		} finally {
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
		return tables;
	}

	/**
	 * Each rpt_metadata row becomes one ColumnData. Its Java class is derived from the stored JDBC
	 * type code, and the raw code, type name and size are also kept.
	 */
	public List<ColumnData> listColumns(String uniqueName) throws SQLException 
	{
		List columns = new ArrayList();
		DatabaseConnection dbc = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = dbc.getOrOpenConnection().prepareStatement(
					"select meta_id, rpt_id, column_name,column_type,type_name,column_size from rpt_metadata where rpt_id = ?");
			stmt.setString(1, uniqueName);
			rs = stmt.executeQuery();
			while(rs.next())
			{
				String label = rs.getString(3); 
				ColumnData cd = new ColumnData(label);
				int ct = rs.getInt(4);
				switch(ct)
				{
				case Types.VARCHAR:
					cd.setColumnClass(String.class);
					break;
				case Types.FLOAT:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.TINYINT:
				case Types.DOUBLE:
				case Types.REAL:
				case Types.SMALLINT:
				case Types.NUMERIC:
					cd.setColumnClass(Number.class);
					break;
				case Types.DATE:
				case Types.TIMESTAMP:
					cd.setColumnClass(Date.class);
					break;
				// Any code not listed above, such as CHAR or CLOB, falls back to Object.
				default:
					cd.setColumnClass(Object.class);
					break;
				}
				cd.setDatabaseDataType(ct);
				cd.setDatabaseDataTypeName(rs.getString(5));
				cd.setSize(rs.getInt(6));
				columns.add(cd);
			}
		}
		finally
		{
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
		return columns;
	}

	 public List<List<String>> queryRows(String title, String parentId, List<String> ids) throws SQLException
	 {
		 DatabaseConnection dbc = getConnection();
		 CallableStatement stmt = null;
		 ResultSet rs = null;
		 String sparentids = null;
		 try
		 {
			 // The database function get_children returns one VARCHAR. Its input ids are joined
			 // with the same ":~" token that splits the result below.
			 stmt = dbc.getOrOpenConnection().prepareCall("{? = call get_children(?,?)}");
			 stmt.registerOutParameter(1, Types.VARCHAR);
			 if(parentId != null)
			 {
				 stmt.setString(2,parentId);
			 }
			 else
			 {
				 // A null parent id is sent as an SQL NULL of type INTEGER, even though a non-null
				 // id is bound as a string.
				 stmt.setNull(2,Types.INTEGER);
			 }
			 stmt.setString(3, Utils.getTokenSeparatedString(ids, ":~"));
			 stmt.execute();
			 sparentids = stmt.getString(1);
		 }
		 finally
		 {
			 ServletResponseUtils.closeResources(rs, stmt, dbc);
		 }

		 // The data is returned as a string containing strings separated with "^^" and rows separated
		 // by ":~".
		 List<String> parentRows = Utils.getValueAsList(sparentids, ":~");
		 List<List<String>> rows = new ArrayList();
		 for(String cdata: parentRows)
		 {
			 List<String> list = Utils.getValueAsList(cdata, "^^");
			 List<String> row = new ArrayList();
			 // Every output row has exactly three entries. A row with fewer than three fields
			 // keeps its first field and pads with nulls; for example "7^^Sales" gives ["7", null,
			 // null].
			 if(list.size() >= 3)
			 {
				 row.add(list.get(0));
				 row.add(list.get(1));
				 row.add(list.get(2));
			 }
			 else
			 {
				 row.add(list.get(0));
				 row.add(null);
				 row.add(null);
			 }
			 rows.add(row);
		 }
		 return rows;
	 }

	public List<String> listValues(String title, List<String> ids) throws SQLException
	{
		DatabaseConnection dbc = getConnection();
		CallableStatement stmt = null;
		ResultSet rs = null;
		String newIds = null;
		try
		{
			// confirm_do takes the title and the joined ids as inputs. It returns the confirmed
			// ids in parameter 3 and an error text in parameter 4.
			stmt = dbc.getOrOpenConnection().prepareCall("{call confirm_do(?,?,?,?)}");
			stmt.setString(1,title);
			stmt.setString(2, Utils.getTokenSeparatedString(ids, ":~"));
			stmt.registerOutParameter(3, Types.VARCHAR);
			stmt.registerOutParameter(4, Types.VARCHAR);
			stmt.execute();
			newIds = stmt.getString(3);
			String errMessage = stmt.getString(4);
			if(errMessage != null)
			{
				// "NOT_FOUND:" is 10 characters, so substring(10) keeps only what follows it;
				// "NOT_FOUND:ABC" puts "ABC" into the localized message. Any non-null error text
				// is thrown, and the returned ids are then discarded.
				if(errMessage.startsWith("NOT_FOUND:"))
				{
					String v = SMDResourceBundle.getInstance().getServerString("UniqueIdentifierNotFound.msg");
					errMessage = MessageFormat.format(v, errMessage.substring(10));
				}
				throw new SQLException(errMessage);
			}
		}
		finally
		{
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
		return Utils.getValueAsList(newIds, ":~");
	}

	/*
	 * (non-Javadoc)
	 * @see com.prinonex.server.repository.base.DataObjectDAO#saveColumns(java.lang.String, java.util.List)
	 */
	public void saveColumns(String rptId, List<ColumnData> columns) throws SQLException
	{
		// A null rptId does nothing. Null or empty columns still runs the delete, which leaves the
		// id with no metadata.
		if(rptId == null) return;
		LogManager.logDebug("Update Data-Object Metadata for id: " + rptId);
		DatabaseConnection dbc = getConnection();
		try
		{
			Connection conn = dbc.getOrOpenConnection();
			PreparedStatement stmt = null;
			try
			{
				// Existing metadata for the id is deleted first, so the inserts below replace it
				// as a whole set rather than merging with it.
				stmt = conn.prepareStatement("delete from rpt_metadata where rpt_id = ?");
				stmt.setString(1,rptId);
				stmt.execute();
			}
			finally
			{
				DbUtils.closeQuietly(stmt);
				// Clearing stmt means that if preparing the insert throws, the second finally
				// closes null rather than this already closed statement.
				stmt = null;

			}
			try
			{
				stmt = conn.prepareStatement("insert into rpt_metadata (rpt_id, column_name,column_type,type_name,column_size) " +
						"values(?,?,?,?,?)");
				// The one prepared insert is reused and run once per column.
				for(int i = 0; (columns != null) && (i < columns.size());i++)
				{
					ColumnData cd = columns.get(i);
					stmt.setString(1,rptId);
					stmt.setString(2, cd.getColumnLabel());
					// A non-zero type code is stored as given. Zero means no database type is
					// known, so one is derived from the column class: Number gives
					// NUMERIC/"NUMBER", Date gives TIMESTAMP/"TIMESTAMP", and anything else gives
					// VARCHAR/"VARCHAR2".
					if(cd.getDatabaseDataType() != 0)
					{
						stmt.setInt(3, cd.getDatabaseDataType());
						stmt.setString(4, cd.getDatabaseDataTypeName());
					}
					else
					{
						int type = Types.VARCHAR;
						String typeName = "VARCHAR2";
						if(cd.getColumnClass().equals(Number.class))
						{
							type = Types.NUMERIC;
							typeName = "NUMBER";
						}
						else if(cd.getColumnClass().equals(Date.class))
						{
							type = Types.TIMESTAMP;
							typeName = "TIMESTAMP";
						}
						stmt.setInt(3, type);
						stmt.setString(4, typeName);
					}
					stmt.setInt(5, cd.getSize());
					stmt.execute();
				}
			}
			finally
			{
				DbUtils.closeQuietly(stmt);
				stmt = null;
			}
			// commit is reached only after the delete and every insert succeed; any exception
			// skips it.
			conn.commit();
		}
		finally
		{
			releaseConnection(dbc);
		}
	}

	/**
	 * dropTable and buildQuery both pass the code "-3" to HsqldbManager. truncateTable and
	 * buildInsertStatement both pass "-4".
	 */
	public void dropTable(String tableName) throws SQLException
	 {
		 HsqldbManager.purgeDataObject(this.sourceId, "-3", tableName);
	 }

	public String buildQuery(ReportData rd, int order,boolean skipCurrentColumn, String customSql, String tableName) throws SQLException
	{
		return HsqldbManager.createDataObjectFromReport(this.sourceId, "-3", rd, order, skipCurrentColumn, customSql, tableName);
	}

	public void truncateTable(String tableName) throws SQLException 
	{
		HsqldbManager.purgeDataObject(this.sourceId, "-4", tableName);
	}

	public String buildInsertStatement(ReportData rd,  int order, boolean skipCurrentColumn, String customSql, String tableName)	throws SQLException {
		return HsqldbManager.createDataObjectFromReport(this.sourceId, "-4", rd, order, skipCurrentColumn, customSql, tableName);
	}
}
