/*
 * Stores field format masks in the rpt_field_format table over Oracle, mostly for the default set
 * whose rpt_id is -1. Reads go through a commons-dbutils QueryRunner that maps aliased columns
 * onto FormatMask beans. Inserts, updates and deletes use plain prepared statements and commit
 * when ServletResponseUtils closes them. Rows are addressed by Oracle rowid, and a zero sequence
 * on save or update is replaced with the next value of format_mask_seq through countFormatMasks.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.FormatMask;
import com.prinonex.server.repository.base.FormatMaskDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

public class FieldFormatRepository extends OracleRepository implements FormatMaskDAO {

	public FieldFormatRepository(String sourceId) {
		super(sourceId);
	}

	@Override
	public void deleteById(String id) throws SQLException {
		deleteFormatMask(id);
	}

	@Override
	public FormatMask getById(String id) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FormatMask> listAll() throws SQLException {
		return listFormatMasks();
	}
	
	/**
	 * insertDefault and updateDefault pass -1 as the profile id; the DAO entry points saveItem and
	 * updateItem route through them.
	 */
	public String insertDefault(FormatMask formatMask) throws SQLException {
		return saveFormatMask("-1", formatMask);
	}

	public void updateDefault(FormatMask formatMask) throws SQLException {
		updateFormatMask("-1", formatMask);
	}

	public List<FormatMask> listFormatMasksByType(String profileId) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			// The column aliases must match FormatMask bean properties for BeanListHandler to fill
			// them: rowid, columnName, type, maskValue, extraInfo, sequence and group. Rows sort
			// by group ignoring case, then by seq, so groups "A" and "a" interleave by sequence.
			return (List<FormatMask>) runner.query(
					connection,
					"select rowid,field_name as columnName, field_type as \"type\", field_format as maskValue, mask as extraInfo,seq as \"sequence\",grp as \"group\" "
							+ "from rpt_field_format where rpt_id = ? order by upper(grp), seq",
					profileId, new BeanListHandler(FormatMask.class, new BasicRowProcessor()));
		} finally {
			// The connection is released in finally even when the query throws; no commit is
			// needed because only a select runs.
			releaseConnection(dbConnection);
		}
	}


	public List<FormatMask> listFormatMasks() throws SQLException {
		return listFormatMasksByType("-1");
	}

	public String saveFormatMask(String profileId, FormatMask mask) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement st = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			st = connection
					.prepareStatement("insert into rpt_field_format"
							+ "(rpt_id,vers, field_name, field_type, field_format, mask,seq,grp) "
							+ "values(?,?,?,?,?,?,?,?)");

			// rpt_id and vers are both bound to -1 here, so every row inserted by this method
			// belongs to the default set that listFormatMasks reads.
			st.setInt(1, -1);
			st.setInt(2, -1);
			st.setString(3, mask.getColumnName());
			st.setInt(4, mask.getType());
			st.setString(5, mask.getMaskValue());
			st.setString(6, mask.getExtraInfo());
			// A sequence of 0 means unset: the next format_mask_seq value is written back into the
			// mask object, so the caller sees the stored order after the call.
			if (mask.getSequence() == 0)
				mask.setSequence(countFormatMasks());
			st.setInt(7, mask.getSequence());
			st.setString(8, mask.getGroup());
			st.execute();
		} finally {
			// Closing with commit makes the insert permanent; the result set argument is null
			// because none was opened.
			ServletResponseUtils.closeResourcesWithCommit(null, st, connection, dbConnection);
		}

		// The insert returns no generated key, so callers always get null.
		return null;

	}

	public void updateFormatMask(String formatMaskId, FormatMask mask) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement st = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			st = connection
					.prepareStatement("update rpt_field_format set field_name = ?, field_type = ?, field_format = ?, mask = ?,seq=?, grp=? where rowid =?");
			st.setString(1, mask.getColumnName());
			st.setInt(2, mask.getType());
			st.setString(3, mask.getMaskValue());
			st.setString(4, mask.getExtraInfo());
			if (mask.getSequence() == 0)
				mask.setSequence(countFormatMasks());
			st.setInt(5, mask.getSequence());
			st.setString(6, mask.getGroup());
			// The target row is chosen by the mask's rowid, which listFormatMasksByType fills from
			// the rowid pseudo-column.
			st.setString(7, mask.getRowid());
			st.execute();
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, st, connection, dbConnection);
		}
	}

	/**
	 * Draws the next value of format_mask_seq from dual rather than counting rows; each call
	 * advances the sequence, and 0 comes back only if the query yields no row.
	 */
	public int countFormatMasks() throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = dbConnection.getOrOpenConnection().prepareStatement(
					"select format_mask_seq.nextval from dual");
			rs = st.executeQuery();
			int c = 0;
			while (rs.next())
				c = rs.getInt(1);
			return c;
		} finally {
			ServletResponseUtils.closeResources(rs, st, dbConnection);
		}
	}

	public void deleteFormatMask(String rowId) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement st = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			// Deletion is by rowid, the same key listFormatMasksByType returns and
			// updateFormatMask uses.
			st = connection.prepareStatement("delete from rpt_field_format where rowid =?");
			st.setString(1, rowId);
			st.execute();
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, st, connection, dbConnection);
		}
	}

	@Override
	public void updateItem(FormatMask o) throws SQLException {
		updateDefault(o);
	}

	@Override
	public String saveItem(FormatMask o) throws SQLException {
		return insertDefault(o);
	}
}
