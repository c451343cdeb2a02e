/*
 * Writes audit and run log records through the repository manager and retires old records by
 * setting their deleted flag rather than removing rows. A run record is opened by the status "S"
 * and later closed by looking it up by its log id. The export returns the text of derby.log from
 * the repository directory when the configured database type code is 13, and null otherwise. The
 * logging-enabled flag always reads false.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.AuditLogRecord;
import com.prinonex.common.RunLogRecord;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.LogDAO;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class HibernateLogDAO.
 */
public class HibernateLogDAO extends HibernateDAOBase implements LogDAO {

	public HibernateLogDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * Marks the audit log records before the given date as deleted.
	 * 
	 * @param date
	 *            the date, as yyyy-MM-dd
	 * @return null
	 */
	@Override
	public String clearAuditLogBefore(String date) throws SQLException {
		try {
			// Parsed as midnight in the default time zone, so only rows strictly earlier are
			// flagged and records from the given day stay. Text that fails to parse is rethrown as
			// an SQLException.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			factory.getRepMgr().executeUpdate(
					"update AuditLogRecord r set r.deleted = true where r.auditDate < ?",
					d);
			return null;
		} catch (ParseException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Purge Audit log.
	 */
	@Override
	public void purgeLog() throws SQLException {
	}

	/**
	 * Marks the run log records started before the given date as deleted.
	 * 
	 * @param date
	 *            the date, as yyyy-MM-dd
	 * @return null
	 */
	@Override
	public String clearRunLogBefore(String date) throws SQLException {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			factory.getRepMgr().executeUpdate(
					"update RunLogRecord r set r.deleted = true where r.startTime < ?",
					d);
			return null;
		} catch (ParseException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public String exportLog() throws SQLException, IOException {
		SMDConfiguration config = SMDConfiguration.getInstance();
		SMDDatabaseConfiguration smdDb = config.getDatabase(factory.getEnv());
		// only a Derby repository writes derby.log
		if (smdDb.getSmdDatabase().getDatabaseType() == 13) {

			File file = new File(smdDb.getRepositoryDirectory(), "derby.log");
			if (file.exists()) {
				// The whole file is read into memory and decoded as UTF-8. A missing file falls
				// through to null.
				return new String(Utils.readFile(file), "UTF-8");
			}
		}
		return null;
	}

	@Override
	public boolean isLoggingEnabled() throws SQLException {
		return false;
	}

	@Override
	public void setLoggingEnabled(boolean enabled) throws SQLException {
	}

	@Override
	public String recordAccess(String user, String id, String type,
			String reportId, String reportName, String logDetails, String ip)
			throws SQLException {
		AuditLogRecord msg = new AuditLogRecord(type, reportId, reportName,
				user, logDetails, ip);
		if (id != null) {
			// A supplied id is set before saving, so the record is merged under that id. The
			// returned id is read from the merged copy.
			msg.setId(Utils.getInt(id));
		}
		msg.setAuditDate(new Date());
		msg = factory.getRepMgr().saveEntity(msg);
		return String.valueOf(msg.getId());
	}

	@Override
	public String recordLogin(String user, String logId, String status,
			String run, String id, boolean send, String logDetails, String ip)
			throws SQLException {
		RunLogRecord msg;
		// "S" starts a new run record, any other status closes an existing one
		if (Utils.checkEqualsIgnoreNull(status, "S")) {
			msg = new RunLogRecord(logId, id, user, run, status, logDetails,
					send, ip);
			msg.setStartTime(new Date());
			// Millisecond stamps are kept beside the Dates, so the run length is endMsec minus
			// startMsec.
			msg.setStartMsec(System.currentTimeMillis());
			msg = factory.getRepMgr().saveEntity(msg);
			return msg.getId();
		} else {
			msg = factory.getRepMgr().findById(
					RunLogRecord.class, logId);
			if (msg != null) {
				msg.setRunStatus(status);
				msg.setEndTime(new Date());
				msg.setEndMsec(System.currentTimeMillis());
				msg = factory.getRepMgr().saveEntity(msg);
				return msg.getId();
			}
			// When no run record has that id, nothing is written and the given logId is echoed
			// back.
			return logId;

		}
	}

	/**
	 * Purge logs before date.
	 * 
	 * @param date
	 *            the date
	 */
	@Override
	public void purgeBefore(Date date) throws SQLException {
		// This flags ETLLog rows, and the Date is bound as given with no parsing.
		factory.getRepMgr().executeUpdate(
				"update ETLLog r set r.deleted = true where r.startTime < ?",
				date);
	}
}
