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
     * @param qry the qry
     * @return the by id
     * @throws SQLException the SQL exception
     */
    public T getById(String qry) throws SQLException;

    
    /**
     * Save item.
     * 
     * @param te the te
     * @return the string
     * @throws SQLException the SQL exception
     */
    public String saveItem(T te) throws SQLException;
    
    
    /**
     * Delete by id.
     * 
     * @param qry the qry
     * @throws SQLException the SQL exception
     */
    public void deleteById(String qry) throws SQLException;
    
        
    /**
     * Update item.
     * 
     * @param te the te
     * @throws SQLException the SQL exception
     */
    public void updateItem(T te) throws SQLException;

    

    
}
