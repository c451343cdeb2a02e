/*
 * Keeps the rules that map up to five level values (LVL1 to LVL5) to report ids in rpt_open_map.
 * Oracle rowid serves as each item's key: listAll returns it, and updateItem and deleteById match
 * on it. findOpenReportNames runs the matching itself, treating blank levels as wildcards. Results
 * are ordered by attrib_n with nulls treated as 0.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.OpenReportItem;
import com.prinonex.server.repository.base.OpenReportDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OracleOpenReportRepository extends OracleRepository implements OpenReportDAO
{
	public OracleOpenReportRepository(String id)
	{
		super(id);
	}

	public OpenReportItem getById(String id) throws SQLException {
		// Lookup by id is not offered; only listAll exposes the rowids.
		throw new UnsupportedOperationException();
	}

	public List<OpenReportItem> listAll() throws SQLException {
		DatabaseConnection dbc = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// rowid is read as text so it can be bound back in updateItem and deleteById. A null
			// attrib_n sorts as 0, and getInt also returns 0 for it.
			stmt = dbc.getOrOpenConnection().prepareStatement("select rowid, rpt_id, lvl1,lvl2,lvl3,lvl4,lvl5,attrib_n from rpt_open_map order by NVL(attrib_n,0)");
			rs = stmt.executeQuery();
			List openItems = new ArrayList();
			while(rs.next())
			{
				OpenReportItem ori = new OpenReportItem();
				ori.setRowid(rs.getString(1));
				ori.setReportId(rs.getString(2));
				ori.setLVL1(rs.getString(3));
				ori.setLVL2(rs.getString(4));
				ori.setLVL3(rs.getString(5));
				ori.setLVL4(rs.getString(6));
				ori.setLVL5(rs.getString(7));
				ori.setIndex(rs.getInt(8));
				openItems.add(ori);
			}
			return openItems;
		}
		finally
		{
			ServletResponseUtils.closeResources(rs, stmt, dbc);
		}
	}

	public String saveItem(OpenReportItem item) throws SQLException
	{
		DatabaseConnection dbc = getConnection();
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = dbc.getOrOpenConnection();
			stmt = conn.prepareStatement("insert into rpt_open_map(rpt_id,lvl1,lvl2,lvl3,lvl4,lvl5,attrib_n) values(?,?,?,?,?,?,?)");
			// When the item carries a report object, that object's id is stored; otherwise the
			// plain report id is stored.
			stmt.setString(1,item.getReportItem() == null ? item.getReportId() : item.getReportItem().getId());
			stmt.setString(2,item.getLVL1());
			stmt.setString(3,item.getLVL2());
			stmt.setString(4,item.getLVL3());
			stmt.setString(5,item.getLVL4());
			stmt.setString(6,item.getLVL5());
			stmt.setInt(7,item.getIndex());
			stmt.execute();
		}
		finally
		{
			ServletResponseUtils.closeResources(null,stmt,conn,dbc);
		}
		// The new row's rowid is not read back, so the caller must re-list to obtain it.
		return null;
	}

	public void updateItem(OpenReportItem item) throws SQLException {
		DatabaseConnection dbc = getConnection();
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = dbc.getOrOpenConnection();
			// Every column is rewritten from the item. The row is chosen by the rowid taken from
			// listAll.
			stmt = conn.prepareStatement("update rpt_open_map set rpt_id = ?, lvl1 = ?, lvl2 = ?,lvl3 = ?,lvl4 = ?,lvl5 = ?, attrib_n = ? where rowid=?");
			stmt.setString(1,item.getReportItem() == null ? item.getReportId() : item.getReportItem().getId());
			stmt.setString(2,item.getLVL1());
			stmt.setString(3,item.getLVL2());
			stmt.setString(4,item.getLVL3());
			stmt.setString(5,item.getLVL4());
			stmt.setString(6,item.getLVL5());
			stmt.setInt(7,item.getIndex());
			stmt.setString(8,item.getRowid());
			stmt.execute();
		}
		finally
		{
			ServletResponseUtils.closeResources(null,stmt,conn,dbc);
		}
	}

	public void deleteById(String rowId) throws SQLException {
		DatabaseConnection dbc = getConnection();
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = dbc.getOrOpenConnection();
			stmt = conn.prepareStatement("delete from rpt_open_map where rowid = ?");
			stmt.setString(1,rowId);
			stmt.execute();
		}
		finally
		{
			ServletResponseUtils.closeResources(null,stmt,conn,dbc);
		}
	}

	 public List<String> findOpenReportNames(Map<String, String> openData) throws SQLException
	 {
		 DatabaseConnection dbc = getConnection();
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 try
		 {
			 // Each level matches if the stored value is null or blank, which acts as a wildcard,
			 // or equals the input ignoring case. For example, a row with LVL1 'SALES' and the
			 // other levels null matches {LVL1: "sales"}. A missing map key binds null, and
			 // upper(null) equals nothing, so only rows blank at that level match.
			 stmt = dbc.getOrOpenConnection().prepareStatement("Select rpt_id from rpt_open_map where "+
					 				"( LVL1 IS NULL OR length(trim(LVL1)) = 0 OR upper(LVL1) = upper(?)) " +
									"and ( LVL2 IS NULL OR length(trim(LVL2)) = 0 OR upper(LVL2) = upper(?)) "+
									"and ( LVL3 IS NULL OR length(trim(LVL3)) = 0 OR upper(LVL3) = upper(?)) "+
									"and ( LVL4 IS NULL OR length(trim(LVL4)) = 0 OR upper(LVL4) = upper(?)) "+
									"and ( LVL5 IS NULL OR length(trim(LVL5)) = 0 OR upper(LVL5) = upper(?)) "+
									"order by NVL(attrib_n,0)");
			 stmt.setString(1,openData.get("LVL1"));
			 stmt.setString(2,openData.get("LVL2"));
			 stmt.setString(3,openData.get("LVL3"));
			 stmt.setString(4,openData.get("LVL4"));
			 stmt.setString(5,openData.get("LVL5"));
			 rs = stmt.executeQuery();
			 List names = new ArrayList();
			 while(rs.next())
			 {
				 names.add(rs.getString(1));
			 }
			 return names;
		 }
		 finally
		 {
			 ServletResponseUtils.closeResources(rs, stmt, dbc);
		 }
	 }

}
