/*
 * Stores per-user timeout rules in rpt_user_timeout, each rule optionally tied to a data source by
 * driver_id. It also asks the get_timeouts procedure for the warning and error timeouts that apply
 * to a user and a data source. Update and delete address rows by Oracle rowid, and user names are
 * upper-cased on every write and lookup. Writes close with a commit and reads do not.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.Timeout;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class TimeoutRepository extends OracleRepository implements com.prinonex.server.repository.base.TimeoutDAO {
    public TimeoutRepository(String sourceId) {
        super(sourceId);
    }

    /**
     * Looking up a single rule by id is not supported, and every call throws
     * UnsupportedOperationException.
     */
    @Override
    public Timeout getById(String id) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns all rules ordered by upper-cased user name. For each row with a driver_id, the
     * matching DataSource is fetched from the environment registered for this source id, one
     * lookup per row. Rows without a driver_id keep no data source.
     */
    @Override
    public List<Timeout> listAll() throws SQLException {
        DatabaseConnection conn = this.getConnection();
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            Connection db = conn.getOrOpenConnection();
            pstm = db.prepareStatement("select rowid,usrnm,driver_id, start_time, end_time, timeout_warning, timeout_error from rpt_user_timeout order by upper(usrnm)");
            rs = pstm.executeQuery();
            List users = new ArrayList();

            while(rs.next()) {
                Timeout to = new Timeout();
                to.setRowid(rs.getString(1));
                to.setUserName(rs.getString(2));
                String dataSourceId = rs.getString(3);
                to.setStartTime(rs.getString(4));
                to.setEndTime(rs.getString(5));
                to.setTimeoutWarning(rs.getInt(6));
                to.setTimeoutError(rs.getInt(7));
                if(dataSourceId != null) {
                    to.setDatasource(ServerManager.getInstance().getEnvironment(this.sourceId).getDataSource(dataSourceId));
                }

                users.add(to);
            }

            return users;
        } finally {
            ServletResponseUtils.closeResources(rs, pstm, conn);
        }
    }

    @Override
    public String saveItem(Timeout to) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        PreparedStatement pstm = null;

        try {
            db = conn.getOrOpenConnection();
            pstm = db.prepareStatement("insert into rpt_user_timeout (usrnm,driver_id, start_time, end_time, timeout_warning, timeout_error) values (?,?,?,?,?,?)");
            // Storing upper-cased names keeps one form for listAll's ordering and for
            // get_timeouts, which also receives an upper-cased name. A null user name throws
            // NullPointerException here.
            pstm.setString(1, to.getUserName().toUpperCase());
            // A rule without a data source is stored with a NULL driver_id.
            if(to.getDatasource() != null) {
                pstm.setString(2, to.getDatasource().getId());
            } else {
                pstm.setNull(2, Types.VARCHAR);
            }

            pstm.setString(3, to.getStartTime());
            pstm.setString(4, to.getEndTime());
            pstm.setInt(5, to.getTimeoutWarning());
            pstm.setInt(6, to.getTimeoutError());
            pstm.execute();
        } finally {
            ServletResponseUtils.closeResourcesWithCommit((ResultSet)null, pstm, db, conn);
        }

        // Always returns null, because the inserted row's identifier is not read back.
        return null;
    }

    /**
     * Rewrites every column of the row whose rowid the Timeout carries. Among these methods, only
     * listAll sets that rowid.
     */
    @Override
    public void updateItem(Timeout to) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        PreparedStatement pstm = null;

        try {
            db = conn.getOrOpenConnection();
            pstm = db.prepareStatement("update rpt_user_timeout set usrnm= ?,driver_id=?, start_time = ?, end_time= ?, timeout_warning= ?,timeout_error= ? where rowid= ?");
            pstm.setString(1, to.getUserName().toUpperCase());
            if(to.getDatasource() != null) {
                pstm.setString(2, to.getDatasource().getId());
            } else {
                pstm.setNull(2, Types.VARCHAR);
            }

            pstm.setString(3, to.getStartTime());
            pstm.setString(4, to.getEndTime());
            pstm.setInt(5, to.getTimeoutWarning());
            pstm.setInt(6, to.getTimeoutError());
            pstm.setString(7, to.getRowid());
            pstm.execute();
        } finally {
            ServletResponseUtils.closeResourcesWithCommit((ResultSet)null, pstm, db, conn);
        }
    }

    /**
     * Removes one rule by the Oracle rowid that listAll returns. An unknown rowid deletes nothing.
     */
    @Override
    public void deleteById(String rowId) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        PreparedStatement pstm = null;

        try {
            db = conn.getOrOpenConnection();
            pstm = db.prepareStatement("delete from rpt_user_timeout where rowid =?");
            pstm.setString(1, rowId);
            pstm.execute();
        } finally {
            ServletResponseUtils.closeResourcesWithCommit((ResultSet)null, pstm, db, conn);
        }

    }

    /**
     * Returns a two-element array, warning timeout first and error timeout second, as produced by
     * get_timeouts for the upper-cased user and the given data source id. The user passes through
     * Utils.getString before upper-casing.
     */
    @Override
    public int[] getTimeouts(String user, String ds) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        CallableStatement cs = null;

        int[] timeouts;
        try {
            Connection db = conn.getOrOpenConnection();
            cs = db.prepareCall("{call get_timeouts(?,?,?,?)}");
            cs.setString(1, Utils.getString(user).toUpperCase());
            cs.setString(2, ds);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.execute();
            int warning = cs.getInt(3);
            int error = cs.getInt(4);
            timeouts = new int[]{warning, error};
            return timeouts;
        } finally {
            ServletResponseUtils.closeResources((ResultSet)null, cs, conn);
        }
    }
}
