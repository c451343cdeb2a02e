/*
 * Calls a stored database function named by a CallableFunction and returns its single VARCHAR
 * result, binding each declared argument from a map of named values. Connections come from the
 * OracleRepository pool for this source.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.servlet.CallableFunctionRegistry.CallableFunction;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

public class CallableFunctionRepository extends OracleRepository implements com.prinonex.server.repository.base.FunctionDAO {

    public CallableFunctionRepository(String sourceId) {
        super(sourceId);
    }

    public String executeFunction(CallableFunction func, Map<String, Object> p) throws SQLException {
        List args = func.getArguments();
        StringBuffer sb = new StringBuffer();

        // Builds one placeholder per argument, separated by commas: three arguments give "?,?,?"
        // and the statement "{? = call NAME(?,?,?)}", while no arguments give "NAME()".
        for(int i = 0; i < args.size(); ++i) {
            if(i < args.size() - 1) {
                sb.append("?,");
            } else {
                sb.append("?");
            }
        }

        String sql = "{? = call " + func.getOracleFuncName() + "(" + sb + ")}";
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        CallableStatement cs = null;

        try {
            db = conn.getOrOpenConnection();
            cs = db.prepareCall(sql);
            cs.registerOutParameter(1, Types.VARCHAR);

            // parameter 1 is the return value, arguments start at 2
            for(int i = 0; i < args.size(); ++i) {
                // Each argument name is looked up in p and cast to String, so a value that is not
                // a String throws ClassCastException.
                cs.setString(i + 2, (String)p.get(args.get(i)));
            }

            cs.execute();
            return cs.getString(1);
        } catch (SQLException ex) {
            // Failures are logged and returned as null instead of being rethrown, and the finally
            // block closes the resources either way.
            LogManager.logError("CALLABLE FUNC:", ex);
            return null;
        } finally {
            ServletResponseUtils.closeResources((ResultSet)null, cs, conn);
        }
    }
}
