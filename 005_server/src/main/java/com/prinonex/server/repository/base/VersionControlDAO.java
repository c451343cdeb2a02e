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
	 * @param name the name
	 * @param user the user
	 * @param action the action
	 * @param tag the tag
	 * @param detail the detail
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void commitRecord(String name, String user, int action, String tag, String detail) throws SQLException, IOException;
	
	
	/**
	 * Gets the record snapshot.
	 * 
	 * @param name the name
	 * @param version the version
	 * @return the record snapshot
	 * @throws SQLException the SQL exception
	 */
	Object[] getRecordSnapshot(String name, int version) throws SQLException;
	
	/**
	 * List history.
	 * 
	 * @param name the name
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<Object[]> listHistory(String name) throws SQLException;			

	
	/**
	 * Gets the latest revision.
	 * 
	 * @param name the name
	 * @return the latest revision
	 * @throws SQLException the SQL exception
	 */
	int getLatestRevision(String name) throws SQLException;		
	
	
	/**
	 * Reverts record to specified revision.
	 * 
	 * @param name the name
	 * @param version the version
	 * @throws SQLException the SQL exception
	 */
	void revertTo(String name, int version) throws SQLException;	

	
	/**
	 * Gets the revision count.
	 * 
	 * @param name the name
	 * @return the revision count
	 * @throws SQLException the SQL exception
	 */
	int getRevisionCount(String name) throws SQLException;
		
	/**
	 * Delete revision.
	 * 
	 * @param name the name
	 * @param vnum the vnum
	 * @throws SQLException the SQL exception
	 */
	void deleteRevision(String name, int vnum) throws SQLException;

	/**
	 * Set revision flag.
	 * 
	 * @param name the name
	 * @param user the user
	 * @param n the n
	 * @param flag the flag
	 * @throws SQLException the SQL exception
	 */
	void setRevisionFlag(String name, String user, int n, boolean flag) throws SQLException;
		
	
	/**
	 * List report records.
	 * 
	 * @param folder the folder
	 * @param summary the summary
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<VCSReportRecord> listReportRecords(String folder, boolean summary) throws SQLException;		
	

}
