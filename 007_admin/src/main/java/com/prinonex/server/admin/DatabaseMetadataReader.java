package com.prinonex.server.admin;

import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.SapDataManager;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleConnection;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * Reads schema, table, column and key metadata from configured data sources through JDBC
 * DatabaseMetaData. Database type 9 is answered by SapDataManager instead of JDBC, and data
 * object sources are answered from stored definitions.
 */
public class DatabaseMetadataReader {

	private String environment;

	public DatabaseMetadataReader(String environment) {
		this.environment = environment;
	}

	public void onConfigReload(SMDDatabaseConfiguration smdConfig, ConfigReloadEvent event) throws ServerException {

	}

	/**
	 * A null data source id selects the connection of type 1. The connection is always released,
	 * even when reading metadata fails.
	 */
	public DatabaseInfo getDatabaseInfo(String dataSourceId) throws SQLException {
		DatabaseConnection connection = null;
		if (dataSourceId != null) {
			connection = ConnectionPool.getInstance().getConnection(environment, dataSourceId, null);
		} else {
			// no data source given: use the connection of type 1
			connection = ConnectionPool.getInstance().getConnectionOfType(environment, 1);
		}

		try {
			int dbType = connection.getDatabaseType();
			String quoteChar = null;
			// Type 9 gets no quote character. Types 6, 4 and 8 always use a double quote in place
			// of whatever the driver reports.
			if (dbType != 9) {
				quoteChar = connection.getConnection().getMetaData().getIdentifierQuoteString();
				if (dbType == 6 || dbType == 4
						|| dbType == 8) {
					quoteChar = "\"";
				}
			}

			DatabaseInfo dbinfo = new DatabaseInfo();
			dbinfo.setDatabaseType(dbType);
			dbinfo.setQuoteChar(quoteChar);

			return dbinfo;
		} finally {
			ConnectionPool.getInstance().releaseConnection(connection);
		}
	}

	// ///////////////////////////////////
	//
	// List Schemas
	//
	// ///////////////////////////////////

	/**
	 * Get Schema information from the database
	 * 
	 * @param dataSourceId
	 * @return
	 * @throws SQLException
	 */
	public List<String> listSchemas(String dataSourceId) throws SQLException {
		DatabaseConnection connection = null;
		if (dataSourceId != null) {
			connection = ConnectionPool.getInstance().getConnection(environment, dataSourceId, null);
		} else {
			// no data source given: use the connection of type 1
			connection = ConnectionPool.getInstance().getConnectionOfType(environment, 1);
		}

		try {
			int dbType = connection.getDatabaseType();

			// Type 9 has no schemas to list and gets an empty list.
			List<String> scList = new ArrayList<String>();
			if (dbType == 9)
				return scList;

			Connection dbCon = connection.getConnection();
			DatabaseMetaData metaData = dbCon.getMetaData();
			ResultSet rs = metaData.getSchemas();
			try {
				while (rs.next()) {
					String schema = rs.getString(1);
					scList.add(schema);
				}
			} finally {
				DbUtils.closeQuietly(rs);
			}

			return scList;
		} finally {
			ConnectionPool.getInstance().releaseConnection(connection);
		}
	}

	// ///////////////////////////////////
	//
	// List Tables
	//
	// ///////////////////////////////////

	/**
	 * List tables/views for the schema, use dataSource
	 * 
	 * @param serverName
	 * @param language
	 * @param dataSource
	 * @return tables
	 */
	public List<TableData> listTables(String serverName, String language, String dataSource, String currRptDataSource,
			boolean isDataObject) throws SQLException, ServerException {

		// Server support data object taken care by individual modes
		if (isDataObject) {
			return listDataObjectTables(dataSource, currRptDataSource);
		}

		List<TableData> tables = new ArrayList<TableData>();

		// Data object data source
		if (SMDUtils.isDataObjectDatasource(dataSource)) {

			String filePath = currRptDataSource;

			List feedback = ServerManager.getInstance().getEnvironment(environment).getReportAdminService()
					.readDataObjectColumns(serverName, filePath, null);
			// entries 1 and 2 hold the names and descriptions
			if (feedback != null && feedback.size() > 2) {
				List colNameList = (List) feedback.get(1);
				List colDescList = (List) feedback.get(2);
				// Name and description lists are read by the same index, so the description list
				// must be at least as long as the name list. Blank names are skipped.
				for (int i = 0; i < colNameList.size(); i++) {
					if (!Utils.checkNullEmpty(colNameList.get(i))) {
						String col = Utils.getString(colNameList.get(i));
						String colName = "[[" + col + "]]";
						TableData tblInfo = new TableData(colName);
						tblInfo.setDesc((String) colDescList.get(i));
						tables.add(tblInfo);
					}
				}
			}

			return tables;
		}

		DatabaseConnection connection = null;

		if (dataSource != null) {
			connection = ConnectionPool.getInstance().getConnection(environment, dataSource, null);
		} else {
			// no data source given: use the connection of type 1
			connection = ConnectionPool.getInstance().getConnectionOfType(environment, 1);
		}

		ResultSet tableRs = null;
		try {
			DataSource srv = connection.getConfigSource();

			if (connection.getDatabaseType() == 9) {
				tables = SapDataManager.getInstance().getTables(environment, srv.getUser(), language, srv);
			} else {
				Connection dbCon = connection.getConnection();
				DatabaseMetaData metaData = dbCon.getMetaData();
				String dbName = metaData.getDatabaseProductName();

				String version = metaData.getDatabaseProductVersion();
				String driverVersion = metaData.getDriverVersion();
				LogManager.logDebug("ADMIN: Database Name: " + dbName);
				LogManager.logDebug("ADMIN: Database Type: " + connection.getDatabaseType());
				LogManager.logDebug("ADMIN: Database Version: " + version);
				LogManager.logDebug("ADMIN: Driver Version: " + driverVersion);

				LogManager.logDebug("ADMIN: String functions: " + metaData.getStringFunctions());
				LogManager.logDebug("ADMIN: Numeric functions: " + metaData.getNumericFunctions());
				LogManager.logDebug("ADMIN: Date/Time functions: " + metaData.getTimeDateFunctions());
				LogManager.logDebug("ADMIN: System functions: " + metaData.getSystemFunctions());

				// for some database types the schema (username) is set explicitly,
				// for others null is used
				String userName = null;
				// Only types 1 and 11 restrict tables to the connected user's schema. Other types
				// pass null, which under JDBC means the schema is not used to narrow the search.
				if (connection.getDatabaseType() == 1 || connection.getDatabaseType() == 11) {
					userName = metaData.getUserName();
				}

				String[] types = { "TABLE", "VIEW" };

				// For EXcel, set types as null
				if (Utils.getString(dbName).toUpperCase().indexOf("EXCEL")!= -1) {
					types = null;
				}
				
				tableRs = metaData.getTables(null, userName, null, types);
				
				while (tableRs.next()) {
					String schema = tableRs.getString(2);
					String tableName = tableRs.getString(3);
					String type = tableRs.getString(4);
					// Type 1 skips names starting with BIN$. Type 2 skips the sys and
					// INFORMATION_SCHEMA schemas and prefixes other names with their schema. Type
					// 11 skips system views, the SYS schema and names starting with SYS or IQ_.
					if (connection.getDatabaseType() == 1) {
						// skip tables in recyclebin
						if (tableName.toUpperCase().startsWith("BIN$"))
							continue;
					} else if (connection.getDatabaseType() == 2) {
						if (schema != null) {
							if (Utils.checkEqualsIgnoreNullAndCase(schema, "sys")
									|| Utils.checkEqualsIgnoreNullAndCase(schema, "INFORMATION_SCHEMA"))
								continue;
							// support qualify table name
							tableName = qualifyTableName(schema, tableName);
						}
					} else if (connection.getDatabaseType() == 11) {
						// skip system tables and views
						if (Utils.checkEqualsIgnoreNullAndCase(type, "SYSTEM VIEW")
								|| Utils.checkEqualsIgnoreNullAndCase(schema, "SYS") 
								|| tableName.toUpperCase().startsWith("SYS")
								|| tableName.toUpperCase().startsWith("IQ_"))
							continue;
					}
					TableData tblData = new TableData(tableName);
					tblData.setDesc(tableRs.getString(5));
					tblData.setType(type);
					tables.add(tblData);
				}
			}
		} finally {
			// Closes the result set and releases the connection on every path, including the data
			// object branch that returns early.
			ServletResponseUtils.closeResources(tableRs, null, connection);
		}

		return tables;
	}

	/**
	 * @param serverName
	 * @param objectName
	 * @return
	 * @throws SQLException
	 */
	public List<TableData> listDataObjectTables(String serverName, String objectName) throws SQLException {
		return ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getDataObjectDAO()
				.listTables(serverName, objectName);
	}

	// ///////////////////////////////////
	//
	// List Columns
	//
	// ///////////////////////////////////

	/**
	 * @param tableName
	 *            in the form "[[tablename]]", could be qualified with schema,
	 *            "[[schemaname.tablename]]"
	 * @return
	 */
	public List<ColumnData> getTableColumns(String tableName) throws SQLException {

		String tblName = tableName.substring(2, (tableName.length() - 2));
		String dataSrcId = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getReportDAO()
				.getReportOwner(tblName);
		if (dataSrcId == null)
			LogManager.logWarning("Metadata for table :" + tableName + " not found");

		// get columns for dataSource datasrc
		List<ColumnData> cols = ServerManager.getInstance().getEnvironment(environment).getDAOFactory()
				.getDataObjectDAO().listColumns(dataSrcId);
		if (cols != null) {
			for (ColumnData col : cols) {
				col.setTableName(tblName);
			}
		}

		return cols;
	}

	/**
	 * List columns for table/view
	 * 
	 * @param language
	 * @param dataSourceId
	 * @param schemaName
	 * @return
	 */
	public List<ColumnData> listColumns(String language, String dataSourceId, String schemaName, String tableName)
			throws SQLException, ServerException {

		// server support data object taken care by individual modes
		if (SMDUtils.isDataObjectDatasource(dataSourceId) || (tableName != null && SMDUtils.isDataObjectName(tableName))) {
			return getTableColumns(tableName);
		}

		List<ColumnData> cols = null;

		DatabaseConnection connection = null;
		if (dataSourceId != null) {
			connection = ConnectionPool.getInstance().getConnection(environment, dataSourceId, null);
		} else {
			// no data source given: use the connection of type 1
			connection = ConnectionPool.getInstance().getConnectionOfType(environment, 1);
		}
		try {
			DataSource srv = connection.getConfigSource();

			if (connection.getDatabaseType() == 9) {
				cols = SapDataManager.getInstance().getColumns(environment, srv.getUser(), language, srv,
						tableName);
			} else {
				Connection dbCon = connection.getConnection();
				Object[] columns = readColumns(dbCon, connection.getDatabaseType(), schemaName, tableName, false);
				cols = (List<ColumnData>) columns[0];
			}

			return cols;
		} finally {
			ConnectionPool.getInstance().releaseConnection(connection);
		}
	}

	/**
	 * Do initialization before getting metadata for the table.
	 * 
	 * @param connection
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	private Object[] getMetaDataContext(DatabaseConnection connection, String tableName) throws SQLException {
		// init vars
		String schemaName = null;

		int dbType = connection.getDatabaseType();
		Connection dbCon = connection.getConnection();
		DatabaseMetaData metaData = dbCon.getMetaData();

		if (dbType == 1) {
			schemaName = metaData.getUserName();
		} else if (dbType == 13) {
			schemaName = metaData.getUserName();
			if (schemaName != null)
				schemaName = schemaName.toUpperCase();
		} else if (dbType == 2) {
			// split table name/schemaname
			String[] names = splitSchemaAndName(tableName);
			schemaName = names[0];
			tableName = names[1];
		}

		return new Object[] { schemaName, tableName, dbType, metaData };
	}

	// ///////////////////////////////////
	//
	// Get Index Columns
	//
	// ///////////////////////////////////
	/**
	 * Get index columns for the table
	 * 
	 * @param tableName
	 * @param dataSourceName
	 * @return
	 */
	public Map<String, List<String>> getIndexColumns(String tableName, String dataSourceName) throws SQLException {
		DatabaseConnection connection = null;
		connection = ConnectionPool.getInstance().getConnection(environment, dataSourceName, null);

		ResultSet rs = null;
		try {

			Object[] obj = getMetaDataContext(connection, tableName);
			String schemaName = (String) obj[0];
			tableName = (String) obj[1];
			DatabaseMetaData metaData = (DatabaseMetaData) obj[3];

			rs = metaData.getIndexInfo(null, schemaName, tableName, false, false);

			Map<String, List<String>> colIndexes = new HashMap<String, List<String>>();
			while (rs.next()) {
				String indexName = rs.getString(6);
				String colName = rs.getString(9);

				// A row is skipped only when both the index name and the column are blank. A row
				// with just one of them blank is still stored, so a null key or null column can
				// appear.
				if (Utils.checkNullEmpty(indexName) && Utils.checkNullEmpty(colName))
					continue;

				List<String> indexColumns = new ArrayList<String>();
				if (colIndexes.containsKey(indexName)) {
					indexColumns = colIndexes.get(indexName);
				}
				indexColumns.add(colName);
				colIndexes.put(indexName, indexColumns);
			}

			return colIndexes;
		} finally {
			ServletResponseUtils.closeResources(rs, null, connection);
		}
	}

	// ///////////////////////////////////
	//
	// Get Key Info
	//
	// ///////////////////////////////////
	/**
	 * Get primary key and foreign key columns for the table.
	 * 
	 * @param dataSourceName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public Object[] getKeyInfo(String tableName, String dataSourceName) throws SQLException {
		DatabaseConnection connection = null;
		connection = ConnectionPool.getInstance().getConnection(environment, dataSourceName, null);
		try {

			Object[] obj = getMetaDataContext(connection, tableName);
			String schemaName = (String) obj[0];
			tableName = (String) obj[1];
			int dbType = ((Integer) obj[2]).intValue();
			DatabaseMetaData metaData = (DatabaseMetaData) obj[3];

			List<String> primKeys = null;
			Map<String, String[]> forKeys = null;

			// Types 6, 4 and 7 get no key lookups, and both entries of the result are null.
			if (dbType != 6 && dbType != 4
					&& dbType != 7) {

				primKeys = getPrimaryKeyNames(dbType, metaData, schemaName, tableName);
				forKeys = getForeignKeyMap(dbType, metaData, schemaName, tableName);
			}

			return new Object[] { primKeys, forKeys };
		} finally {
			ServletResponseUtils.closeResources(null, null, connection);
		}
	}

	// ///////////////////////////////////////
	//
	// Helper Methods
	//
	// ///////////////////////////////////////

	/**
	 * Read columns metadata from the table and return column objects and key
	 * information.
	 * 
	 * @param dbCon
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @return [colList, primaryKeys, foreignKeys]
	 */
	protected Object[] readColumns(Connection dbCon, int dbType, String schemaName, String tableName,
			boolean includeSynonyms) throws SQLException {

		List<ColumnData> cols = new ArrayList<ColumnData>();
		// add the include synonyms property to the metadata connection.
		if (includeSynonyms && dbCon instanceof OracleConnection) {
			((OracleConnection) dbCon).setIncludeSynonyms(true);
		}

		DatabaseMetaData metaData = dbCon.getMetaData();
		// for some database types the schema (username) is set explicitly
		if (dbType == 1) {
			schemaName = metaData.getUserName();
		} else if (dbType == 13) {
			schemaName = metaData.getUserName();
			if (schemaName != null)
				schemaName = schemaName.toUpperCase();
		} else if (dbType == 2) {
			// split table name/schemaname
			String[] names = splitSchemaAndName(tableName);
			schemaName = names[0];
			tableName = names[1];
		}

		// Get primary keys
		List<String> primKeys = null;
		Map<String, String[]> forKeys = null;
		if (dbType != 6 && dbType != 4
				&& dbType != 7) {

			primKeys = getPrimaryKeyNames(dbType, metaData, schemaName, tableName);
			forKeys = getForeignKeyMap(dbType, metaData, schemaName, tableName);
		}

		ResultSet rs = metaData.getColumns(null, schemaName, tableName, null);
		try {
			while (rs.next()) {

				String schema = rs.getString(2);
				String table = rs.getString(3);
				if (dbType == 2) {
					// support qualify table name
					table = qualifyTableName(schema, table);
				}

				String colName = rs.getString(4);
				ColumnData col = new ColumnData(colName, colName);
				col.setTableName(table);
				int javaType = rs.getInt(5);
				// Types are grouped into String for VARCHAR, Number for numeric types, and Date
				// for DATE and TIMESTAMP. Everything else, including CHAR and TIME, becomes
				// Object.
				if (javaType == Types.VARCHAR) {
					col.setColumnClass(String.class);
				} else if (javaType == Types.DECIMAL || javaType == Types.INTEGER || javaType == Types.SMALLINT
						|| javaType == Types.TINYINT || javaType == Types.BIGINT || javaType == Types.NUMERIC
						|| javaType == Types.FLOAT || javaType == Types.REAL || javaType == Types.DOUBLE) {
					col.setColumnClass(Number.class);
				} else if (javaType == Types.DATE || javaType == Types.TIMESTAMP) {
					col.setColumnClass(Date.class);
				} else {
					col.setColumnClass(Object.class);
				}

				col.setDatabaseDataType(javaType);
				col.setDatabaseDataTypeName(rs.getString(6));
				col.setSize(rs.getInt(7));
				col.setDesc(rs.getString(12));

				if (primKeys != null) {
					if (Utils.containsIgnoreCase(primKeys, colName)) {
						col.setPrimaryKey(true);
					}
				}

				// check if foreign key
				if (forKeys != null) {
					// Foreign keys are looked up by the upper-case column name, matching how
					// getForeignKeyMap builds its keys.
					if (forKeys.get(colName.toUpperCase()) != null) {
						col.setForeignKey(forKeys.get(colName.toUpperCase()));
					}
				}

				cols.add(col);
			}
		} finally {
			DbUtils.closeQuietly(rs);
		}

		if (includeSynonyms && dbCon instanceof OracleConnection) {
			((OracleConnection) dbCon).setIncludeSynonyms(false);
		}

		return new Object[] { cols, primKeys, forKeys };
	}

	/**
	 * Return column names that are a primary key in this table.
	 * 
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @return
	 */
	protected List<String> getPrimaryKeyNames(int dbType, DatabaseMetaData metaData, String schemaName, String tableName) {
		ResultSet rs = null;
		try {
			// any failure is logged and treated as no key information
			rs = metaData.getPrimaryKeys(null, schemaName, tableName);
			if (rs == null)
				return null;

			List<String> primaryCols = new ArrayList<String>();
			while (rs.next()) {

				primaryCols.add(rs.getString(4));
			}

			return primaryCols;
		} catch (Exception e) {
			LogManager.logTest("GET PK_EXCEPTION: ", e);
			LogManager.logInfo("GET_PK " + e.getMessage());
		} catch (Throwable e) {
			LogManager.logInfo("GET_PK failed: " + e.getMessage());
		} finally {
			DbUtils.closeQuietly(rs);
		}

		return null;
	}

	/**
	 * Maps each imported column name (upper case), ie local column that
	 * references another table primary key, to a new String[] {table, column}
	 * of the referenced key, read from the database meta data.
	 * 
	 * @param dbType
	 * @param schemaName
	 * @param tableName
	 * @return
	 */
	protected Map<String, String[]> getForeignKeyMap(int dbType, DatabaseMetaData metaData, String schemaName,
			String tableName) {
		ResultSet rs = null;
		try {
			// any failure is logged and treated as no key information
			rs = metaData.getImportedKeys(null, schemaName, tableName);
			if (rs == null)
				return null;

			Map<String, String[]> answer = new HashMap<String, String[]>();
			while (rs.next()) {

				String schema = rs.getString(2);
				String foreignTable = rs.getString(3);
				if (dbType == 2) {
					// support qualify table name
					foreignTable = qualifyTableName(schema, foreignTable);
				}
				String foreignColumn = rs.getString(4);

				// If a column appears in several imported keys, the later row replaces the earlier
				// one.
				answer.put(rs.getString(8).toUpperCase(), new String[] { foreignTable, foreignColumn });
			}

			return answer;
		} catch (Exception e) {
			LogManager.logTest("GET FK_EXCEPTION: ", e);
			LogManager.logInfo("GET_FK " + e.getMessage());
		} catch (Throwable e) {
			LogManager.logInfo("GET_FK failed: " + e.getMessage());
		} finally {
			DbUtils.closeQuietly(rs);
		}

		return null;
	}

	/**
	 * A null result gives 0. Whether other values can be read as numbers depends on Utils.getInt.
	 */
	public int queryScalarInt(String dataSourceId, String sql) throws ServerException, SQLException {

		DatabaseConnection connection = null;
		try {
			connection = ConnectionPool.getInstance().getConnection(environment, dataSourceId, null);
			Connection con = connection.getConnection();
			Object val = ServerManager.getInstance().createQueryRunner().query(con, sql, new ScalarHandler());
			return (val == null) ? 0 : Utils.getInt(val.toString());

		} finally {

			ServletResponseUtils.closeResources(null, null, connection);
		}
	}

	/**
	 * A null schema or the dbo schema leaves the name unqualified; for example, sales and orders
	 * become "sales.orders".
	 */
	protected String qualifyTableName(String schema, String tableName) {
		if (schema != null && !Utils.checkEqualsIgnoreNullAndCase(schema, "dbo")) {
			tableName = schema + "." + tableName;
		}
		return tableName;
	}

	/**
	 * Splits at the first dot, so "a.b.c" becomes schema "a" and name "b.c". Without a dot, the
	 * schema is null.
	 */
	protected String[] splitSchemaAndName(String tableName) {
		// split table name/schemaname
		int pos;
		String schema = null;
		if (schema == null && (pos = tableName.indexOf(".")) != -1) {
			schema = tableName.substring(0, pos);
			tableName = tableName.substring(pos + 1);
		}
		return new String[] { schema, tableName };
	}
}
