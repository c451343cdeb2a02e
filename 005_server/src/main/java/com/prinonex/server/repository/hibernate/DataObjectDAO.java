/*
 * Manages data objects, which are report items of type 3. It lists them, stores and reads their
 * column metadata, and turns a ReportData result into a physical table. listColumns reads back the
 * column metadata that saveColumns writes as ReportMetaDataRecord rows. buildQuery first gets a
 * table name from createDataObjectName, which saves a RuntimeData record whose objectId is that
 * name. It then creates the table and its indexes, inserts every row and commits on a connection
 * from acquireConnection. dropTable removes both the table and that RuntimeData record.
 * truncateTable and buildInsertStatement hand the work to HsqldbManager instead.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.ReportMetaDataRecord;
import com.prinonex.common.RuntimeData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.HsqldbManager;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class DataObjectDAO extends HibernateDAOBase implements
		com.prinonex.server.repository.base.DataObjectDAO {

	public DataObjectDAO(HibernateDAOFactory daoFactory) {
		super(daoFactory);
	}

	public int countDataObjects() throws SQLException {
		String query = "select count(*) from ReportItem r where r.id > 0 and r.deleted = false and r.type = 3";
		// Counts the live data objects: ids above 0, not deleted, type 3. The single count value
		// goes through Utils.getString and then Utils.getInt, with 0 as the fallback argument.
		return Utils.getInt(Utils.getString(factory.getRepMgr().queryFirst(query, new Object[0])),0);
	}

	public void saveColumns(String rptId, List<ColumnData> columns)
			throws SQLException {
		// With no report id, nothing is deleted or saved.
		if (Utils.checkNullEmpty(rptId)) {
			return;
		}

		// Builds the records before the delete, so a conversion error leaves the stored metadata
		// untouched.
		List<ReportMetaDataRecord> savedColumnData = DataObjectDAO
				.toMetaDataRecords(rptId, columns);

		// remove existing records
		String deleteQuery = "delete from ReportMetaDataRecord r where r.rptId = ?";
		// Deletes every record of the report and then saves the new list, which replaces the whole
		// column set. A null or empty column list therefore leaves the report with no metadata
		// records.
		factory.getRepMgr().executeUpdate(deleteQuery, rptId);

		// store the new ones
		factory.getRepMgr().saveEntities(savedColumnData);
	}

	public List<ColumnData> listColumns(String rptId) throws SQLException {
		// Converts the stored records back through toColumnData. No records gives an empty list,
		// not null.
		List<ReportMetaDataRecord> metaData = factory.getRepMgr().queryList(ReportMetaDataRecord.class,
				"from ReportMetaDataRecord r where r.rptId = ?", rptId);
		
		return DataObjectDAO.toColumnData(metaData);
	}

	public List<List<String>> queryRows(String userId, String parentId,
			List<String> uids) throws SQLException {
		List<List<String>> rows = new ArrayList<List<String>>();

		// A null parentId becomes "0". Items whose childType is null match whatever the parent is.
		// Results are sorted by lower-cased name.
		List<ReportItem> items = factory.getRepMgr().queryList(ReportItem.class,
				"from ReportItem r where r.id > 0 and r.deleted = false and r.type = "
						+ "3"
						+ " and ( r.childType is null or r.parentId = ?) order by lower(r.name)",
				(parentId == null ? "0" : parentId));

		// filter the UIDs
		if (!Utils.checkNullEmpty(uids)) {
			// Runs only for a non-empty uids list; null or empty means no filtering. Only items
			// whose UID is in the list are kept, still in name order.
			List<ReportItem> matching = new ArrayList<ReportItem>();
			for (ReportItem r : items) {
				if (uids.contains(r.getUID())) {
					matching.add(r);
				}
			}
			items = matching;
		}

		for (ReportItem r : items) {
			// skip data objects resolved as inline views
			ReportDetails report = factory.getReportDAO().getReportDetails( userId, r.getId() );
			// Loads the full details of each item for userId, one lookup per item. Items resolved
			// as inline views are left out here, which is the opposite of listTables.
			if (report.getDataObjectReportDefinition().isResolveAsInlineView()) {
				continue;
			}
			// Each row holds, in order, the item id, its UID and its name.
			List<String> row = Utils.createList(new String[] { r.getId(), r.getUID(), r.getName() });
			rows.add(row);
		}

		return rows;
	}

	public List<TableData> listTables(String datasourceId, String parentId)
			throws SQLException {
		if (Utils.checkNullEmpty(datasourceId)) {
			// A null or empty datasource id gives null, not an empty list.
			return null;
		}

		List<ReportItem> items = factory.getRepMgr().queryList(ReportItem.class,
				"from ReportItem r where r.id > 0 and r.deleted = false and r.type = "
						+ "3"
						+ " and r.datasourceId = ? and ( r.childType is null or r.parentId = ?) order by lower(r.name)",
				datasourceId, (parentId == null ? "0" : parentId));

		List<TableData> tables = new ArrayList<TableData>();
		// transform into the data object friendly version
		for (ReportItem r : items) {
			
			// Loads the details directly by id through the repository manager, without the
			// user-scoped lookup that queryRows uses.
			ReportDetails report = factory.getRepMgr().findById(
					ReportDetails.class, r.getId());
			// only data objects resolved as inline views
			if (!report.getDataObjectReportDefinition().isResolveAsInlineView()) {
				continue;
			}			
			// set name
			String uid = r.getUID();
			// The table name wraps the UID in double brackets, so UID "abc" becomes "[[abc]]". The
			// readable item name goes into the description.
			String name = "[[" + uid + "]]";
			TableData table = new TableData( name );
			table.setDesc(r.getName());		
			table.setType("data-object");
			tables.add(table);
		}

		return tables;
	}

	public List<String> listValues(String id, List<String> uniqueIds)
			throws SQLException {
		
		List<String> rowidList = new ArrayList<String>();
		// A null or empty input gives an empty list, and no query is run.
		if (Utils.checkNullEmpty(uniqueIds)) {
			return rowidList;
		}

		for (String uniqueId : uniqueIds) {
			// Runs one query per unique id, so the result keeps the order of the input. The first
			// id that cannot be found throws an SQLException whose message includes that id, and
			// any ids already resolved are discarded.
			Object result = factory.getRepMgr().queryOne(
					Object.class,
					"select r.id from ReportDetails r where r.id > 0 and r.deleted = false and r.uniqueIdentifier = ? and r.type = 3",
					uniqueId);
			if (result == null) {
				throw new SQLException(MessageFormat.format(
						SMDResourceBundle.getInstance().getServerString(
								"UniqueIdentifierNotFound.msg"), uniqueId));
			}
			rowidList.add(Utils.getString(result));
		}

		return rowidList;
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings( value = { "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", 
	"SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE" },
	justification = "This does no harm, only column name changing" )	
	public String buildQuery(ReportData data, int numberIndexColumns,
			boolean hasHiddenData, String reportId, String reportName)
			throws SQLException {

		LogManager.logDebug("Hibernate Mode");
		// Fails when there is no data or there are no columns. The data-object message, which
		// includes the report id and name, is used only when both of these are non-null.
		if (data == null || data.getData() == null || data.getColumns() == null
		|| data.getColumns().size() <= 0) {
			if (reportId != null && reportName != null) {
				throw new SQLException(
						MessageFormat.format(
						SMDResourceBundle.getInstance().getServerString("HSQLDBManager.EmptyReportDataForDO.msg"),
						reportId, reportName));
			} else {				
				throw new SQLException(
						SMDResourceBundle.getInstance().getServerString("HSQLDBManager.EmptyReportDataForReport.msg"));
			}
		}

		List<ColumnData> columns = data.getColumns();
		List<ColumnData> hiddenColumns = null;
		// Hidden columns are read only when hasHiddenData is true. They come after the visible
		// columns, both in the table and in each inserted row.
		if (hasHiddenData) {
			hiddenColumns = data.getHiddenColumns();
		}

		// The name is saved as a RuntimeData record before any SQL runs.
		String table_name = createDataObjectName();

		StringBuffer create = new StringBuffer("CREATE TABLE ").append( table_name ).append( " ( " );
		List<String> indexColumns = new ArrayList<String>();

        int totalColumns = columns.size() + (hiddenColumns == null ? 0 : hiddenColumns.size());
        // One index runs over visible and then hidden columns. With 3 visible and 2 hidden
        // columns, i = 3 and i = 4 map to hidden columns 0 and 1.
        for (int i = 0; i < totalColumns; i++) {
            ColumnData column = null;
            if (i < columns.size()) {
                column = columns.get(i);
            } else {
                column = hiddenColumns.get(i - columns.size());
            }

			// Number columns become NUMERIC, with precision capped at 31: precision 38 and scale 2
			// give NUMERIC(31,2). A precision of 0 or less gives a plain NUMERIC. Date columns
			// become TIMESTAMP, and any other class becomes VARCHAR(4000).
			String columnType="VARCHAR(4000)";
			if ( column.getColumnClass().equals( Number.class ) ) {
				columnType = "NUMERIC";
				if ( column.getPrecision() > 0 ) {
					int precision = column.getPrecision();
					// cap the precision at 31
					if ( precision >= 31 )  precision = 31;
					columnType += "(" + precision + "," + column.getScale() + ")";
				}
			}
			else if ( column.getColumnClass().equals( Date.class ) ) {
				columnType = "TIMESTAMP";
			}
			// Doubles any embedded double quote so the label stays one quoted identifier: a"b
			// becomes "a""b".
			String columnName = Utils.replace( column.getColumnLabel(), "\"", "\"\"");

			create.append("\"" + columnName + "\"").append(" ").append( columnType );
			if ( i != ( totalColumns - 1 ) ) {
				create.append( "," );
			}
			// we want to create an index in the leading n columns
			if ( i < numberIndexColumns ) {
				// The first numberIndexColumns columns in combined order are indexed. This can
				// reach into the hidden columns when the number is larger than the visible column
				// count.
				indexColumns.add("\"" + columnName + "\"" );
			}
		}

		create.append( ")" );
		
		LogManager.logDebug( "Data-Object create string: " + create );

        DatabaseConnection dc = acquireConnection();
		try {
            java.sql.Connection connection = dc.getOrOpenConnection();

            Statement statement = null;
			try {
				statement = connection.createStatement();
				statement.execute(create.toString());
	
				// add indexes
				if ( indexColumns.size() > 0)  {
					String query = null;
					for (int i = 0; i < indexColumns.size(); i++) {
						// Creates one index per column, named by position. For table DO17 with two
						// index columns this gives HB_DO17_INDEX_0 and HB_DO17_INDEX_1.
						query = "CREATE INDEX HB_" + table_name + "_INDEX_" + i + "  ON " + table_name + "(" + indexColumns.get(i) + ")";
	                    statement.execute(query);
						LogManager.logDebug( query );
					}
					// A composite index over all indexed columns, named …_INDEX_ALL, is added only
					// when there are two or more.
					if ( indexColumns.size() > 1 ) {
						query = "CREATE INDEX HB_" + table_name + "_INDEX_ALL  ON " + table_name + "(" + Utils.getCommaSeparatedString( indexColumns ) + ")";
	                    statement.execute(query);
						LogManager.logDebug( query );
					}
				}
			} 
			finally {
                // The DDL statement is closed before the insert phase, whether or not the DDL
                // succeeded.
                DbUtils.closeQuietly( statement );	
			}

			LogManager.logDebug("Start data insert");
			StringBuffer insert = new StringBuffer("INSERT  into ").append( table_name ).append( " values ( " );
			// There is one placeholder per combined column. Five columns give "values ( ?,?,?,?,?
			// )".
			int columnCount = columns.size() + (hiddenColumns == null ? 0 : hiddenColumns.size());
			for (int i = 0; i < columnCount; i++) {
				insert.append( "?" );
				if ( i != ( columnCount - 1 ) ) {
					insert.append( "," );
				}
			}
			insert.append( ")" );

            PreparedStatement pstatement = null;
            try {
                pstatement = connection.prepareStatement(insert.toString());
				List<List<Object>> dataList = data.getData();
				List<List<Object>> hiddenData = null;
				if (hasHiddenData) {
					hiddenData = data.getHiddenData();
				}

				for (int i = 0; i < dataList.size(); i++) {
					List<Object> tableRow = dataList.get(i);
					List<Object> hiddenRow = null;
					if (hiddenData != null) {
						// Hidden row i is paired with data row i, so the hidden data needs at
						// least as many rows as the visible data.
						hiddenRow = hiddenData.get(i);
					}

					// The parameter count comes from the sizes of the row lists, not from the
					// column definitions.
					columnCount = tableRow.size()
                            + (hiddenRow == null ? 0 : hiddenRow.size());
					for (int j = 0; j < columnCount; j++) {
						Object value = null;
						if (j < tableRow.size()) {
							value = tableRow.get(j);
						} else {
							value = hiddenRow.get(j - tableRow.size());
						}
						if (value != null) {
							if (value instanceof Date) {
								// A java.util.Date value is bound as a Timestamp with the same
								// milliseconds.
								pstatement.setObject(j + 1,
										new Timestamp(((Date) value).getTime()));
							} else {
								pstatement.setObject(j + 1, value);
							}
						} else {
							ColumnData columnData = null;
							if (j < columns.size()) {
								columnData = columns.get(j);
							} else {
								columnData = hiddenColumns.get(j - columns.size());
							}
							// A null value is bound with a SQL type chosen from its column's
							// class: INTEGER for Number, TIMESTAMP for Date, VARCHAR otherwise.
							if (columnData.getColumnClass().equals(Number.class)) {
								pstatement.setNull(j + 1, Types.INTEGER);
							} else if (columnData.getColumnClass().equals(Date.class)) {
								pstatement.setNull(j + 1, Types.TIMESTAMP);
							} else {
								pstatement.setNull(j + 1, Types.VARCHAR);
							}
						}
					}

					// Each row is executed on its own. An info message is logged every 50,000
					// rows.
					pstatement.execute();
					int rowNumber = i + 1;
					if (rowNumber % 50000 == 0) {
						LogManager.logInfo(rowNumber + " rows inserted");
					}
				}
			} finally {
                DbUtils.closeQuietly( pstatement );
			}

			LogManager.logDebug("End data insert");
			// Commits once, after the last row. The table name is returned only when the commit
			// has succeeded.
			connection.commit();
        }
		finally {
            releaseConnection( dc );
		}

		return table_name;
	}

	public void dropTable(String id) throws SQLException {
        DatabaseConnection dc = acquireConnection();

        // The id is used as the table name itself, in the form buildQuery returns, such as "DO17".
        String query = "DROP TABLE " + id;
        try {
            Connection connection = dc.getOrOpenConnection();
            ServerManager.getInstance().createQueryRunner().update(connection, query);
        } finally {
            releaseConnection( dc );
        }

        // delete the metadata
        String deleteQuery = "delete from RuntimeData r where r.objectId = ?";
        // After the table is dropped, removes the RuntimeData record whose objectId
        // createDataObjectName set to this name.
        factory.getRepMgr().executeUpdate(deleteQuery, id);
	}

	public void truncateTable(String id) throws SQLException {
		// Delegates to HsqldbManager with this factory's environment and the fixed value "-4".
		HsqldbManager.purgeDataObject( factory.getEnv(), "-4", id);
	}

	public String buildInsertStatement(ReportData data, int numberIndexColumns,
			boolean hasHiddenData, String reportId, String reportName)
			throws SQLException {
			// Delegates to HsqldbManager with the fixed value "-4" rather than calling this
			// class's buildQuery.
			return HsqldbManager.createDataObjectFromReport(
					factory.getEnv(),
					"-4", data, numberIndexColumns,
					hasHiddenData, reportId, reportName);
	}

	private String createDataObjectName() throws SQLException {
        RuntimeData metaDataRecord = new RuntimeData();
        metaDataRecord.setObjectType( "DATA_OBJECT_TABLE" );
		metaDataRecord.setCreated(new Date());

        // The record is saved first so its generated id can build the name: id 17 gives "DO17".
        // The record is then saved again with objectId set, which lets dropTable find it by table
        // name.
        RuntimeData savedRecord = factory.getRepMgr().saveEntity( metaDataRecord );

        // generate the table name from the record id - and update the tracking record
		String dataObjectName = "DO" + savedRecord.getId();

		// update the record with the table name
        metaDataRecord.setObjectId( dataObjectName );
		factory.getRepMgr().saveEntity( metaDataRecord );

		return dataObjectName;
	}

    private static List<ReportMetaDataRecord> toMetaDataRecords(String rptId,
			List<ColumnData> columns) {

		List<ReportMetaDataRecord> records = new ArrayList<ReportMetaDataRecord>();

		if (Utils.checkNullEmpty(columns)) {
			return records;
		}

		for (ColumnData column : columns) {
			int sqlDataType = Types.VARCHAR;
			String sqlDataTypeName = "VARCHAR2";
			// A non-zero database type stored on the column takes priority. Otherwise Number maps
			// to NUMERIC "NUMBER", Date to TIMESTAMP "TIMESTAMP", and anything else stays VARCHAR
			// "VARCHAR2".
			if (column.getDatabaseDataType() != 0) {
				// there is a specified one - use it
				sqlDataType = column.getDatabaseDataType();
				sqlDataTypeName = column.getDatabaseDataTypeName();
			} else {
				if (column.getColumnClass().equals(Number.class)) {
					sqlDataType = Types.NUMERIC;
					sqlDataTypeName = "NUMBER";
				} else if (column.getColumnClass().equals(Date.class)) {
					sqlDataType = Types.TIMESTAMP;
					sqlDataTypeName = "TIMESTAMP";
				}
			}
			records.add(new ReportMetaDataRecord(rptId, column
					.getColumnLabel(), sqlDataType, sqlDataTypeName, column
					.getSize()));
		}

		return records;
	}

	private static List<ColumnData> toColumnData(List<ReportMetaDataRecord> records) {
		List<ColumnData> columns = new ArrayList<ColumnData>();

		if (Utils.checkNullEmpty(records)) {
			return columns;
		}

		for (ReportMetaDataRecord record : records) {
			ColumnData column = new ColumnData(record.getColumnName());
			int type = record.getColumnType();
			// Maps the stored SQL type back to a Java class. VARCHAR gives String, the integer and
			// decimal family gives Number, and TIMESTAMP or DATE give Date. Any other code, such
			// as CHAR, gives Object. The original type code, type name and size are copied back
			// unchanged.
			switch (type) {
			case Types.VARCHAR:
				column.setColumnClass(String.class);
				break;
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				column.setColumnClass(Number.class);
				break;
			case Types.TIMESTAMP:
			case Types.DATE:
				column.setColumnClass(Date.class);
				break;
			default:
				column.setColumnClass(Object.class);
				break;
			}
			column.setDatabaseDataType(type);
			column.setDatabaseDataTypeName(record.getColumnTypeName());
			column.setSize(record.getColumnSize());
			columns.add(column);
		}

		return columns;
	}

}
