/*
 * Sets up an embedded HSQLDB and manages the temporary tables that reports are loaded into. The
 * single instance is built when the class loads. It creates the SMD_CALENDAR table with one row
 * per day over a configured span of years, and it registers the configured Java functions as SQL
 * aliases. createReportTable chooses by table type: an HSQLDB table that it fills row by row, or a
 * table or view that the environment's DataObjectDAO builds. Every table or view it creates is
 * recorded in tempTables, the drop methods remove those records, and shutdown drops whatever is
 * left and sends SHUTDOWN to each configured database. The static methods call the cr_do_tab
 * stored procedure to create a data object table and load it, or to purge one.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ColumnData;
import com.prinonex.common.HashCodeUtil;
import com.prinonex.common.ReportData;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.DataObjectDAO;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.dbutils.DbUtils;

public final class HsqldbManager {
	private static final long MILLIS_PER_HOUR = 60 * 60 * 1000L;
	/**
	 * Created eagerly, so the constructor's database setup runs once when the class loads; setup
	 * failures are only logged, so getInstance still returns an instance whose database may be
	 * incomplete.
	 */
	private static HsqldbManager INSTANCE = new HsqldbManager();
	private static final String CALENDAR_TABLE = "SMD_CALENDAR";
	/**
	 * Source of the numeric suffix in HS_<n> table names; it starts at 0 each time the class loads
	 * and is advanced only through nextTableId.
	 */
	private static long tableCounter = 0;
	/**
	 * Records each created table or view with its report key and type so it can be dropped later;
	 * entries are matched through TempTableRef.equals on all three fields.
	 */
	private Vector<TempTableRef> tempTables;

	private HsqldbManager() {
		try {
			LogManager.logDebug("Internal Database Mode: "+SMDDefaults.getInstance().getInternalDatabase());
			initialiseDatabase();
		} catch (SQLException ex) {
			LogManager.logFatal("UNABLE TO Initialise HSQLDB", ex);
		} catch (Exception ex) {
			LogManager.logFatal("UNABLE TO Initialise HSQLDB", ex);
		}
	}

	private void initialiseDatabase() throws SQLException {
		// Assigned before the early return so that the create, drop and shutdown methods have a
		// list to use even when no databases are configured.
		this.tempTables = new Vector<TempTableRef>();

		//if no additional databases exist, dont initialise hsqldb
		if (SMDConfiguration.getInstance().getDatabases().size() == 0)
			return;
		LogManager.logTest("Create dummy connection start");
		// A type-4 DatabaseConnection for the first configured database is constructed and not
		// kept.
		new DatabaseConnection(SMDConfiguration.getInstance().getDatabases().get(0).getId(),
				4);
		LogManager.logTest("Create dummy connection ends");
		LogManager.logDebug("START HSQLDB INIT");
		//SMD_CALENDAR
		//SYS_DATE			DATE
		//SAP_DATE			VARCHAR	
		//YEAR				INTEGER	
		//MONTH				INTEGER
		//MONTH_DATE		INTEGER
		//YEAR_DAY			INTEGER	
		//YEAR_WEEK			INTEGER	
		//MONTH_WEEK			INTEGER	
		//WEEK_DAY			INTEGER	
		String sql = "CREATE TABLE " + CALENDAR_TABLE + " ( " + "SYS_DATE DATE, " + "SAP_DATE VARCHAR, " + "YEAR INTEGER, "
				+ "MONTH INTEGER, " + "MONTH_DATE INTEGER, " + "YEAR_DAY INTEGER, " + "YEAR_WEEK INTEGER, " + "MONTH_WEEK INTEGER, "
				+ "WEEK_DAY INTEGER" + ")";

		// Borrowed from the pool and always handed back in the finally block below, including when
		// creating the table or an alias fails.
		DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnectionOfType(
				SMDConfiguration.getInstance().getDatabases().get(0).getId(),
				4);
		try {
			Connection connection = dbConnection.getOrOpenConnection();
			Statement statement = null;
			try {
				statement = connection.createStatement();
				statement.execute(sql);
			} finally {
				DbUtils.closeQuietly(statement);
			}

			sql = "INSERT  INTO " + CALENDAR_TABLE + " VALUES (?,?,?,?,?,?,?,?,?)";
			PreparedStatement pStmt = null;
			try {
				pStmt = connection.prepareStatement(sql);
				GregorianCalendar sysDate = createCalendar();
				SimpleDateFormat sapDateFormat = new SimpleDateFormat("yyyyMMdd");

				// min year
				sysDate.add(Calendar.YEAR, (-1 * SMDDefaults.getInstance().getStartYear()));
				// max year
				GregorianCalendar limitDate = createCalendar();

				limitDate.add(Calendar.YEAR, (SMDDefaults.getInstance().getEndYear()));

				// The cursor moves one day before each insert. As a result, the first row is one
				// day after the start, and because limitDate is read slightly later than the
				// cursor, the last row falls one day after the limit's calendar day.
				while (!sysDate.after(limitDate)) {
					sysDate.add(Calendar.DAY_OF_MONTH, 1);

					// The DATE value is built from the cursor's full millisecond time, which
					// includes the offset-adjusted time of day.
					pStmt.setDate(1, new java.sql.Date(sysDate.getTimeInMillis()));
					pStmt.setString(2, sapDateFormat.format(sysDate.getTime()));
					pStmt.setInt(3, sysDate.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, so January is stored as 1 and December as 12.
					pStmt.setInt(4, sysDate.get(Calendar.MONTH) + 1);
					pStmt.setInt(5, sysDate.get(Calendar.DAY_OF_MONTH));
					pStmt.setInt(6, sysDate.get(Calendar.DAY_OF_YEAR));

					int week = sysDate.get(Calendar.WEEK_OF_YEAR);

					//Months start at zero
					if (sysDate.get(Calendar.MONTH) + 1 == 12 && week == 1) {
						sysDate.add(Calendar.DAY_OF_MONTH, -7);
						pStmt.setInt(7, sysDate.get(Calendar.WEEK_OF_YEAR) + 1);
						// Restores the cursor. Without this step it would stay seven days back,
						// and the loop would keep revisiting the same December days.
						sysDate.add(Calendar.DAY_OF_MONTH, 7);
					} else {
						pStmt.setInt(7, week);
					}
					pStmt.setInt(8, sysDate.get(Calendar.WEEK_OF_MONTH));

					// Turns DAY_OF_WEEK (Sunday=1 … Saturday=7) into a position relative to the
					// configured first day. For example, with Monday (2) as the first day, Monday
					// gives 1, and Sunday gives 1-2+1=0, which is wrapped to 7.
					int dayOfWeek = sysDate.get(Calendar.DAY_OF_WEEK) - sysDate.getFirstDayOfWeek() + 1;
					if (dayOfWeek <= 0)
						dayOfWeek += 7;

					pStmt.setInt(9, dayOfWeek);

					pStmt.execute();
				}
			} finally {
				DbUtils.closeQuietly(pStmt);
			}

			// Each map key must be a String alias and each value a DatabaseFunction, or the casts
			// fail. The alias is upper-cased, and owner and method are joined with a dot inside
			// double quotes.
			Map dbFunctionMap = ReportFunctions.getInstance().getDatabaseFunctionMap();
			DatabaseFunction dbFunction;
			String sqlAlias;
			if (dbFunctionMap != null) {
				Object[] keys = dbFunctionMap.keySet().toArray();
				for (int i = 0, len = keys.length; i < len; i++) {
					String alias = (String) keys[i];
					dbFunction = (DatabaseFunction) dbFunctionMap.get(alias);
					sqlAlias = "CREATE ALIAS " + alias.toUpperCase() + " FOR " + "\"" + dbFunction.getOwner() + "." + dbFunction.getMethodName()
							+ "\"";
					Statement statementAlias = connection.createStatement();
					try {
						statementAlias.execute(sqlAlias);
					} finally {
						// Unlike the other statements, this one is closed with DbUtils.close, so
						// an error while closing stops the initialisation.
						DbUtils.close(statementAlias);
					}
				}
			}
			// A single commit covers the calendar table, all of its rows and every alias.
			connection.commit();
		} finally {
			ConnectionPool.getInstance().releaseConnection(dbConnection);
		}
		LogManager.logDebug("END HSQLDB INIT");
	}

	public static HsqldbManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The first day of week is set on every calendar made here, so the week fields used above
	 * follow the business week. The clock is shifted by getDbOffset hours, and fractions are
	 * allowed: an offset of 1.5 adds 5,400,000 ms.
	 */
	private GregorianCalendar createCalendar() {
		GregorianCalendar sysDate = new GregorianCalendar();
		sysDate.setFirstDayOfWeek(SMDDefaults.getInstance().getBusinessWeekStart());
		sysDate.setTimeInMillis(new Date().getTime() + (long) (SMDDefaults.getInstance().getDbOffset() * (double) MILLIS_PER_HOUR));
		return sysDate;
	}

	/**
	* Convert the ReportData provided into a temporary HSQLDB table and return the name of the
	* temporary table.
	* @param reportDataKey String
	* @param reportData ReportData
	* @throws SQLException
	* @return String
	*/
	public String createReportTable(String reportDataKey, ReportData reportData) throws SQLException {

		// Defaults to an HSQLDB table with no indexed columns and no hidden columns.
		return createReportTable(reportDataKey, reportData, false);
	}

	public String createReportTable(String reportDataKey, ReportData reportData, boolean hiddenIncluded) throws SQLException {
		// Each shorter overload fills in defaults and passes the call on: table type 1,
		// indexedColumns 0, hiddenIncluded false, and a null user name and data object name.
		return createReportTable(reportDataKey, reportData, 1, 0, hiddenIncluded);
	}

	public String createReportTable(String reportDataKey, ReportData reportData, int tableType) throws SQLException {
		return createReportTable(reportDataKey, reportData, tableType, 0);
	}

	public String createReportTable(String reportDataKey, ReportData reportData, int tableType, int indexedColumns) throws SQLException {
		return createReportTable(reportDataKey, reportData, tableType, indexedColumns, false);
	}

	public String createReportTable(String reportDataKey, ReportData reportData, int tableType, int indexedColumns, boolean hiddenIncluded) throws SQLException {
		return createReportTable(reportDataKey, reportData, tableType, indexedColumns, hiddenIncluded, null, null);
	}

	// table types: 1 = HSQLDB table, 2 = database view, 3 = database table
	public String createReportTable(String reportDataKey, ReportData reportData, int tableType, int indexedColumns, boolean hiddenIncluded,
			String userName, String doName) throws SQLException {
		// Any table type other than 2 or 3, including 0 or a negative value, creates an HSQLDB
		// table.
		if (tableType == 2) {
			return createDataObjectView(reportDataKey, reportData, indexedColumns, hiddenIncluded, userName, doName);
		} else if (tableType == 3) {
			return createDataObjectTable(reportDataKey, reportData, indexedColumns, hiddenIncluded, userName, doName);
		} else {
			return createHsqldbTable(reportDataKey, reportData, indexedColumns, hiddenIncluded, userName, doName);
		}
	}

	/**
	 * The DAO builds and fills the table and returns its name, which is recorded as type 3 so that
	 * dropTable and shutdown can find it.
	 */
	private String createDataObjectTable(String reportDataKey, ReportData reportData, int param, boolean hiddenIncluded, String userName,
			String doName) throws SQLException {
		LogManager.logDebug("ORACLE MODE");

		EnvironmentManager environment = ServerManager.getInstance().getEnvironment(reportDataKey);
		DataObjectDAO dao = environment.getDaoFactory().getDataObjectDAO();
		// indexedColumns is passed to the DAO as its int argument.
		String tableName = dao.buildInsertStatement(reportData, param, hiddenIncluded, userName, doName);
		this.tempTables.add(new TempTableRef(reportDataKey, tableName, 3));
		return tableName;
	}

	private String createDataObjectView(String reportDataKey, ReportData reportData, int param, boolean hiddenIncluded, String userName,
			String doName) throws SQLException {
		LogManager.logDebug("ORACLE MODE");

		EnvironmentManager env = ServerManager.getInstance().getEnvironment(reportDataKey);
		DataObjectDAO dao = env.getDaoFactory().getDataObjectDAO();
		String viewName = dao.buildQuery(reportData, param, hiddenIncluded, userName, doName);
		// Recorded as type 2; dropping it later goes through dropDataObjectView.
		this.tempTables.add(new TempTableRef(reportDataKey, viewName, 2));

		return viewName;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
			"SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE"}, justification = "This does no harm, only column name changing")
	private String createHsqldbTable(String reportDataKey, ReportData reportData, int indexedColumns, boolean hiddenIncluded, String userName,
			String doName) throws SQLException {
		LogManager.logDebug("HSQLDB MODE");
		// Missing report data, missing rows or missing columns, or an empty column list, cause an
		// SQLException; a report with columns but zero rows still gets an empty table. The message
		// names the user and the data object only when both are given.
		if (reportData == null || reportData.getData() == null || reportData.getColumns() == null
				|| (reportData != null && reportData.getColumns().size() <= 0)) {
			if (userName != null && doName != null) {
				throw new SQLException(MessageFormat.format(SMDResourceBundle.getInstance().getServerString(
						"HSQLDBManager.EmptyReportDataForDO.msg"), userName, doName));
			}

			throw new SQLException(SMDResourceBundle.getInstance().getServerString("HSQLDBManager.EmptyReportDataForReport.msg"));
		}
		// Above 200,000 rows, manageMemory is called with true; otherwise it is called with false.
		if (reportData != null && reportData.getData() != null && reportData.getData().size() > 200000L) {
			ServerManager.manageMemory(true);
		} else {
			ServerManager.manageMemory(false);
		}
		//Create table and insert data to it
		List columns = reportData.getColumns();
		List hiddenColumns = null;
		// When included, hidden columns come after the visible ones in both the table definition
		// and each inserted row.
		if (hiddenIncluded)
			hiddenColumns = reportData.getHiddenColumns();
		ColumnData column;

		// nextTableId gives unique names within one class load, for example HS_0 and then HS_1.
		String tableId = "" + nextTableId();
		String tableName = "HS_" + tableId;
		StringBuffer sql = new StringBuffer("CREATE TABLE ").append(tableName).append(" ( ");
		List indexList = new ArrayList();
		int hiddenSize = hiddenColumns == null ? 0 : hiddenColumns.size();
		// The column class picks the SQL type: exactly Number.class gives NUMERIC, Date.class
		// gives TIMESTAMP, and any other class, including a subclass such as Integer, gives
		// VARCHAR.
		for (int i = 0, len = (columns.size() + hiddenSize); i < len; i++) {
			column = null;
			if (i < columns.size())
				column = (ColumnData) columns.get(i);
			else
				column = (ColumnData) hiddenColumns.get(i - columns.size());

			String type = "VARCHAR";
			if (column.getColumnClass().equals(Number.class)) {
				type = "NUMERIC";
			} else if (column.getColumnClass().equals(Date.class)) {
				type = "TIMESTAMP";
			}

			// Embedded double quotes are doubled so that the label stays a valid quoted
			// identifier: a label a"b becomes "a""b".
			String columnWhole = Utils.replace(column.getColumnLabel(), "\"", "\"\"");

			sql.append("\"").append(columnWhole).append("\" ").append(type);
			if (i != len - 1)
				sql.append(",");
			// The first indexedColumns columns are indexed, counted across visible and then hidden
			// columns.
			if (i < indexedColumns) {
				indexList.add("\"" + columnWhole + "\"");
			}
		}
		sql.append(")");

		DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnectionOfType(reportDataKey, 4);
		try {
			Connection connection = dbConnection.getOrOpenConnection();
			Statement statement = null;
			try {
				statement = connection.createStatement();

				statement.execute(sql.toString());
				// Each indexed column gets its own index named HS_<n>_INDEX_<i>. When there are
				// two or more, a composite HS_<n>_INDEX_ALL over all of them is added, so
				// indexedColumns=2 produces three indexes. The indexes are created before any rows
				// are inserted.
				if (indexList.size() > 0) {
					for (int i = 0; i < indexList.size(); i++) {
						String indexSql = "CREATE INDEX " + "HS_" + tableId + "_INDEX_" + i + "  ON " + tableName + "("
								+ (String) indexList.get(i) + ")";
						statement.execute(indexSql);
						LogManager.logDebug(indexSql);
					}
	
					if (indexList.size() > 1) {
						String indexSql = "CREATE INDEX " + "HS_" + tableId + "_INDEX_ALL" + "  ON " + tableName + "("
						+ Utils.getCommaSeparatedString(indexList) + ")";
						statement.execute(indexSql);
						LogManager.logDebug(indexSql);
					}
				}
				
			} finally {
				DbUtils.closeQuietly(statement);
			}
			LogManager.logDebug("Start data insert");

			// One placeholder per column, visible plus hidden, in declaration order.
			sql = new StringBuffer("INSERT  into ").append(tableName).append(" values ( ");
			for (int i = 0, len = (columns.size() + hiddenSize); i < len; i++) {
				sql.append("?");
				if (i != len - 1) {
					sql.append(",");
				}
			}
			sql.append(")");
			PreparedStatement insertStatement = null;
			try {

				insertStatement = connection.prepareStatement(sql.toString());

				List dataList = reportData.getData();
				List data = null, hiddenDataList = null, hiddenData = null;
				if (hiddenIncluded) {
					hiddenDataList = reportData.getHiddenData();
				}
				// Row i of the hidden data is paired with row i of the visible data, so the hidden
				// list needs at least as many rows. The number of values bound comes from each
				// row's own length.
				for (int i = 0, len = dataList.size(); i < len; i++) {
					data = (List) dataList.get(i);
					hiddenData = null;
					if (hiddenDataList != null)
						hiddenData = (List) hiddenDataList.get(i);

					Object value = null;
					int rowDataSize = (data.size() + (hiddenData == null ? 0 : hiddenData.size()));
					for (int j = 0; j < rowDataSize; j++) {
						value = null;
						if (j < data.size())
							value = data.get(j);
						else
							value = hiddenData.get(j - data.size());

						if (value != null) {
							// Date values are bound as Timestamp so that the time of day is kept
							// in the TIMESTAMP column.
							if (value instanceof Date) {
								insertStatement.setObject(j + 1, new Timestamp(((Date) value).getTime()));
							} else {
								insertStatement.setObject(j + 1, value);
							}
						} else {
							// A null is typed from its column's class: INTEGER for Number,
							// TIMESTAMP for Date, and VARCHAR otherwise.
							column = null;
							if (j < columns.size())
								column = (ColumnData) columns.get(j);
							else
								column = (ColumnData) hiddenColumns.get(j - columns.size());

							if (column.getColumnClass().equals(Number.class)) {
								insertStatement.setNull(j + 1, java.sql.Types.INTEGER);
							} else if (column.getColumnClass().equals(Date.class)) {
								insertStatement.setNull(j + 1, java.sql.Types.TIMESTAMP);
							} else {
								//column class is java.lang.String
								insertStatement.setNull(j + 1, java.sql.Types.VARCHAR);
							}
						}
					}
					// Rows are executed one at a time, and progress is logged every 50,000 rows.
					insertStatement.execute();
					if ((i + 1) % 50000 == 0) {
						LogManager.logInfo((i + 1) + " rows inserted");
					}
				}
			} finally {
				DbUtils.closeQuietly(insertStatement);
			}
			LogManager.logDebug("End data insert");

			// A single commit after the last row makes the whole table and its data visible
			// together.
			connection.commit();
		} finally {
			ConnectionPool.getInstance().releaseConnection(dbConnection);
		}

		ServerManager.logMemoryDetails();
		// Recorded only after the insert and commit succeed; an exception earlier skips this line.
		this.tempTables.add(new TempTableRef(reportDataKey, tableName, 1));
		return tableName;
	}

	public void dropTempTable(String reportDataKey, String tableName) throws SQLException {
		// Always uses type 1, so it drops only HSQLDB tables created by createHsqldbTable.
		this.dropTable(reportDataKey, tableName, 1);
	}

	/**
	 * Dispatches like createReportTable. The type given must match the one the table was created
	 * with, both to reach the right database and so that the tempTables entry is found and
	 * removed.
	 */
	public void dropTable(String reportDataKey, String tableName, int tableType) throws SQLException {
		if (tableType == 3) {
			dropDataObjectTable(reportDataKey, tableName);
		} else if (tableType == 2) {
			dropDataObjectView(reportDataKey, tableName);
		} else {
			dropHsqldbTable(reportDataKey, tableName);
		}
	}

	private void dropDataObjectTable(String reportDataKey, String tableName) throws SQLException {
		EnvironmentManager environment = ServerManager.getInstance().getEnvironment(reportDataKey);
		DataObjectDAO dao = environment.getDaoFactory().getDataObjectDAO();
		dao.dropTable(tableName);

		// Removal uses a new TempTableRef, which matches the stored entry by report key, name and
		// type.
		this.tempTables.remove(new TempTableRef(reportDataKey, tableName, 3));
	}

	private void dropDataObjectView(String reportDataKey, String viewName) throws SQLException {
		EnvironmentManager env = ServerManager.getInstance().getEnvironment(reportDataKey);
		DataObjectDAO dao = env.getDaoFactory().getDataObjectDAO();
		// For views, the DAO's truncateTable is called with the view name rather than dropTable.
		dao.truncateTable(viewName);

		this.tempTables.remove(new TempTableRef(reportDataKey, viewName, 2));
	}

	private void dropHsqldbTable(String reportDataKey, String tableName) throws SQLException {
		DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnectionOfType(reportDataKey, 4);
		Connection connection = null;
		Statement statement = null;
		try {
			connection = dbConnection.getOrOpenConnection();

			statement = connection.createStatement();

			statement.execute("DROP TABLE " + tableName);
		} finally {
			// Closes the statement and commits on the connection before it is released, whether or
			// not the DROP succeeded.
			ServletResponseUtils.closeResourcesWithCommit(null, statement, connection, dbConnection);
		}
		// Reached only when the DROP does not throw; otherwise the entry stays and shutdown will
		// try it again.
		this.tempTables.remove(new TempTableRef(reportDataKey, tableName, 1));
	}

	public static void purgeDataObject(String environment, String userName, String doName) throws SQLException {

		DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnection(environment, userName, null);
		
		CallableStatement actStmt = null;
		try {
			// Mode "D" with the data object name as the second argument. Parameters 3 and 4 are
			// null, and the two registered out parameters are not read afterwards.
			actStmt = dbConnection.getOrOpenConnection().prepareCall("{call cr_do_tab(?,?,?,?,?,?)}");
			actStmt.setString(1, "D");
			actStmt.setString(2, doName);
			actStmt.setNull(3, Types.INTEGER);
			actStmt.setNull(4, Types.VARCHAR);
			actStmt.registerOutParameter(5, Types.VARCHAR);
			actStmt.registerOutParameter(6, Types.VARCHAR);
			actStmt.execute();
		} finally {
			ServletResponseUtils.closeResources(null, actStmt, dbConnection);
		}
	}

	/**
	 * called to create a data object from report data
	 * @param dataObjectKey
	 * @param ownerKey
	 * @param rd
	 * @param indexedColumns
	 * @param hiddenIncluded
	 * @param userName
	 * @param doName
	 * @return Returns details of newly generated table
	 * @throws SQLException
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
			"SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE"}, justification = "This does no harm, only column name changing")
	public static String createDataObjectFromReport(String dataObjectKey, String ownerKey, ReportData rd, int indexedColumns,
			boolean hiddenIncluded, String userName, String doName) throws SQLException {
		// First we create the dataobject table
		// Then we insert the data to it

		if (rd == null || rd.getData() == null || rd.getColumns() == null || (rd != null && rd.getColumns().size() <= 0)) {
			// The same checks as for HSQLDB tables: a null or column-less report fails, and an
			// empty row list is accepted.
			if (userName != null && doName != null) {
				throw new SQLException(MessageFormat.format(SMDResourceBundle.getInstance().getServerString(
						"HSQLDBManager.EmptyReportDataForDO.msg"), userName, doName));
			}
			throw new SQLException(SMDResourceBundle.getInstance().getServerString("HSQLDBManager.EmptyReportDataForReport.msg"));
		}

		List columns = rd.getColumns();
		List hiddenColumns = null;
		if (hiddenIncluded)
			hiddenColumns = rd.getHiddenColumns();
		ColumnData column;

		List fieldList = new ArrayList();
		List indexList = new ArrayList();
		int hiddenSize = hiddenColumns == null ? 0 : hiddenColumns.size();
		for (int i = 0, lena = (columns.size() + hiddenSize); i < lena; i++) {
			column = null;
			if (i < columns.size())
				column = (ColumnData) columns.get(i);
			else
				column = (ColumnData) hiddenColumns.get(i - columns.size());

			// Uses Oracle-style types instead of the HSQLDB ones: VARCHAR2, NUMBER or DATE, chosen
			// by exact column class.
			String type = "VARCHAR2";
			if (column.getColumnClass().equals(Number.class)) {
				type = "NUMBER";
			} else if (column.getColumnClass().equals(Date.class)) {
				type = "DATE";
			}

			// Quotes are removed from the label rather than doubled, unlike the HSQLDB path.
			String columnWhole = Utils.replace(column.getColumnLabel(), "\"", "");
			// Each field is encoded as "label"^^type^^4000, and the fields are joined with ":~". A
			// Number column labelled Qty becomes "Qty"^^NUMBER^^4000.
			fieldList.add("\"" + columnWhole + "\"" + "^^" + type + "^^" + String.valueOf(4000));

			if (i < indexedColumns) {
				indexList.add("\"" + columnWhole + "\"");
			}

		}

		if (fieldList.size() == 0)
			return null;

		String fields = Utils.getTokenSeparatedString(fieldList, ":~");

		CallableStatement actStmt = null;

		DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnection(dataObjectKey, ownerKey, null);
		String viewName = null;
		try {
			Connection connection = dbConnection.getOrOpenConnection();
			try {
				// Mode "C" with the encoded field list in parameter 4. Out parameter 5 returns the
				// name of the created table, which becomes the insert target below.
				actStmt = connection.prepareCall("{call cr_do_tab(?,?,?,?,?,?)}");
				actStmt.setString(1, "C");
				actStmt.setNull(2, Types.INTEGER);
				actStmt.setNull(3, Types.VARCHAR);
				actStmt.setString(4, fields);
				actStmt.registerOutParameter(5, Types.VARCHAR);
				actStmt.registerOutParameter(6, Types.VARCHAR);
				actStmt.execute();

				// get created data object table from database
				viewName = actStmt.getString(5);
			} finally {
				DbUtils.closeQuietly(actStmt);
			}

			LogManager.logDebug("Start data insert");

			PreparedStatement insertStatement = null;
			StringBuffer sql = new StringBuffer("INSERT /*+ APPEND */  into ").append(viewName).append(" values ( ");
			for (int i = 0, lena = (columns.size() + hiddenSize); i < lena; i++) {
				sql.append("?");
				if (i != lena - 1) {
					sql.append(",");
				}
			}
			sql.append(")");
			try {
				insertStatement = connection.prepareStatement(sql.toString());

				List dataList = rd.getData();
				List data = null, hiddenDataList = null, hiddenData = null;
				if (hiddenIncluded) {
					hiddenDataList = rd.getHiddenData();
				}
				for (int i = 0, lena = dataList.size(); i < lena; i++) {
					data = (List) dataList.get(i);
					hiddenData = null;
					if (hiddenDataList != null)
						hiddenData = (List) hiddenDataList.get(i);

					Object value = null;
					int rowDataSize = (data.size() + (hiddenData == null ? 0 : hiddenData.size()));
					for (int j = 0; j < rowDataSize; j++) {
						value = null;
						if (j < data.size())
							value = data.get(j);
						else
							value = hiddenData.get(j - data.size());

						if (value != null) {
							if (value instanceof Date) {
								insertStatement.setObject(j + 1, new Timestamp(((Date) value).getTime()));
							} else {
								// If the driver rejects a value's type, the value is bound again
								// as its string form from Utils.getString.
								try {
									insertStatement.setObject(j + 1, value);
								} catch (SQLException sqle) {
									// fall back to the value's string form
									insertStatement.setObject(j + 1, Utils.getString(value));
								}
							}
						} else {
							column = null;
							if (j < columns.size())
								column = (ColumnData) columns.get(j);
							else
								column = (ColumnData) hiddenColumns.get(j - columns.size());

							if (column.getColumnClass().equals(Number.class)) {
								insertStatement.setNull(j + 1, java.sql.Types.INTEGER);
							} else if (column.getColumnClass().equals(Date.class)) {
								// Unlike the HSQLDB path, null dates are typed as DATE to match
								// the DATE column.
								insertStatement.setNull(j + 1, java.sql.Types.DATE);
							} else {
								insertStatement.setNull(j + 1, java.sql.Types.VARCHAR);
							}
						}
					}
					insertStatement.execute();
					// Progress is logged every 10,000 rows.
					if ((i + 1) % 10000 == 0) {
						LogManager.logInfo((i + 1) + " rows inserted");
					}
				}
			} finally {
				DbUtils.closeQuietly(insertStatement);
			}

			LogManager.logDebug("End data insert");
			// Time to create indexes

			if (indexList.size() > 0) {
				LogManager.logDebug("Creating indexes");

				Statement indexStatement = null;
				try {

					indexStatement = connection.createStatement();
					for (int i = 0; i < indexList.size(); i++) {
						String indexSql = "CREATE INDEX " + viewName + "_INDEX_" + i + "  ON " + viewName + "("
								+ (String) indexList.get(i) + ")";
						indexStatement.execute(indexSql);
						LogManager.logDebug(indexSql);
					}

					if (indexList.size() > 1) {
						String indexSql = "CREATE INDEX " + viewName + "_INDEX_ALL  ON " + viewName + "("
								+ Utils.getCommaSeparatedString(indexList) + ")";
						indexStatement.execute(indexSql);
						LogManager.logDebug(indexSql);
					}
				} finally {
					DbUtils.closeQuietly(indexStatement);
				}

			}
			// The commit follows both the inserts and the index creation.
			connection.commit();
		} finally {
			// The connection is released even when the procedure call, an insert or an index
			// creation throws.
			ConnectionPool.getInstance().releaseConnection(dbConnection);
		}
		return viewName;
	}

	public static String getNull() {
		return null;
	}

	/**
	 * Synchronized on the single instance, so concurrent calls never return the same id.
	 */
	private synchronized long nextTableId() {
		return tableCounter++;
	}

	public synchronized void shutdown() {
		 TempTableRef tempTable;
		// Walks backwards because dropTable already removes the entry, which shifts later
		// elements. A drop that fails is logged, its entry stays, and the loop continues.
		for (int i = this.tempTables.size() - 1; i >= 0; i--) {
			try {
				tempTable = this.tempTables.get(i);
				this.dropTable(tempTable.reportName, tempTable.tableName, tempTable.tableType);
				// A no-op when the drop method has already removed the entry.
				this.tempTables.remove(tempTable);
			} catch (SQLException ex) {
				LogManager.logError("HSQLDB_MANAGER: Failing to clean temp tables", ex);
			}
		}

		// Sends SHUTDOWN through the type-4 connection of every configured database; a failure is
		// logged at debug level and the loop moves on to the next database.
		List env = SMDConfiguration.getInstance().getDatabases();
		SMDDatabaseConfiguration db;
		for (Iterator e = env.iterator(); e.hasNext();) {
			db = (SMDDatabaseConfiguration) e.next();
			try {
				DatabaseConnection dbConnection = ConnectionPool.getInstance().getConnectionOfType(db.getId(), 4);
				Connection connection = null;
				Statement statement = null;
				try {
					connection = dbConnection.getOrOpenConnection();
					String sql = "SHUTDOWN";
					statement = connection.createStatement();
					statement.executeUpdate(sql);
				} finally {
					ServletResponseUtils.closeResources(null, statement, dbConnection);
				}
			} catch (SQLException ex) {
				LogManager.logDebug("Error closing hsqldb", ex);
			}
		}

		LogManager.logDebug("HSQLDB Manager closed");

	}
	
	/**
	 * Identifies a created table by its report key, name and type. Because equals and hashCode
	 * cover all three, a freshly built instance finds and removes the stored one.
	 */
	private static class TempTableRef{
		private String reportName;
		private String tableName;
		private int tableType;
		/**
		 * reportName holds the reportDataKey that was used to create the table, and it is passed
		 * back to dropTable.
		 */
		public TempTableRef(String reportName, String tableName, int tableType){
			this.reportName = reportName;
			this.tableName = tableName;
			this.tableType = tableType;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof TempTableRef){
				TempTableRef ref = (TempTableRef) obj;
				return (ref.tableName.equals(tableName)&&ref.reportName.equals(reportName)&&ref.tableType==tableType);
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			int result = 47;
			result = HashCodeUtil.hash( result, reportName );
			result = HashCodeUtil.hash( result, tableName );
			result = HashCodeUtil.hash( result, tableType );
			return result;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Only the table name is shown, so two entries of different types or reports can print
			// the same text.
			return tableName;
		}
		
		
	}
}
