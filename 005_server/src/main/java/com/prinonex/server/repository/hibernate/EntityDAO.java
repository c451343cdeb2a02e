package com.prinonex.server.repository.hibernate;

import com.prinonex.server.repository.base.GenericDAO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.EntityMode;

/**
 * The CRUD part of a JPA DAO for one entity class, taken from the type argument the subclass
 * gives (e.g. {@code extends EntityDAO<Timezone>}).
 * 
 * @param <T> the entity type
 */
public abstract class EntityDAO<T> extends HibernateDAOBase implements GenericDAO<T> {

	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public EntityDAO(HibernateDAOFactory factory) {
		super(factory);
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	public List<T> listAll() throws SQLException {
		return factory.getRepMgr().findAll(entityClass);
	}

	public T getById(String id) throws SQLException {
		return factory.getRepMgr().findById(entityClass, id);
	}

	/**
	 * Saves (merges) the item and returns the id of the saved entity, so a generated id is
	 * returned too.
	 */
	public String saveItem(T item) throws SQLException {
		T saved = factory.getRepMgr().saveEntity(item);
		Serializable id = factory.getRepMgr().getSessionFactory()
				.getClassMetadata(saved.getClass()).getIdentifier(saved, EntityMode.POJO);
		return id == null ? null : String.valueOf(id);
	}

	public void updateItem(T item) throws SQLException {
		factory.getRepMgr().saveEntity(item);
	}

	public void deleteById(String id) throws SQLException {
		factory.getRepMgr().deleteById(entityClass, id);
	}
}
