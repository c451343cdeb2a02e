/*
 * Owns one lazily built JPA EntityManagerFactory for the "smd" persistence unit. It is configured
 * for the Derby dialect and for EhCache second-level and query caching, and it takes connections
 * from the provider class g for this manager's environment. Every data method opens a fresh
 * EntityManager and begins a transaction only for writes. It clears and closes the EntityManager
 * in finally, so returned entities are always detached. A JDBCException is unwrapped to its
 * SQLException, and most other exceptions are logged and rethrown as an SQLException carrying only
 * the message. Config reload and clear() drop the factory, so the next accessor call rebuilds it.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.HibernatePersistable;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.ConfigReloadListener;
import com.prinonex.server.servlet.LogManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.hibernate.JDBCException;
import org.hibernate.SessionFactory;
import org.hibernate.ejb.HibernateEntityManagerFactory;

/**
 * The Class EntityRepositoryManager.
 */
public class EntityRepositoryManager
implements ConfigReloadListener {

	/**
	 * Environment key, passed to the connection provider through the "env" property and used in
	 * the reload log message.
	 */
	private String env;

	/**
	 * Null until first use and again after onConfigReload or clear(). Reads and writes go through
	 * synchronized methods so that concurrent callers build at most one factory.
	 */
	private EntityManagerFactory entityManagerFactory;

	/**
	 * One flag drives the factory's cache settings and the per-query cacheable hint in
	 * createCachedQuery, so the two stay in step.
	 */
	private boolean useCache = true;

	public EntityRepositoryManager(String env) {
		this.env = env;
		// Makes Derby append to derby.log instead of overwriting it at boot, so the file read by
		// the log export keeps earlier entries.
		System.setProperty("derby.infolog.append", "true");
	}

	public void createFactory() {
		try {
			// On failure the stack trace is printed and the field keeps its prior value. A null
			// factory is returned and the next getEntityManagerFactory call tries the build again.
			entityManagerFactory = Persistence.createEntityManagerFactory(
					"smd", buildProperties());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private Properties buildProperties() {
		Properties p = new Properties();
		p.put("hibernate.dialect",
				"org.hibernate.dialect.DerbyDialect");
		// Hibernate instantiates g and hands it these properties in configure, where it reads
		// "env".
		p.put("hibernate.connection.provider_class",
				"com.prinonex.server.repository.hibernate.g");
		p.put("hibernate.ejb.naming_strategy",
				"com.prinonex.server.repository.hibernate.RptNamingStrategy");
		p.put("hibernate.format_sql", "true");
		p.put("hibernate.cache.provider_class",
				"org.hibernate.cache.EhCacheProvider");
		// Both cache switches follow useCache as the strings "true" or "false".
		p.put("hibernate.cache.use_query_cache", String.valueOf(useCache));
		p.put("hibernate.cache.use_second_level_cache",
				String.valueOf(useCache));
		p.put("hibernate.generate_statistics", "true");
		p.put("hibernate.cache.use_structured_entries", "true");

		// read by the connection provider to pick the environment's connection
		p.put("env", env);
		return p;
	}

	/**
	 * Gets the entity manager factory.
	 * 
	 * @return the entity manager factory
	 */
	public synchronized EntityManagerFactory getEntityManagerFactory() {
		if (entityManagerFactory == null)
			createFactory();
		return entityManagerFactory;
	}

	/**
	 * Gets the session factory.
	 * 
	 * @return the session factory
	 */
	public SessionFactory getSessionFactory() {
		// The cast assumes Hibernate is the JPA provider behind the factory.
		return ((HibernateEntityManagerFactory) getEntityManagerFactory())
				.getSessionFactory();
	}

	@Override
	public synchronized void onConfigReload(ConfigReloadEvent event) throws ServerException {
		// Closes the current factory, building one first if none exists, and then drops it so the
		// next use rebuilds with fresh properties.
		getEntityManagerFactory().close();
		entityManagerFactory = null;
		LogManager.logDebug("Reloading reposiory mgr for Env: " + env);
	}

	public void flush() throws SQLException {
	}

	/**
	 * Closes and drops the current factory (and with it the second-level cache), so the next
	 * call rebuilds it against the schema as it now is.
	 */
	public synchronized void clear() {
		close();
		entityManagerFactory = null;
	}

	/**
	 * Closes the entity manager factory.
	 */
	public void close() {
		// The reference is left in place. clear() pairs this with nulling the field so the next
		// accessor call rebuilds.
		if (entityManagerFactory != null) {
			entityManagerFactory.close();
		}
	}

	/**
	 * Creates an entity manager.
	 * 
	 * @return the entity manager
	 */
	public EntityManager createEntityManager() {
		return getEntityManagerFactory().createEntityManager();
	}

	/**
	 * Save.
	 * 
	 * @param item
	 *            the item
	 * @return the t
	 */
	@SuppressWarnings("unchecked")
	public <T> T saveEntity(T item) throws SQLException {
		// The pre-save hook runs before merge, so any field it changes is part of what gets saved.
		if (item instanceof HibernatePersistable) {
			HibernatePersistable hp = (HibernatePersistable) item;
			hp.preSaveEntity();
		}
		EntityManager em = createEntityManager();
		try {
			em.getTransaction().begin();
			// merge returns a managed copy carrying generated ids, and callers must use this
			// return value rather than their argument; recordAccess, for example, reads getId from
			// it.
			item = em.merge(item);
			em.getTransaction().commit();
			clearSession(em);
			return item;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			// The original cause is not chained; only its message survives in the new
			// SQLException.
			LogManager.logError("Exception\n" + ex);
			rollbackQuietly(em);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Save.
	 * 
	 * @param items
	 *            the items
	 * @return the t - the saved entities
	 */
	public <T> List<T> saveEntities(List<T> items) throws SQLException {
		// A null list returns null without opening an EntityManager. An empty list commits an
		// empty transaction and returns an empty list.
		if (items == null) {
			return null;
		}
		List<T> result = new ArrayList<T>();
		EntityManager em = createEntityManager();
		try {
			// All items share one transaction, so one failing merge rolls back the whole batch.
			em.getTransaction().begin();
			for (T item : items) {
				if (item instanceof HibernatePersistable) {
					HibernatePersistable hp = (HibernatePersistable) item;
					hp.preSaveEntity();
				}
				item = em.merge(item);
				result.add(item);
			}
			em.getTransaction().commit();
			clearSession(em);
			return result;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Delete.
	 * 
	 * @param cls
	 *            the cls
	 * @param id
	 *            the id
	 */
	public <T> String deleteById(Class<T> cls, String id)
			throws SQLException {
		EntityManager em = createEntityManager();
		try {
			em.getTransaction().begin();
			// The simple class name is used as the entity name, and the id property must be called
			// id. For example, SMDNoteAttachment gives "delete SMDNoteAttachment c where c.id =
			// :id".
			String clsName = cls.getSimpleName();
			Query query = em
					.createQuery("delete " + clsName + " c where c.id = :id");
			query.setParameter("id", id);
			query.executeUpdate();
			em.getTransaction().commit();
			clearSession(em);
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
		// The method always returns null.
		return null;
	}

	public <T> void deleteByIds(Class<T> cls, List<String> ids)
			throws SQLException {
		// A null list is a no-op. All ids are deleted in one transaction, so one failure undoes
		// every delete in the batch.
		if (ids == null) {
			return;
		}
		EntityManager em = createEntityManager();
		try {
			em.getTransaction().begin();
			String clsName = cls.getSimpleName();
			String queryStr = "delete " + clsName + " c where c.id = :id";

			for (String id : ids) {
				Query query = em.createQuery(queryStr);
				query.setParameter("id", id);
				query.executeUpdate();
			}

			em.getTransaction().commit();
			clearSession(em);
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Execute query.
	 * 
	 * @param queryStr
	 *            the query str
	 * @param params
	 *            the params
	 */
	public void executeUpdate(String queryStr, Object... params)
			throws SQLException {
		EntityManager em = createEntityManager();
		try {
			em.getTransaction().begin();
			Query query = em.createQuery(queryStr);
			// Parameters bind 1-based in array order: params[0] goes to ?1 and params[1] to ?2. A
			// null varargs array binds nothing.
			for (int i = 0; params != null && i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			query.executeUpdate();
			em.getTransaction().commit();
			clearSession(em);
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Query one.
	 * 
	 * @param clazz
	 *            the clazz
	 * @param queryStr
	 *            the query str
	 * @param params
	 *            the params
	 * @return the t
	 */
	public <T> T queryOne(Class<T> clazz, String queryStr, Object... params)
			throws SQLException {
		EntityManager em = createEntityManager();
		try {
			// Reads start no transaction, so the rollback in the catch blocks finds nothing active
			// and only closes the EntityManager.
			Query query = createCachedQuery(em, queryStr);
			for (int i = 0; params != null && i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			@SuppressWarnings("unchecked")
			List<T> result = query.getResultList();

			T obj = null;
			// Yields the first row or null; extra rows are ignored rather than raising an error.
			if (result != null && result.size() >= 1) {
				obj = result.get(0);
			}
			clearSession(em);
			return obj;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Finds an entity by its id.
	 * 
	 * @param clazz
	 *            the clazz
	 * @param id
	 *            the id
	 * @return the entity, or null
	 */
	public <T> T findById(Class<T> clazz, Object id) throws SQLException {
		// An id that Utils.checkNullEmpty rejects returns null without touching the database.
		if (Utils.checkNullEmpty(id)) {
			return null;
		}
		EntityManager em = createEntityManager();
		try {
			// em.find returns null when no row has that id.
			T obj = em.find(clazz, id);
			clearSession(em);
			return obj;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Loads all entities of the given class.
	 * 
	 * @param clazz
	 *            the clazz
	 * @return all entities
	 */
	public <T> List<T> findAll(Class<T> clazz) throws SQLException {
		EntityManager em = getEntityManagerFactory().createEntityManager();
		try {
			String stype = clazz.getSimpleName();
			// The entity name comes from the class, so FormatMask gives the query "from
			// FormatMask".
			Query query = createCachedQuery(em, "from " + stype);
			// This replaces the hint set in createCachedQuery, so findAll asks for query caching
			// even when useCache is false.
			query.setHint("org.hibernate.cacheable", "true");
			@SuppressWarnings("unchecked")
			List<T> result = query.getResultList();
			clearSession(em);
			return result;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Query list.
	 * 
	 * @param clazz
	 *            the clazz
	 * @param queryStr
	 *            the query str
	 * @param params
	 *            the params
	 * @return the list
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(Class<T> clazz, String queryStr,
			Object... params) throws SQLException {
		EntityManager em = getEntityManagerFactory().createEntityManager();
		try {
			Query query = createCachedQuery(em, queryStr);
			for (int i = 0; params != null && i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			// The element type is not checked against clazz, which only fixes the generic type for
			// the caller.
			List<T> result = query.getResultList();
			clearSession(em);
			return result;
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (Exception ex) {
			rollbackQuietly(em);
			LogManager.logError("Exception\n" + ex);
			throw new SQLException(ex.getMessage());
		} finally {
			closeSession(em);
		}
	}

	/**
	 * Query first.
	 * 
	 * @param queryStr
	 *            the query str
	 * @param params
	 *            the params
	 * @return the object
	 */
	@SuppressWarnings({ "unchecked" })
	public Object queryFirst(String queryStr, Object... params)
			throws SQLException {
		EntityManager em = getEntityManagerFactory().createEntityManager();
		try {
			Query query = createCachedQuery(em, queryStr);
			for (int i = 0; params != null && i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			// Returns null on no rows, otherwise the first element. Only JDBCException and
			// NoResultException are caught here; other runtime exceptions propagate unwrapped.
			List objects = query.getResultList();
			if (objects == null || objects.size() < 1) {
				clearSession(em);
				return null;
			}

			clearSession(em);
			return objects.get(0);
		} catch (JDBCException e) {
			rollbackQuietly(em);
			throw e.getSQLException();
		} catch (NoResultException e) {
			rollbackQuietly(em);
			return null;
		} finally {
			closeSession(em);
		}
	}

	private Query createCachedQuery(EntityManager em, String queryStr) {
		Query query = em.createQuery(queryStr);
		// The hint marks the query cacheable according to useCache.
		query.setHint("org.hibernate.cacheable", String.valueOf(useCache));
		return query;
	}

	private void clearSession(EntityManager em) {
		if (em != null)
			em.clear();
	}

	private void closeSession(EntityManager em) {
		if (em != null)
			em.close();
	}

	/**
	 * Rollback errors are logged and swallowed, so the exception that is rethrown is the one that
	 * caused the rollback.
	 */
	private void rollbackQuietly(EntityManager em) {
		try {
			if (em != null && em.getTransaction() != null
					&& em.getTransaction().isActive())
				em.getTransaction().rollback();
		} catch (Exception ex) {
			LogManager
					.logError("Error rolling back connection: " + ex.getMessage());
		}
	}
}
