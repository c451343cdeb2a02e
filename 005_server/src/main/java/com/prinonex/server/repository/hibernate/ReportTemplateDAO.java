/*
 * Stores report templates through the entity DAO base, stamping the updated date on every save or
 * update. It also checks whether any live report still uses a template. That check maps the
 * template to its report type through the template factory and then scans the reports of that
 * type.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.TemplateReportDefinition;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.TemplateDAO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ReportTemplateDAO extends EntityDAO<ReportTemplate> implements TemplateDAO {

	public ReportTemplateDAO(HibernateDAOFactory dbHelper) {
		super(dbHelper);
	}

    // =========================================================================
    // Template Methods
    // =========================================================================

    public boolean templateExists(String templateId) throws SQLException {
        // A template that is not found gives true, the same result as one that no report uses.
        ReportTemplate template = getById(templateId);
        if (template != null) {
            // Check in repository
            String templateType = ReportTemplateFactory.getInstance().getTemplateType(template);
            int reportType = ReportTemplateFactory.getInstance().getReportType(templateType);
            // Only non-deleted reports with a positive id and the template's report type are
            // scanned.
            List<ReportDetails> details = daoFactory.getRepMgr().queryList(ReportDetails.class,
                    "from ReportDetails r where r.id > 0 and r.deleted = false and r.type = ?", reportType);
            for (ReportDetails d : details) {
                TemplateReportDefinition t = d.getTemplateDefinition();
                // A single report whose definition holds this template id is enough to make the
                // result false.
                if (Utils.checkEquals(templateId, t.getTemplateId())) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public List<ReportTemplate> listTemplates(String templateType) throws SQLException {
        // The double cast widens the list of the class built for templateType to ReportTemplate;
        // findAll loads every row of that class.
        return (List<ReportTemplate>) (List<?>) daoFactory.getRepMgr().findAll(ReportTemplateFactory.getInstance().createTemplateClass(templateType));
    }

    public ReportTemplate getTemplate(String templateId, boolean checkDeleted) throws SQLException {
        // checkDeleted does not change the lookup.
        return getById(templateId);
    }

    /**
     * Every save stamps the updated date, as the native table stamps last_upd: the report client
     * names its cached copy of a template by it.
     */
    public String saveItem(ReportTemplate template) throws SQLException {
        template.setUpdatedDate(new Date());
        return super.saveItem(template);
    }

    public void updateItem(ReportTemplate template) throws SQLException {
        template.setUpdatedDate(new Date());
        super.updateItem(template);
    }

    public void saveTemplate(ReportTemplate template, boolean isUpdate) throws SQLException, IOException {
        // Goes through updateItem, so the updated date is stamped here too.
        updateItem(template);
    }
}
