/*
 * Reads and writes report treatment rows in rpt_treatments over a connection taken from the
 * inherited data source. Summary listings fill ReportTreatment objects from scalar columns only.
 * getById and mapByTreatmentType also read the trt_detail BLOB, decompress it, and hand the text
 * with the type to ReportTreatment.decode. Inserts and updates call the treatment_maint procedure
 * with the BLOB bound as null, then writeDetail compresses the serialized treatment and streams it
 * into that row's locked BLOB on the same connection. Each public method releases its resources in
 * a finally block, so cleanup also runs when a statement throws.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.TreatmentDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * JDBC DAO for the {@link ReportTreatment} objects. Supports two types of
 * loading of the report treatments: either a list of treatment summaries or
 * one treatment with all details using the {@link #getById(String)} method.
 */
public class OracleTreatmentRepository extends OracleRepository implements
		TreatmentDAO {
	/**
	 * @param sourceName data source name
	 */
	public OracleTreatmentRepository(String sourceName) {
		super(sourceName);
	}

	/**
	 * The deletion is matched on treatment_id alone; cleanup goes through closeResourcesWithCommit
	 * in the finally block, which runs whether or not the statement succeeds.
	 */
	public void deleteById(String id) throws SQLException {
		DatabaseConnection conn = getConnection();
		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = conn.getOrOpenConnection();
			ps = con.prepareStatement("DELETE from rpt_treatments where treatment_id = ?");
			ps.setString(1, id);
			ps.executeQuery();
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, ps, con, conn);
		}
	}

	/**
	 * Returns null when no row matches; otherwise the scalar columns are copied onto the decoded
	 * object after decode, overriding any values decode set for those fields.
	 */
	public ReportTreatment getById(String id) throws SQLException {
		DatabaseConnection conn = getConnection();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rSet = null;
		ReportTreatment at = null;

		try {
			con = conn.getOrOpenConnection();
			ps = con.prepareStatement("SELECT treatment_id, rpt_id,user_id,trt_name, trt_type,trt_detail,appl_type,attrib1 "
					+ "from rpt_treatments where treatment_id = ?");
			ps.setString(1, id);
			rSet = ps.executeQuery();

			if (rSet != null && rSet.next()) {
				// Column 5 (trt_type) both selects how decode builds the object and is stored
				// again as treatmentType below.
				int type = rSet.getInt(5);
				Blob b = rSet.getBlob(6);
				// Blob.getBytes positions start at 1; the int cast limits a readable detail to
				// lengths that fit in an int. new String uses the platform charset, matching
				// data.getBytes() in writeDetail.
				byte[] data = Utils.decompress(b.getBytes(1, (int) b.length()));
				at = ReportTreatment.decode(type, new String(data));
				at.setTreatmentId(rSet.getString(1));
				at.setReportId(rSet.getString(2));
				at.setUser(rSet.getString(3));
				at.setTreatmentName(rSet.getString(4));
				at.setTreatmentType(rSet.getInt(5));
				at.setApplicationType(rSet.getInt(7));
				at.setSharingType(rSet.getInt(8));
			}
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(rSet, ps, con, conn);
		}

		return at;
	}

	/**
	 * Always throws, so callers must use the report- or user-scoped listings.
	 */
	public List<ReportTreatment> listAll() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Column aliases match ReportTreatment property names so BeanListHandler can map rows by name;
	 * "user" is quoted because USER is an Oracle reserved word. Rows with appl_type 10 are left
	 * out, and trt_detail is not read, so no decoded data is attached.
	 */
	public List<ReportTreatment> listByReport(String reportId)
			throws SQLException {
		DatabaseConnection conn = getConnection();

		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance()
					.createQueryRunner();

			String sql = "select treatment_id as treatmentId,user_id as \"user\",trt_type as treatmentType,trt_name as treatmentName,"
					+ "attrib1 as sharingType,appl_type as applicationType"
					+ ",rpt_id as reportId from rpt_treatments where rpt_id = ? and appl_type <> 10";

			return (List<ReportTreatment>) runner.query(con, sql, reportId,
					new BeanListHandler(ReportTreatment.class,
							new BasicRowProcessor()));
		} finally {
			// QueryRunner closes its own statement and result set, so only the connection wrapper
			// needs releasing here.
			releaseConnection(conn);
		}
	}

	/**
	 * Runs the same query as listByReport and keeps only the rows whose sharingType is 2, so rows
	 * with attrib1 values 1, 2, 2 yield two treatments.
	 */
	public List<ReportTreatment> listDefaultTreatments(String reportId)
			throws SQLException {
		DatabaseConnection conn = getConnection();

		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance()
					.createQueryRunner();

			String sql = "select treatment_id as treatmentId,user_id as \"user\",trt_type as treatmentType,trt_name as treatmentName,"
					+ "attrib1 as sharingType,appl_type as applicationType"
					+ ",rpt_id as reportId from rpt_treatments where rpt_id = ? and appl_type <> 10";

			List<ReportTreatment> list = (List<ReportTreatment>) runner.query(
					con, sql, reportId,
					new BeanListHandler(ReportTreatment.class,
							new BasicRowProcessor()));

			List<ReportTreatment> defList = new ArrayList<ReportTreatment>();
			for (ReportTreatment rt : list) {
				if (rt.getSharingType() == 2) {
					defList.add(rt);
				}
			}
			return defList;
		} finally {
			releaseConnection(conn);
		}
	}

	/**
	 * Returns the user's own treatments plus every row with attrib1 = 2, ordered by attrib1, then
	 * type, then name.
	 */
	public List<ReportTreatment> listByReportAndUser(String repId, String user)
			throws SQLException {
		DatabaseConnection conn = getConnection();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rSet = null;

		try {
			con = conn.getOrOpenConnection();
			ps = con.prepareStatement("SELECT treatment_id, trt_name, trt_type,appl_type,attrib1 from rpt_treatments "
					+ "where rpt_id = ? and appl_type != 10 and (user_id = ? OR attrib1 = 2) order by attrib1 asc, trt_type, trt_name");
			ps.setString(1, repId);
			ps.setString(2, user);

			rSet = ps.executeQuery();
			List<ReportTreatment> li = new ArrayList<ReportTreatment>();

			while (rSet.next()) {
				int type = rSet.getInt(3);
				// decode is given no detail text, only the type; a row whose type decode returns
				// null for is skipped instead of added.
				ReportTreatment at = ReportTreatment.decode(type, null);
				if (at == null)
					continue;

				at.setTreatmentId(rSet.getString(1));
				at.setTreatmentName(rSet.getString(2));
				at.setTreatmentType(type);

				int appType = rSet.getInt(4);
				// getInt returns 0 for SQL NULL, so both a NULL and a stored 0 become application
				// type 13; likewise sharing type 0 or NULL becomes 1 below.
				if (appType == 0)
					at.setApplicationType(13);
				else
					at.setApplicationType(appType);

				int sharType = rSet.getInt(5);
				if (sharType == 0)
					at.setSharingType(1);
				else
					at.setSharingType(sharType);

				li.add(at);
			}
			return li;
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(rSet, ps, con, conn);
		}
	}

	/**
	 * Spans every report rather than one, grouping rows by rpt_id first; apart from that it
	 * mirrors listByReportAndUser and also sets reportId from column 6.
	 */
	public List<ReportTreatment> listAllForReport(String user)
			throws SQLException {
		DatabaseConnection conn = getConnection();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rSet = null;

		try {
			con = conn.getOrOpenConnection();
			ps = con.prepareStatement("SELECT treatment_id, trt_name, trt_type,appl_type,attrib1, rpt_id from rpt_treatments "
					+ "where appl_type != 10 and (user_id = ? OR attrib1 = 2) order by rpt_id, attrib1 asc, trt_type, trt_name");
			ps.setString(1, user);

			rSet = ps.executeQuery();
			List<ReportTreatment> li = new ArrayList<ReportTreatment>();

			while (rSet.next()) {
				int type = rSet.getInt(3);
				ReportTreatment at = ReportTreatment.decode(type, null);
				if (at == null)
					continue;

				at.setTreatmentId(rSet.getString(1));
				at.setTreatmentName(rSet.getString(2));
				at.setTreatmentType(rSet.getInt(3));

				int appType = rSet.getInt(4);
				if (appType == 0)
					at.setApplicationType(13);
				else
					at.setApplicationType(appType);

				int sharType = rSet.getInt(5);
				if (sharType == 0)
					at.setSharingType(1);
				else
					at.setSharingType(sharType);

				at.setReportId(rSet.getString(6));

				li.add(at);
			}
			return li;
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(rSet, ps, con, conn);
		}
	}

	/**
	 * Always throws; saveItem creates treatments through insertTreatment instead.
	 */
	public String create(ReportTreatment entity) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Add a serialized ReportTreatment to the report
	 * 
	 * @param reportId
	 *            report id
	 * @param user
	 *            user login
	 * @param at
	 *            report treatment
	 * @return ID of this treatment
	 * @throws SQLException
	 * @throws IOException
	 */
	public String insertTreatment(String reportId, String user, ReportTreatment at)
			throws SQLException, IOException {
		DatabaseConnection conn = getConnection();
		CallableStatement st = null;
		String id = null;

		try {
			Connection con = conn.getOrOpenConnection();
			// All 14 placeholders must be bound: 1 is the operation code, 2 the OUT integer id, 3
			// to 7 report, user, type, application type and name, 8 the detail BLOB (null here), 9
			// sharing type, 10 to 12 null VARCHARs and 13 to 14 null INTEGERs.
			st = con.prepareCall("{call treatment_maint(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			id = null;
			st.setString(3, reportId);
			st.setString(4, user);
			st.setInt(5, at.getTreatmentType());
			st.setInt(6, at.getApplicationType());
			st.setString(7, at.getTreatmentName());
			id = at.getTreatmentId();
			st.setString(1, "I");
			st.registerOutParameter(2, Types.INTEGER);
			st.setNull(8, Types.BLOB);
			st.setInt(9, at.getSharingType());

			for (int i = 10; i <= 12; i++)
				st.setNull(i, Types.VARCHAR);

			for (int i = 13; i <= 14; i++)
				st.setNull(i, Types.INTEGER);

			st.execute();

			// The id read from the entity earlier is replaced by the procedure's OUT value, so the
			// returned id and the BLOB target are the ones the procedure assigned.
			id = st.getString(2);

			String data = null;

			// Raw getData text takes precedence; only when it is null is the treatment serialized
			// with encode().
			if (at.getData() != null)
				data = at.getData();
			else
				data = at.encode();

			writeDetail(con, id, data);

		} finally {
			// Only the callable statement and wrapper are released here; the detail write handles
			// its own statement and result set in writeDetail.
			ServletResponseUtils.closeResources(null, st, conn);
		}

		return id;
	}

	/**
	 * Updates a serialized ReportTreatment for the report
	 * 
	 * @param reportId
	 *            report id
	 * @param user
	 *            user login
	 * @param at
	 *            report treatment
	 * @throws SQLException
	 * @throws IOException
	 */
	public void updateTreatment(String reportId, String user, ReportTreatment at)
			throws SQLException, IOException {
		DatabaseConnection conn = getConnection();
		CallableStatement st = null;
		String id = null;

		try {
			Connection con = conn.getOrOpenConnection();
			st = con.prepareCall("{call treatment_maint(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			id = null;
			st.setString(3, reportId);
			st.setString(4, user);
			st.setInt(5, at.getTreatmentType());
			st.setInt(6, at.getApplicationType());
			st.setString(7, at.getTreatmentName());
			id = at.getTreatmentId();
			// Operation "U" binds parameter 2 as an input holding the existing id;
			// Integer.parseInt throws NumberFormatException before execute if the id is not
			// numeric text.
			st.setString(1, "U");
			st.setInt(2, Integer.parseInt(at.getTreatmentId()));
			st.setNull(8, Types.BLOB);
			st.setInt(9, at.getSharingType());

			for (int i = 10; i <= 12; i++)
				st.setNull(i, Types.VARCHAR);

			for (int i = 13; i <= 14; i++)
				st.setNull(i, Types.INTEGER);

			st.execute();

			String data = null;

			if (at.getData() != null)
				data = at.getData();
			else
				data = at.encode();

			// The detail is rewritten under the entity's existing id, since the update produces no
			// new id.
			writeDetail(con, id, data);

		} finally {
			ServletResponseUtils.closeResources(null, st, conn);
		}
	}

	/**
	 * Changes only name, application type and sharing type; trt_type and the detail BLOB stay as
	 * stored.
	 */
	public void updateSummary(ReportTreatment e) throws SQLException {

		DatabaseConnection conn = getConnection();
		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = conn.getOrOpenConnection();
			ps = con.prepareStatement("UPDATE rpt_treatments set trt_name = ?, appl_type= ?,attrib1= ? "
					+ "where treatment_id = ?");

			ReportTreatment rt = e;
			ps.setString(1, rt.getTreatmentName());
			ps.setInt(2, rt.getApplicationType());
			ps.setInt(3, rt.getSharingType());
			ps.setString(4, rt.getTreatmentId());

			ps.execute();
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, ps, con, conn);
		}
	}

	/**
	 * Retrieve map of general treatments for given report keyed by treatment
	 * type
	 * 
	 * @param reportId
	 *            report id
	 * @return map of general treatments
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ReportTreatment> mapByTreatmentType(String reportId)
			throws SQLException {
		// Loads only appl_type 10 rows, with decoded detail. reportId is passed through
		// Integer.valueOf, so non-numeric text throws NumberFormatException.
		DatabaseConnection conn = getConnection();

		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance()
					.createQueryRunner();

			String sql = "SELECT treatment_id, rpt_id,user_id,trt_name, trt_type,trt_detail,appl_type,attrib1 from rpt_treatments "
					+ "where rpt_id = ? and appl_type = 10";

			return (Map<String, ReportTreatment>) runner.query(con, sql,
					Integer.valueOf(reportId), new ResultSetHandler() {
						@Override
						public Object handle(ResultSet rs) throws SQLException {
							Map<String, ReportTreatment> map = new HashMap<String, ReportTreatment>();
							while (rs != null && rs.next()) {
								int type = rs.getInt(5);
								Blob b = rs.getBlob(6);
								byte[] data = Utils.decompress(b.getBytes(1,
										(int) b.length()));
								ReportTreatment at = ReportTreatment.decode(
										type, new String(data));
								at.setTreatmentId(rs.getString(1));
								at.setReportId(rs.getString(2));
								at.setUser(rs.getString(3));
								at.setTreatmentName(rs.getString(4));
								at.setTreatmentType(rs.getInt(5));
								at.setApplicationType(rs.getInt(7));
								at.setSharingType(rs.getInt(8));
								
								// Keys are the treatment type as text; two rows of the same type
								// leave only the one read later in the map.
								map.put(String.valueOf(at.getTreatmentType()),
										at);
							}
							return map;
						}
					});
		} finally {
			releaseConnection(conn);
		}
	}

	/* ----------------------------- internal methods ------------------------------- */

	/*
	 * Saved data is compressed before it is written to the BLOB
	 */
	private void writeDetail(Connection con, String id, String data)
			throws SQLException, IOException {
		// The row must already exist: if the SELECT finds nothing, no bytes are written and no
		// error is raised.
		PreparedStatement ps = null;
		ResultSet rSet = null;

		try {
			byte[] compressedData = null;

			// The FOR UPDATE row lock and the writable LOB locator last only within a transaction,
			// so auto-commit is switched off before the SELECT.
			con.setAutoCommit(false);
			// Null data becomes an empty array, so the stream write below writes zero bytes.
			compressedData = data == null ? new byte[0] : Utils
					.compress(data.getBytes());

			ps = con.prepareStatement("SELECT trt_detail from rpt_treatments "
					+ "where treatment_id = ? for update");
			ps.setString(1, id);
			rSet = ps.executeQuery();

			if (rSet.next()) {
				// The cast to oracle.sql.BLOB ties this method to the Oracle driver, whose BLOB
				// supplies getBinaryOutputStream.
				BLOB b1 = (BLOB) rSet.getBlob(1);
				OutputStream os = b1.getBinaryOutputStream();
				os.write(compressedData, 0, compressedData.length);
				os.close();
			}
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(rSet, ps, con, null);
		}
	}

	/**
	 * Delegates to updateSummary, so only summary columns change and the detail BLOB is left as
	 * stored.
	 */
	public void updateItem(ReportTreatment entity) throws SQLException {
		updateSummary(entity);
	}

	/**
	 * An IOException from compression or the BLOB write is rethrown as an SQLException carrying
	 * only its message.
	 */
	public String saveItem(ReportTreatment entity) throws SQLException {
		try {
			return insertTreatment(entity.getReportId(), entity.getUser(), entity);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}
}
