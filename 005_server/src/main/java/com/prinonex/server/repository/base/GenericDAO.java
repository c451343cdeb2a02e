package com.prinonex.server.repository.base;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface GenericDAO.
 * 
 * @param <T> the generic type
 */
public interface GenericDAO<T> {
	
    /**
     * List all.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<T> listAll() throws SQLException;
    
    
    /**
     * Gets the by id.
     * 
     * @param id the id
     * @return the by id
     * @throws SQLException the SQL exception
     */
    public T getById(String id) throws SQLException;

    
    /**
     * Save item.
     * 
     * @param item the item
     * @return the string
     * @throws SQLException the SQL exception
     */
    public String saveItem(T item) throws SQLException;
    
    
    /**
     * Delete by id.
     * 
     * @param id the id
     * @throws SQLException the SQL exception
     */
    public void deleteById(String id) throws SQLException;
    
        
    /**
     * Update item.
     * 
     * @param item the item
     * @throws SQLException the SQL exception
     */
    public void updateItem(T item) throws SQLException;

    

    
}
