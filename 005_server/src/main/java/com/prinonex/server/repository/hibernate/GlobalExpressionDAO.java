package com.prinonex.server.repository.hibernate;

import com.prinonex.common.GlobalExpression;

import java.sql.SQLException;
import java.util.List;

/**
 * The Class GlobalExpressionDAO.
 */
public class GlobalExpressionDAO extends EntityDAO<GlobalExpression> implements
		com.prinonex.server.repository.base.GlobalExpressionDAO {

	/**
	 * Instantiates a new global expression dao.
	 * 
	 * @param factory
	 *            the factory
	 */
	public GlobalExpressionDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * List expression names.
	 * 
	 * @return the list
	 */
	@Override
	public List<String> listExpressionNames() throws SQLException {
		return factory
				.getRepMgr()
				.queryList(
						String.class,
						"select ge.name from GlobalExpression ge where ge.profileId = -1");
	}

	/**
	 * List all.
	 * 
	 * @return the list
	 */
	@Override
	public List<GlobalExpression> listAll() throws SQLException {
		return factory
				.getRepMgr()
				.queryList(
						GlobalExpression.class,
						"from GlobalExpression ge where ge.profileId = -1");
	}

	/**
	 * Save expression.
	 * 
	 * @param instance
	 *            the instance
	 * @return the string
	 */
	public String saveGlobalExpression(GlobalExpression instance)
			throws SQLException {
		// Forces the global profile before saving, overwriting any profile set by the caller.
		instance.setProfileId("-1");
		return super.saveItem(instance);
	}

	/**
	 * Update expression.
	 * 
	 * @param instance
	 *            the instance
	 */
	public void storeGlobalExpression(GlobalExpression instance)
			throws SQLException {
		instance.setProfileId("-1");
		super.updateItem(instance);
	}

	/**
	 * Generic save and update calls are routed here so the profileId is always forced to "-1".
	 */
	@Override
	public void updateItem(GlobalExpression item) throws SQLException {
		storeGlobalExpression(item);
	}

	@Override
	public String saveItem(GlobalExpression item) throws SQLException {
		return saveGlobalExpression(item);
	}
}
