/*
 * Oracle implementation of the cache records. It works on RPT_SAVED rows with direct SQL and
 * through the stored procedures clear_ind_rpt, store_saved_rpt and get_saved_rpt. Each method
 * takes a connection from getConnection and releases it in a finally block. Listing and purging
 * read RPT_SAVED joined to RPT_MSTR. Saving and lookup leave the key and validity checks to the
 * procedures, and wrap the date and id they return with "SMD" and "R" just as HibernateCacheDAO
 * does.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.CacheDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.UserDetails;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.handlers.ArrayListHandler;

public class OracleCacheDAO extends OracleRepository implements CacheDAO {

	public OracleCacheDAO(String env) {
		super(env);
	}

	@Override
	public List<List<String>> listCacheEntries() throws SQLException {
		// Obtained outside the try block, so if getConnection fails there is nothing to release.
		DatabaseConnection conn = getConnection();
		List<List<String>> boxedList = new ArrayList<List<String>>();
		try {
			Connection c = conn.getOrOpenConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  ");
			sb.append("T1.RPT_SAVED_ID,");
			sb.append("T1.CREATED,");
			sb.append("T2.RETAIN_DAYS ");
			sb.append("FROM  ");
			sb.append("RPT_SAVED T1 ");
			sb.append("LEFT OUTER JOIN RPT_MSTR T2 ON T1.RPT_ID = T2.RPT_ID");
			List<Object[]> list = ServerManager
					.getInstance().createQueryRunner().query(c,
							sb.toString(), new ArrayListHandler());
			if (list != null) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
				for (Object[] entry : list) {
					String id = Utils.getString(entry[0]);
					// The cast expects the driver to return CREATED as a java.util.Date or a
					// subclass such as Timestamp.
					Date created = (Date) entry[1];
					String dateStr = fmt.format(created);
					boxedList.add(Utils.createList(new String[] { id, dateStr }));
				}
			}
		} finally {
			releaseConnection(conn);
		}
		return boxedList;
	}

	/**
	 * Purges rows by age, deletes them one by one, commits, and returns them as [yyyyMMdd date,
	 * id].
	 */
	@Override
	public List<List<String>> listCacheByType(int dayCount) throws SQLException {
		DatabaseConnection conn = getConnection();
		List<List<String>> boxedList = new ArrayList<List<String>>();
		try {
			Connection c = conn.getOrOpenConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  ");
			sb.append("T1.RPT_SAVED_ID,");
			sb.append("T1.CREATED,");
			sb.append("T2.RETAIN_DAYS ");
			sb.append("FROM  ");
			sb.append("RPT_SAVED T1 ");
			sb.append("LEFT OUTER JOIN RPT_MSTR T2 ON T1.RPT_ID = T2.RPT_ID");
			List<Object[]> list = ServerManager
					.getInstance().createQueryRunner().query(c,
							sb.toString(), new ArrayListHandler());
			List<String> ids = new ArrayList<String>();
			if (list != null) {
				long now = System.currentTimeMillis();
				long nOneDay = 1000 * 60 * 60 * 24;
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
				for (Object[] entry : list) {
					String id = Utils.getString(entry[0]);
					Date created = (Date) entry[1];
					String freqStr = (String) entry[2];
					// Stays 0 when RETAIN_DAYS is null or empty, so with dayCount -1 such rows are
					// purged unless CREATED lies in the future.
					double retDays = 0;
					// The day count follows a one-character prefix and may end at '#'
					if (!Utils.checkNullEmpty(freqStr)) {
						// Example: "a7" gives substring(1) = "7", and "a7#b" gives substring(1, 2)
						// = "7", so both read as 7 days.
						int type = freqStr.indexOf("#");
						if (type == -1)
							retDays = Utils.getDouble(freqStr.substring(1));
						else
							retDays = Utils
									.getDouble(freqStr.substring(1, type));
					}
					// -1 switches to each report's own retention; any other value applies to every
					// row. The value is a double, so fractions work: 1.5 days is 129,600,000 ms.
					double rptRetainDays = dayCount;
					if (dayCount == -1)
						rptRetainDays = retDays;
					if (now - created.getTime() >= (rptRetainDays * nOneDay)) {
						ids.add(id);
						String dateStr = fmt.format(created);
						boxedList.add(Utils.createList(new String[] { dateStr,
								id }));
					}
				}
			}
			// One prepared statement is executed once per id, then closed quietly even if one of
			// the deletes fails.
			PreparedStatement prepareStatement = null;
			try {
				prepareStatement = c
						.prepareStatement("DELETE FROM RPT_SAVED WHERE RPT_SAVED_ID = ?");
				for (String i : ids) {
					prepareStatement.setString(1, i);
					prepareStatement.execute();
				}
			} finally {
				DbUtils.closeQuietly(prepareStatement);
			}
			// Commits the deletes on this connection before it is released.
			c.commit();
		} finally {
			releaseConnection(conn);
		}
		return boxedList;
	}

	/**
	 * clear_ind_rpt receives the key and returns a single VARCHAR string, which parseCacheList
	 * splits into pairs.
	 */
	@Override
	public List<List<String>> listCacheByKey(String key) throws SQLException {
		DatabaseConnection conn = getConnection();
		CallableStatement createStatement = null;
		String stmtStr = null;
		try {
			createStatement = conn.getOrOpenConnection()
					.prepareCall("{call clear_ind_rpt(?,?)}");
			createStatement.setString(1, key);
			createStatement.registerOutParameter(2, Types.VARCHAR);
			createStatement.execute();
			stmtStr = createStatement.getString(2);
		} finally {
			ServletResponseUtils.closeResources(null, createStatement, conn);
		}
		// Parsing happens after the statement and connection have already been closed.
		return parseCacheList(stmtStr);
	}

	// Entries are separated by ":~"; each is split at the first ':' or, failing that, ','
	@SuppressWarnings("unchecked")
	private List<List<String>> parseCacheList(String stmtStr) {
		List<List<String>> boxedList = new ArrayList<List<String>>();
		List<String> stmtList = (List<String>) (List) Utils.getValueAsList(stmtStr, ":~");
		for (String val : stmtList) {
			// Example: "a:b:~c,d" yields [a, b] and [c, d], and in "k:v,w" the ':' wins, giving
			// [k, v,w]. If neither ':' nor ',' appears, substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			int offset = val.indexOf(":");
			if (offset == -1)
				offset = val.indexOf(",");
			String key = val.substring(0, offset);
			String item = val.substring(offset + 1);
			boxedList.add(Utils.createList(new String[] { key, item }));
		}
		return boxedList;
	}

	/**
	 * Passes store_saved_rpt the user name, position code, report id, parameters, the full SQL
	 * text, a null sixth argument, the datasource id, the current timestamp and the row count. The
	 * procedure returns the date and the id in out parameters 10 and 11.
	 */
	@Override
	public List<String> buildCacheKeys(String rptId, UserDetails usr,
			String sql, String datasourceId, String paraStr, int rowCnt) {
		DatabaseConnection conn = null;
		CallableStatement cs = null;
		try {
			// getConnection is inside the try, so a failure there is also logged and ends in a
			// null result.
			conn = getConnection();
			cs = conn.getOrOpenConnection().prepareCall(
					"begin store_saved_rpt(?,?,?,?,?,?,?,?,?,?,?); end;");
			cs.setString(1, usr.getUserName());
			cs.setString(2, usr.getPositionCode());
			cs.setString(3, rptId);
			cs.setString(4, paraStr);
			cs.setString(5, sql);
			cs.setNull(6, Types.VARCHAR);
			cs.setString(7, datasourceId);
			java.sql.Timestamp ts = new java.sql.Timestamp(System
					.currentTimeMillis());
			cs.setTimestamp(8, ts);
			cs.setInt(9, rowCnt);
			cs.registerOutParameter(10, Types.VARCHAR);
			cs.registerOutParameter(11, Types.VARCHAR);
			cs.execute();
			String dateStr = cs.getString(10);
			String id = cs.getString(11);
			List<String> ids = new ArrayList<String>();
			dateStr = "SMD" + dateStr;
			id = "R" + id;
			ids.add(dateStr);
			ids.add(id);
			return ids;
		} catch (SQLException e) {
			LogManager.logError("Unable to save report", e);
		} finally {
			ServletResponseUtils.closeResources(null, cs, conn);
		}
		// Reached only after an SQLException has been logged.
		return null;
	}

	/**
	 * Always returns a three-element list; when out parameter 9 is null, all three elements stay
	 * null, whereas HibernateCacheDAO returns null in that case.
	 */
	@Override
	public List<Object> fetchCachedValues(String rptId, UserDetails usr,
			String sql, String datasourceId, String paraStr)
			throws SQLException {
		DatabaseConnection conn = getConnection();
		CallableStatement cs = null;
		List<Object> list = new ArrayList<Object>();
		try {
			cs = conn.getOrOpenConnection().prepareCall(
					"begin get_saved_rpt(?,?,?,?,?,?,?,?,?,?,?); end;");
			cs.setString(1, usr.getUserName());
			cs.setString(2, usr.getPositionCode());
			cs.setString(3, rptId);
			cs.setString(4, paraStr);
			cs.setString(5, sql);
			cs.setNull(6, Types.VARCHAR);
			cs.setString(7, datasourceId);
			java.sql.Timestamp ts = new java.sql.Timestamp(System
					.currentTimeMillis());
			cs.setTimestamp(8, ts);
			cs.registerOutParameter(9, Types.VARCHAR);
			cs.registerOutParameter(10, Types.VARCHAR);
			cs.registerOutParameter(11, Types.DATE);
			cs.execute();
			String dateStr, id;
			dateStr = id = null;
			java.sql.Timestamp created = null;
			// Out parameter 9 decides the result. When it is non-null, the date, id and creation
			// time are all read and the first two are prefixed.
			if (cs.getString(9) != null) {
				dateStr = cs.getString(9);
				id = cs.getString(10);
				created = cs.getTimestamp(11);
				dateStr = "SMD" + dateStr;
				id = "R" + id;
			}
			list.add(dateStr);
			list.add(id);
			list.add(created);
		} finally {
			ServletResponseUtils.closeResources(null, cs, conn);
		}
		return list;
	}

}
