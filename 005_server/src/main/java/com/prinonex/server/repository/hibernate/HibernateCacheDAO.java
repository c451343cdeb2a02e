/*
 * Keeps cached-report records through the factory's repository manager, stored as
 * CacheReportRecord entities. The three listing methods each return one two-string list per
 * record. listCacheByType and listCacheByKey also delete the records they return, so they work as
 * purges. buildCacheKeys and fetchCachedValues build the same lookup key: report id, user name or
 * "ALL", datasource id, parameter string and an MD5 of the SQL. buildCacheKeys saves a new record
 * under that key, and fetchCachedValues looks for a matching record that is still valid. Both
 * answer with the pair "SMD" plus a yyyyMMdd date and "R" plus the record id.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.CacheReportRecord;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.CacheDAO;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.UserDetails;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HibernateCacheDAO extends HibernateDAOBase implements CacheDAO {

	public HibernateCacheDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * Returns every record as [id, yyyyMMdd creation date], with no filtering and no deletion. If
	 * findAll gives null, the result is an empty list.
	 */
	@Override
	public List<List<String>> listCacheEntries() throws SQLException {
		List<CacheReportRecord> list = factory.getRepMgr().findAll(
				CacheReportRecord.class);
		List<List<String>> boxedList = new ArrayList<List<String>>();
		if (list != null) {
			// A new SimpleDateFormat per call keeps this non-thread-safe formatter local to the
			// call.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			for (CacheReportRecord entry : list) {
				String id = entry.getId();
				Date created = entry.getCreated();
				String dateStr = fmt.format(created);
				boxedList.add(Utils.createList(new String[] { id, dateStr }));
			}
		}
		return boxedList;
	}

	/**
	 * Picks the records to purge, deletes them, and returns them as [yyyyMMdd date, id], with the
	 * date first. dayCount -1 judges each record by its report's own rules; any other value judges
	 * by age alone.
	 */
	@Override
	public List<List<String>> listCacheByType(int dayCount) throws SQLException {
		List<CacheReportRecord> list = factory.getRepMgr().findAll(
				CacheReportRecord.class);
		List<List<String>> boxedList = new ArrayList<List<String>>();
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			long now = System.currentTimeMillis();
			// Equals 86,400,000 ms, which fits in an int, so the int multiplication here does not
			// overflow.
			long nOneDay = 1000 * 60 * 60 * 24;
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			for (CacheReportRecord entry : list) {
				String id = entry.getId();
				Date created = entry.getCreated();
				// With -1, a record survives only if its report still exists and
				// ReportCache.isCacheValid accepts its creation time. A record whose report cannot
				// be found is purged.
				if (dayCount == -1) {
					ReportDetails rptDeets = factory.getRepMgr().findById(
							ReportDetails.class, entry.getRptId());
					if (rptDeets != null
							&& com.prinonex.server.servlet.ReportCache
									.isCacheValid(rptDeets.getRetainDays(),
											rptDeets.getExpireFrequency(), entry
													.getCreated())) {
						continue;
					}
					ids.add(id);
					String dateStr = fmt.format(created);
					boxedList.add(Utils
							.createList(new String[] { dateStr, id }));
				} else {
					// dayCount * nOneDay is computed as a long. For example, dayCount 7 purges
					// records 604,800,000 ms old or older, and dayCount 0 purges every record not
					// created in the future.
					if (now - created.getTime() >= (dayCount * nOneDay)) {
						ids.add(id);
						String dateStr = fmt.format(created);
						boxedList.add(Utils.createList(new String[] { dateStr,
								id }));
					}
				}
			}
		}
		// Runs even when findAll returned null, and then it is given an empty id list. Deletion
		// happens only after the whole result has been built.
		factory.getRepMgr().deleteByIds(CacheReportRecord.class, ids);

		return boxedList;
	}
	
	/**
	 * Treats key as a report id. It reads that report's records into [date, id] pairs first, then
	 * removes them all with one bulk delete, so the read has to come before the update.
	 */
	@Override
	public List<List<String>> listCacheByKey(String key) throws SQLException {
		List<CacheReportRecord> list = factory.getRepMgr().queryList(
				CacheReportRecord.class,
				"from CacheReportRecord r where r.rptId = ?", key);
		List<List<String>> boxedList = new ArrayList<List<String>>();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		for (CacheReportRecord entry : list) {
			Date created = entry.getCreated();
			String dateStr = fmt.format(created);
			String id = entry.getId();
			boxedList.add(Utils
					.createList(new String[] { dateStr, id }));
		}
		factory.getRepMgr().executeUpdate(
				"delete from CacheReportRecord r where r.rptId = ?",
				new Object[] { key });
		return boxedList;
	}

	/**
	 * Returns null when the report is unknown, when its caching is off, or when no valid record
	 * matches. Otherwise it returns [ "SMD"+yyyyMMdd, "R"+id, creation Date ].
	 */
	@Override
	public List<Object> fetchCachedValues(String rptId, UserDetails usr,
			String sql, String datasourceId, String paraStr)
			throws SQLException {
		ReportDetails rptDeets = null;
		try {
			rptDeets = com.prinonex.server.servlet.ServerManager
					.getInstance()
					.getEnvironment(factory.getEnv())
					.getReportDetails(null, usr,
							rptId, false, false);
		} catch (ServerException e) {
			// A ServerException is turned into an SQLException that carries only its message, so
			// callers see only the declared exception type.
			throw new SQLException(e.getMessage());
		}
		if (rptDeets == null || !rptDeets.isCachingEnabled())
			return null;
		String userId = usr.getUserName();
		// When caching is not per user, all users share records under login id "ALL".
		// buildCacheKeys applies the same rule, so records it saves can be found here.
		if (!rptDeets.isUserCaching())
			userId = "ALL";
		// The SQL is matched through its MD5 hash, which is the same hash buildCacheKeys stores.
		String sqlMd5 = com.prinonex.server.servlet.ServletResponseUtils.computeMd5(sql);
		// Sorting by created descending puts the newest matching record first.
		CacheReportRecord entry = factory
				.getRepMgr()
				.queryOne(
						CacheReportRecord.class,
						"from CacheReportRecord r where r.rptId = ? and r.loginId = ? and r.datasourceId = ? and r.paraStr = ? and r.sqlHash = ? order by r.created desc",
						new Object[] { rptId, userId, datasourceId, paraStr,
								sqlMd5 });
		// Even when a record matches, it must still pass isCacheValid under the report's retain
		// days and expire frequency.
		if (entry != null
				&& com.prinonex.server.servlet.ReportCache
						.isCacheValid(rptDeets.getRetainDays(),
								rptDeets.getExpireFrequency(), entry
										.getCreated())) {
			String datePart = new SimpleDateFormat("yyyyMMdd").format(entry
					.getCreated());
			String dateStr = "SMD" + datePart;
			// For example, id 42 becomes "R42".
			String idStr = "R" + entry.getId();
			List<Object> list = new ArrayList<Object>();
			list.add(dateStr);
			list.add(idStr);
			list.add(entry.getCreated());
			return list;
		}
		return null;
	}

	/**
	 * Saves a new record stamped with the current time and row count, and returns ["SMD"+today's
	 * yyyyMMdd, "R"+generated id]. It returns null when caching is off, or after an SQLException
	 * or ServerException, which is logged and not rethrown.
	 */
	@Override
	public List<String> buildCacheKeys(String rptId, UserDetails usr,
			String sql, String datasourceId, String paraStr, int rowCnt) {
		try {
			ReportDetails rptDeets = com.prinonex.server.servlet.ServerManager
					.getInstance()
					.getEnvironment(factory.getEnv())
					.getReportDetails(null, usr,
							rptId, false, false);
			if (rptDeets == null || !rptDeets.isCachingEnabled())
				return null;
			String userId = usr.getUserName();
			if (!rptDeets.isUserCaching())
				userId = "ALL";
			String sqlMd5 = com.prinonex.server.servlet.ServletResponseUtils.computeMd5(sql);
			// A single Date supplies both the stored creation time and the returned date part, so
			// the two always agree.
			Date now = new Date();
			CacheReportRecord cached = new CacheReportRecord(rptId, userId,
					datasourceId, paraStr, sqlMd5, rowCnt, now);
			// The id is read from the entity that saveEntity returns, so it is available only
			// after the save.
			CacheReportRecord added = factory.getRepMgr().saveEntity(cached);
			String datePart = new SimpleDateFormat("yyyyMMdd").format(now);
			String dateStr = "SMD" + datePart;
			String idStr = "R" + added.getId();
			List<String> list = new ArrayList<String>();
			list.add(dateStr);
			list.add(idStr);
			return list;
		} catch (SQLException e) {
			LogManager.logError("Unable to save report", e);
		} catch (ServerException e) {
			LogManager.logError("Unable to save report", e);
		}
		return null;
	}
}
