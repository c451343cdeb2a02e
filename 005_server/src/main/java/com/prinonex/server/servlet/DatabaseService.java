/*
 * Declares the operations a report server backend offers on a datasource. These are running a
 * report query with its paging state and parameters, testing a connection, and reading database
 * metadata: general info, tables, columns, indexes and foreign keys. Name arguments are patterns,
 * so one call can match many tables or columns.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.ReportData;
import com.prinonex.common.TableData;

import java.util.List;
import java.util.Map;

public interface DatabaseService {

	public ReportData runReport(SourceInfo sourceInfo, RequestParams requestParams, PagingState pagingState, DatabaseConnection connection, String queryId, String userId, Map<String, ?> params, Map<?, ?> sectionParams);

	public boolean testConnection(DataSource ds);

	public DatabaseInfo getDatabaseInfo(RequestParams requestParams, DataSource ds);

	public List<TableData> getTables(RequestParams requestParams, DataSource ds, String tableNamePattern);

	public List<ColumnData> getColumns(RequestParams requestParams, DataSource ds, String tableNamePattern, String columnNamePattern);

	/**
	 * Index and foreign key rows come back as plain string arrays whose column layout the
	 * implementation defines.
	 */
	public List<String[]> getIndexes(RequestParams requestParams, DataSource ds, String tableNamePattern, String columnNamePattern);

	public List<String[]> getForeignKeys(RequestParams requestParams, DataSource ds, String tableNamePattern, String columnNamePattern);
}
