package com.prinonex.server.repository.base;

import com.prinonex.common.UserGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface GroupDAO.
 */
public interface GroupDAO extends GenericDAO<UserGroup> {

    /**
     * Gets the groups (privileges) of the given report node.
     * 
     * @param reportId the report id
     * @return the group names
     * @throws SQLException the SQL exception
     */
    public List<String> getParentPrivileges(String reportId) throws SQLException;
}
