package com.prinonex.server.repository.base;

import com.prinonex.common.ReportTemplate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * The Interface TemplateDAO.
 */
public interface TemplateDAO extends GenericDAO<ReportTemplate> {			
	
    
    /**
     * List templates.
     * 
     * @param templateType the template type
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ReportTemplate> listTemplates(String templateType) throws SQLException;    
           
    
    /**
     * Save template.
     * 
     * @param template the template
     * @param isUpdate the is update
     * @throws SQLException the SQL exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void saveTemplate(ReportTemplate template, boolean isUpdate) throws SQLException, IOException;

	
	
	/**
	 * Gets the template.
	 * 
	 * @param templateId the template id
	 * @param includeMeta the include meta
	 * @return the template
	 * @throws SQLException the SQL exception
	 */
	public ReportTemplate getTemplate(String templateId, boolean includeMeta) throws SQLException;
	
	
	/**
	 * Whether the template may be deleted (request 249, the admin's delete check): despite the
	 * name, true when no report uses it.
	 * 
	 * @param templateId the template id
	 * @return true if no report uses the template
	 * @throws SQLException the SQL exception
	 */
	public boolean templateExists(String templateId) throws SQLException;

}
