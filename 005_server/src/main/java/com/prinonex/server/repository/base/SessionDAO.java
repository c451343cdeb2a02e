package com.prinonex.server.repository.base;

import java.sql.SQLException;

/**
 * The Interface SessionDAO.
 */
public interface SessionDAO {

	/**
	 * Touch session.
	 * 
	 * @param login the login
	 * @param sessionId the session id
	 * @throws SQLException the SQL exception
	 */
	void touchSession(String login, String sessionId) throws SQLException;		
	

	/**
	 * Invalidate session.
	 * 
	 * @param sessionId the session id
	 * @throws SQLException the SQL exception
	 */
	void invalidateSession(String sessionId) throws SQLException;		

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
