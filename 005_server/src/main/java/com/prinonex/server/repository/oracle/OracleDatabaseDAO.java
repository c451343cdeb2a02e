/*
 * Oracle side of the patch interface. Patches are not tracked: isPatchApplied always returns true
 * and the patch version is the constant "oracle". setPatchState runs the given SQL text directly.
 * getPatchLog returns the VARCHAR produced by the rpt_validate procedure.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.PatchDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

public class OracleDatabaseDAO extends OracleRepository implements PatchDAO {

    private static final String DATABASE_TYPE = "oracle";

    public OracleDatabaseDAO(String env) {
        super(env);
    }

    @Override
    public boolean isPatchApplied() throws SQLException {
        return true;
    }

    @Override
    public String getPatchVersion() {
        return DATABASE_TYPE;
    }

    @Override
    public void setPatchState(String log, boolean isApplied) throws SQLException {
        // Null or empty SQL is ignored before any connection is opened.
        if (Utils.checkNullEmpty(log)) return;
        DatabaseConnection conn = getConnection();
        Statement createStatement = null;
        try {
            createStatement = conn.getOrOpenConnection()
                    .createStatement();
            createStatement.execute(log);
            SQLWarning warnings = createStatement.getWarnings();
            // SQLWarning extends SQLException, so throwing it here sends warnings down the same
            // catch path as errors.
            if (warnings != null) throw warnings;
        } catch (SQLException e) {
            // When isApplied is true, any failure or warning is only logged at info level and the
            // method returns normally. Otherwise the exception propagates to the caller.
            if (isApplied) {
                LogManager.logInfo("Exception: " + e.getMessage());
            } else throw e;
        } finally {
            ServletResponseUtils.closeResources(null, createStatement, conn);
        }
    }

    @Override
    public String getPatchLog() throws SQLException {
        DatabaseConnection conn = getConnection();
        CallableStatement createStatement = null;
        String stmtStr = null;
        try {
            // The procedure's single out parameter holds the whole log string, which is returned
            // as it comes.
            createStatement = conn.getOrOpenConnection().prepareCall("{call rpt_validate(?)}");
            createStatement.registerOutParameter(1, Types.VARCHAR);
            createStatement.execute();
            stmtStr = createStatement.getString(1);
            return stmtStr;
        } finally {
            ServletResponseUtils.closeResources(null, createStatement, conn);
        }
    }

    /**
     * Nothing is stored, so there is nothing to clear.
     */
    public void clearPatches() {
        // Do nothing.
    }
}
