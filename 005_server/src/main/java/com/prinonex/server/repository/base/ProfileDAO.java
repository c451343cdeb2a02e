package com.prinonex.server.repository.base;

import com.prinonex.common.UserProfile;

import java.sql.SQLException;

/**
 * The Interface ProfileDAO.
 */
public interface ProfileDAO extends GenericDAO<UserProfile> {
	
    /**
     * Profile exists.
     * 
     * @param qry the qry
     * @return true, if successful
     * @throws SQLException the SQL exception
     */
    public boolean profileExists(String qry) throws SQLException;
    
    /**
     * Gets the user profile.
     * 
     * @param profileId the profile id
     * @param includeUsers the include users
     * @return the user profile
     * @throws SQLException the SQL exception
     */
    public UserProfile getProfile(String profileId, boolean includeUsers) throws SQLException;    
            
	/**
	 * Gets the profile by user.
	 * 
	 * @param userName the user name
	 * @return the profile by user
	 * @throws SQLException the SQL exception
	 */
	public UserProfile getProfileByUser(String userName) throws SQLException;
	
	
}
