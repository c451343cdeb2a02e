/*
 * Stores and reads report schedules in the RPT_SCHED_TIME table, joined to RPT_MSTR for report
 * names and to RPT_TIMEZONE for hour offsets. Reads map result columns by position into
 * ScheduleRecord and ScheduleReportItem objects, and most writes go through the stored procedures
 * sched_upsert, upd_sched_rec and sched_rmt_appr. Methods that use the database take a connection
 * from getConnection and release it in a finally block. The single-item lookup, the per-user
 * listing and the full listing all run through queryScheduleItems. deleteItems sets PROC_STAT to
 * 'P', and listScheduleIds and listScheduleRecords skip such rows, so a row marked there drops out
 * of later scheduler reads.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDSchedulerConfiguration;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.SchedulerDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;

/**
 * @see SchedulerDAO
 */
public class ScheduleReportRepository extends OracleRepository implements SchedulerDAO {

	/**
	 * The source id goes to the superclass, and buildScheduleArgs later reads the inherited
	 * sourceId to find this database's scheduler configuration.
	 */
	public ScheduleReportRepository(String sourceId) {
		super(sourceId);
	}

	@Override
	public ScheduleReportItem getScheduleItem(String id) throws SQLException {

		// Wraps the id in a one-element list so the lookup reuses the id-list query, which also
		// fills the parameter string; when no row matches, the result is null.
		List<ScheduleReportItem> list = getItemsByIds(Utils.createList(new String[] { id }));

		return Utils.checkNullEmpty(list) ? null : list.get(0);
	}

	@Override
	public void deleteSchedule(String id) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		try {
			Connection con = dbConnection.getOrOpenConnection();

			QueryRunner qr = ServerManager.getInstance().createQueryRunner();
			// Parameter rows are removed before the time row. Both deletes use the same connection
			// and the same schedule id, with the parameter table matched on rpt_sched_time_id.
			qr.update(con, "delete rpt_sched_parms where rpt_sched_time_id = ?", id);
			qr.update(con, "delete rpt_sched_time where rpt_sched_id = ?", id);

			// One commit covers both deletes; if either update throws, the finally block releases
			// the connection without reaching it.
			con.commit();
		} finally {
			releaseConnection(dbConnection);
		}
	}

	@Override
	public List<String> listScheduleIds() throws SQLException {

		DatabaseConnection dbConnection = getConnection();

		PreparedStatement pstmt = null;
		ResultSet result = null;
		try {
			Connection conn = dbConnection.getOrOpenConnection();
			// NVL turns a null PROC_STAT into 'NULL', so rows never marked processed pass the !=
			// 'P' test; a bare comparison with null would be unknown and would drop them.
			pstmt = conn.prepareStatement(
					"SELECT A.RPT_SCHED_ID FROM RPT_SCHED_TIME A WHERE UPPER(NVL(PROC_STAT,'NULL')) != 'P' AND APPROVED = 'A' ORDER BY 1");
			result = pstmt.executeQuery();

			List<String> idList = new ArrayList<String>();
			while(result.next()) {
				idList.add(result.getString(1));
			}

			return idList;
		} finally {
			ServletResponseUtils.closeResources(result, pstmt, dbConnection);
		}
	}

	@Override
	public List<ScheduleRecord> listScheduleRecords(Date timestamp) throws SQLException {

		DatabaseConnection dbConnection = getConnection();
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try {

			List<ScheduleRecord> records = new ArrayList<ScheduleRecord>();
			LogManager.logTest("Get new records since: " + timestamp);
			Connection conn = dbConnection.getOrOpenConnection();
			String sql =
					"SELECT A.RPT_SCHED_ID, REPEAT_FREQ, RUN_WEEKEND, APPROVED, " +
					" CREATED, " +
					" LAST_RUN, " +
					" ONCE_OFF_DT," +
					" HOUR_MIN," +
					" HOUR_START," +
					" HOUR_END, " +
					" DAILY_HOUR, " +
					" DAILY_MIN, " +
					" WEEKLY_DAY," +
					" WEEKLY_HOUR," +
					" WEEKLY_MIN," +
					" MONTHLY_DD," +
					" MONTHLY_HH," +
					" MONTHLY_MIN," +
					" B.OFFSET_HOURS," +
					" A.ATTRIB_N2,";
			// The LEFT OUTER JOIN keeps schedules with no matching timezone, and their
			// OFFSET_HOURS is read by getDouble as 0.0. A row is returned when LAST_CHANGED is
			// null or later than the bound time. When the timestamp argument is null, the bound
			// value is SQL NULL, the > test is unknown, and only rows with a null LAST_CHANGED
			// come back.
			sql += "A.LAST_CHANGED FROM RPT_SCHED_TIME A " +
					" LEFT OUTER JOIN RPT_TIMEZONE B ON A.TIMEZONE_ID = B.TZ_ID " +
					" WHERE " +
					" (A.LAST_CHANGED IS NULL OR A.LAST_CHANGED > ?) AND UPPER(NVL(PROC_STAT,'NULL')) != 'P' AND APPROVED = 'A' ORDER BY 1";

			pstmt = conn.prepareStatement(sql);
			pstmt.setTimestamp(1, timestamp == null ? null : new Timestamp(timestamp.getTime()));
			result = pstmt.executeQuery();

			String[][] statusMap = SMDMappings.getScheduleStatuses();
			while(result.next()) {

				ScheduleRecord scheduleRecord = new ScheduleRecord();

				scheduleRecord.setId(result.getString(1));
				scheduleRecord.setRepeatFrequency(result.getString(2));
				// Weekend running is true unless the column is exactly "N", so a null RUN_WEEKEND
				// counts as true here. The item query instead treats only "Y" as true.
				scheduleRecord.setRunOnWeekend(!"N".equals(result.getString(3)));
				// The stored APPROVED code is translated through the status map to its display
				// string, which is then parsed to the int status.
				scheduleRecord.setStatus(Utils
						.getInt(Utils.getDisplayString(statusMap, result.getString(4))));
				scheduleRecord.setCreated(result.getTimestamp(5));
				scheduleRecord.setLastRun(result.getTimestamp(6));
				// A schedule that has never run (LAST_RUN null) reports its creation time as its
				// last run.
				if (scheduleRecord.getLastRun() == null) {
					scheduleRecord.setLastRun(scheduleRecord.getCreated());
				}

				scheduleRecord.setOnetimeTime(result.getTimestamp(7));

				// getInt returns 0 for SQL NULL, so frequency fields that are unset for the
				// schedule's frequency read as 0.
				scheduleRecord.setHourlyMin(result.getInt(8));
				scheduleRecord.setHourlyStart(result.getInt(9));
				scheduleRecord.setHourlyEnd(result.getInt(10));

				scheduleRecord.setDailyHour(result.getInt(11));
				scheduleRecord.setDailyMin(result.getInt(12));

				scheduleRecord.setWeeklyDay(result.getInt(13));
				scheduleRecord.setWeeklyHour(result.getInt(14));
				scheduleRecord.setWeeklyMin(result.getInt(15));

				scheduleRecord.setMonthlyDate(result.getInt(16));
				scheduleRecord.setMonthlyHour(result.getInt(17));
				scheduleRecord.setMonthlyMin(result.getInt(18));

				scheduleRecord.setTimeOffset(result.getDouble(19));

				// ATTRIB_N2 holds the repeat interval. A null, zero or negative value becomes 1,
				// so 0 gives 1 and 3 stays 3.
				int interval = result.getInt(20);
				if (interval <= 1) {
					interval = 1;
				}

				scheduleRecord.setInterval(interval);

				scheduleRecord.setLastChanged(result.getTimestamp(21));

				records.add(scheduleRecord);

			}

			LogManager.logTest("Get new records ends: " + records.size());

			return records;
		} finally {
			ServletResponseUtils.closeResources(result, pstmt, dbConnection);
		}
	}


	@Override
	public List<ScheduleReportItem> listScheduleItems() throws SQLException {
		// This listing includes every approval state, and the SQL orders it 'P' first, then 'S',
		// then the rest, with the highest schedule id first within each group.
		return queryScheduleItems(null, null, true, false);
	}

	@Override
	public List<ScheduleReportItem> listItemsByUser(String userName) throws SQLException {
		// Returns only the rows whose LOGIN equals the given user name, highest schedule id first.
		return queryScheduleItems(userName, null, false, false);
	}

	@Override
	public List<ScheduleReportItem> getItemsByIds(List<String> ids) throws SQLException {
		return queryScheduleItems(null, ids, false, false);
	}

	/**
	 * Returns the items matching the specified ids if a list is given, otherwise all the items if
	 * requested, otherwise the items of the given user
	 */
	private List<ScheduleReportItem> queryScheduleItems(String userName, List<String> ids, boolean allItems,
			boolean hourlyOnly) throws SQLException {

		// A non-null id list takes precedence over allItems, and allItems takes precedence over
		// the user filter.
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try {
			Connection conn = dbConnection.getOrOpenConnection();

			String sql;

			if (ids != null) {

				// One "?" per id is substituted for <<IDS>>, and the values are bound in the same
				// order below, so placeholder i+1 receives ids.get(i).
				List<String> valueList = new ArrayList<String>();
				for (int i = 0; i < ids.size(); i++) {
					valueList.add("?");
				}

				// Only this query selects a 35th column from get_sched_parms, which is why column
				// 35 is read only when ids is non-null.
				sql = Utils.replace(
						"SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME," +
								"A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, " +
								"A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, A.CREATED," +
								"A.LAST_RUN, " +
								" A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END, " +
								" A.DAILY_HOUR, " +
								" A.DAILY_MIN, " +
								" A.WEEKLY_DAY, A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2," +
								" A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS" +
								", A.ATTRIB_N3" +
								", get_sched_parms(A.rpt_sched_id,A.repeat_freq)" +
								" from RPT_SCHED_TIME A " +
								" JOIN RPT_MSTR B On A.RPT_ID = B.RPT_ID" +
								" where A.rpt_sched_id in(<<IDS>>)",

								"<<IDS>>",
								Utils.getCommaSeparatedString(valueList));

				pstmt = conn.prepareStatement(sql);

				for (int i = 0; i < ids.size(); i++) {
					pstmt.setString(i + 1, ids.get(i));
				}
			} else {
				if (allItems) {
					// decode gives 'P' rank 1, 'S' rank 2 and every other approval value rank 3
					// for sorting.
					sql = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME," +
							"A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, " +
							"A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, A.CREATED," +
							"A.LAST_RUN, " +
							" A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END, " +
							" A.DAILY_HOUR, " +
							" A.DAILY_MIN, " +
							" A.WEEKLY_DAY, A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2," +
							" A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS" +
							", A.ATTRIB_N3" +
							" FROM RPT_SCHED_TIME A JOIN RPT_MSTR B ON A.RPT_ID = B.RPT_ID order by decode(A.approved,'P',1,'S',2,3), A.RPT_SCHED_ID desc";

					pstmt = conn.prepareStatement(sql);
				} else {
					sql = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME," +
							"A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, " +
							"A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, A.CREATED,A.LAST_RUN, " +
							" A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END, " +
							" A.DAILY_HOUR, " +
							" A.DAILY_MIN, " +
							" A.WEEKLY_DAY, A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2," +
							" A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS" +
							", A.ATTRIB_N3" +
							" FROM RPT_SCHED_TIME A JOIN RPT_MSTR B ON A.RPT_ID = B.RPT_ID where A.login= ? order by A.RPT_SCHED_ID desc";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userName);
				}
			}

			result = pstmt.executeQuery();

			List<ScheduleReportItem> items = new ArrayList<ScheduleReportItem>();
			String[][] statusMap = SMDMappings.getScheduleStatuses();
			while(result.next()) {
				ScheduleReportItem item = new ScheduleReportItem();
				// The record comes from the item itself, so the setters below fill that item's
				// nested schedule; the id is stored on both.
				final ScheduleRecord scheduleRecord = item.getScheduleRecord();

				String id = result.getString(1);
				item.setId(id);
				scheduleRecord.setId(id);

				item.setReportId(result.getString(2));
				item.setReportName(result.getString(3));
				// Report id "-1" gets the name "ETL Job" in place of the joined RPT_NAME.
				if (Utils.checkEquals(item.getReportId(), "-1")) {
					item.setReportName("ETL Job");
				}
				item.setUserName(result.getString(4));
				item.setPositionCode(result.getString(5));

				item.setEmailId(result.getString(6));
				item.setMessage(result.getString(7));
				item.setOutputFormat(result.getString(8));

				item.setEmailType(result.getString(9));
				// ATTRIB2 packs extra info and optional extra options separated by "^^". For
				// example, "abc^^xyz" gives info "abc" and options "xyz", "abc" alone gives info
				// "abc" with no options, and null or empty gives null. buildScheduleArgs writes
				// the same packed form.
				String extraInfo = result.getString(10);
				if (Utils.checkNullEmpty(extraInfo)) {
					item.setExtraInfo(null);
				} else {
					List<String> info = Utils.getValueAsList(extraInfo, "^^", false);
					if (info.size() < 2) {
						item.setExtraInfo(extraInfo);
					} else {
						item.setExtraInfo(info.get(0));
						item.setExtraOptions(info.get(1));
					}
				}

				// Empty reports are sent only when ATTRIB_N1 reads as the string "1".
				item.setSendEmptyReport("1".equals(result.getString(11)));

				scheduleRecord.setCreated(result.getTimestamp(12));
				scheduleRecord.setLastRun(result.getTimestamp(13));
				scheduleRecord.setRepeatFrequency(result.getString(14));
				// Only "Y" counts as true here, so a null RUN_WEEKEND means no weekend runs.
				scheduleRecord.setRunOnWeekend(Utils.checkEqualsIgnoreNull("Y", result.getString(15)));
				scheduleRecord.setStatus(Utils
						.getInt(Utils.getDisplayString(statusMap, result.getString(16))));
				scheduleRecord.setTimeZone(result.getString(17));
				scheduleRecord.setOnetimeTime(result.getTimestamp(18));
				scheduleRecord.setHourlyMin(result.getInt(19));
				scheduleRecord.setHourlyStart(result.getInt(20));
				scheduleRecord.setHourlyEnd(result.getInt(21));

				scheduleRecord.setDailyHour(result.getInt(22));
				scheduleRecord.setDailyMin(result.getInt(23));

				scheduleRecord.setWeeklyDay(result.getInt(24));
				scheduleRecord.setWeeklyHour(result.getInt(25));
				scheduleRecord.setWeeklyMin(result.getInt(26));

				scheduleRecord.setMonthlyDate(result.getInt(27));
				scheduleRecord.setMonthlyHour(result.getInt(28));
				scheduleRecord.setMonthlyMin(result.getInt(29));
				// The same clamp as in listScheduleRecords applies, so an interval of 1 or less,
				// including null read as 0, becomes 1.
				int interval = result.getInt(30);
				if (interval <= 1) {
					interval = 1;
				}
				scheduleRecord.setInterval(interval);
				item.setSubject(result.getString(31));
				item.setAttachmentName(result.getString(32));
				scheduleRecord.setLastSuccess(result.getTimestamp(33));
				// ATTRIB_N3 equal to 1 marks the schedule for a distribution list;
				// buildScheduleArgs stores it as 1 or 0.
				item.setForDistributionList(result.getInt(34) == 1);

				if (ids != null) {
					item.setParameterString(result.getString(35));
				}

				items.add(item);
			}

			return items;
		} finally {
			ServletResponseUtils.closeResources(result, pstmt, dbConnection);
		}
	}

	@Override
	public void scheduleReport(String scheduleId, Date processDate, boolean successful) throws SQLException {

		// Success passes state 'R' and failure passes 'F' to upd_sched_rec, together with the
		// processing time.
		LogManager.logDebug("Mark Report Processed :" + scheduleId + " ," + successful);

		DatabaseConnection dbConnection = getConnection();
		CallableStatement cstmt = null;

		try {
			Connection conn = dbConnection.getOrOpenConnection();
			String call = null;
			if (successful) {
				call = "{call upd_sched_rec(?,'R',?)}";
			} else {
				call = "{call upd_sched_rec(?,'F',?)}";
			}

			// A missing process date is replaced with the current time before binding.
			if (processDate == null) {
				processDate = new Date();
			}

			cstmt = conn.prepareCall(call);
			cstmt.setString(1, scheduleId);
			cstmt.setTimestamp(2, new Timestamp(processDate.getTime()));
			cstmt.execute();

		} finally {
			ServletResponseUtils.closeResources(null, cstmt, dbConnection);
		}
	}

	@Override
	public void deleteItems(List<String> ids) throws SQLException {

		// A null or empty list returns before any connection is taken.
		if (ids == null || ids.size() == 0) {
			return;
		}

		LogManager.logDebug("ScheduleProcessor mark processed records: " + ids);

		DatabaseConnection dbConnection = getConnection();
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = dbConnection.getOrOpenConnection();
			// One prepared statement is rebound and run once per id. PROC_STAT 'P' is the value
			// that listScheduleIds and listScheduleRecords exclude.
			ps = con.prepareStatement("update rpt_sched_time set proc_stat='P' where rpt_sched_id = ?");
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(1, ids.get(i));
				ps.execute();
			}
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, ps, con, dbConnection);
		}
	}

	/**
	 * Creates or updates report and returns scheduled report id and authorization details
	 */
	@Override
	public String[] buildScheduleArgs(ScheduleReportItem item) throws SQLException {

		// Reads the scheduler configuration of this repository's source id; only its auth-email
		// flag is used below.
		SMDSchedulerConfiguration schedCfg =
				SMDConfiguration.getInstance().getDatabase(sourceId).getSchedulerConfiguration();

		DatabaseConnection dbConnection = getConnection();
		CallableStatement cstmt = null;
		try {

			cstmt = dbConnection.getOrOpenConnection().prepareCall(
					"{call sched_upsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
							",?,?,?,?,?,?,?,?,?,?,?" +
							")}");

			final ScheduleRecord scheduleRecord = item.getScheduleRecord();
			// A null record id means insert: mode "I", with parameter 2 registered as an output to
			// receive the new id. Otherwise mode "U" passes the existing id. When auth email is
			// disabled, a new schedule gets status 2, which becomes 'A' at parameter 16.
			if (scheduleRecord.getId() == null) {
				if (!schedCfg.isAuthEmailEnabled()) {
					scheduleRecord.setStatus(2);
				}

				cstmt.setString(1, "I");
				cstmt.registerOutParameter(2, Types.VARCHAR);
			} else {
				LogManager.logDebug("Update scheduled report called for id: " + scheduleRecord.getId());
				cstmt.setString(1, "U");
				cstmt.setString(2, scheduleRecord.getId());
			}

			// The report id is parsed as an int, and a non-numeric value throws
			// NumberFormatException before the call runs.
			if (!Utils.checkNullEmpty(item.getReportId())) {
				cstmt.setInt(3, Integer.parseInt(item.getReportId()));
			}
			cstmt.setString(4, item.getUserName());

			cstmt.setString(5, item.getPositionCode());
			cstmt.setString(6, item.getEmailId());
			cstmt.setString(7, item.getMessage());
			cstmt.setString(8, item.getParameterString());
			cstmt.setString(9, item.getOutputFormat());
			cstmt.setString(10, item.getEmailType());
			// Rebuilds the packed ATTRIB2 form that queryScheduleItems splits, for example info
			// "abc" with options "xyz" gives "abc^^xyz", and options are omitted when empty.
			cstmt.setString(11, Utils.getString(item.getExtraInfo()) +
					(Utils.checkNullEmpty(item.getExtraOptions()) ? "" : "^^" + item.getExtraOptions()));
			cstmt.setInt(12, item.isSendEmptyReport() ? 1 : 0);

			// Parameter 13 always receives the current time.
			cstmt.setTimestamp(13, new Timestamp(new java.util.Date().getTime()));

			cstmt.setString(14, scheduleRecord.getRepeatFrequency());
			cstmt.setString(15, scheduleRecord.isRunOnWeekend() ? "Y" : "N");
			// The approval code is 'A' for a one-off frequency ("O", any case). Otherwise it is
			// 'A' when the status is 2 and 'P' for any other status. For example, a daily schedule
			// with status 0 is sent as 'P'.
			cstmt.setString(16, Utils.checkEqualsIgnoreNullAndCase(scheduleRecord.getRepeatFrequency(), "O") ? "A" :
					scheduleRecord.getStatus() == 2 ? "A" : "P");
			cstmt.setString(17, scheduleRecord.getTimeZone());
			cstmt.setTimestamp(18,
					scheduleRecord.getOnetimeTime() != null ?
							new Timestamp(scheduleRecord.getOnetimeTime().getTime())
							: null);

			// hourly frequency
			cstmt.setInt(19, scheduleRecord.getHourlyMin());
			cstmt.setInt(20, scheduleRecord.getHourlyStart());
			cstmt.setInt(21, scheduleRecord.getHourlyEnd());

			// daily frequency
			cstmt.setInt(22, scheduleRecord.getDailyHour());
			cstmt.setInt(23, scheduleRecord.getDailyMin());

			// weekly frequency
			cstmt.setInt(24, scheduleRecord.getWeeklyDay());
			cstmt.setInt(25, scheduleRecord.getWeeklyHour());
			cstmt.setInt(26, scheduleRecord.getWeeklyMin());

			// monthly frequency
			cstmt.setInt(27, scheduleRecord.getMonthlyDate());
			cstmt.setInt(28, scheduleRecord.getMonthlyHour());
			cstmt.setInt(29, scheduleRecord.getMonthlyMin());

			// subject is not null
			cstmt.setString(30, Utils.checkNullEmpty(item.getSubject()) ? "" : item.getSubject());

			// attachment name
			cstmt.setString(31, item.getAttachmentName());

			// The interval read back from ATTRIB_N2 and clamped to at least 1 is sent here
			// unchanged.
			cstmt.setInt(32, scheduleRecord.getInterval()); // repeat interval number
			// save the distribution attribute with schedule
			if (item.isForDistributionList()) {

				cstmt.setInt(33, 1);
			} else {
				cstmt.setInt(33, 0);
			}

			// A missing last-success time is bound as a typed SQL NULL.
			if (scheduleRecord.getLastSuccess() == null) {
				cstmt.setNull(34, Types.TIMESTAMP);
			} else {
				cstmt.setTimestamp(34, new Timestamp(scheduleRecord.getLastSuccess().getTime()));
			}

			// Output 35 returns either a schedule id or a value prefixed with "AUTHCODE:".
			cstmt.registerOutParameter(35, Types.VARCHAR);

			cstmt.execute();

			// For inserts, the new id from output 2 is written back to both the record and the
			// item, so the caller's object carries its id afterwards.
			String id = scheduleRecord.getId();
			if (id == null) {
				id = cstmt.getString(2); // scheduled report id
				scheduleRecord.setId(id);
				item.setId(id);
			}

			id = cstmt.getString(35);

			String schedId = null;
			String authCode = null;

			// "AUTHCODE:123" gives schedId null and authCode "123"; any other value, null
			// included, becomes schedId with authCode null. The returned array is the record id,
			// schedId and authCode, in that order.
			if (id != null && id.startsWith("AUTHCODE:")) {
				schedId = null;
				authCode = id.substring("AUTHCODE:".length());
			} else {
				schedId = id;
			}

			return new String[] { scheduleRecord.getId(), schedId, authCode };

		} finally {
			ServletResponseUtils.closeResources(null, cstmt, dbConnection);
		}
	}

	@Override
	public void updateSchedule(String scheduleId, String scheduleStatus) throws SQLException {

		DatabaseConnection dbConnection = getConnection();
		CallableStatement cstmt = null;

		try {

			cstmt = dbConnection.getOrOpenConnection()
					.prepareCall("{call upd_sched_rec(?,?,?)}");

			cstmt.setString(1, scheduleId);
			// The display status is converted back to its database code through the same status
			// map that the reads use in the other direction.
			cstmt.setString(2, Utils.getDatabaseString(SMDMappings.getScheduleStatuses(), scheduleStatus));
			// The update time bound here is always the current time.
			cstmt.setTimestamp(3, new Timestamp(new java.util.Date().getTime()));

			cstmt.execute();

		} finally {
			ServletResponseUtils.closeResources(null, cstmt, dbConnection);
		}
	}

	@Override
	public String getScheduleValue(String scheduleId, String valueType) throws SQLException {

		DatabaseConnection dbConnection = getConnection();
		CallableStatement cstmt = null;

		try {
			// sched_rmt_appr takes the schedule id and a value type, and its third, output
			// parameter is returned as a string.
			cstmt = dbConnection.getOrOpenConnection().prepareCall(
					"{call sched_rmt_appr(?,?,?)}");
			cstmt.setString(1, scheduleId);
			cstmt.setString(2, valueType);
			cstmt.registerOutParameter(3, Types.VARCHAR);

			cstmt.execute();
			return cstmt.getString(3);
		} finally {
			ServletResponseUtils.closeResources(null, cstmt, dbConnection);
		}
	}
}
