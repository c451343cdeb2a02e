package com.prinonex.server.repository.hibernate;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.Utils;
import com.prinonex.common.VCSReportRecord;
import com.prinonex.server.repository.base.VersionControlDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * Report versions for the JPA repository: the saved text of each version is a row of
 * RPT_HISTORY (kept by SQL, like RPT_DEFAULT); the production version and the checkout state are
 * those of the AdminReportDetails entity.
 */
public class HibernateVersionControlDAO extends HibernateDAOBase implements VersionControlDAO {

	private static final String REPORT_OBJECT_TYPE = "REPORT";

	public HibernateVersionControlDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	public void commitRecord(String login, String reportId, int version, String comments, String data)
			throws SQLException {
		DatabaseConnection dc = acquireConnection();
		try {
			Connection conn = dc.getOrOpenConnection();
			ServerManager.getInstance().createQueryRunner().update(conn,
					"INSERT INTO RPT_HISTORY(OBJECT_ID, OBJECT_VERSION, OBJECT_TYPE, LOGIN_CREATED, CREATED_TIME, COMMENTS, OBJECT_DATA) VALUES(?,?,?,?,?,?,?)",
					new Object[] { reportId, version, REPORT_OBJECT_TYPE, login,
							new Timestamp(System.currentTimeMillis()), comments, data });
			conn.commit();
		} finally {
			releaseConnection(dc);
		}
	}

	/**
	 * Login, creation time and text of one version, or null when that version is not kept.
	 */
	public Object[] getRecordSnapshot(String reportId, int version) throws SQLException {
		DatabaseConnection dc = acquireConnection();
		try {
			return ServerManager.getInstance().createQueryRunner().query(dc.getOrOpenConnection(),
					"SELECT LOGIN_CREATED, CREATED_TIME, OBJECT_DATA FROM RPT_HISTORY WHERE OBJECT_ID = ? AND OBJECT_VERSION = ? AND OBJECT_TYPE = ?",
					new ResultSetHandler<Object[]>() {
						public Object[] handle(ResultSet rs) throws SQLException {
							if (rs.next()) {
								return new Object[] { rs.getString(1), rs.getTimestamp(2), rs.getString(3) };
							}
							return null;
						}
					}, reportId, version, REPORT_OBJECT_TYPE);
		} finally {
			releaseConnection(dc);
		}
	}

	/**
	 * Version, login, creation time and comments of every kept version, newest first.
	 */
	public List<Object[]> listHistory(String reportId) throws SQLException {
		DatabaseConnection dc = acquireConnection();
		try {
			return ServerManager.getInstance().createQueryRunner().query(dc.getOrOpenConnection(),
					"SELECT OBJECT_VERSION, LOGIN_CREATED, CREATED_TIME, COMMENTS FROM RPT_HISTORY WHERE OBJECT_ID = ? AND OBJECT_TYPE = ? ORDER BY OBJECT_VERSION DESC",
					new ResultSetHandler<List<Object[]>>() {
						public List<Object[]> handle(ResultSet rs) throws SQLException {
							List<Object[]> rows = new ArrayList<Object[]>();
							while (rs.next()) {
								rows.add(new Object[] { rs.getInt(1), rs.getString(2), rs.getTimestamp(3), rs.getString(4) });
							}
							return rows;
						}
					}, reportId, REPORT_OBJECT_TYPE);
		} finally {
			releaseConnection(dc);
		}
	}

	/**
	 * The production version of the report (0 for an unknown report).
	 */
	public int getLatestRevision(String reportId) throws SQLException {
		AdminReportDetails details = factory.getRepMgr().findById(AdminReportDetails.class, reportId);
		return details == null ? 0 : details.getProdVersion();
	}

	/**
	 * Makes the given version the production version; it is not checked that it is kept.
	 */
	public void revertTo(String reportId, int version) throws SQLException {
		AdminReportDetails details = factory.getRepMgr().findById(AdminReportDetails.class, reportId);
		if (details != null) {
			details.setProdVersion(version);
			factory.getRepMgr().saveEntity(details);
		}
	}

	/**
	 * The number for a new version of the report: one above the highest kept.
	 */
	public int getRevisionCount(String reportId) throws SQLException {
		DatabaseConnection dc = acquireConnection();
		try {
			Object max = ServerManager.getInstance().createQueryRunner().query(dc.getOrOpenConnection(),
					"SELECT MAX(OBJECT_VERSION) FROM RPT_HISTORY WHERE OBJECT_ID = ? AND OBJECT_TYPE = ?",
					new ScalarHandler<Object>(), reportId, REPORT_OBJECT_TYPE);
			return Utils.getInt(Utils.getString(max)) + 1;
		} finally {
			releaseConnection(dc);
		}
	}

	public void deleteRevision(String reportId, int version) throws SQLException {
		DatabaseConnection dc = acquireConnection();
		try {
			Connection conn = dc.getOrOpenConnection();
			ServerManager.getInstance().createQueryRunner().update(conn,
					"DELETE FROM RPT_HISTORY WHERE OBJECT_ID = ? AND OBJECT_VERSION = ? AND OBJECT_TYPE = ?",
					new Object[] { reportId, version, REPORT_OBJECT_TYPE });
			conn.commit();
		} finally {
			releaseConnection(dc);
		}
	}

	/**
	 * Checking out records the user and the time with status "O" and starts a new production
	 * version, one above the highest kept (check-in keeps it); checking in clears all three.
	 */
	public void setRevisionFlag(String user, String reportId, int version, boolean checkout) throws SQLException {
		AdminReportDetails details = factory.getRepMgr().findById(AdminReportDetails.class, reportId);
		if (details != null) {
			if (checkout)
				details.setProdVersion(getRevisionCount(reportId));
			details.setCheckoutStatus(checkout ? "O" : null);
			details.setCheckoutBy(checkout ? user : null);
			details.setCheckoutDate(checkout ? new Date() : null);
			factory.getRepMgr().saveEntity(details);
		}
	}

	/**
	 * The checked-out reports: all of them, or those checked out by the user (ignoring case).
	 */
	public List<VCSReportRecord> listReportRecords(String user, boolean all) throws SQLException {
		List<AdminReportDetails> list;
		if (all) {
			list = factory.getRepMgr().queryList(AdminReportDetails.class,
					"from AdminReportDetails r where r.checkoutStatus = ?", "O");
		} else {
			list = factory.getRepMgr().queryList(AdminReportDetails.class,
					"from AdminReportDetails r where r.checkoutStatus = ? and upper(r.checkoutBy) = upper(?)", "O", user);
		}
		List<VCSReportRecord> records = new ArrayList<VCSReportRecord>();
		for (AdminReportDetails details : list) {
			VCSReportRecord record = new VCSReportRecord();
			record.setReportId(details.getId());
			record.setReportName(details.getName());
			record.setCheckoutBy(details.getCheckoutBy());
			record.setCheckoutDate(details.getCheckoutDate() == null ? null : new Timestamp(details.getCheckoutDate().getTime()));
			records.add(record);
		}
		return records;
	}
}
