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
	 * @param cm the cm
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<List<String>> listCacheByType(int cm) throws SQLException;		
	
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
	 * @param type the type
	 * @param ud the ud
	 * @param acriteria the acriteria
	 * @param bcriteria the bcriteria
	 * @param ccriteria the ccriteria
	 * @param nmrt the nmrt
	 * @return the list
	 */
	List<String> buildCacheKeys(String type, UserDetails ud, String acriteria, String bcriteria, String ccriteria, int nmrt);
	
	
	/**
	 * Fetch cached values.
	 * 
	 * @param key the key
	 * @param ud the ud
	 * @param acriteria the acriteria
	 * @param bcriteria the bcriteria
	 * @param ccriteria the ccriteria
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<Object> fetchCachedValues(String key, UserDetails ud, String acriteria, String bcriteria, String ccriteria) throws SQLException;
	
	
}
