/*
 * Hibernate-backed advert repository that passes each operation to the shared
 * EntityRepositoryManager obtained from the factory, using JPQL with positional "?" parameters.
 * Each call runs in its own short-lived EntityManager.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AdvertDAO extends EntityDAO<AdvertRecord> implements
		com.prinonex.server.repository.base.AdvertDAO {

	public AdvertDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public void logAdvert(AdvertLogRecord alr) throws SQLException {
		// The log time is stamped on the server just before saving, and it replaces any date the
		// caller set.
		alr.setLogDate(new Date());
		factory.getRepMgr().saveEntity(alr);
	}

	@Override
	public List<String> listAdvertIds() throws SQLException {
		return factory.getRepMgr().queryList(String.class,
				"select ad.advertId from AdvertRecord ad");
	}

	@Override
	public AdvertRecord getAdvertById(String advertId) throws SQLException {
		// Returns the first matching advert, or null when no row has that id.
		return factory.getRepMgr().queryOne(
				AdvertRecord.class,
				"from AdvertRecord ad where ad.advertId = ?", advertId);
	}

	@Override
	public void deleteAdvert(String advertId) throws SQLException {
		factory.getRepMgr().executeUpdate(
				"delete AdvertRecord ad where ad.advertId = ?", advertId);
	}

}
