/*
 * Keeps version-control data for reports in an Oracle schema: revision snapshots as CLOB text in
 * rpt_history, checkout flags in mstr_attr, the production version in rpt_mstr.prod_vers, and
 * per-revision rows across several report tables. Most methods take a connection from
 * getConnection, run their statements, commit and release the connection in a finally block;
 * getRevisionCount and listReportRecords close theirs through ServletResponseUtils.closeResources.
 * commitRecord and writeHistoryData form a two-step write in which an empty CLOB row is inserted
 * and committed first, then locked and filled. revertTo writes the prod_vers value that
 * getLatestRevision reads.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.Utils;
import com.prinonex.common.VCSReportRecord;
import com.prinonex.server.repository.base.VersionControlDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * The Class OracleVersionControlRepository.
 */
public class OracleVersionControlRepository extends OracleRepository implements
		VersionControlDAO {
	/** The Constant REPORT_OBJECT_TYPE. */
	private static final String REPORT_OBJECT_TYPE = "REPORT";

	/**
	 * Instantiates a new oracle report repository.
	 * 
	 * @param repositoryId
	 *            the repository id
	 */
	public OracleVersionControlRepository(String repositoryId) {
		super(repositoryId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#getRevisionCount(java
	 * .lang.String)
	 */
	@Override
	public int getRevisionCount(String reportId) throws SQLException {
		// Calls the stored procedure cr_new_vers with the report id and returns the integer it
		// sets in its second, OUT parameter.
		DatabaseConnection dbc = getConnection();
		CallableStatement prepareCall = null;
		try {
			prepareCall = dbc.getOrOpenConnection().prepareCall(
					"{call cr_new_vers(?,?)}");
			prepareCall.setString(1, reportId);
			// The OUT parameter has to be registered before execute, or getInt(2) cannot read it.
			prepareCall.registerOutParameter(2, Types.INTEGER);

			prepareCall.execute();
			return prepareCall.getInt(2);
		} finally {
			// No result set is opened here, so null is passed in its place.
			ServletResponseUtils.closeResources(null, prepareCall, dbc);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#deleteRevision(java.
	 * lang.String, int)
	 */
	@Override
	public void deleteRevision(String reportId, int version)
			throws SQLException {

		// Each listed table loses its rows for this report and version, one delete per table, all
		// on one connection with a single commit after the last delete.
		String[] tables = { "mstr_attr", "rpt_sql", "rpt_totals", "rpt_parms",
				"rpt_field_format", "rpt_hdr_ftr", "rpt_info", "rpt_pivot_vals", "rpt_detail" };
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			// A table name cannot be a bind variable, so it is placed into the text, and only
			// names from the fixed array above reach it.
			String queryTemplate = "delete {{TABLE_NAME}} where rpt_id = ? and vers = ?";
			for (String table : tables) {
				qr.update(
						connection,
						Utils.replace(queryTemplate, "{{TABLE_NAME}}", table),
						new Object[] { reportId, version });
			}

			connection.commit();
		} finally {
			releaseConnection(dbc);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#listReportRecords(java
	 * .lang.String, boolean)
	 */
	@Override
	public List<VCSReportRecord> listReportRecords(String user, boolean all)
			throws SQLException {
		DatabaseConnection dbc = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = dbc.getOrOpenConnection();
			String sql;
			// When all is true, every checked-out report is listed and user is ignored; otherwise
			// only reports checked out by that user are listed, compared without regard to case.
			if (all) {
				sql = "select rpt_id, rpt_name,checkout_usr, checkout_time from  checked_out_rpt";
				stmt = conn.prepareStatement(sql);
			} else {
				sql = "select rpt_id, rpt_name,checkout_usr, checkout_time from  checked_out_rpt where upper(checkout_usr) = upper(?)";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, user);
			}
			rs = stmt.executeQuery();
			List<VCSReportRecord> results = new ArrayList<VCSReportRecord>();
			while (rs.next()) {
				VCSReportRecord record = new VCSReportRecord();
				record.setReportId(rs.getString(1));
				record.setReportName(rs.getString(2));
				record.setCheckoutBy(rs.getString(3));
				record.setCheckoutDate(rs.getTimestamp(4));
				results.add(record);
			}
			return results;
		} finally {
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#getLatestRevision(java
	 * .lang.String)
	 */
	@Override
	public int getLatestRevision(String reportId) throws SQLException {
		// Reads prod_vers, the value revertTo sets, as a scalar and converts it through
		// Utils.getString and then Utils.getInt.
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();

			String version = Utils.getString(qr.query(connection,
					"select prod_vers from rpt_mstr where rpt_id = ?",
					new String[] { reportId }, new ScalarHandler()));
			return Utils.getInt(version);
		} finally {
			releaseConnection(dbc);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#getRecordSnapshot(java
	 * .lang.String, int)
	 */
	@Override
	public Object[] getRecordSnapshot(String reportId, int version)
			throws SQLException {
		// Returns {login, creation time, snapshot text} for one stored revision, or null when no
		// history row matches the report, version and REPORT type.
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			Object[] results = (Object[]) qr
					.query(connection,
							"select login_created, created_time, object_data from rpt_history where object_id = ? and object_version = ? and object_type = ?",
							new Object[] { reportId, version,
									REPORT_OBJECT_TYPE }, new ResultSetHandler() {
								@Override
								public Object handle(ResultSet execute)
										throws SQLException {
									if (execute.next()) {
										String login = execute.getString(1);
										Timestamp ts = execute.getTimestamp(2);
										// The whole CLOB is read into one string; CLOB positions
										// start at 1, and the length is cast to int.
										Clob clob = execute.getClob(3);
										String clobData = clob.getSubString(1,
												(int) clob.length());
										return new Object[] { login, ts,
												clobData };
									}
									return null;
								}
							});

			connection.commit();
			return results;
		} finally {
			releaseConnection(dbc);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#listHistory(java.lang
	 * .String)
	 */
	@Override
	public List<Object[]> listHistory(String reportId) throws SQLException {
		// Returns one Object[] per revision of the report, newest version first, each holding
		// version, creator login, creation time and comments.
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			String sql = "SELECT object_version, login_created, created_time, comments from rpt_history where object_id = ? and object_type = 'REPORT' order by object_version desc";
			return qr.query(connection, sql, reportId,
					new ArrayListHandler());
		} finally {
			releaseConnection(dbc);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#commitRecord(java.lang
	 * .String, java.lang.String, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void commitRecord(String login, String reportId, int version,
			String comments, String data) throws SQLException, IOException {
		// Stores a new snapshot in two steps. The row is inserted with EMPTY_CLOB() and committed,
		// then writeHistoryData locks that row and writes data into the CLOB. The insert must come
		// first, because the second step finds the row by report, version and type and writes
		// nothing if the row is absent.
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			qr.update(
					connection,
					"insert into rpt_history(object_id, object_version, object_type, login_created, created_time,comments, object_data) values(?,?,?,?,?, ?, EMPTY_CLOB())",
					new Object[] { reportId, String.valueOf(version),
							REPORT_OBJECT_TYPE, login,
							new Timestamp(System.currentTimeMillis()), comments });
			// This commit makes the row and its empty CLOB exist before the locking select runs.
			connection.commit();

			writeHistoryData(connection, reportId, version, data);
		} finally {
			releaseConnection(dbc);
		}

	}

	/**
	 * Write history data.
	 * 
	 * @param connection
	 *            the connection
	 * @param reportId
	 *            the report id
	 * @param version
	 *            the version
	 * @param data
	 *            the data
	 * @throws SQLException
	 *             the sQL exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void writeHistoryData(Connection connection, String reportId,
			int version, String data) throws SQLException, IOException {
		PreparedStatement selectStmt = null;
		OracleResultSet rs = null;
		try {
			// Auto-commit is turned off so the row lock taken by the select holds while the CLOB
			// is written, until the transaction ends.
			connection.setAutoCommit(false);
			// lock the history row so the data can be written into its empty clob
			selectStmt = connection
					.prepareStatement("select object_data from rpt_history where object_id = ? and object_version = ? and object_type = ? for update");
			selectStmt.setString(1, reportId);
			selectStmt.setInt(2, version);
			selectStmt.setString(3, REPORT_OBJECT_TYPE);
			// The cast to OracleResultSet gives access to the oracle.sql.CLOB, whose character
			// stream writes into the locked value.
			rs = (OracleResultSet) selectStmt.executeQuery();
			if (rs.next()) {
				CLOB clob = rs.getCLOB(1);
				Writer writer = clob.getCharacterOutputStream();
				writer.write(data);
				writer.flush();
				writer.close();
			}
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(rs, selectStmt, connection, null);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#setRevisionFlag(java
	 * .lang.String, java.lang.String, int, boolean)
	 */
	@Override
	public void setRevisionFlag(String user, String reportId, int version,
			boolean checkout) throws SQLException {

		// A checkout sets the status to "O" and records the user and the current date; a check-in
		// sets all three columns to null. Only the mstr_attr row for this report and version
		// changes.
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			String query = "update mstr_attr set CHECKED_OUT_STATUS = ?,CHECKOUT_USR = ?, CHECKOUT_TIME = ? where rpt_id = ? and vers = ?";
			qr.update(connection, query, new Object[] {
					checkout ? "O" : null,
					checkout ? user : null,
					checkout ? new Date( System.currentTimeMillis()) : null,
					reportId, version });
			connection.commit();
		} finally {
			releaseConnection(dbc);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prinonex.server.repository.base.VersionControlDAO#revertTo(java.lang.String
	 * , int)
	 */
	public void revertTo(String reportId, int version) throws SQLException {
		DatabaseConnection dbc = getConnection();
		try {
			Connection connection = dbc.getOrOpenConnection();
			// Makes the given version the production one by writing prod_vers. No revision data is
			// copied.
			String query = "update rpt_mstr set prod_vers = ? where rpt_id = ?";
			ServerManager.getInstance().createQueryRunner()
					.update(connection, query, new Object[] { version, reportId });
			connection.commit();
		} finally {
			releaseConnection(dbc);
		}
	}

}
