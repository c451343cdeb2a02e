/*
 * Reads and writes data source definitions kept in the rpt_jdbc_driver table. Reads use plain
 * queries or the get_dev_ds function. Insert, read by id, update and delete all go through the one
 * ds_upsert procedure, whose first parameter picks the mode ("I", "R", "U", "D") and whose twelve
 * positions carry the same fields in the same order. Passwords are encrypted with DataSource's key
 * on write and decrypted on read, and the properties and catalog name share one column joined by
 * "^^". Every ds_upsert call closes with a commit, and the plain queries close without one.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.DataSource;
import com.prinonex.common.Utils;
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

public class DataSourceRepository extends OracleRepository implements com.prinonex.server.repository.base.DatasourceDAO {
    public DataSourceRepository(String sourceId) {
        super(sourceId);
    }

    /**
     * Runs ReportSql.selectSrcTypeCounts and returns the first two integer columns of each row as
     * a two-element array, in row order. An empty result gives an empty list.
     */
    @Override
    public List<int[]> listDataSourceIds() throws SQLException {
        List srcIds = new ArrayList();
        DatabaseConnection conn = this.getConnection();
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            Connection db = conn.getOrOpenConnection();
            pstm = db.prepareStatement(ReportSql.selectSrcTypeCounts);
            rs = pstm.executeQuery();

            while(rs.next()) {
                int total = rs.getInt(1);
                int p = rs.getInt(2);
                srcIds.add(new int[]{total, p});
            }

            return srcIds;
        } finally {
            ServletResponseUtils.closeResources(rs, pstm, conn);
        }
    }

    /**
     * The id is null because the default branch of listDataSourcesByType never reads it, so this
     * returns every row in summary form.
     */
    @Override
    public List<DataSource> listAll() throws SQLException {
        // type 4 takes the unfiltered query
        return this.listDataSourcesByType((String)null, 4);
    }

    /**
     * Updates through ds_upsert "U" mode, keyed by the DataSource's own id. The string that call
     * returns is discarded.
     */
    @Override
    public void updateItem(DataSource ds) throws SQLException {
        this.updateDataSourceById(ds.getId(), ds);
    }

    /**
     * Looks up by name, not by driver_id: passing true compares upper(descr) with the upper-cased
     * argument, so "sales" and "SALES" find the same row. Returns null when no row matches.
     */
    @Override
    public DataSource getDataSource(String oid) throws SQLException {
        return this.queryDataSource(oid, true);
    }

    /**
     * Builds a full DataSource, including properties, catalog name and bind-variable flag, from
     * the first matching row only. With addCondition false, the id is matched exactly against
     * driver_id.
     */
    private DataSource queryDataSource(String id, boolean addCondition) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        PreparedStatement pstm = null;
        ResultSet rs = null;
        DataSource ds = null;

        try {
            Connection db = conn.getOrOpenConnection();
            if(addCondition) {
                pstm = db.prepareStatement("select rowid,driver_id,descr,driver,conn_str,usr,passwd,src_type, src_attr1, src_attr2 from rpt_jdbc_driver where upper(descr) = ?");
                // Upper-casing pairs with upper(descr) so the name match ignores case. A null id
                // throws NullPointerException here.
                id = id.toUpperCase();
            } else {
                pstm = db.prepareStatement("select rowid,driver_id,descr,driver,conn_str,usr,passwd,src_type,src_attr1,src_attr2 from rpt_jdbc_driver where driver_id = ?");
            }

            pstm.setString(1, id);
            rs = pstm.executeQuery();
            if(rs.next()) {
                ds = new DataSource();
                ds.setRowid(rs.getString(1));
                ds.setId(rs.getString(2));
                ds.setName(rs.getString(3));
                ds.setDriver(rs.getString(4));
                ds.setUrl(rs.getString(5));
                ds.setUser(rs.getString(6));
                String properties = rs.getString(7);
                ds.setPassword(Utils.decrypt(properties, DataSource.getEncryptKey()));
                ds.setType(rs.getInt(8));
                properties = rs.getString(9);
                List attrList;
                if(properties != null) {
                    // Column 9 holds properties and catalog separated by "^^". For "P^^CAT", "P"
                    // is decoded into properties with the "^>" and ":~" separators and "CAT"
                    // becomes the catalog name. Without "^^", only properties are set.
                    attrList = Utils.getValueAsList(properties, "^^", false);
                    ds.setProperties(Utils.decodeList((String)attrList.get(0), "^>", ":~"));
                    if(attrList.size() >= 2) {
                        ds.setCatalogName((String)attrList.get(1));
                    }
                }

                properties = rs.getString(10);
                if(properties != null) {
                    // Only the exact string "1" turns bind variables on. Any other non-null value
                    // turns them off, and null leaves the DataSource default.
                    ds.setUsePreparedStatementAndBindVariable(properties.equals("1"));
                }

                // Type 0 always uses prepared statements with bind variables, whatever column 10
                // held.
                if(ds.getType() == 0) {
                    ds.setUsePreparedStatementAndBindVariable(true);
                }
            }
        } finally {
            ServletResponseUtils.closeResources(rs, pstm, conn);
        }

        return ds;
    }

    /**
     * Inserts through ds_upsert "I" mode. The new id comes back in out parameter 2 and is returned
     * as a string.
     */
    @Override
    public String saveItem(DataSource ds) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection db = null;

        String newId;
        try {
            db = conn.getOrOpenConnection();
            cs = db.prepareCall("{call ds_upsert(?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.setString(1, "I");
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setString(3, ds.getName());
            cs.setString(4, ds.getDriver());
            cs.setString(5, ds.getUrl());
            cs.setString(6, ds.getUser());
            cs.setString(7, Utils.encrypt(ds.getPassword(), DataSource.getEncryptKey()));
            cs.setString(8, String.valueOf(ds.getType()));
            // Writes the layout that queryDataSource and getById parse: the encoded properties,
            // followed by "^^" and the catalog name only when a catalog is set, so a blank catalog
            // adds nothing.
            cs.setString(9, Utils.getString(Utils.encodeList(ds.getProperties(), "^>", ":~")) + (Utils.checkNullEmpty(ds.getCatalogName())?"":"^^" + ds.getCatalogName()));
            cs.setInt(10, ds.isUsePreparedStatementAndBindVariable()?1:0);
            // Groups are written with a leading ":~" and joined by that same separator. A null or
            // empty list is stored as SQL NULL.
            if(ds.getGroups() != null && ds.getGroups().size() != 0) {
                cs.setString(11, ":~" + Utils.getTokenSeparatedString(ds.getGroups(), ":~"));
            } else {
                cs.setNull(11, Types.VARCHAR);
            }

            cs.registerOutParameter(12, Types.VARCHAR);
            cs.execute();
            newId = cs.getString(2);
            return newId;
        } finally {
            ServletResponseUtils.closeResourcesWithCommit(rs, cs, db, conn);
        }
    }

    /**
     * Reads one data source in "R" mode, where every field from position 3 onward comes back as an
     * out parameter. Unlike queryDataSource, it sets no rowid and does not force bind variables
     * for type 0, but it does fill groups.
     */
    @Override
    public DataSource getById(String id) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        CallableStatement cs = null;
        DataSource ds = new DataSource();

        DataSource result;
        try {
            db = conn.getOrOpenConnection();
            cs = db.prepareCall("{call ds_upsert(?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.setString(1, "R");
            // In this mode position 2 is the key, whereas in insert mode it returns the new id.
            cs.setString(2, id);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);
            cs.registerOutParameter(7, Types.VARCHAR);
            cs.registerOutParameter(8, Types.VARCHAR);
            cs.registerOutParameter(9, Types.VARCHAR);
            cs.registerOutParameter(10, Types.INTEGER);
            cs.registerOutParameter(11, Types.VARCHAR);
            cs.registerOutParameter(12, Types.VARCHAR);
            cs.execute();
            ds.setId(id);
            ds.setName(cs.getString(3));
            ds.setDriver(cs.getString(4));
            ds.setUrl(cs.getString(5));
            ds.setUser(cs.getString(6));
            ds.setPassword(Utils.decrypt(cs.getString(7), DataSource.getEncryptKey()));
            ds.setType(cs.getInt(8));
            String value = cs.getString(9);
            List attrList;
            if(value != null) {
                attrList = Utils.getValueAsList(value, "^^", false);
                ds.setProperties(Utils.decodeList((String)attrList.get(0), "^>", ":~"));
                if(attrList.size() >= 2) {
                    ds.setCatalogName((String)attrList.get(1));
                }
            }

            value = cs.getString(10);
            if(value != null) {
                ds.setUsePreparedStatementAndBindVariable(value.equals("1"));
            }

            // Groups arrive as one ":~"-separated string, the form that saveItem and
            // updateDataSourceById write, and are split back into a list.
            ds.setGroups(Utils.getValueAsList(cs.getString(11), ":~"));
            result = ds;
        } finally {
            ServletResponseUtils.closeResourcesWithCommit((ResultSet)null, cs, db, conn);
        }

        return result;
    }

    /**
     * Binds the same fields and encodings as saveItem, but in "U" mode with id at position 2, and
     * returns whatever out parameter 12 holds after the call.
     */
    public String updateDataSourceById(String id, DataSource ds) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        CallableStatement cs = null;
        ResultSet rs = null;

        String result;
        try {
            db = conn.getOrOpenConnection();
            cs = db.prepareCall("{call ds_upsert(?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.setString(1, "U");
            cs.setString(2, id);
            cs.setString(3, ds.getName());
            cs.setString(4, ds.getDriver());
            cs.setString(5, ds.getUrl());
            cs.setString(6, ds.getUser());
            cs.setString(7, Utils.encrypt(ds.getPassword(), DataSource.getEncryptKey()));
            cs.setString(8, String.valueOf(ds.getType()));
            cs.setString(9, Utils.getString(Utils.encodeList(ds.getProperties(), "^>", ":~")) + (Utils.checkNullEmpty(ds.getCatalogName())?"":"^^" + ds.getCatalogName()));
            cs.setInt(10, ds.isUsePreparedStatementAndBindVariable()?1:0);
            if(ds.getGroups() != null && ds.getGroups().size() != 0) {
                cs.setString(11, ":~" + Utils.getTokenSeparatedString(ds.getGroups(), ":~"));
            } else {
                cs.setNull(11, Types.VARCHAR);
            }

            cs.registerOutParameter(12, Types.VARCHAR);
            cs.execute();
            result = cs.getString(12);
        } finally {
            ServletResponseUtils.closeResourcesWithCommit(rs, cs, db, conn);
        }

        return result;
    }

    /**
     * Deletes in "D" mode and turns a non-null message in out parameter 12 into an SQLException.
     */
    @Override
    public void deleteById(String datasourceId) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        Connection db = null;
        CallableStatement cs = null;
        ResultSet rs = null;

        String error;
        try {
            db = conn.getOrOpenConnection();
            cs = db.prepareCall("{call ds_upsert(?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.setString(1, "D");
            cs.setString(2, datasourceId);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);
            cs.registerOutParameter(7, Types.VARCHAR);
            cs.registerOutParameter(8, Types.VARCHAR);
            cs.registerOutParameter(9, Types.VARCHAR);
            cs.registerOutParameter(10, Types.INTEGER);
            cs.registerOutParameter(11, Types.VARCHAR);
            cs.registerOutParameter(12, Types.VARCHAR);
            cs.execute();
            error = cs.getString(12);
        } finally {
            ServletResponseUtils.closeResourcesWithCommit(rs, cs, db, conn);
        }

        // The message is checked only after the finally block has run closeResourcesWithCommit.
        if(error != null) {
            throw new SQLException(error);
        }
    }

    /**
     * Returns summary DataSources (rowid, id, name, driver, url, user, decrypted password, type)
     * with no properties, catalog or groups. Type 1 asks get_dev_ds for the sources for id. Types
     * 2 and 3 keep only src_type 6 and 7 rows. Any other type returns every row and ignores id.
     */
    @Override
    public List<DataSource> listDataSourcesByType(String id, int type) throws SQLException {
        DatabaseConnection conn = this.getConnection();
        ResultSet rs = null;
        PreparedStatement pstm = null;
        List dataSources = new ArrayList();

        try {
            Connection db = conn.getOrOpenConnection();
            switch(type) {
                case 1:
                    pstm = db.prepareCall("{? = call get_dev_ds(?)}");
                    ((CallableStatement)pstm).registerOutParameter(1, -10);
                    ((CallableStatement)pstm).setString(2, id);
                    ((CallableStatement)pstm).execute();
                    // The function's return value is fetched with getObject and cast to ResultSet,
                    // so the loop below reads it the same way as the query branches, and
                    // closeResources closes it.
                    rs = (ResultSet)((CallableStatement)pstm).getObject(1);
                    break;
                case 2:
                    // decode(src_type, 0, NULL, src_type) turns type 0 into NULL, which Oracle
                    // sorts last in ascending order, so type 0 rows follow all others. Rows of the
                    // same type then sort by upper-cased name.
                    pstm = db.prepareStatement("select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver where src_type = 6 order by decode(src_type, 0, NULL, src_type), upper(descr)");
                    rs = pstm.executeQuery();
                    break;
                case 3:
                    pstm = db.prepareStatement("select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver where src_type = 7 order by decode(src_type, 0, NULL, src_type), upper(descr)");
                    rs = pstm.executeQuery();
                    break;
                default:
                    pstm = db.prepareStatement("select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver order by decode(src_type, 0, NULL, src_type), upper(descr)");
                    rs = pstm.executeQuery();
            }

            while(rs.next()) {
                DataSource ds = new DataSource();
                ds.setRowid(rs.getString(1));
                ds.setId(rs.getString(2));
                ds.setName(rs.getString(3));
                ds.setDriver(rs.getString(4));
                ds.setUrl(rs.getString(5));
                ds.setUser(rs.getString(6));
                String properties = rs.getString(7);
                ds.setPassword(Utils.decrypt(properties, DataSource.getEncryptKey()));
                ds.setType(rs.getInt(8));
                dataSources.add(ds);
            }
        } finally {
            ServletResponseUtils.closeResources(rs, pstm, conn);
        }

        return dataSources;
    }

    @Override
    public boolean dataSourceExists(String dataSourceId) throws SQLException {
        return this.getMetadata().isUnreferenced("DS", dataSourceId);
    }
}
