package com.prinonex.server.repository.base;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

/**
 * The Interface LogDAO.
 */
public interface LogDAO {
	
	/**
	 * Record login.
	 * 
	 * @param host the host
	 * @param device the device
	 * @param username the username
	 * @param lnotes the lnotes
	 * @param loglevel the loglevel
	 * @param alog the alog
	 * @param adate the adate
	 * @param details the details
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	String recordLogin(String host, String device, String username, String lnotes, String loglevel, boolean alog, String adate, String details) throws SQLException;
	
	
	/**
	 * Record access.
	 * 
	 * @param host the host
	 * @param username the username
	 * @param rname the rname
	 * @param rtype the rtype
	 * @param devtype the devtype
	 * @param lnotes the lnotes
	 * @param adate the adate
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	String recordAccess(String host, String username, String rname, String rtype, String devtype, String lnotes, String adate) throws SQLException;
	

	/**
	 * Export log.
	 * 
	 * @return the string
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	String exportLog() throws SQLException, IOException;
	
	
	/**
	 * Sets the logging enabled.
	 * 
	 * @param enabled the new logging enabled
	 * @throws SQLException the SQL exception
	 */
	void setLoggingEnabled(boolean enabled) throws SQLException;
	
	/**
	 * Checks if is logging enabled.
	 * 
	 * @return true, if is logging enabled
	 * @throws SQLException the SQL exception
	 */
	boolean isLoggingEnabled() throws SQLException;	
	
	/**
	 * Purge log.
	 * 
	 * @throws SQLException the SQL exception
	 */
	void purgeLog() throws SQLException;	
	
	/**
	 * Clears the audit log records before the given date.
	 * 
	 * @param date the date
	 * @return the error message, or null
	 * @throws SQLException the SQL exception
	 */
	String clearAuditLogBefore(String date) throws SQLException;
	
	/**
	 * Clears the run log records before the given date.
	 * 
	 * @param date the date
	 * @return the error message, or null
	 * @throws SQLException the SQL exception
	 */
	String clearRunLogBefore(String date) throws SQLException;
	
	/**
	 * Purge before.
	 * 
	 * @param maxDate the max date
	 * @throws SQLException the SQL exception
	 */
	void purgeBefore(Date maxDate) throws SQLException;

}
