package com.prinonex.server.repository.base;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface FavoriteDAO.
 */
public interface FavoriteDAO {
		
	/**
	 * Adds the favorite.
	 * 
	 * @param category the category
	 * @param username the username
	 * @param reportId the report id
	 * @throws SQLException the SQL exception
	 */
	void addFavorite(int category, String username, String reportId) throws SQLException;
	
	
	/**
	 * Deletes the favorite.
	 * 
	 * @param category the category
	 * @param username the username
	 * @param reportId the report id
	 * @return null
	 * @throws SQLException the SQL exception
	 */
	String deleteFavorite(int category, String username, String reportId) throws SQLException;
	
			
	
	/**
	 * List favorites.
	 * 
	 * @param category the category
	 * @param username the username
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<String> listFavorites(int category, String username) throws SQLException;
	
			
	
	/**
	 * Checks for favorite.
	 * 
	 * @param category the category
	 * @param username the username
	 * @param reportId the report id
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	boolean hasFavorite(int category, String username, String reportId) throws SQLException;
	
			

    
}
