package com.prinonex.server.repository.base;

import com.prinonex.common.GlobalExpression;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface GlobalExpressionDAO.
 */
public interface GlobalExpressionDAO extends GenericDAO<GlobalExpression> {
	
	
    /**
     * List expression names.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<String> listExpressionNames() throws SQLException;    
    
            
    
}
