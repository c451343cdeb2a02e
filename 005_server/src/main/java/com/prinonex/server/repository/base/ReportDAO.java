package com.prinonex.server.repository.base;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The Interface ReportDAO.
 */
public interface ReportDAO {
    
	/**
	 * Gets the report details.
	 * 
	 * @param qry the qry
	 * @param sessionUser the session user
	 * @return the report details
	 * @throws SQLException the SQL exception
	 */
	public ReportDetails getReportDetails(String qry, String sessionUser) throws SQLException;
	

	/**
	 * Gets the admin report details.
	 * 
	 * @param qry the qry
	 * @param sessionUser the session user
	 * @return the admin report details
	 * @throws SQLException the SQL exception
	 */
	public AdminReportDetails getAdminReportDetails(String qry, String sessionUser) throws SQLException;
	
	/**
	 * Save admin report.
	 * 
	 * @param qry the qry
	 * @param details the details
	 * @return the string[]
	 * @throws SQLException the SQL exception
	 */
	public String[] saveAdminReport(String qry, AdminReportDetails details) throws SQLException;	
	
	/**
	 * List report items.
	 * 
	 * @param username the username
	 * @param filterSQL the filter sql
	 * @param filterCols the filter cols
	 * @param thumbType the thumb type
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<ReportItem> listReportItems(String username, String filterSQL, List<String> filterCols, int thumbType) throws SQLException;
	
	/**
	 * List admin report items.
	 * 
	 * @param filterSQL the filter sql
	 * @param thumbType the thumb type
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<AdminReportItem> listAdminReportItems(String filterSQL, int thumbType) throws SQLException;
	
		
	/**
	 * Report exists.
	 * 
	 * @param reportId the report id
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	public boolean reportExists(String reportId) throws SQLException;
	
	
	/**
	 * Deletes the report.
	 * 
	 * @param reportId the report id
	 * @param cascade whether the child reports go with it
	 * @return the error message, or null
	 * @throws SQLException the SQL exception
	 */
	public String deleteReport(String reportId, boolean cascade) throws SQLException;	
	
	
	/**
	 * Moves the report one place up or down among its siblings.
	 * 
	 * @param reportId the report id
	 * @param up whether it moves up
	 * @return the error message, or null
	 * @throws SQLException the SQL exception
	 */
	public String moveReport(String reportId, boolean up) throws SQLException;	
	
	
	/**
	 * Query report data.
	 * 
	 * @param qry the qry
	 * @param dataSourceName the data source name
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<List<String>> queryReportData(String qry, String dataSourceName) throws SQLException;
	
	/**
	 * Check report access.
	 * 
	 * @param qry the qry
	 * @param roles the roles
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	public boolean checkReportAccess(String qry, List<String> roles) throws SQLException;	
	

	/**
	 * Gets the report owner.
	 * 
	 * @param rid the rid
	 * @return the report owner
	 * @throws SQLException the SQL exception
	 */
	public String getReportOwner(String rid) throws SQLException;
	
	
	/**
	 * Gets the report matrix.
	 * 
	 * @param qry the qry
	 * @return the report matrix
	 * @throws SQLException the SQL exception
	 */
	public String[][] getReportMatrix(List<String> qry) throws SQLException;
	
	
	/**
	 * List report names.
	 * 
	 * @param folder the folder
	 * @param topic the topic
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listReportNames(String folder, String topic) throws SQLException;
    

	/**
	 * List report folders.
	 * 
	 * @param qry the qry
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listReportFolders(String qry) throws SQLException;
    

	/**
	 * List report ids.
	 * 
	 * @param qry the qry
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listReportIds(String qry) throws SQLException;    
	

	/**
	 * Gets the report path.
	 * 
	 * @param reportId the report id
	 * @return the report path
	 * @throws SQLException the SQL exception
	 */
	public String getReportPath(String reportId) throws SQLException;
	

	/**
	 * Gets the report label.
	 * 
	 * @param qry the qry
	 * @param selectType the select type
	 * @return the report label
	 * @throws SQLException the SQL exception
	 */
	public String getReportLabel(String qry, String selectType) throws SQLException;
	
	
	/**
	 * Gets the report properties.
	 * 
	 * @param qry the qry
	 * @param singleTask the single task
	 * @return the report properties
	 * @throws SQLException the SQL exception
	 */
	public Map<String, String> getReportProperties(String qry, boolean singleTask) throws SQLException;		
			
		
	/**
	 * Refresh reports.
	 * 
	 * @throws SQLException the SQL exception
	 */
	public void refreshReports() throws SQLException;	
	
	
	/**
	 * Replace report columns.
	 * 
	 * @param qry the qry
	 * @param colNames the col names
	 * @param colTypes the col types
	 * @throws SQLException the SQL exception
	 */
	public void replaceReportColumns(String qry, List<String> colNames, List<String> colTypes) throws SQLException;	

		
	/**
	 * Count reports by type.
	 * 
	 * @param ntype the ntype
	 * @return the int
	 * @throws SQLException the SQL exception
	 */
	int countReportsByType(int ntype) throws SQLException;
	
	/**
	 * Gets the composite reports that hold the report as a member.
	 * 
	 * @param reportId the report id
	 * @return the composite report ids
	 * @throws SQLException the SQL exception
	 */
	public List<String> getCompositeReports(String reportId) throws SQLException;
	
	

}
