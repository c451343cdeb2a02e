/*
 * Base for the Oracle repositories, holding the source id that every lookup is keyed by. Each
 * getConnection call takes the default connection for that id from the shared ConnectionPool.
 * getMetadata builds a new OracleReferenceDAO on each call instead of keeping one.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;

public abstract class OracleRepository  {
    protected String sourceId;

    public OracleRepository(String sourceId) {
        this.sourceId = sourceId;
    }

    public EnvironmentManager getEnvironmentManager() {
        return ServerManager.getInstance().getEnvironment(this.sourceId);
    }

    public OracleReferenceDAO getMetadata() {
        return new OracleReferenceDAO(this.sourceId);
    }

    protected DatabaseConnection getConnection() throws SQLException {
        return ConnectionPool.getInstance().getDefaultConnection(this.sourceId);
    }

    protected void releaseConnection(DatabaseConnection conn) {
        ConnectionPool.getInstance().releaseConnection(conn);
    }
}
