/*
 * Reads and writes broadcast messages in the rpt_bcst table through the connection wrapper
 * returned by the inherited getConnection. Each method gets or opens the JDBC connection, runs one
 * prepared statement and releases everything in a finally block. Writes close through
 * closeResourcesWithCommit, and none of them calls commit directly. Status is stored as the letter
 * "E" or "D" and mapped to the integer 1 or 0 on the bean. Lookup by id is not supported.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.BroadCastDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BroadcastMessageDao extends OracleRepository implements BroadCastDAO {

    public BroadcastMessageDao(String source) {
        super(source);
    }

    @Override
    public BroadCastMessage getById(String id) throws SQLException {
        // Always throws, so callers cannot fetch a single message by id through this class.
        throw new UnsupportedOperationException();
    }


    @Override
    public List<BroadCastMessage> listAll() throws SQLException {

        DatabaseConnection con = getConnection();
        Connection dbConn = null;
        List<BroadCastMessage> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;


        try {

            dbConn = con.getOrOpenConnection();
            // Descending order on the status letter puts "E" rows before "D" rows.
            stmt = dbConn.prepareStatement("select bcst_id, bsct_name, bcst_message, bcst_status from rpt_bcst order by bcst_status desc");
            rs = stmt.executeQuery();

            while (rs.next()) {

                BroadCastMessage b = new BroadCastMessage();

                b.setRowid(rs.getString(1));
                b.setName(rs.getString(2));
                b.setMessage(rs.getString(3));
                // Only "E", in either case, gives 1; "e" gives 1, while "D", any other text or
                // null gives 0.
                b.setStatus(Utils.checkEqualsIgnoreNullAndCase("E", rs.getString(4)) ? 1 : 0);

                list.add(b);

            }

        } finally {
            // Runs on success and on exception alike; the raw dbConn is not passed here, only the
            // wrapper.
            ServletResponseUtils.closeResources(rs, stmt, con);
        }

        return list;

    }


    @Override
    public String saveItem(BroadCastMessage b) throws SQLException {

        DatabaseConnection con = getConnection();
        Connection dbConn = null;
        PreparedStatement stmt = null;

        try {
            dbConn = con.getOrOpenConnection();
            // bcst_id is not bound, so the new row's id is left to the database side and never
            // read back, which is why the method returns null.
            stmt = dbConn.prepareStatement("insert into rpt_bcst(bsct_name,bcst_message,bcst_status) values(?,?,?)");

            stmt.setString(1, b.getName());
            stmt.setString(2, b.getMessage());
            // 1 is stored as "E" and every other value as "D"; e.g. 2 becomes "D" and reads back
            // from listAll as 0.
            stmt.setString(3, b.getStatus() == 1 ? "E" : "D");
            stmt.execute();

        } finally {
            // No result set exists for a write, so null is passed in its place.
            ServletResponseUtils.closeResourcesWithCommit(null, stmt, dbConn, con);
        }
        return null;
    }

    @Override
    public void updateItem(BroadCastMessage b) throws SQLException {

        DatabaseConnection con = getConnection();
        Connection dbConn = null;
        PreparedStatement stmt = null;

        try {
            dbConn = con.getOrOpenConnection();
            // Rows are matched on bcst_id alone; an id with no matching row changes nothing and
            // raises no error.
            stmt = dbConn.prepareStatement("update rpt_bcst set bsct_name = ?, bcst_message = ?, bcst_status = ? where bcst_id =?");

            stmt.setString(1, b.getName());
            stmt.setString(2, b.getMessage());
            stmt.setString(3, b.getStatus() == 1 ? "E" : "D");
            // The row id is the bcst_id value that listAll reads from column 1.
            stmt.setString(4, b.getRowid());

            stmt.execute();

        } finally {
            ServletResponseUtils.closeResourcesWithCommit(null, stmt, dbConn, con);
        }

    }

    @Override
    public void deleteById(String id) throws SQLException {


        DatabaseConnection con = getConnection();
        Connection dbConn = null;
        PreparedStatement stmt = null;

        try {
            dbConn = con.getOrOpenConnection();
            // Deleting an unknown id affects no rows and does not throw.
            stmt = dbConn.prepareStatement("delete from rpt_bcst where bcst_id =?");

            stmt.setString(1, id);
            stmt.execute();
        } finally {
            ServletResponseUtils.closeResourcesWithCommit(null, stmt, dbConn, con);
        }


    }


}
