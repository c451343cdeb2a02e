package com.prinonex.server.repository.base;

import com.prinonex.server.servlet.CallableFunctionRegistry;

import java.sql.SQLException;
import java.util.Map;

/**
 * The Interface FunctionDAO.
 */
public interface FunctionDAO {
		
	/**
	 * Execute function.
	 * 
	 * @param cf the cf
	 * @param pmap the pmap
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	public String executeFunction(CallableFunctionRegistry.CallableFunction cf, Map<String, Object> pmap) throws SQLException;	
	
}
