/*
 * Stores report templates in rpt_template, with metadata columns and the template bytes in a BLOB.
 * insertTemplate inserts a row with an empty BLOB and reads the new id from the sequence on the
 * same connection. It then calls writeTemplateData, which locks that row and streams the bytes
 * into the BLOB before the caller commits. saveTemplate updates the metadata and can rewrite the
 * BLOB the same way. Reads build the right template subclass through ReportTemplateFactory from
 * the stored type code, and saveItem, updateItem, getById and listAll delegate to these methods.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.TemplateDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class OracleReportTemplateRepository extends OracleRepository implements TemplateDAO {

	public OracleReportTemplateRepository(String connId) {
		super(connId);
	}

	@Override
	public void deleteById(String id) throws SQLException {
		DatabaseConnection dc = getConnection();

		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = dc.getConnection();
			ps = con.prepareStatement("delete from rpt_template where template_id =?");
			ps.setString(1, id);
			ps.execute();
		} finally {
			ServletResponseUtils.closeResources(null, ps, con, dc);
		}
	}

	/**
	 * Delegates with a null type, so the template with id -1 is excluded.
	 */
	public List<ReportTemplate> listAll() throws SQLException {
		return listTemplates(null);
	}

	@Override
	public List<ReportTemplate> listTemplates(String type) throws SQLException {
		DatabaseConnection dc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Connection con = dc.getConnection();
			// without a type, the template with id -1 is left out of the list
			if (type == null) {
				ps = con.prepareStatement("select rowid, templ_type,template_id, template_name, template_desc, last_upd from rpt_template where template_id != -1");
			} else {
				ps = con.prepareStatement("select rowid, templ_type,template_id, template_name, template_desc, last_upd from rpt_template where templ_type = ?");
				ps.setString(1, type);
			}
			rs = ps.executeQuery();
			List<ReportTemplate> tl = new ArrayList<ReportTemplate>();
			while (rs.next()) {
				// The factory picks the concrete template class from the templ_type column before
				// the shared fields are filled in.
				ReportTemplate r = ReportTemplateFactory.getInstance()
						.createTemplate(rs.getString(2));
				r.setRowid(rs.getString(1));
				r.setId(rs.getString(3));
				r.setName(rs.getString(4));
				r.setDescription(rs.getString(5));
				r.setUpdatedDate(rs.getTimestamp(6));
				tl.add(r);
			}
			return tl;
		} finally {
			ServletResponseUtils.closeResources(rs, ps, dc);
		}
	}

	public String insertTemplate(ReportTemplate r) throws SQLException {
		DatabaseConnection dc = getConnection();
		try {
			Connection con = dc.getConnection();
			PreparedStatement ps = null;
			try {
				// EMPTY_BLOB() gives the row a BLOB locator, which writeTemplateData later selects
				// for update and writes into.
				ps = con.prepareStatement("INSERT INTO rpt_template(template_name, templ_type, template_desc, template_obj) VALUES(?,?,?,EMPTY_BLOB())");
				ps.setString(1, r.getName());
				ps.setString(2, ReportTemplateFactory.getInstance()
						.getTemplateType(r));
				ps.setString(3, r.getDescription());
				ps.execute();
			} finally {
				DbUtils.close(ps);
			}
			String id = null;
			PreparedStatement ps1 = null;
			ResultSet rs1 = null;
			try {
				// currval returns the value most recently drawn from rpt_template_seq in this
				// session, so it is read on the same connection right after the insert and taken
				// as the new row's id.
				ps1 = con.prepareStatement("select rpt_template_seq.currval from dual");
				rs1 = ps1.executeQuery();
				rs1.next();
				id = rs1.getString(1);
			} finally {
				ServletResponseUtils.closeResources(rs1, ps1, null);
			}
			r.setId(id);
			// Bytes are written only when data is non-empty; otherwise the row keeps its empty
			// BLOB.
			if(r.getData()!=null && r.getData().length!=0){
				try {
					writeTemplateData(con, r);
				} catch (IOException e) {
					LogManager.logError("Error insert template", e);
					// The IOException is rethrown as a SQLException carrying only its message.
					throw new SQLException(e.getMessage());
				}
			}
			// A single commit covers the insert and any BLOB write made on this connection.
			con.commit();
			return id;
		} finally {
			releaseConnection(dc);
		}
	}

	private void writeTemplateData(Connection con, ReportTemplate r) throws SQLException, IOException{	
		// Autocommit is turned off so the FOR UPDATE row lock and the BLOB writes stay in one
		// transaction until the caller commits.
		con.setAutoCommit(false);
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		try {
			ps1 = con.prepareStatement("select template_obj from rpt_template where template_id = ? for update");
			ps1.setString(1, r.getId());
			rs1 = ps1.executeQuery();
			// If no row has this id, nothing is written and no error is raised.
			if (rs1.next()) {
				// The cast to the Oracle driver's BLOB type gives access to trim and
				// getBinaryOutputStream.
				final oracle.sql.BLOB b = (oracle.sql.BLOB) rs1.getBlob(1);
				byte[] data = r.getData();
				// Truncating to zero first means shorter new data leaves no old bytes at the end.
				b.trim(0);
				OutputStream os = b.getBinaryOutputStream();
				os.write(data, 0, data.length);
				os.close();
			}
		} finally {
			ServletResponseUtils.closeResources(rs1, ps1, con, null);
		}
	}
	
	/**
	 * Always asks saveTemplate to write the data, and wraps an IOException as a SQLException.
	 */
	public void updateTemplate(ReportTemplate r) throws SQLException {
		try {
			saveTemplate(r, true);
		} catch (IOException e) {
			LogManager.logError("Template", e);
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public void saveTemplate(ReportTemplate r, boolean writeDataToDatabase) throws SQLException, IOException {
		DatabaseConnection dc = getConnection();
		try {
			Connection con = dc.getConnection();
			PreparedStatement ps = null;
			try {
				ps = con.prepareStatement("UPDATE rpt_template "+
				"set template_name = ?, "+
				" templ_type = ?, "+
				"template_desc = ? "+
				"where template_id = ?");
				ps.setString(1, r.getName());
				ps.setString(2, ReportTemplateFactory.getInstance().getTemplateType(r));
				ps.setString(3, r.getDescription());
				ps.setString(4, r.getId());
				ps.execute();
			} finally {
				DbUtils.close(ps);
			}
			LogManager.logDebug("after update report template");
			// The BLOB is rewritten only when the flag is true and the data is non-empty;
			// otherwise only the name, type and description change.
			if (r.getData() != null && r.getData().length != 0 && writeDataToDatabase) {
				LogManager.logDebug("before update data included");
				writeTemplateData(con, r);
			}
			con.commit();
		} finally {
			releaseConnection(dc);
		}
	}
	

	public ReportTemplate getById(String p) throws SQLException {
		return getTemplate(p, true);
	}

	@Override
	public ReportTemplate getTemplate(String id, boolean loadObject) throws SQLException {
		// A null or empty id, or "-1", returns null without querying the database.
		if (Utils.checkNullEmpty(id) || id.equals("-1"))
			return null;

		DatabaseConnection dc = getConnection();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = dc.getConnection();
			ps = con.prepareStatement("select template_name, templ_type, template_desc, template_obj, last_upd from rpt_template where template_id = ?");
			ps.setString(1, id);
			rs = ps.executeQuery();
			ReportTemplate r = null;
			// When no row matches, r stays null and null is returned.
			if (rs.next()) {
				r = ReportTemplateFactory.getInstance().createTemplate(rs.getString(2));
				r.setId(id);
				r.setName(rs.getString(1));
				r.setDescription(rs.getString(3));
				if(loadObject){
					Blob b = rs.getBlob(4);
					// Blob positions start at 1, so this reads the whole BLOB into the data array;
					// when loadObject is false, the data is left unset.
					r.setData(b.getBytes(1,(int)b.length()));
				}
				r.setUpdatedDate(rs.getTimestamp(5));
			}
			return r;
		} finally {
			ServletResponseUtils.closeResources(rs, ps, con, dc);
		}
	}

	@Override
	public boolean templateExists(String id) throws SQLException {
		// Answers from the metadata repository's isUnreferenced check with the code "TM", without
		// querying rpt_template here.
		return getMetadata().isUnreferenced("TM", id);
	}

	@Override
	public void updateItem(ReportTemplate r) throws SQLException {
		updateTemplate(r);
	}

	@Override
	public String saveItem(ReportTemplate r) throws SQLException {
		return insertTemplate(r);
	}

}
