package com.prinonex.server.repository.base;

import com.prinonex.common.VCSReportRecord;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * The Interface VersionControlDAO.
 */
public interface VersionControlDAO {
		
	/**
	 * Commit record.
	 * 
	 * @param login the login
	 * @param reportId the report id
	 * @param version the version
	 * @param comments the comments
	 * @param data the data
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void commitRecord(String login, String reportId, int version, String comments, String data) throws SQLException, IOException;
	
	
	/**
	 * Gets the record snapshot.
	 * 
	 * @param reportId the report id
	 * @param version the version
	 * @return the record snapshot
	 * @throws SQLException the SQL exception
	 */
	Object[] getRecordSnapshot(String reportId, int version) throws SQLException;
	
	/**
	 * List history.
	 * 
	 * @param reportId the report id
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<Object[]> listHistory(String reportId) throws SQLException;			

	
	/**
	 * Gets the latest revision.
	 * 
	 * @param reportId the report id
	 * @return the latest revision
	 * @throws SQLException the SQL exception
	 */
	int getLatestRevision(String reportId) throws SQLException;		
	
	
	/**
	 * Reverts record to specified revision.
	 * 
	 * @param reportId the report id
	 * @param version the version
	 * @throws SQLException the SQL exception
	 */
	void revertTo(String reportId, int version) throws SQLException;	

	
	/**
	 * Gets the revision count.
	 * 
	 * @param reportId the report id
	 * @return the revision count
	 * @throws SQLException the SQL exception
	 */
	int getRevisionCount(String reportId) throws SQLException;
		
	/**
	 * Delete revision.
	 * 
	 * @param reportId the report id
	 * @param version the version
	 * @throws SQLException the SQL exception
	 */
	void deleteRevision(String reportId, int version) throws SQLException;

	/**
	 * Set revision flag.
	 * 
	 * @param user the user
	 * @param reportId the report id
	 * @param version the version
	 * @param checkout the checkout
	 * @throws SQLException the SQL exception
	 */
	void setRevisionFlag(String user, String reportId, int version, boolean checkout) throws SQLException;
		
	
	/**
	 * List report records.
	 * 
	 * @param user the user
	 * @param all the all
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<VCSReportRecord> listReportRecords(String user, boolean all) throws SQLException;		
	

}
