package com.prinonex.server.repository.base;

import com.prinonex.common.ReportTreatment;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The Interface TreatmentDAO.
 */
public interface TreatmentDAO extends GenericDAO<ReportTreatment> {
			
	/**
	 * Insert treatment.
	 * 
	 * @param reportId the report id
	 * @param username the username
	 * @param rt the rt
	 * @return the string
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	String insertTreatment(String reportId, String username, ReportTreatment rt) throws SQLException, IOException;
	
			
	/**
	 * Update treatment.
	 * 
	 * @param reportId the report id
	 * @param username the username
	 * @param rt the rt
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void updateTreatment(String reportId, String username, ReportTreatment rt) throws SQLException, IOException;
	
    /**
     * List by report.
     * 
     * @param qry the qry
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ReportTreatment> listByReport(String qry) throws SQLException;
    
    
    /**
     * List default treatments.
     * 
     * @param username the username
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ReportTreatment> listDefaultTreatments(String username) throws SQLException;
            
	/**
	 * List treatments.
	 * 
	 * @param reportId the report id
	 * @param username the username
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<ReportTreatment> listByReportAndUser(String reportId, String username) throws SQLException;    
	

	/**
	 * List all for report.
	 * 
	 * @param reportId the report id
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<ReportTreatment> listAllForReport(String reportId) throws SQLException;    


	/**
	 * Map by treatment type.
	 * 
	 * @param qry the qry
	 * @return the map
	 * @throws SQLException the SQL exception
	 */
	public Map<String, ReportTreatment> mapByTreatmentType(String qry) throws SQLException; 
    
    
}
