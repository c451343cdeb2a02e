package com.prinonex.server.repository.base;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ReportData;
import com.prinonex.common.TableData;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface DataObjectDAO.
 */
public interface DataObjectDAO {
		
	/**
	 * Count data objects.
	 * 
	 * @return the int
	 * @throws SQLException the SQL exception
	 */
	public int countDataObjects() throws SQLException;		
	/**
	 * List tables.
	 * 
	 * @param datasource the datasource
	 * @param tabletype the tabletype
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<TableData> listTables(String datasource, String tabletype) throws SQLException;
	
	
	/**
	 * List columns.
	 * 
	 * @param qry the qry
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<ColumnData> listColumns(String qry) throws SQLException;
	
	
	/**
	 * Query rows.
	 * 
	 * @param qry the qry
	 * @param mode the mode
	 * @param tableNames the table names
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<List<String>> queryRows(String qry, String mode, List<String> tableNames) throws SQLException;
	

	/**
	 * List values.
	 * 
	 * @param qry the qry
	 * @param colNames the col names
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listValues(String qry, List<String> colNames) throws SQLException;
	
	
	/**
	 * Save columns.
	 * 
	 * @param rptId the report id
	 * @param columns the columns
	 * @throws SQLException the SQL exception
	 */
	public void saveColumns(String rptId, List<ColumnData> columns) throws SQLException;
	
	/**
	 * Builds the insert statement.
	 * 
	 * @param rd the rd
	 * @param mode the mode
	 * @param binding the binding
	 * @param partitionSQL the partition sql
	 * @param roleSQL the role sql
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	public String buildInsertStatement(ReportData rd, int mode, boolean binding, String partitionSQL, String roleSQL) throws SQLException;
	
	/**
	 * Builds the query.
	 * 
	 * @param rd the rd
	 * @param mode the mode
	 * @param binding the binding
	 * @param partitionSQL the partition sql
	 * @param roleSQL the role sql
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	public String buildQuery(ReportData rd, int mode, boolean binding, String partitionSQL, String roleSQL) throws SQLException;
	
	
	/**
	 * Drop table.
	 * 
	 * @param tableName the table name
	 * @throws SQLException the SQL exception
	 */
	public void dropTable(String tableName) throws SQLException;
	
	/**
	 * Truncate table.
	 * 
	 * @param tableName the table name
	 * @throws SQLException the SQL exception
	 */
	public void truncateTable(String tableName) throws SQLException;
	
}
