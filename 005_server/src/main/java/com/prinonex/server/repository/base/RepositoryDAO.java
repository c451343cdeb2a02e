package com.prinonex.server.repository.base;

import java.sql.SQLException;
import java.util.Date;

/**
 * The Interface RepositoryDAO.
 */
public interface RepositoryDAO {
        
    /**
     * Gets the repository key.
     * 
     * @param key the key
     * @return the repository key
     * @throws SQLException the SQL exception
     */
    public String getRepositoryKey(String key) throws SQLException;
    
    
    /**
     * Gets the repository value.
     * 
     * @param key the key
     * @param idx the idx
     * @return the repository value
     * @throws SQLException the SQL exception
     */
    public String getRepositoryValue(String key, int idx) throws SQLException;        
    
    
    /**
     * Sets the repository value.
     * 
     * @param key the key
     * @param value the value
     * @throws SQLException the SQL exception
     */
    public void setRepositoryValue(String key, String value) throws SQLException;        
    
    
    /**
     * List repository keys.
     * 
     * @return the string[]
     * @throws SQLException the SQL exception
     */
    public String[] listRepositoryKeys() throws SQLException;   

    
	
	/**
	 * Runs the statements of a script on the repository.
	 * 
	 * @param script the script
	 * @return the result message, or null
	 * @throws SQLException the SQL exception
	 */
	public String executeScript(String script) throws SQLException;
	
	
	/**
	 * Reset repository.
	 * 
	 * @throws SQLException the SQL exception
	 */
	public void resetRepository() throws SQLException;

    
    /**
     * Gets the repository date.
     * 
     * @return the repository date
     * @throws SQLException the SQL exception
     */
    public Date getRepositoryDate() throws SQLException;    

	
	/**
	 * Gets the repository version.
	 * 
	 * @return the repository version
	 * @throws SQLException the SQL exception
	 */
	public String getRepositoryVersion() throws SQLException;    
	
    /**
     * Gets the repository count.
     * 
     * @return the repository count
     * @throws SQLException the SQL exception
     */
    public int getRepositoryCount() throws SQLException;    
    
    /**
     * Gets the repository status.
     * 
     * @return the repository status
     * @throws SQLException the SQL exception
     */
    public int getRepositoryStatus() throws SQLException;        
    
    
    /**
     * List repository names.
     * 
     * @return the string[]
     * @throws SQLException the SQL exception
     */
    public String[] listRepositoryNames() throws SQLException;        
    
    
    /**
     * Save repository names.
     * 
     * @param names the names
     * @throws SQLException the SQL exception
     */
    public void saveRepositoryNames(String[] names) throws SQLException;        
    
    
    /**
     * Gets the last update.
     * 
     * @return the last update
     * @throws SQLException the SQL exception
     */
    public Date getLastUpdate() throws SQLException;
    
    
    /**
     * Backup repository.
     * 
     * @throws SQLException the SQL exception
     */
    public void backupRepository() throws SQLException;    
	
	
	/**
	 * Flush repository.
	 */
	public void flushRepository();    
    
	/**
	 * Compact repository.
	 * 
	 * @throws SQLException the SQL exception
	 */
	public void compactRepository() throws SQLException;    

    
	
}
