/*
 * Manages user groups, stored as privileges, through the Oracle procedure priv_upsert for
 * single-group read, insert, update and delete, and through direct queries for listing. The
 * single-item methods all route to upsertPrivilege with an operation name that it turns into a
 * one-letter code. listAll reads rpt_priv and getParentPrivileges calls the get_parent_privs
 * function. Member lists cross the database boundary as one string with ":~" separators.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.UserGroup;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.GroupDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class UserGroupDao extends OracleRepository implements GroupDAO {

    public UserGroupDao(String sourceId) {
        super(sourceId);
    }

    @Override
    public void deleteById(String id) throws SQLException {
        // The procedure's status output is discarded for deletes.
        this.upsertPrivilege(id, "DeleteControlType", null);
    }

    @Override
    public UserGroup getById(String id) throws SQLException {
        return (UserGroup) this.upsertPrivilege(id, "ReadControlType", null);
    }

    @Override
    public List<UserGroup> listAll() throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<UserGroup> groups = new ArrayList<UserGroup>();
        try {
            // Sorted by group type descending, then by name ascending, both ignoring case. Columns
            // are read by position, so the alias after priv_type plays no part in mapping.
            ps = dbConnection.getOrOpenConnection().prepareStatement("select priv_name, priv_desc, priv_type created from rpt_priv order by upper(priv_type) desc, upper(priv_name) asc");
            rs = ps.executeQuery();
            while (rs.next()) {
                UserGroup g = new UserGroup();
                g.setName(rs.getString(1));
                g.setDescription(rs.getString(2));
                g.setGroupType(rs.getString(3));
                groups.add(g);
            }
        } finally {
            ServletResponseUtils.closeResources(rs, ps, dbConnection);
        }
        return groups;
    }

    @Override
    public String saveItem(UserGroup obj) throws SQLException {
        // Returns output 6 of priv_upsert as a string.
        return (String) this.upsertPrivilege(obj.getName(), "InsertControlType", obj);
    }

    @Override
    public void updateItem(UserGroup obj) throws SQLException {
        this.upsertPrivilege(obj.getName(), "UpdateControlType", obj);
    }

    @SuppressWarnings("unchecked")
    private Object upsertPrivilege(String groupPrivilegeName, String upsertOperation, UserGroup data) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        Connection connection = null;
        CallableStatement cs = null;
        Object ret = null;
        try {
            connection = dbConnection.getOrOpenConnection();
            cs = connection.prepareCall("begin priv_upsert(?,?,?,?,?,?); end;");
            cs.setString(1, groupPrivilegeName);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);
            if (upsertOperation.equals("ReadControlType")) {
                cs.setString(2, "R");
            } else if (upsertOperation.equals("InsertControlType")) {
                cs.setString(2, "I");
                cs.setString(3, data.getGroupType());
                cs.setString(4, data.getDescription());
                // The joined member list gets a leading ":~" in addition to the separators placed
                // by getTokenSeparatedString.
                String vs = ":~" + Utils.getTokenSeparatedString(data.getUsers(), ":~");
                cs.setString(5, vs);
            } else if (upsertOperation.equals("UpdateControlType")) {
                cs.setString(2, "U");
                cs.setString(3, data.getGroupType());
                cs.setString(4, data.getDescription());
                String vs = ":~" + Utils.getTokenSeparatedString(data.getUsers(), ":~");
                cs.setString(5, vs);
            } else { // Deletion
                cs.setString(2, "D");
            }
            cs.execute();
            UserGroup operationResult = new UserGroup();
            operationResult.setName(groupPrivilegeName);
            if (upsertOperation.equals("ReadControlType")) {
                operationResult.setGroupType(cs.getString(3));
                // The description is trimmed when present and left null otherwise. The member
                // string is split back on ":~".
                operationResult.setDescription(cs.getString(4) == null ? null : cs.getString(4).trim());
                operationResult.setUsers(Utils.getValueAsList(cs.getString(5), ":~"));
                ret = operationResult;
            } else {
                ret = cs.getString(6);
            }
        } finally {
            ServletResponseUtils.closeResources(null, cs, connection, dbConnection);
        }
        return ret;
    }

    @Override
    public List<String> getParentPrivileges(String groupPrivilegeName) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        CallableStatement cs = null;
        String ret = null;
        try {
            cs = dbConnection.getOrOpenConnection().prepareCall("{? = call get_parent_privs(?,?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, groupPrivilegeName);
            cs.setString(3, "");
            cs.execute();
            ret = cs.getString(1);
            List<String> parentPrivilegeNames = null;
            parentPrivilegeNames = Utils.getValueAsList(ret, ":~");
            return parentPrivilegeNames;
        } finally {
            ServletResponseUtils.closeResources(null, cs, dbConnection);
        }
    }
}
