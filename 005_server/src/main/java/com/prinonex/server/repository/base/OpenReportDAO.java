package com.prinonex.server.repository.base;

import com.prinonex.common.OpenReportItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The Interface OpenReportDAO.
 */
public interface OpenReportDAO extends GenericDAO<OpenReportItem> {

    /**
     * Finds the ids of the reports whose levels match the given levels (keys LVL1 to LVL5).
     * 
     * @param levels the levels
     * @return the report ids
     * @throws SQLException the SQL exception
     */
    public List<String> findOpenReportNames(Map<String, String> levels) throws SQLException;
}
