/*
 * Maintains timezone rows in rpt_timezone, each with an id (tz_id), a reference city and an
 * offset. getById and getTimezone share queryTimezone, which maps one row onto a Timezone bean
 * through Commons DbUtils. listAll, saveItem, updateItem and deleteById use plain prepared
 * statements. Each method takes a connection from getConnection and releases it in a finally
 * block.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.Timezone;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.TimezoneDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;

public class TimezoneDao extends OracleRepository implements TimezoneDAO {

    public TimezoneDao(String sourceId) {
        super(sourceId);
    }

    @Override
    public Timezone getById(String id) throws SQLException {
        return this.queryTimezone(id, false);
    }

    @Override
    public Timezone getTimezone(String name) throws SQLException {
        return this.queryTimezone(name, true);
    }

    /**
     * A null or empty key returns null without touching the database. With fromLabel, the key is
     * compared to REF_CITY ignoring case; otherwise it is matched against tz_id. The select
     * aliases columns to id, city and offset so BeanHandler can set the matching Timezone
     * properties, and to_char returns the id as text.
     */
    private Timezone queryTimezone(String key, boolean fromLabel) throws SQLException {
        Timezone z = null;
        if (Utils.checkNullEmpty(key)) {
            return z;
        }
        DatabaseConnection dbConnection = this.getConnection();
        try {
            Connection connection = dbConnection.getOrOpenConnection();
            QueryRunner qr = ServerManager.getInstance().createQueryRunner();
            String query = null;
            if (fromLabel) {
                query = "select to_char(TZ_ID) as id, REF_CITY as city,offset_hours as offset from rpt_timezone where upper(REF_CITY) = upper(?)";
            } else {
                query = "select to_char(TZ_ID) as id, REF_CITY as city,offset_hours as offset from rpt_timezone where tz_id = ?";
            }
            // BeanHandler yields null when no row matches. QueryRunner closes its own statement
            // and result set, so only the connection is released afterwards.
            z = qr.query(connection, query, key, new BeanHandler<Timezone>(Timezone.class));
        } finally {
            this.releaseConnection(dbConnection);
        }
        return z;
    }

    @Override
    public List<Timezone> listAll() throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = dbConnection.getOrOpenConnection().prepareStatement("select tz_id, ref_city, offset_hours from rpt_timezone order by tz_id");
            rs = ps.executeQuery();
            List<Timezone> timezones = new ArrayList<Timezone>();
            while (rs.next()) {
                Timezone timezone = new Timezone();
                timezone.setRowid(rs.getString(1));
                timezone.setId(rs.getString(1));
                timezone.setCity(rs.getString(2));
                timezone.setOffset(rs.getString(3));
                timezones.add(timezone);
            }
            return timezones;
        } finally {
            ServletResponseUtils.closeResources(rs, ps, dbConnection);
        }

    }

    @Override
    public String saveItem(Timezone t) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        String lobjId = null;
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = dbConnection.getOrOpenConnection();
            ps = connection.prepareStatement("insert into rpt_timezone(ref_city,offset_hours) values(?,?)");
            ps.setString(1, t.getCity());
            ps.setString(2, t.getOffset());
            ps.execute();
            lobjId = t.getId();
        } finally {
            ServletResponseUtils.closeResources(null, ps, connection, dbConnection);
        }
        return lobjId;
    }

    @Override
    public void updateItem(Timezone t) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = dbConnection.getOrOpenConnection();
            ps = connection.prepareStatement("update rpt_timezone set ref_city = ?, offset_hours = ? where tz_id =?");
            ps.setString(1, t.getCity());
            ps.setString(2, t.getOffset());
            ps.setString(3, t.getId());
            ps.execute();
        } finally {
            ServletResponseUtils.closeResources(null, ps, connection, dbConnection);
        }
    }

    @Override
    public void deleteById(String tid) throws SQLException {
        DatabaseConnection dbConnection = this.getConnection();
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = dbConnection.getOrOpenConnection();
            ps = connection.prepareStatement("delete from rpt_timezone where tz_id =?");
            ps.setString(1, tid);
            ps.execute();
        } finally {
            ServletResponseUtils.closeResources(null, ps, connection, dbConnection);
        }
    }

    @Override
    public boolean timezoneExists(String offset) throws SQLException {
        return this.getMetadata().isUnreferenced("TZ", offset);
    }
}
