/*
 * Stores ETL target definitions in rpt_etl_targets and run records in rpt_etl_log, taking new keys
 * from Oracle sequences. Each public method takes a connection from getConnection, runs its
 * statements through a QueryRunner from ServerManager, commits its writes, and releases the
 * connection in a finally block. List fields are flattened into single columns on write and split
 * back with the same separators on read: template lists use ":~", and the column type map uses
 * "^~" between entries and "^:" within one. The attrib1 column holds the pre-ETL templates and
 * attrib2 holds the commit mode, so saveItem, updateItem, listScheduledTasks and getTask must keep
 * that mapping in step.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.DataSource;
import com.prinonex.common.ETLLog;
import com.prinonex.common.ETLStatement;
import com.prinonex.common.ETLTask;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ETLTargetDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

/**
 * The Class OracleEtlRepository is responsible for handling all CRUD operations
 * for ETL objects
 */
public class OracleEtlRepository extends OracleRepository implements
		ETLTargetDAO {

	public OracleEtlRepository(String repositoryId) {
		super(repositoryId);
	}

	/**
	 * Inserts a new target and returns its id. The id comes from the sequence on the same
	 * connection before the insert, so the caller gets the key without a second lookup. Numbers
	 * are stored as strings through String.valueOf. The sixteen bind values follow the insert's
	 * column order, with the pre-ETL templates going into attrib1 and the commit mode into
	 * attrib2.
	 */
	public String saveItem(final ETLTask task) throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			String query = "insert into rpt_etl_targets(target_id, name, descr, datasource, table_name,insert_mode, batch_size, inmemory_batches, create_template, insert_template, truncate_template, attrib1, post_etl_template, source_report, column_types, attrib2) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The sequence value is taken before the insert runs, so a failed insert leaves that
			// number unused.
			String targetId = nextTargetId(connection);
			qr.update(
					connection,
					query,
					new Object[] { String.valueOf(targetId), task.getName(), task.getDesc(),
							task.getTargetDatasource(), task.getTableName(),
							String.valueOf(task.getInsertMode()),
							String.valueOf(task.getBatchSize()),
							String.valueOf(task.getInMemoryBatches()),
							task.getCreateTemplate(), task.getInsertTemplate(),
							task.getTruncateTemplate(),
							Utils.getTokenSeparatedString(task.getPreETLTemplateList(), ":~"),
							Utils.getTokenSeparatedString(task.getPostETLTemplateList(), ":~"),
							task.getSourceReport(),
							Utils.encodeList(task.getColumnTypeMap(), "^~",
									"^:"),
							String.valueOf(task.getCommitMode()) });

			// Commits before the connection is released, so the new row is visible to other
			// sessions once the method returns.
			connection.commit();
			return targetId;
		} finally {
			releaseConnection(dbc);
		}
	}

	/**
	 * Reads the next value of rpt_etl_targets_seq as a string and returns null only if the query
	 * yields no row.
	 */
	private String nextTargetId(Connection connection) throws SQLException {
		return (String) ServerManager
				.getInstance()
				.createQueryRunner()
				.query(connection,
						"select  rpt_etl_targets_seq.nextval from dual",
						new ResultSetHandler() {
							@Override
							public Object handle(ResultSet rs)
									throws SQLException {
								if (rs != null && rs.next()) {
									return rs.getString(1);
								}
								return null;
							}

						});

	}

	/**
	 * Rewrites every stored column of the target whose id equals task.getId(), using the same
	 * encodings as saveItem. The id is bound last to match the where clause. An id that matches no
	 * row updates nothing and raises no error here.
	 */
	public void updateItem(final ETLTask task) throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			qr.update(
					connection,
					"update rpt_etl_targets set name = ?, descr = ?, datasource = ?, table_name = ?,insert_mode = ?, batch_size = ?, inmemory_batches = ?, create_template = ?, insert_template = ?, truncate_template = ?  , attrib1 = ?, post_etl_template = ?,  source_report = ? , column_types = ?, attrib2 = ? where target_id = ?",
					new Object[] { task.getName(), task.getDesc(),
							task.getTargetDatasource(), task.getTableName(),
							String.valueOf(task.getInsertMode()),
							String.valueOf(task.getBatchSize()),
							String.valueOf(task.getInMemoryBatches()),
							task.getCreateTemplate(), task.getInsertTemplate(),
							task.getTruncateTemplate(),
							Utils.getTokenSeparatedString(task
									.getPreETLTemplateList(), ":~"),
							Utils.getTokenSeparatedString(task
									.getPostETLTemplateList(), ":~"),
							task.getSourceReport(),
							Utils.encodeList(task.getColumnTypeMap(), "^~",
									"^:"),
							task.getCommitMode(), String.valueOf(task.getId()) });
			connection.commit();
		} finally {
			releaseConnection(dbc);
		}

	}

	/**
	 * Deletes the target row with the given id and commits. Only rpt_etl_targets is touched, and
	 * an unknown id removes nothing.
	 */
	public void deleteById(String id) throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			qr.update(connection,
					"delete from rpt_etl_targets where target_id = ?",
					new Object[] { id });

			connection.commit();
		} finally {
			releaseConnection(dbc);
		}

	}

	/**
	 * Returns a light listing of every target, sorted by name without regard to case. Each entry
	 * holds only id, name, datasource, driver description, table name and insert mode; templates,
	 * batch settings and the description are not loaded, so use getTask when a complete object is
	 * needed. The left outer join keeps targets whose datasource has no rpt_jdbc_driver row, and
	 * for those the driver descr is null.
	 */
	@SuppressWarnings("unchecked")
	public List<ETLTask> listAll() throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			return (List<ETLTask>) qr
					.query(connection,
							"select A.target_id, A.name, A.datasource, B.descr, A.table_name, A.insert_mode from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id order by upper(A.name)",
							new ResultSetHandler() {
								@Override
								public Object handle(ResultSet rs)
										throws SQLException {
									List<ETLTask> list = new ArrayList<ETLTask>();
									while (rs != null && rs.next()) {
										ETLTask task = new ETLTask();
										task.setId(rs.getString(1));
										task.setName(rs.getString(2));
										task.setTargetDatasource(rs.getString(3));
										// A DataSource object is built only when the datasource id
										// is non-empty, and its name comes from the joined driver
										// descr.
										if( !Utils.checkNullEmpty(task.getTargetDatasource())){
											DataSource source = new DataSource();
											source.setId(task.getTargetDatasource());
											source.setName(rs.getString(4));
											task.setTargetDatasourceObj(source);
										}
										task.setTableName(rs.getString(5));
										task.setInsertMode(rs.getInt(6));
										list.add(task);
									}
									return list;
								}
							});
		} finally {
			releaseConnection(dbc);
		}

	}

	
	/**
	 * Loads every target in full, in the same order as listAll, including templates, column types
	 * and commit mode. The query has no condition on scheduling.
	 */
	@SuppressWarnings("unchecked")
	public List<ETLTask> listScheduledTasks() throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			return (List<ETLTask>) qr
					.query(connection,
							"select A.target_id, A.name, A.datasource, B.descr, A.table_name, A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id order by upper(A.name)",
							new ResultSetHandler() {
								@Override
								public Object handle(ResultSet rs)
										throws SQLException {
									List<ETLTask> list = new ArrayList<ETLTask>();
									while (rs != null && rs.next()) {
										ETLTask task = new ETLTask();
										task.setId(rs.getString(1));
										task.setName(rs.getString(2));
										task.setTargetDatasource(rs.getString(3));
										if( !Utils.checkNullEmpty(task.getTargetDatasource())){
											DataSource source = new DataSource();
											source.setId(task.getTargetDatasource());
											source.setName(rs.getString(4));
											task.setTargetDatasourceObj(source);
										}
										task.setTableName(rs.getString(5));
										task.setInsertMode(rs.getInt(6));
										// Batch settings are read as strings and parsed, matching
										// how saveItem stores them through String.valueOf.
										task.setBatchSize(Integer.parseInt(rs.getString(7)));
										task.setInMemoryBatches(Integer.parseInt(rs.getString(8)));
										task.setCreateTemplate(rs.getString(9));
										task.setInsertTemplate(rs.getString(10));
										task.setTruncateTemplate(rs.getString(11));
										// Result column 12 is post_etl_template. It is passed
										// through Utils.getString and split on ":~", and each
										// piece becomes one ETLStatement in stored order.
										List<String> results = Utils.getValueAsList(Utils.getString( rs.getString(12) ), ":~");
										List<ETLStatement> stmts = new ArrayList<ETLStatement>();
										for( int i = 0; i < results.size(); i++ ){
											stmts.add(new ETLStatement(results.get(i)));
										}
										task.setPostETLTemplateList(stmts);
										task.setSourceReport(rs.getString(13));
										task.setColumnTypeMap(Utils.decodeList(rs.getString(14),"^~", "^:"));
										// Result column 15 is attrib1, which saveItem fills with
										// the pre-ETL templates.
										results = Utils.getValueAsList(Utils.getString( rs.getString(15) ), ":~");
										stmts = new ArrayList<ETLStatement>();
										for( int i = 0; i < results.size(); i++ ){
											stmts.add(new ETLStatement(results.get(i)));
										}
										task.setPreETLTemplateList(stmts);
										// Result column 16 is attrib2, the commit mode, read with
										// 1 passed as the default argument.
										task.setCommitMode(Utils.getInt(rs.getString(16), 1));
										list.add(task);
									}
									return list;
								}
							});
		} finally {
			releaseConnection(dbc);
		}
	}

	
	/**
	 * Looks up a target by id, the same as getTask(id, false).
	 */
	public ETLTask getById(String id) throws SQLException {
		return getTask(id, false);
	}

	/**
	 * Loads one complete target by id, or by name compared without regard to case when byName is
	 * true. A null or empty key returns null without touching the database, and no match also
	 * returns null. When several names match, only the first row read is used.
	 */
	public ETLTask getTask(String key, boolean byName) throws SQLException {
		if (Utils.checkNullEmpty(key)) {
			return null;
		}
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			String query = null;
			if (byName) {
				query = "SELECT A.target_id, A.name, A.descr, A.datasource, B.descr, A.table_name,A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id where upper(A.name) = upper(?)";
			} else {
				query = "SELECT A.target_id, A.name, A.descr, A.datasource, B.descr, A.table_name,A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id where target_id = ?";
			}
			// The single key is bound to the only placeholder in either query.
			return (ETLTask) qr.query(connection, query, key,
					new ResultSetHandler() {
						@Override
						public Object handle(ResultSet rs) throws SQLException {
							// From the datasource column onward, indexes here are one higher than
							// in listScheduledTasks, because this query also selects A.descr as
							// column 3.
							if (rs != null && rs.next()) {
								ETLTask task = new ETLTask();
								task.setId(rs.getString(1));
								task.setName(rs.getString(2));
								task.setDesc(rs.getString(3));
								task.setTargetDatasource(rs.getString(4));
								if( !Utils.checkNullEmpty(task.getTargetDatasource())){
									DataSource source = new DataSource();
									source.setId(task.getTargetDatasource());
									source.setName(rs.getString(5));
									task.setTargetDatasourceObj(source);
								}
								task.setTableName(rs.getString(6));
								task.setInsertMode(rs.getInt(7));
								// Unlike listScheduledTasks, the numeric columns are read with
								// getInt.
								task.setBatchSize(rs.getInt(8));
								task.setInMemoryBatches(rs.getInt(9));
								task.setCreateTemplate(rs.getString(10));
								task.setInsertTemplate(rs.getString(11));
								task.setTruncateTemplate(rs.getString(12));
								List<String> results = Utils.getValueAsList(Utils.getString( rs.getString(13) ), ":~");
								List<ETLStatement> stmts = new ArrayList<ETLStatement>();
								for( int i = 0; i < results.size(); i++ ){
									stmts.add(new ETLStatement(results.get(i)));
								}
								task.setPostETLTemplateList(stmts);
								task.setSourceReport(rs.getString(14));
								task.setColumnTypeMap(Utils.decodeList(rs
										.getString(15), "^~", "^:"));
								results = Utils.getValueAsList(Utils.getString( rs.getString(16) ), ":~");
								stmts = new ArrayList<ETLStatement>();
								for( int i = 0; i < results.size(); i++ ){
									stmts.add(new ETLStatement(results.get(i)));
								}
								task.setPreETLTemplateList(stmts);
								task.setCommitMode(Utils.getInt(rs.getString(17), 1));
								return task;
							}
							return null;
						}
					});
		} finally {
			releaseConnection(dbc);
		}

	}

	/**
	 * Follows the same pattern as nextTargetId, drawing run log ids from rpt_etl_logs_seq.
	 */
	private String nextLogId(Connection connection) throws SQLException {
		return (String) ServerManager.getInstance().createQueryRunner().query(
				connection, "select rpt_etl_logs_seq.nextval from dual",
				new ResultSetHandler() {
					@Override
					public Object handle(ResultSet rs) throws SQLException {
						if (rs != null && rs.next()) {
							return rs.getString(1);
						}
						return null;
					}

				});

	}

	/**
	 * Saves a run record. A log without an id is inserted under a new sequence id, which is set on
	 * the passed object; a log that already has an id updates that row. Both paths return the same
	 * object. Start and end times may be null and are stored as null, but lastModified must be set
	 * because its time is read directly. Dates become Timestamps so the time of day is kept.
	 */
	public ETLLog logTaskRun(ETLLog log) throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			String updateQuery = "update rpt_etl_log set task_id=?, task_name=?, start_time=?, end_time=?, status=?, run_state=?, fetch_count=?, update_count=?, last_modified = ? where log_id =?";
			if (log.getLogId() == null) {
				String query = "insert into rpt_etl_log(log_id , task_id , task_name , start_time, end_time, status, run_state, fetch_count, update_count, last_modified) values (?,?,?,?,?,?,?,?,?,?)";
				// The id is set on the log before the insert, so a caller that passes the returned
				// object back takes the update branch next time.
				log.setLogId(nextLogId(connection));
				qr.update(connection, query, new Object[] {
						log.getLogId(),
						log.getTaskId(),
						log.getTaskName(),
						log.getStartTime() == null ? null : new Timestamp(log
								.getStartTime().getTime()),
						log.getEndTime() == null ? null : new Timestamp(log
								.getEndTime().getTime()), log.getStatus(),
						log.getRunState(), log.getFetchCount(),
						log.getUpdateCount(),
						new Timestamp(log.getLastModified().getTime()) });
				connection.commit();
			} else {
				qr.update(connection, updateQuery,
						new Object[] {
								log.getTaskId(),
								log.getTaskName(),
								log.getStartTime() == null ? null
										: new Timestamp(log.getStartTime()
												.getTime()),
								log.getEndTime() == null ? null : new Timestamp(
										log.getEndTime().getTime()),
								log.getStatus(), log.getRunState(),
								log.getFetchCount(), log.getUpdateCount(),
								new Timestamp(log.getLastModified().getTime()),
								log.getLogId() });
				connection.commit();
			}
			return log;
		} finally {
			releaseConnection(dbc);
		}
	}

}
