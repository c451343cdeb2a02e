package com.prinonex.server.repository.base;

import com.prinonex.common.Timeout;

import java.sql.SQLException;

/**
 * The Interface TimeoutDAO.
 */
public interface TimeoutDAO extends GenericDAO<Timeout> {
		
	/**
	 * Gets the timeouts.
	 * 
	 * @param filterSQL the filter sql
	 * @param username the username
	 * @return the timeouts
	 * @throws SQLException the SQL exception
	 */
	int[] getTimeouts(String filterSQL, String username) throws SQLException;
	
	

}
