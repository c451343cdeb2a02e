package com.prinonex.server.repository.base;

import com.prinonex.server.servlet.UserDetails;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface CacheDAO.
 */
public interface CacheDAO {


	/**
	 * List cache entries.
	 * 
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<List<String>> listCacheEntries() throws SQLException;		
	

	/**
	 * List cache by type.
	 * 
	 * @param dayCount the day count
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<List<String>> listCacheByType(int dayCount) throws SQLException;		
	
	/**
	 * List cache by key.
	 * 
	 * @param key the key
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<List<String>> listCacheByKey(String key) throws SQLException;		
	
	
	/**
	 * Builds the cache keys.
	 * 
	 * @param rptId the report id
	 * @param usr the user
	 * @param sql the SQL text
	 * @param datasourceId the data source id
	 * @param paraStr the parameter string
	 * @param rowCnt the row count
	 * @return the list
	 */
	List<String> buildCacheKeys(String rptId, UserDetails usr, String sql, String datasourceId, String paraStr, int rowCnt);
	
	
	/**
	 * Fetch cached values.
	 * 
	 * @param rptId the report id
	 * @param usr the user
	 * @param sql the SQL text
	 * @param datasourceId the data source id
	 * @param paraStr the parameter string
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<Object> fetchCachedValues(String rptId, UserDetails usr, String sql, String datasourceId, String paraStr) throws SQLException;
	
	
}
