package com.prinonex.server.reporter;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.NamedCache;
import com.prinonex.server.servlet.ServerManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class TreatmentManager.
 */
public class TreatmentManager {

	/** The manager instance. */
	private static TreatmentManager instance = new TreatmentManager();

	/**
	 * Gets the single instance of TreatmentManager.
	 * 
	 * @return single instance of TreatmentManager
	 */
	public static TreatmentManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Save treatment.
	 * 
	 * @param environment the environment
	 * @param reportId the report id
	 * @param rt the rt
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void saveTreatment(String environment, String reportId, ReportTreatment rt) throws SQLException, IOException {    	
		
		// Look up the existing treatment of the same type
		ReportTreatment otreat = getTreatmentMap(environment, reportId).get(String.valueOf(rt.getTreatmentType()));
		
		// Delete, insert or update treatment
		if (Utils.checkNullEmpty(rt.encode())){			
			// An empty encoding means the treatment holds no settings, so any stored row of the
			// same type is removed rather than saved blank.
			if (otreat != null)			
				deleteTreatment(environment, otreat.getTreatmentId());			
		} else if (otreat == null){
			persistTreatment(environment, "InsertControlType", null, reportId, rt);
		} else {
			// The update reuses the stored id so the existing row of this type is overwritten
			// instead of a second one being inserted.
			rt.setTreatmentId(otreat.getTreatmentId());
			// The username is passed as null, so the insert and update run without a user.
			persistTreatment(environment, "UpdateControlType", null, reportId, rt);
		}
		
		// Invalidate cache after report modification
		NamedCache.getInstance(environment).invalidateKey(reportId);  
	}
	
	/**
	 * Persist treatment.
	 * 
	 * @param environment the environment
	 * @param controlType the control type
	 * @param username the username
	 * @param reportId the report id
	 * @param rt the rt
	 * @return the object
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public Object persistTreatment(String environment, String controlType, String username, String reportId, ReportTreatment rt) throws SQLException, IOException {    	
		String id = null;

		// Any control type other than insert or update does no write, but the cache is still
		// invalidated and null is returned.
		if (controlType.equals("InsertControlType")){
			// Only an insert yields an id; an update returns null.
			id = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().insertTreatment(reportId, username, rt);
		} else if (controlType.equals("UpdateControlType")){
			ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().updateTreatment(reportId, username, rt);      			
		}

		// Invalidate cache after report modification
		NamedCache.getInstance(environment).invalidateKey(reportId);  
		// saveTreatment invalidates the same key again after this call, so a save clears the cache
		// entry twice.
		return id;        

	}
	
	/**
	 * Group by report.
	 * 
	 * @param environment the environment
	 * @param qry the qry
	 * @return the map
	 * @throws SQLException the SQL exception
	 */
	public Map<String, List<ReportTreatment>> groupByReport(String environment, String qry) throws SQLException{

		// Fetch report treatments
		List<ReportTreatment> treats = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().listAllForReport(qry);        	
		// The result maps each report id to its treatments, kept in the order the DAO returned
		// them; an empty result gives an empty map.
		Map<String, List<ReportTreatment>> tmap = new HashMap<String, List<ReportTreatment>>();
		int sz = treats.size();

		// Group by report
		for (int i = 0; i < sz; i++) {
			ReportTreatment rt = treats.get(i);    
			String rid = rt.getReportId();
			// The first treatment seen for a report creates its list, and later ones are appended
			// to it.
			List<ReportTreatment> tl = tmap.get(rid);
			if (tl == null){
				tl = new ArrayList<ReportTreatment>();
				tmap.put(rid, tl);
			}
			tl.add(rt); 		               
		}
		return tmap;
	}
	
	/**
	 * List treatments for type.
	 * 
	 * @param environment the environment
	 * @param login the login
	 * @param reportId the report id
	 * @param rType the r type
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<ReportTreatment> listTreatmentsForType(String environment, String login, String reportId, int rType) throws SQLException {

		// Fetch report treatments
		return filterByType(rType, listTreatments(environment, login, reportId));        
	}

	/**
	 * List treatments.
	 * 
	 * @param environment the environment
	 * @param login the login
	 * @param reportId the report id
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<ReportTreatment> listTreatments(String environment, String login, String reportId) throws SQLException {

		// Fetch report treatments
		return ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().listByReportAndUser(login, reportId);        	
	}
	
	/**
	 * Load treatments.
	 * 
	 * @param environment the environment
	 * @param tids the tids
	 * @return the object
	 * @throws SQLException the SQL exception
	 */
	public Object loadTreatments(String environment, String tids[]) throws SQLException{

		// Fetch report treatments
		ReportTreatment[] treatments = new ReportTreatment[tids.length]; 
		// Lookups run one at a time, and an id with no match leaves whatever getById returns in
		// that slot.
		for (int t = 0; t < tids.length; t++) {
			// For each treatment
			treatments[t] = ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().getById(tids[t]);
		}
		return treatments;
	}
	
	/**
	 * Gets the treatment map.
	 * 
	 * @param environment the environment
	 * @param qry the qry
	 * @return the treatment map
	 * @throws SQLException the SQL exception
	 */
	public Map<String, ReportTreatment> getTreatmentMap(String environment, String qry) throws SQLException{        	
		return ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().mapByTreatmentType(qry);        	
	}
	
	/**
	 * Delete treatment.
	 * 
	 * @param environment the environment
	 * @param treatmentId the treatment id
	 * @throws SQLException the SQL exception
	 */
	public void deleteTreatment(String environment, String treatmentId) throws SQLException{
		ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().deleteById(treatmentId);
	}
	
	/**
	 * Save all treatments.
	 * 
	 * @param environment the environment
	 * @param treats the treats
	 * @throws SQLException the SQL exception
	 */
	public void saveAllTreatments(String environment, List<ReportTreatment> treats) throws SQLException{
		int sz = treats.size();
		for(int s = 0; s < sz; s++){
			// Update treatment
			ReportTreatment nt = treats.get(s);
			// Each treatment is updated on its own, so a failure partway leaves the earlier
			// updates applied.
			ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getTreatmentDAO().updateItem(nt);        		        		
		}

	}
	
	/**
	 * Filter by type.
	 * 
	 * @param reportType the report type
	 * @param treatments the treatments
	 * @return the list
	 */
	public static List<ReportTreatment> filterByType(int reportType, List<ReportTreatment> treatments) {

		// A new list is built and the input list is never changed.
		List<ReportTreatment> filterList = new ArrayList<ReportTreatment>();
		int len = treatments.size();
		for (int i = 0; i < len; i++) {
			ReportTreatment rt = treatments.get(i);
			// Filter valid treatments for type
			if (isApplicable(rt, reportType)) {
				// Add valid item
				filterList.add(rt);
			}
		}
		return filterList;
	}
	
	/**
	 * Checks if is applicable.
	 * 
	 * @param rt the rt
	 * @param reportType the report type
	 * @return true, if is applicable
	 */
	private static boolean isApplicable(ReportTreatment rt, int reportType) {
		// Treatment types 1, 4 and 6 apply to every report type
		if (rt.getTreatmentType() == ReportTreatment.PARAMETER) {
			return true;
		} else if (rt.getTreatmentType() == ReportTreatment.FILTER) {
			return true;
		} else if (rt.getTreatmentType() == ReportTreatment.GROUP) {
			return true;
			// Other treatment types depend on the report type
		} else if (reportType == SMDConstants.REPORT_TYPE_TABLE) {
			// For report type 2, every treatment type except 11 applies.
			if (rt.getTreatmentType() != ReportTreatment.JIDE_TABLE_LAYOUT) {
				return true;
			}
		} else if (reportType == SMDConstants.REPORT_TYPE_TABLE_NEW) {
			// For report type 33, treatment types 2 and 7 are excluded.
			if (rt.getTreatmentType() != ReportTreatment.PIVOT
					&& rt.getTreatmentType() != ReportTreatment.CUSTOMISE_VIEW) {
				return true;
			}
			// Check for charting report
		} else if (SMDUtils.isChartReport(reportType)) {
			// Chart reports exclude treatment types 11, 2 and 7; report types that match no branch
			// get only types 1, 4 and 6.
			if (rt.getTreatmentType() != ReportTreatment.JIDE_TABLE_LAYOUT
					&& rt.getTreatmentType() != ReportTreatment.PIVOT
					&& rt.getTreatmentType() != ReportTreatment.CUSTOMISE_VIEW) {
				return true;
			}
		}
		return false;
	}
}
