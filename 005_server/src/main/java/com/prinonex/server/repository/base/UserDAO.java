package com.prinonex.server.repository.base;

import com.prinonex.common.ReportUser;
import com.prinonex.common.UserPreferences;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface UserDAO.
 */
public interface UserDAO extends GenericDAO<ReportUser> {
    
    /**
     * Gets the user name.
     * 
     * @param email the email
     * @return the user name
     * @throws SQLException the SQL exception
     */
    public String getUserName(String email) throws SQLException;    
    
    /**
     * Gets the user email.
     * 
     * @param qry the qry
     * @return the user email
     * @throws SQLException the SQL exception
     */
    public String getUserEmail(String qry) throws SQLException;    
    
    /**
     * Gets the user attribute.
     * 
     * @param qry the qry
     * @param details the details
     * @return the user attribute
     * @throws SQLException the SQL exception
     */
    public String getUserAttribute(String qry, String details) throws SQLException;    
        
    /**
     * Gets the user item.
     * 
     * @param qry the qry
     * @return the user item
     * @throws SQLException the SQL exception
     */
    public ReportUser getUser(String qry) throws SQLException;    
        
    /**
     * Sets the user attribute.
     * 
     * @param uname the uname
     * @param details the details
     * @throws SQLException the SQL exception
     */
    public void setUserAttribute(String uname, String details) throws SQLException;    

    
    /**
     * Update users.
     * 
     * @param ids the ids
     * @param attribute the attribute
     * @param value the value
     * @throws SQLException the SQL exception
     */
    public void updateUsers(List<String> ids, String attribute, Object value) throws SQLException;    
    
    
    /**
     * Load user preferences.
     * 
     * @param userName the user name
     * @return the user preference
     * @throws SQLException the SQL exception
     */
    public UserPreferences getPreferences(String userName) throws SQLException;
	

    /**
     * Save preferences.
     * 
     * @param userName the user name
     * @param prefs the prefs
     * @throws SQLException the SQL exception
     */
    public void savePreferences(String userName, UserPreferences prefs) throws SQLException;
	

    /**
     * List user ids.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<Integer> listUserIds() throws SQLException;
	

}
