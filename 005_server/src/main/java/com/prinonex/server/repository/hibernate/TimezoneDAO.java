/*
 * Looks up timezone records and reports whether a timezone is unused. timezoneExists returns true
 * only when neither a user nor a scheduled report refers to the id.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.Timezone;
import com.prinonex.common.Utils;

import java.sql.SQLException;

public class TimezoneDAO extends EntityDAO<Timezone> implements com.prinonex.server.repository.base.TimezoneDAO
{


	public TimezoneDAO(HibernateDAOFactory factory)
	{
		super(factory);
	}

  public boolean timezoneExists(String timeZoneId) throws SQLException
	{
			String sql  = "select count(*) from ReportUser u where u.timezoneId=?";
			Object value = RepositoryContext.getRepMgr().queryFirst(sql, timeZoneId);
			int count = Utils.getInt(Utils.getString(value));

			if (count == 0)
			{
				// Schedules are queried only when no user refers to the id, so a single user
				// reference is enough to return false.
				sql = "select count(*) from ScheduleReportItem s where s.scheduleRecord.timeZone=?";
				value = RepositoryContext.getRepMgr().queryFirst(sql, timeZoneId);
				count = Utils.getInt(Utils.getString(value));
			}

			if (count == 0)
			{
				return true;
			}

			return false;
	}

	public Timezone getTimezone(String timezone) throws SQLException
	{
		// The lookup matches the city column exactly, not an id.
		return RepositoryContext.getRepMgr().queryOne(Timezone.class, "from Timezone t where t.city = ?", timezone);
	}
}
