/*
 * Stores and queries report preferences in rpt_det_pref, one row per report id, login and
 * preference type, where the detailCode argument always fills pref_type. addFavorite inserts a row
 * and deleteFavorite removes matching rows. listFavorites and hasFavorite read report ids through
 * readReportIds. Lookups and deletes compare the login case-insensitively with upper() on both
 * sides, while the insert stores the login exactly as given.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.repository.base.FavoriteDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ReportPrefDao extends OracleRepository implements FavoriteDAO {

    public ReportPrefDao(String sourceId) {
        super(sourceId);
    }

    @Override
    public void addFavorite(int detailCode, String account, String del) throws SQLException {
        DatabaseConnection dbConn = this.getConnection();
        Connection connection = null;
        PreparedStatement st = null;
        try {
            connection = dbConn.getOrOpenConnection();
            st = connection.prepareStatement("INSERT INTO rpt_det_pref(rpt_id, login, pref_type, attrib01, attrib02, attrib03,attrib04, attribn1,attribn2, attribn3) values (?,?,?,?,?,?,?,?,?,?)");
            st.setString(1, del);
            st.setString(2, account);
            st.setInt(3, detailCode);
            for (int i = 0; i < 7; i++) {
                st.setNull(i + 4, Types.VARCHAR);
            }
            st.execute();

        } finally {
            ServletResponseUtils.closeResources(null, st, connection, dbConn);
        }

    }

    @Override
    public String deleteFavorite(int detailCode, String account, String id) throws SQLException {
        DatabaseConnection dbConn = this.getConnection();
        String value = null;
        Connection connection = null;
        PreparedStatement st = null;
        try {
            connection = dbConn.getOrOpenConnection();
            st = connection.prepareStatement("DELETE from rpt_det_pref where rpt_id = ? and upper(login) = upper(?) and pref_type = ?");
            st.setString(1, id);
            st.setString(2, account);
            st.setInt(3, detailCode);
            st.execute();
            value = null;
        } finally {
            ServletResponseUtils.closeResources(null, st, connection, dbConn);
        }
        return value;
    }

    @Override
    public List<String> listFavorites(int detailCode, String account) throws SQLException {
        DatabaseConnection dbConn = this.getConnection();
        List<String> reportIds = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Connection connection;
        try {
            connection = dbConn.getOrOpenConnection();
            st = connection.prepareStatement("SELECT rpt_id from rpt_det_pref  where upper(login) = upper(?) and pref_type = ?");
            st.setString(1, account);
            st.setInt(2, detailCode);
            rs = st.executeQuery();
            reportIds = this.readReportIds(rs);
        } finally {
            ServletResponseUtils.closeResources(rs, st, dbConn);
        }
        return reportIds;
    }

    @Override
    public boolean hasFavorite(int detailCode, String account, String del) throws SQLException {
        DatabaseConnection dbConn = this.getConnection();
        List<String> reportIds = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Connection connection;
        try {
            connection = dbConn.getOrOpenConnection();
            st = connection.prepareStatement("SELECT rpt_id from rpt_det_pref where upper(login) = upper(?) and rpt_id = ? and pref_type = ?");
            st.setString(1, account);
            st.setString(2, del);
            st.setInt(3, detailCode);
            rs = st.executeQuery();

            reportIds = this.readReportIds(rs);

        } finally {
            ServletResponseUtils.closeResources(rs, st, dbConn);
        }
        return reportIds.size() > 0;
    }

    /**
     * Collects column 1 of every remaining row in result order; the caller closes the result set.
     */
    private List<String> readReportIds(ResultSet rs) throws SQLException {
        List<String> reportIds = new ArrayList<String>();
        while (rs.next()) {
            String string = rs.getString(1);
            reportIds.add(string);
        }
        return reportIds;
    }
}
