/*
 * Manages global expressions, meaning rpt_exprs rows whose profile_id is -1. Listing, name listing
 * and delete filter on profile_id = -1, and insert and update both write -1, so rows for other
 * profiles are never listed or deleted here. Update matches on expr_id alone and forces profile_id
 * to -1. Each method gets or opens the connection, runs one prepared statement and releases
 * resources in a finally block. Writes close through closeResourcesWithCommit instead of calling
 * commit themselves.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.GlobalExpression;
import com.prinonex.server.repository.base.GlobalExpressionDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GlobalExpressionDao extends OracleRepository implements GlobalExpressionDAO {

    public GlobalExpressionDao(String source) {
        super(source);
    }

    @Override
    public GlobalExpression getById(String id) throws SQLException {
        // Always throws, so single-expression lookup by id is not available here.
        throw new UnsupportedOperationException();
    }

	/**
	 * Reads the six selected columns by position into GlobalExpression beans, in expr_id order; if
	 * no global rows exist, the result is an empty list.
	 */
	public List<GlobalExpression> listAll() throws SQLException{

		DatabaseConnection con = getConnection();
		Connection dbConn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GlobalExpression> expressions = new ArrayList<>();

		try{
			dbConn = con.getOrOpenConnection();
			// The profile_id = -1 filter limits the result to global expressions.
			stmt = dbConn.prepareStatement("select expr_id,name,expr_type,value,props,grp from rpt_exprs " +
											"where profile_id = -1 order by expr_id");
			rs=stmt.executeQuery();

			while (rs.next()){

				GlobalExpression expr = new GlobalExpression();

				expr.setRowid(rs.getString(1));
				expr.setName(rs.getString(2));
				// getInt returns 0 for a SQL null, so a missing expr_type reads as type 0.
				expr.setType(rs.getInt(3));
				expr.setValue(rs.getString(4));
				expr.setProperty(rs.getString(5));
				expr.setGroup(rs.getString(6));

				expressions.add(expr);
			}

		}finally{
            // Releases the result set, statement and wrapper even when the query throws.
            ServletResponseUtils.closeResources(rs,stmt,con);
        }

        return expressions;
	}

    /**
     * Lists all expressions names ordered by name
     * @return List
     * @throws java.sql.SQLException thrown if there is an SQL exception
     */
    public List<String> listExpressionNames() throws SQLException {

        DatabaseConnection con = getConnection();
        Connection dbConn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> expressionNames = new ArrayList<>();

        try{
            dbConn = con.getOrOpenConnection();
            // upper(name) makes the order case-insensitive, e.g. "alpha" comes before "Beta"; the
            // names themselves are returned as stored.
            stmt = dbConn.prepareStatement("select name from rpt_exprs where profile_id = -1 order by upper(name)");
            rs=stmt.executeQuery();

            while (rs.next()){
                expressionNames.add(rs.getString(1));
            }

        }finally{
            ServletResponseUtils.closeResources(rs,stmt,con);
        }

        return expressionNames;

    }


	public String saveItem(GlobalExpression expr) throws SQLException{

		DatabaseConnection con = getConnection();
		Connection dbConn = null;
		PreparedStatement stmt = null;

		try{
			dbConn = con.getOrOpenConnection();

			// profile_id is written as the literal -1, so every inserted row is global; expr_id is
			// not bound and not read back, so the method returns null.
			stmt = dbConn.prepareStatement("insert into rpt_exprs(name,expr_type,value,props,grp, profile_id) values(?,?,?,?,?, -1)");
			stmt.setString(1,expr.getName());
			stmt.setInt(2,expr.getType());
			stmt.setString(3,expr.getValue());
			stmt.setString(4,expr.getProperty());
			stmt.setString(5,expr.getGroup());
			stmt.execute();

		}finally{
            // The result-set slot is null because an insert produces none.
            ServletResponseUtils.closeResourcesWithCommit(null,stmt,dbConn,con);
        }
		return null;
	}

	public void updateItem(GlobalExpression expr) throws SQLException{

		DatabaseConnection con = getConnection();
		Connection dbConn = null;
		PreparedStatement stmt = null;

		try{
			dbConn = con.getOrOpenConnection();
			// The WHERE clause checks only expr_id, so whatever row has that id is rewritten and
			// its profile_id is set to -1.
			stmt = dbConn.prepareStatement("update rpt_exprs set name = ?, expr_type = ?, value = ?, props = ?, grp =?, profile_id = -1 where expr_id =?");

			stmt.setString(1, expr.getName());
			stmt.setInt(2, expr.getType());
			stmt.setString(3, expr.getValue());
			stmt.setString(4, expr.getProperty());
			stmt.setString(5, expr.getGroup());
			// The rowid bound here is the expr_id that listAll reads from column 1.
			stmt.setString(6, expr.getRowid());
			stmt.execute();

		}finally{
            ServletResponseUtils.closeResourcesWithCommit(null,stmt,dbConn,con);
        }
	}

	public void deleteById(String id) throws SQLException {

		DatabaseConnection con = getConnection();
		Connection dbConn = null;
		PreparedStatement stmt = null;

		try{
			dbConn = con.getOrOpenConnection();

			// The extra profile_id = -1 condition means an expr_id that belongs to another profile
			// is left untouched.
			stmt = dbConn.prepareStatement("delete from rpt_exprs where expr_id =? and profile_id = -1");
			stmt.setString(1,id);
			stmt.execute();
		}finally{
            ServletResponseUtils.closeResourcesWithCommit(null,stmt,dbConn,con);
        }

	}
}
