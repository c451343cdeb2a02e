package com.prinonex.server.repository.hibernate;

import com.prinonex.common.BroadCastMessage;
import com.prinonex.server.repository.base.BroadCastDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Broadcast messages as BroadCastMessage entities, enabled ones (status 1) first.
 */
public class HibernateBroadCastDAO extends EntityDAO<BroadCastMessage> implements BroadCastDAO {

	public HibernateBroadCastDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public List<BroadCastMessage> listAll() throws SQLException {
		return factory.getRepMgr().queryList(BroadCastMessage.class,
				"from BroadCastMessage b order by b.status desc");
	}
}
