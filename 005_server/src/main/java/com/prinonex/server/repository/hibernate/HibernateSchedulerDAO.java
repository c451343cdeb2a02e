package com.prinonex.server.repository.hibernate;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.SchedulerDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules are ScheduleReportItem entities with their embedded ScheduleRecord. A record counts
 * for the scheduler while it is authorised and not being processed; processed rows stay.
 */
public class HibernateSchedulerDAO extends HibernateDAOBase implements SchedulerDAO {

	public HibernateSchedulerDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * Records changed after the given time (or never changed); with a null time only the never
	 * changed ones.
	 */
	public List<ScheduleRecord> listScheduleRecords(Date since) throws SQLException {
		List<ScheduleReportItem> items;
		if (since == null) {
			items = factory.getRepMgr().queryList(ScheduleReportItem.class,
					"from ScheduleReportItem s where s.scheduleRecord.lastChanged is null"
							+ " and s.scheduleRecord.processingStatus = ? and s.scheduleRecord.status = ? order by s.id",
					Boolean.FALSE, ScheduleRecord.STATUS_AUTHORIZED);
		} else {
			items = factory.getRepMgr().queryList(ScheduleReportItem.class,
					"from ScheduleReportItem s where (s.scheduleRecord.lastChanged is null or s.scheduleRecord.lastChanged > ?)"
							+ " and s.scheduleRecord.processingStatus = ? and s.scheduleRecord.status = ? order by s.id",
					since, Boolean.FALSE, ScheduleRecord.STATUS_AUTHORIZED);
		}
		List<ScheduleRecord> records = new ArrayList<ScheduleRecord>();
		for (ScheduleReportItem item : items) {
			ScheduleRecord record = item.getScheduleRecord();
			record.setId(item.getId());
			// a schedule that has never run counts from its creation
			if (record.getLastRun() == null) {
				record.setLastRun(record.getCreated());
			}
			if (record.getInterval() <= 1) {
				record.setInterval(1);
			}
			records.add(record);
		}
		return records;
	}

	public List<String> listScheduleIds() throws SQLException {
		return factory.getRepMgr().queryList(String.class,
				"select s.id from ScheduleReportItem s where s.scheduleRecord.processingStatus = ?"
						+ " and s.scheduleRecord.status = ? order by s.id",
				Boolean.FALSE, ScheduleRecord.STATUS_AUTHORIZED);
	}

	public ScheduleReportItem getScheduleItem(String id) throws SQLException {
		return withReportName(factory.getRepMgr().findById(ScheduleReportItem.class, id));
	}

	public void deleteSchedule(String id) throws SQLException {
		factory.getRepMgr().deleteById(ScheduleReportItem.class, id);
	}

	public List<ScheduleReportItem> listScheduleItems() throws SQLException {
		return withReportNames(factory.getRepMgr().queryList(ScheduleReportItem.class,
				"from ScheduleReportItem s order by s.id desc"));
	}

	public List<ScheduleReportItem> listItemsByUser(String userName) throws SQLException {
		return withReportNames(factory.getRepMgr().queryList(ScheduleReportItem.class,
				"from ScheduleReportItem s where s.userName = ? order by s.id desc", userName));
	}

	/**
	 * Ids that match nothing are skipped.
	 */
	public List<ScheduleReportItem> getItemsByIds(List<String> ids) throws SQLException {
		List<ScheduleReportItem> items = new ArrayList<ScheduleReportItem>();
		for (String id : ids) {
			ScheduleReportItem item = getScheduleItem(id);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Marks the schedules as being processed (they are not deleted), so the scheduler skips them
	 * until their run is recorded by scheduleReport.
	 */
	public void deleteItems(List<String> ids) throws SQLException {
		if (ids == null || ids.size() == 0) {
			return;
		}
		for (String id : ids) {
			ScheduleReportItem item = factory.getRepMgr().findById(ScheduleReportItem.class, id);
			if (item != null) {
				item.getScheduleRecord().setProcessingStatus(true);
				factory.getRepMgr().saveEntity(item);
			}
		}
	}

	/**
	 * Records a run (at the given time, or now): a successful one also as the last success. A
	 * once-off schedule stays processed; any other is released for its next run.
	 */
	public void scheduleReport(String scheduleId, Date processDate, boolean successful) throws SQLException {
		ScheduleReportItem item = factory.getRepMgr().findById(ScheduleReportItem.class, scheduleId);
		if (item == null) {
			return;
		}
		if (processDate == null) {
			processDate = new Date();
		}
		ScheduleRecord record = item.getScheduleRecord();
		record.setLastRun(processDate);
		if (successful) {
			record.setLastSuccess(processDate);
		}
		record.setProcessingStatus("O".equalsIgnoreCase(record.getRepeatFrequency()));
		factory.getRepMgr().saveEntity(item);
	}

	/**
	 * Inserts (no id yet) or updates the schedule. Once-off schedules, and every new one while
	 * authorisation emails are off, are authorised. Returns the schedule id, then null for the
	 * message and the authorisation code (none is made here).
	 */
	public String[] buildScheduleArgs(ScheduleReportItem item) throws SQLException {
		ScheduleRecord record = item.getScheduleRecord();
		Date now = new Date();
		if (record.getId() == null) {
			if (!SMDConfiguration.getInstance().getDatabase(factory.getEnv()).getSchedulerConfiguration().isAuthEmailEnabled()) {
				record.setStatus(ScheduleRecord.STATUS_AUTHORIZED);
			}
			record.setCreated(now);
		}
		if ("O".equalsIgnoreCase(record.getRepeatFrequency())) {
			record.setStatus(ScheduleRecord.STATUS_AUTHORIZED);
		}
		if (record.getInterval() < 1) {
			record.setInterval(1);
		}
		record.setLastChanged(now);
		ScheduleReportItem saved = factory.getRepMgr().saveEntity(item);
		item.setId(saved.getId());
		record.setId(saved.getId());
		return new String[] { saved.getId(), null, null };
	}

	/**
	 * Sets the status (its number as text) of the schedule.
	 */
	public void updateSchedule(String scheduleId, String scheduleStatus) throws SQLException {
		ScheduleReportItem item = factory.getRepMgr().findById(ScheduleReportItem.class, scheduleId);
		if (item != null) {
			item.getScheduleRecord().setStatus(Utils.getInt(scheduleStatus));
			item.getScheduleRecord().setLastChanged(new Date());
			factory.getRepMgr().saveEntity(item);
		}
	}

	/**
	 * Remote approval by authorisation code: the JPA repository makes no codes, so every code is
	 * answered as invalid ("99").
	 */
	public String getScheduleValue(String scheduleId, String authCode) throws SQLException {
		return "99";
	}

	private List<ScheduleReportItem> withReportNames(List<ScheduleReportItem> items) throws SQLException {
		for (ScheduleReportItem item : items) {
			withReportName(item);
		}
		return items;
	}

	/**
	 * The report name is not stored with the schedule; report id -1 is an ETL job.
	 */
	private ScheduleReportItem withReportName(ScheduleReportItem item) throws SQLException {
		if (item == null) {
			return null;
		}
		item.getScheduleRecord().setId(item.getId());
		if (Utils.checkEquals(item.getReportId(), "-1")) {
			item.setReportName("ETL Job");
		} else {
			item.setReportName((String) factory.getRepMgr().queryFirst(
					"select r.name from ReportDetails r where r.id = ?", item.getReportId()));
		}
		return item;
	}
}
