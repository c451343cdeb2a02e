/*
 * Function-call repository that supports no operations. Executing any callable function throws
 * UnsupportedOperationException, whatever the arguments.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.server.repository.base.FunctionDAO;
import com.prinonex.server.servlet.CallableFunctionRegistry.CallableFunction;

import java.sql.SQLException;
import java.util.Map;

/**
 * Dummy DAO implementation
 */
public class HibernateStubDAO extends HibernateDAOBase implements FunctionDAO {

	public HibernateStubDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	public String executeFunction(CallableFunction function, Map<String, Object> vals)
			throws SQLException {
		throw new UnsupportedOperationException();
	}
}
