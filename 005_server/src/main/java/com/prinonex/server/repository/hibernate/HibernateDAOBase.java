package com.prinonex.server.repository.hibernate;

import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.DatabaseConnection;

import java.sql.SQLException;

/**
 * Base of the JPA repository DAOs: holds the factory of the environment (the subclasses name it
 * factory, daoFactory or RepositoryContext) and hands out plain JDBC connections of the
 * repository database for the DAOs that run SQL directly.
 */
public abstract class HibernateDAOBase {

	protected final HibernateDAOFactory factory;

	protected final HibernateDAOFactory daoFactory;

	protected final HibernateDAOFactory RepositoryContext;

	public HibernateDAOBase(HibernateDAOFactory factory) {
		this.factory = factory;
		this.daoFactory = factory;
		this.RepositoryContext = factory;
	}

	/**
	 * The default (repository) connection of the factory's environment; give it back with
	 * releaseConnection.
	 */
	protected DatabaseConnection acquireConnection() throws SQLException {
		return ConnectionPool.getInstance().getDefaultConnection(factory.getEnv());
	}

	protected void releaseConnection(DatabaseConnection dc) {
		ConnectionPool.getInstance().releaseConnection(dc);
	}

	/**
	 * Group access checks and group name lookups.
	 */
	protected UserAccessDAO getHelper() {
		return new UserAccessDAO(factory);
	}
}
