package com.prinonex.server.repository.base;

import com.prinonex.common.AdvertStat;
import com.prinonex.common.RepositoryStats;
import com.prinonex.common.UsageStats;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The Interface StatsDAO.
 */
public interface StatsDAO {	
	
	
    /**
     * Gets the repository stats.
     * 
     * @return the repository stats
     * @throws SQLException the SQL exception
     */
    public RepositoryStats getRepositoryStats() throws SQLException;    
            
	
	/**
	 * Gets the usage stats.
	 * 
	 * @param startDate the start date
	 * @param endDate the end date
	 * @return the usage stats
	 * @throws SQLException the SQL exception
	 */
	public UsageStats getUsageStats(Date startDate, Date endDate) throws SQLException;
	
	
	/**
	 * Gets the advert stats.
	 * 
	 * @param startDate the start date
	 * @param endDate the end date
	 * @return the advert stats
	 * @throws SQLException the SQL exception
	 */
	public List<AdvertStat> getAdvertStats(Date startDate, Date endDate) throws SQLException;

	
}
