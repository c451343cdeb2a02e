/*
 * Asks the CountRefs database function how many references point at an item, given its id and
 * type. The item counts as unreferenced when that number is zero or less.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class OracleReferenceDAO extends OracleRepository {

	public OracleReferenceDAO(String env) {
		super(env);
	}

	public boolean isUnreferenced(String id, String type) throws SQLException {
		DatabaseConnection conn = getConnection();
		CallableStatement cs = null;
		try {
			cs = conn.getOrOpenConnection().prepareCall(
					"{? = call CountRefs(?,?)}");
			cs.registerOutParameter(1, Types.VARCHAR);
			cs.setString(2, id);
			cs.setString(3, type);
			cs.execute();
			// The return slot is registered as VARCHAR and read with getInt, so the driver
			// converts the value to an int.
			int result = cs.getInt(1);
			return result <= 0;
		} finally {
			ServletResponseUtils.closeResources(null, cs, conn);
		}
	}

}
