/*
 * Reads and saves report treatments keyed by report id, splitting them by application type. Type
 * 10 rows are returned only by mapByTreatmentType, and every list method leaves them out. Per-user
 * lists return the user's own treatments plus those with sharing type 2. Saving goes through
 * insertTreatment or updateTreatment, which set the owner and report before saving. The generic
 * saveItem and listAll paths throw UnsupportedOperationException.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.TreatmentDAO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTreatmentDAO extends EntityDAO<ReportTreatment> implements TreatmentDAO {

	public ReportTreatmentDAO(HibernateDAOFactory dbHelper) {
		super(dbHelper);
	}

    // ======================================================================
    // Treatment Related Methods
    // ======================================================================

    public List<ReportTreatment> listByReport(String templateId) throws SQLException {
        // Returns treatments of every owner and sharing type for the report.
        return daoFactory.getRepMgr().queryList(ReportTreatment.class,
                "from ReportTreatment t where t.reportId = ? and t.applicationType <> 10",
                templateId);
    }

    public List<ReportTreatment> listDefaultTreatments(String templateId) throws SQLException {
        // Runs the same query as listByReport, then filters in memory; for rows with sharing types
        // 1, 2 and 2, the two rows with type 2 are returned.
        List<ReportTreatment> treatments = daoFactory.getRepMgr().queryList(ReportTreatment.class,
                "from ReportTreatment t where t.reportId = ? and t.applicationType <> 10",
                templateId);
        List<ReportTreatment> result = new ArrayList<ReportTreatment>();
        for (ReportTreatment treatment : treatments) {
            if (treatment.getSharingType() == 2) {
                result.add(treatment);
            }
        }

        return result;
    }

    public List<ReportTreatment> listByReportAndUser(String templateId, String username) throws SQLException {
        return daoFactory.getRepMgr().queryList(ReportTreatment.class,
                "from ReportTreatment t where t.reportId = ? and (t.user = ? OR t.sharingType = 2) and t.applicationType != 10",
                templateId, Utils.getString(username));
    }

    public Map<String, ReportTreatment> mapByTreatmentType(String templateId) throws SQLException {
        List<ReportTreatment> treatments = daoFactory.getRepMgr().queryList(ReportTreatment.class,
                "from ReportTreatment t where t.reportId = ? and t.applicationType = 10",
                templateId);
        Map<String, ReportTreatment> map = new HashMap<String, ReportTreatment>();

        for (ReportTreatment treatment : treatments) {
            // Keys are the treatment type as a string; if two rows share a type, the one read
            // later replaces the earlier one.
            map.put(String.valueOf(treatment.getTreatmentType()), treatment);
        }

        return map;
    }

    @Override
    public List<ReportTreatment> listAll() throws SQLException {
        throw new UnsupportedOperationException();
    }

    public List<ReportTreatment> listAllForReport(String user) throws SQLException {
        // Covers all reports. Ordering by report id, then sharing type, then name keeps each
        // report's treatments together.
        return daoFactory.getRepMgr().queryList(ReportTreatment.class,
                "from ReportTreatment t where t.applicationType != 10 and (t.user = ? OR t.sharingType = 2) order by t.reportId, t.sharingType asc, t.treatmentName",
                Utils.getString(user));
    }

    public String saveTreatmentDirect(ReportTreatment treatment) throws SQLException {
        // Method should not be used
        throw new UnsupportedOperationException();
    }

    public String insertTreatment(String reportId, String username, ReportTreatment treatment) throws SQLException, IOException {
        // The given username and reportId overwrite whatever owner and report the treatment
        // carries before the save.
        treatment.setUser(username);
        treatment.setReportId(reportId);
        // The id is read from the entity that saveEntity returns.
        return daoFactory.getRepMgr().saveEntity(treatment).getTreatmentId();
    }

    public void updateTreatment(String reportId, String username, ReportTreatment treatment) throws SQLException, IOException {
        treatment.setUser(username);
        treatment.setReportId(reportId);
        // Uses the same saveEntity call as insertTreatment but returns no id.
        daoFactory.getRepMgr().saveEntity(treatment);
    }

    @Override
    public String saveItem(ReportTreatment obj) throws SQLException {
        // Always throws, because saveTreatmentDirect throws UnsupportedOperationException.
        return saveTreatmentDirect(obj);
    }
}
