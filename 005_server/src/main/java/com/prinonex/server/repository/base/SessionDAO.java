package com.prinonex.server.repository.base;

import java.sql.SQLException;

/**
 * The Interface SessionDAO.
 */
public interface SessionDAO {

	/**
	 * Touch session.
	 * 
	 * @param sessionId the session id
	 * @param username the username
	 * @throws SQLException the SQL exception
	 */
	void touchSession(String sessionId, String username) throws SQLException;		
	

	/**
	 * Invalidate session.
	 * 
	 * @param tname the tname
	 * @throws SQLException the SQL exception
	 */
	void invalidateSession(String tname) throws SQLException;		

	/**
	 * Sets the sessions enabled.
	 * 
	 * @param enabled the new sessions enabled
	 * @throws SQLException the SQL exception
	 */
	void setSessionsEnabled(boolean enabled) throws SQLException;		


	/**
	 * Count sessions.
	 * 
	 * @return the int
	 * @throws SQLException the SQL exception
	 */
	int countSessions() throws SQLException;		

	
}
