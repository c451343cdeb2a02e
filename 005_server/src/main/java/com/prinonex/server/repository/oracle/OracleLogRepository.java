/*
 * Reads and writes the Oracle log tables through stored procedure calls and plain SQL. Every
 * method borrows a DatabaseConnection from the base class, runs one call or statement, and closes
 * the statement and connection in a finally block through ServletResponseUtils.closeResources.
 * recordLogin and recordAccess each return an identifier that is either supplied by the caller or
 * assigned by the procedure through an out parameter. A caller takes the value from its first call
 * and passes it back on later calls. The other methods read or change the debug flag, export
 * recent run-log rows as text, and clear or purge log data.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.repository.base.LogDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class OracleLogRepository extends OracleRepository implements LogDAO {

	public OracleLogRepository(String connId) {
		super(connId);
	}

	/**
	 * engTypeCd must be non-null, since it is compared with "S" by calling equals on it. The
	 * current time, in epoch milliseconds, goes into slot 4 for "S" and into slot 5 otherwise, and
	 * the unused slot is set to SQL NULL.
	 */
	@Override
	public String recordLogin(String other, String name, String engTypeCd,
			String aggrTypeCd, String id, boolean success, String errMsg,
			String remoteAddr) throws SQLException {

		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call run_log(?,?,?,?,?,?,?,?,?,?)}");
			cs.setString(1, id);
			cs.setString(2, engTypeCd);
			// A null aggrTypeCd is passed through as NULL instead of calling toUpperCase on it.
			cs.setString(3, aggrTypeCd == null ? null : aggrTypeCd.toUpperCase());
			// an "S" entry sets the start time and gets its name back from the procedure
			boolean good = engTypeCd.equals("S");
			if (good) {
				cs.setLong(4, System.currentTimeMillis());
				cs.setNull(5, java.sql.Types.NUMERIC);
			} else {
				cs.setNull(4, java.sql.Types.NUMERIC);
				cs.setLong(5, System.currentTimeMillis());
			}
			cs.setString(6, other);
			// The success flag is sent as "Y" or "N".
			cs.setString(7, success?"Y":"N");
			cs.setString(8, errMsg);
			if(good){
				cs.registerOutParameter(9, java.sql.Types.VARCHAR);
			}else{
				// For any type other than "S", the caller's name is sent in, and the same value is
				// returned unchanged.
				cs.setString(9, name);
			}
			cs.registerOutParameter(10, java.sql.Types.VARCHAR);
			cs.execute();
			if (good){
				name = cs.getString(9);
			}
			// A non-null message in out slot 10 is only logged and not thrown, so the caller still
			// receives the name.
			String dbMsg = cs.getString(10);
			if (dbMsg != null) {
				LogManager.logError("Error in updating log: " + dbMsg);
			}
			return name;
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}
	}

	/**
	 * msg must be non-null because it is upper-cased. When globalAudId is null, slot 1 becomes an
	 * out parameter and the id assigned by the procedure is returned; otherwise the given id is
	 * sent in and returned as is.
	 */
	@Override
	public String recordAccess(String msg, String globalAudId, String authId, String id, String sessId, String explanation, String rows) throws SQLException {
		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call rpt_audit(?,?,?,?,?,?,?)}");
			if(globalAudId == null){
				cs.registerOutParameter(1, java.sql.Types.VARCHAR);
			}else{
				cs.setString(1, globalAudId);
			}
			cs.setString(2, authId);
			cs.setString(3, id);
			cs.setString(4, sessId);			
			cs.setString(5, msg.toUpperCase());
			cs.setString(6, explanation);
			cs.setString(7, rows);
			cs.execute();
			if(globalAudId == null){
				globalAudId = cs.getString(1);
			}
			return globalAudId;
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}
	}

	/**
	 * Calls clear_log with the fixed argument 0 and returns nothing.
	 */
	@Override
	public void purgeLog() throws SQLException {
		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call clear_log(?)}");
			cs.setInt(1,  0);
			cs.execute();
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}
	}
	@Override
	public String exportLog() throws SQLException {
		DatabaseConnection dc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Connection con = dc.getConnection();
			StringBuffer sb = new StringBuffer("");
			// The ordering happens in the inner query before the outer rownum filter, so the
			// result is the newest 1000 rows by log_seq, newest first.
			ps = con.prepareStatement("select * from (select timestamp,call_to,call_details from rpt_log order by log_seq desc) where rownum <= 1000");
			rs = ps.executeQuery();
			while(rs.next()){
				// Each row becomes timestamp, a tab, call_to, two tabs, call_details, then a
				// newline. A null column is appended as the text "null", and an empty table yields
				// "".
				sb.append(rs.getString(1));
				sb.append("\t");
				sb.append(rs.getString(2));
				sb.append("\t\t");
				sb.append(rs.getString(3));
				sb.append("\n");
			}
			return sb.toString();
		} finally {
			ServletResponseUtils.closeResources(rs, ps, dc);
		}
	}

	@Override
	public boolean isLoggingEnabled() throws SQLException {
		DatabaseConnection dc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = dc.getConnection().prepareStatement("select STATE from debug_on");
			rs = ps.executeQuery();
			boolean enabled = false;
			// Only the last row read decides the result, a table with no rows gives false, and "y"
			// counts the same as "Y".
			while (rs.next()) {
				enabled = "Y".equalsIgnoreCase(rs.getString(1));
			}
			return enabled;
		} finally {
			ServletResponseUtils.closeResources(rs, ps, dc);
		}
	}

	@Override
	public void setLoggingEnabled(boolean enabled) throws SQLException {
		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call chg_debug(?)}");
			// The boolean is sent to chg_debug as "ON" or "OFF".
			cs.setString(1, enabled ? "ON" : "OFF");
			cs.execute();
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}
	}

	@Override
	public String clearRunLogBefore(String id) throws SQLException {
		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call clear_run_log(?,?)}");
			cs.setString(1, id);
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.execute();
			// Returns whatever text the procedure places in out slot 2.
			return cs.getString(2);
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}

	}

	@Override
	public String clearAuditLogBefore(String id) throws SQLException {
		DatabaseConnection dc = getConnection();
		CallableStatement cs = null;
		try {
			cs = dc.getConnection().prepareCall("{call clear_aud_log(?,?)}");
			cs.setString(1, id);			
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.execute();
			// Returns the out text from clear_aud_log, in the same way as clearRunLogBefore.
			return cs.getString(2);
		} finally {
			ServletResponseUtils.closeResources(null, cs, dc);
		}
	}

	@Override
	public void purgeBefore(Date timeStamp) throws SQLException {
		DatabaseConnection dc = getConnection();
		PreparedStatement ps = null;
		try {
			ps = dc.getConnection().prepareStatement("delete from rpt_etl_log where start_time < ?");
			// The timestamp is converted to java.sql.Date. A null argument binds SQL NULL, and a
			// comparison with NULL matches no rows, so nothing is deleted.
			ps.setDate(1, timeStamp == null ? null : new java.sql.Date(timeStamp.getTime() ) );
			ps.execute();
		} finally {
			ServletResponseUtils.closeResources(null, ps, dc);
		}
	}

}
