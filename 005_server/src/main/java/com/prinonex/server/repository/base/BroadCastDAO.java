package com.prinonex.server.repository.base;

import com.prinonex.common.BroadCastMessage;

/**
 * The Interface BroadCastDAO.
 */
public interface BroadCastDAO extends GenericDAO<BroadCastMessage> {

}
