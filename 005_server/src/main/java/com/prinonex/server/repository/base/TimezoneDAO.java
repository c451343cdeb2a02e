package com.prinonex.server.repository.base;

import com.prinonex.common.Timezone;

import java.sql.SQLException;

/**
 * The Interface TimezoneDAO.
 */
public interface TimezoneDAO extends GenericDAO<Timezone> {	
	
	
    /**
     * Gets the timezone.
     * 
     * @param name the name
     * @return the timezone
     * @throws SQLException the SQL exception
     */
    public Timezone getTimezone(String name) throws SQLException;    
            
	
	/**
	 * Timezone exists.
	 * 
	 * @param tname the tname
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	public boolean timezoneExists(String tname) throws SQLException;
	

    

	
}
