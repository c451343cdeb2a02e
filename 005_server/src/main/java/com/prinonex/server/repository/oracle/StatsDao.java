/*
 * Statistics repository for the Oracle source that supports none of its operations: each of its
 * three methods throws UnsupportedOperationException. Callers must expect that exception from this
 * source.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.AdvertStat;
import com.prinonex.common.RepositoryStats;
import com.prinonex.common.UsageStats;
import com.prinonex.server.repository.base.StatsDAO;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class StatsDao extends OracleRepository implements StatsDAO {

    public StatsDao(String sourceId) {
    	super(sourceId);
    }

    @Override
    public RepositoryStats getRepositoryStats() {
        throw new UnsupportedOperationException();
    }

    @Override
    public UsageStats getUsageStats(Date fromDate, Date toDate) {
        throw new UnsupportedOperationException();
    }

	/**
	 * Declared to throw SQLException, but only the unchecked UnsupportedOperationException is ever
	 * raised.
	 */
	@Override
	public List<AdvertStat> getAdvertStats(Date fromDate, Date toDate)
			throws SQLException {
        throw new UnsupportedOperationException();
	}
}
