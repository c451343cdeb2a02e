/*
 * Supplies Hibernate with JDBC connections from the application's connection pool for one
 * environment, which EntityRepositoryManager passes in as the "env" property. Each connection is
 * later handed back to the pool under the key recorded when a connection was last obtained.
 */
package com.prinonex.server.repository.hibernate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.DatabaseConnection;

/**
 * The Class g. Hibernate connection provider that hands out the connections
 * of the environment given in the "env" property.
 */
public class g implements ConnectionProvider {

	private String env;

	private String serverName;

	@Override
	public void configure(Properties props) throws HibernateException {
		env = props.getProperty("env");
	}

	@Override
	public Connection getConnection() throws SQLException {
		DatabaseConnection dc = ConnectionPool.getInstance().getDefaultConnection(
				env);
		// Recorded so closeConnection can release under the same key. Each call overwrites it with
		// the latest value.
		serverName = dc.getKey();
		return dc.getOrOpenConnection();
	}

	@Override
	public boolean supportsAggressiveRelease() {
		// Lets Hibernate release the connection after each statement and fetch one again when
		// needed.
		return true;
	}

	@Override
	public void close() throws HibernateException {
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		// The connection goes back to the pool instead of being closed. close() above does
		// nothing, because the pool owns its connections.
		ConnectionPool.getInstance().releaseConnectionFor(serverName, conn);
	}
}
