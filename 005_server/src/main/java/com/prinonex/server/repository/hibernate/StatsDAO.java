/*
 * Builds statistics from the repository. The repository summary combines the install date,
 * per-role user counts and datasource ids. Usage and advert statistics come from native SQL
 * queries over rpt_run_log and rpt_advert_log. Both queries call the FORMAT_TIMESTAMP function to
 * group by a day string, then parse that string back into a Date.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.AdvertStat;
import com.prinonex.common.ReportRunStat;
import com.prinonex.common.RepositoryStats;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.UsageStats;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class StatsDAO extends HibernateDAOBase implements com.prinonex.server.repository.base.StatsDAO {

	public StatsDAO( HibernateDAOFactory daoFactory ) {
		super( daoFactory );
	}

	/**
	 * The repository function FORMAT_TIMESTAMP(timestamp, pattern) of the queries below, which
	 * Derby lacks: created by the install patch with this method as its external name.
	 */
	public static String formatTimestamp( Timestamp time, String pattern ) {
		// A null timestamp gives null. A new formatter is built on each call.
		return time == null ? null : new SimpleDateFormat( pattern ).format( time );
	}

	@Override
	public RepositoryStats getRepositoryStats() throws SQLException {
		RepositoryStats repositoryStats = new RepositoryStats();
		repositoryStats.setSchemaInstallDate( factory.getRepositoryDAO().getRepositoryDate() );

		int[] userStats = ServerManager.getInstance().getEnvironment(factory.getEnv() ).countUsersByRole();
		// The counts array is read by position: 0 is all users, then admin, developer, reporter,
		// power and remote users.
		repositoryStats.setNumberOfUsers( userStats[ 0 ] );
		repositoryStats.setAdminUsersCnt( userStats[ 1 ] );
		repositoryStats.setDevUsersCnt( userStats[ 2 ] );
		repositoryStats.setReporterUsersCnt( userStats[ 3 ] );
		repositoryStats.setPowerUserCnt( userStats[ 4 ] );
		repositoryStats.setRemoteUserCnt( userStats[ 5 ] );
		repositoryStats.setDatasourceTypeCount( factory.getDatasourceDAO().listDataSourceIds() );
		return repositoryStats;
	}

	@Override
	public UsageStats getUsageStats(Date startDate, Date endDate) throws SQLException {
		// A null start falls back to SMDUtils.getInitDate. The end date is not defaulted.
		if ( startDate == null ) {
			startDate = SMDUtils.getInitDate();
		}

		UsageStats stats = new UsageStats();
		// Runs are counted per day and login. The time window excludes the start and includes the
		// end.
		String queryString = "select run_date, login_id, count(*) as run_count FROM " +
				"(select format_timestamp(start_time, 'dd-MM-yyyy') as run_date, login_id,  run_log_id from rpt_run_log " +
				"where start_time > ? and start_time <= ?) sub_query group by run_date, login_id";

		// Uses its own session, closed in finally after list has loaded every row.
		Session session = factory.getRepMgr().getSessionFactory().openSession();
		List<Object[]> list;
		try {
			SQLQuery sqlQuery = session.createSQLQuery(queryString);

			sqlQuery.setTimestamp(0, startDate);
			sqlQuery.setTimestamp(1, endDate);

			list = sqlQuery.list();
		} finally {
			session.close();
		}

		List<ReportRunStat> statList  = new ArrayList<ReportRunStat	>();

		SimpleDateFormat statDateFormatter = new SimpleDateFormat("dd-MM-yyyy");
		for ( Object row[] : list ) {
			ReportRunStat reportRunStat = new ReportRunStat();
			try {
				// A day that cannot be parsed leaves the stat date unset and is logged at debug
				// level.
				reportRunStat.setStatDate( statDateFormatter.parse((String) row[0]) );
			} catch (ParseException e) {
				LogManager.logDebug("Invalid date format" + e);
			}
			// The login is replaced by its computeMd5 value before it is returned.
			reportRunStat.setUserId( ServletResponseUtils.computeMd5( (String) row[1] ) );
			reportRunStat.setRunCount( Utils.getInt( Utils.getString( row[2] ) ) );
			statList.add(reportRunStat);
		}

		stats.setRunStats( statList );

		return stats;
	}

	@Override
	public List<AdvertStat> getAdvertStats(Date startDate, Date endDate) throws SQLException {
		if ( startDate == null ) {
			startDate = SMDUtils.getInitDate();
		}

		String queryString = "select advert_Id, log_date, log_type, count(*) as stat_count FROM " +
				"(select advert_Id, format_timestamp(log_date, 'dd-MM-yyyy') as log_date, log_type,  advert_log_id from rpt_advert_log " +
				"where log_date > ? and log_date <= ?) sub_query group by advert_Id, log_date, log_type";

		Session session = factory.getRepMgr().getSessionFactory().openSession();
		List<Object[]> list;
		try {
			SQLQuery sqlQuery = session.createSQLQuery(queryString);

			sqlQuery.setTimestamp(0, startDate);
			sqlQuery.setTimestamp(1, endDate);

			list = sqlQuery.list();
		} finally {
			session.close();
		}

		List<AdvertStat> statList  = new ArrayList<AdvertStat	>();

		SimpleDateFormat statDateFormatter = new SimpleDateFormat("dd-MM-yyyy");

		Map<String, AdvertStat> map = new HashMap<>();
		
		for ( Object row[] : list ) {
			String advertId = (String) row[0];
			// Defaults to the current time in case parsing the day fails.
			Date statDate = new Date();			
			try {
				statDate =  statDateFormatter.parse((String) row[1]) ;
			} catch (ParseException e) {
				LogManager.logDebug("Invalid date format" + e);
			}
			
			// identify whether to create a new instance, or update the existing one
			String mapKey = advertId + ":" + statDate.getTime();
			AdvertStat stat = map.get(mapKey);
			if  ( stat == null) {
				stat = new AdvertStat();
				stat.setId( advertId );
				stat.setStatDate( statDate);
				map.put( mapKey,  stat );
				statList.add(stat);
			}
			
			int advertLogType = Utils.getInt( Utils.getString( row[2] ) );
			int count = Utils.getInt( Utils.getString( row[3] ) );
			// log type 1 is a click, 0 is a display
			if ( advertLogType == 1 ) {
				stat.setClickCount( count );
			} else {
				// Log types other than 0 and 1 still create the entry but set no count.
				if ( advertLogType == 0 ) {
					stat.setDisplayCount( count );
				}
			}
			
		}

		return statList;
	}
}
