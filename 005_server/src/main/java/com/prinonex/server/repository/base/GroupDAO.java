package com.prinonex.server.repository.base;

import com.prinonex.common.UserGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface GroupDAO.
 */
public interface GroupDAO extends GenericDAO<UserGroup> {

    /**
     * Gets the names of the groups the given group inherits from.
     * 
     * @param groupName the group name
     * @return the parent group names
     * @throws SQLException the SQL exception
     */
    public List<String> getParentPrivileges(String groupName) throws SQLException;
}
