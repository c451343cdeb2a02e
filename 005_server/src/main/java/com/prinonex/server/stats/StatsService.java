/*
 * Gathers repository, usage and advert statistics for one server environment through its stats
 * DAO, with collectStats bundling all three into a single CollectiveStats object.
 */
package com.prinonex.server.stats;

import com.prinonex.common.AdvertStat;
import com.prinonex.common.CollectiveStats;
import com.prinonex.common.RepositoryStats;
import com.prinonex.common.UsageStats;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class StatsService {

	/**
	 * Environment key passed to ServerManager on each call, so every query uses that environment's
	 * current DAO factory.
	 */
	private String serverId;

	public StatsService(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * Runs the three queries one after another; an SQLException from any of them aborts the whole
	 * collection, and the repository stats ignore the date range.
	 */
	public CollectiveStats collectStats(Date stDate, Date endDate) throws SQLException {
		CollectiveStats cs = new CollectiveStats();
		
		RepositoryStats rs = getRepositoryStats();
		cs.setRepStats(rs);
		
		UsageStats us = getUsageStats(stDate, endDate);
		cs.setUsageStats(us);
	
		List<AdvertStat> as = getAdvertStats(stDate, endDate);
		cs.setAdvertStats(as);
		
		return cs;
	}
	
	public RepositoryStats getRepositoryStats() throws SQLException {
		return ServerManager.getInstance().getEnvironment(serverId).getDaoFactory().getStatsDAO().getRepositoryStats();
	}
	
	public UsageStats getUsageStats(Date stDate, Date endDate) throws SQLException {
		return ServerManager.getInstance().getEnvironment(serverId).getDaoFactory().getStatsDAO().getUsageStats(stDate, endDate);
	}
	
	public List<AdvertStat> getAdvertStats(Date stDate, Date endDate) throws SQLException {
		return ServerManager.getInstance().getEnvironment(serverId).getDaoFactory().getStatsDAO().getAdvertStats(stDate, endDate);
	}
}
