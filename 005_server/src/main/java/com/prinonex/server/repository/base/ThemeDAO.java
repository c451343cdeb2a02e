package com.prinonex.server.repository.base;

import com.prinonex.common.ReportTheme;

import java.sql.SQLException;

/**
 * The Interface ThemeDAO.
 */
public interface ThemeDAO extends GenericDAO<ReportTheme> {	
	
	
    /**
     * Gets the theme.
     * 
     * @param name the name
     * @return the theme
     * @throws SQLException the SQL exception
     */
    public ReportTheme getTheme(String name) throws SQLException;    
            
	
	
	/**
	 * Whether the theme may be deleted (request 249, the admin's delete check): despite the
	 * name, true when no report uses it.
	 * 
	 * @param tname the theme id
	 * @return true if no report uses the theme
	 * @throws SQLException the SQL exception
	 */
	public boolean themeExists(String tname) throws SQLException;
	

	
	/**
	 * Gets the default theme.
	 * 
	 * @return the default theme
	 * @throws SQLException the SQL exception
	 */
	public String getDefaultTheme() throws SQLException;
	

	
	/**
	 * Sets the default theme.
	 * 
	 * @param theme the new default theme
	 * @throws SQLException the SQL exception
	 */
	void setDefaultTheme(String theme) throws SQLException;		

	
	
}
